/*
 * Sends user registration, certificate and key-management commands as JSON POSTs to a single
 * server URL and maps each reply onto a bean class. Each public command validates its arguments
 * before building anything. It then fills a RequestInfo.Data with this instance's appId, secretKey
 * and companyId plus a per-user udid, and sets a command name. sendRequest serialises the object
 * with Gson and executes a SyncHttpRequest. The URL is fixed in the constructor, while custom
 * headers can be swapped between calls.
 */
package quatetix.saas.mobileshield.sdk.postinfo.sync.define;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;

import java.io.EOFException;
import java.util.Map;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.network.DirUtil;
import quatetix.saas.mobileshield.sdk.network.SyncHttpRequest;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.LoginReturnDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.SignInfoListDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody.RequestInfo;

public class SyncPostModelimpl implements SyncPostModel {

    /**
     * Used for the package name, the string-resource lookup, udid derivation, the HTTP request and
     * cache clearing.
     */
    private final Context context;
    /**
     * Checked by every command, so a blank companyId makes each call fail validation before any
     * request is sent.
     */
    private final String companyId;
    private final String secretKey;
    private final String appId;
    /**
     * Resolved once at construction; later changes to AddressConfig.post_url do not reach an
     * existing instance.
     */
    private String postUrl;
    /**
     * Read at send time, so setExtraParams affects only requests made after it; null unless
     * supplied.
     */
    private Map<String, String> extraParams = null;

    public SyncPostModelimpl(Context context, String companyId, String secretKey) {
        // Delegates with no custom headers.
        this(context, companyId, secretKey, null);
    }

    public SyncPostModelimpl(Context context, String companyId, String secretKey, Map<String, String> extraParams) {
        this.context = context;
        this.companyId = companyId;
        this.secretKey = secretKey;
        // appId is the host app's package name, taken once here and sent with every command.
        this.appId = DirUtil.getAppPackageName(context);
        // Three-level lookup: a non-null AddressConfig.post_url wins; otherwise the post_url
        // string resource is used; if reading that resource throws, a built-in fallback URL is
        // used.
        String url = AddressConfig.post_url;
        if (url == null) {
            try {
                url = context.getResources().getString(R.string.post_url);
            } catch (Exception e) {
                url = "http://203.0.113.10:9080/MobileShield/mobileshield.do";
            }
        }
        postUrl = url;
        this.extraParams = extraParams;
    }


    private Object sendRequest(Object bodyObject, Class clazz) throws EOFException, SyncMobileShieldException {
        Gson encoder = new GsonBuilder().disableHtmlEscaping().create();
        // A new request is built per call with the current headers; execute()'s result is returned
        // untyped and each caller casts it to the class it passed as clazz.
        return new SyncHttpRequest(context, "post", clazz)
                .setUrl(postUrl)
                .setBody(encoder.toJson(bodyObject)).setHeaders(extraParams)
                .execute();
    }

    //设置自定义头
    public void setExtraParams(Map<String, String> headers) {
        // Replaces the whole map rather than merging into it; null leaves the instance as the
        // three-argument constructor does.
        this.extraParams = headers;
    }

    /*****************************************************
     * 注册
     * 注册的账户名及其密码在此处作为参数传入，并创建一个用户注册请求对象，该对象包含了此处传入的用户注册信息，并提交后台处理，
     * 注册过程中使用作为的公司标识及其密钥用做校验。注册的用户信息必须包括：手机号码、用户邮箱。
     */
    @Override
    public void register(String loginid, String passwd, String comname, String phone, String email) throws EOFException, SyncMobileShieldException {
        // All six values, including this instance's companyId, must be non-blank; failing here
        // means no request is built or sent.
        if (DirUtil.isBlank(companyId) || DirUtil.isBlank(loginid)
                || DirUtil.isBlank(passwd) || DirUtil.isBlank(comname)
                || DirUtil.isBlank(phone) || DirUtil.isBlank(email)) {
            // sneakyThrow never returns; the throw keyword only tells the compiler this branch
            // ends. The object thrown is a plain java.lang.Exception, so catch blocks for
            // EOFException or SyncMobileShieldException do not catch it.
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        RequestInfo requestInfo = new RequestInfo();
        // Data is an inner class, so it has to be created through an existing RequestInfo
        // instance.
        RequestInfo.Data data = requestInfo.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        // The udid is computed from the context and login id by the same call in every command,
        // not passed in by the caller.
        data.udid = BusinessLocalPublicUtils.getId(context, loginid);
        data.companyId = companyId;
        data.comname = comname;
        data.phone = phone;
        data.email = email;
        data.loginid = loginid;
        data.passwd = passwd;
        requestInfo.command = "register";
        requestInfo.data = data;
        // The parsed LoginReturnDataBean is discarded; the method's only outcomes are returning
        // normally or throwing.
        sendRequest(requestInfo, LoginReturnDataBean.class);
    }

    /*****************************************************
     * 注册用户判断
     * 输入用户注册账号，并通过服务端判断用户是否已经在后台存在。
     */
    @Override
    public void canRegisterUser(String loginid) throws EOFException, SyncMobileShieldException {
        if (DirUtil.isBlank(companyId) || DirUtil.isBlank(loginid)) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }

        RequestInfo requestInfo = new RequestInfo();
        RequestInfo.Data data = requestInfo.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.loginid = loginid;
        data.companyId = companyId;
        data.udid = BusinessLocalPublicUtils.getId(context, loginid);
        // Same request shape as register but with fewer fields; the reply is again discarded.
        requestInfo.command = "verifyUser";
        requestInfo.data = data;
        sendRequest(requestInfo, LoginReturnDataBean.class);
    }

    /*****************************************************
     * 获取服务器端的加解密证书
     * 若algType为SM2，则type值等于SM2；若algType为RSA，则长度只能是1024或者2048。
     */
    @Override
    public CertInfoDataBean getCert(String loginid, int length, String algType) throws EOFException, SyncMobileShieldException {
        if (DirUtil.isBlank(companyId) || DirUtil.isBlank(loginid) || DirUtil.isBlank(algType)) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        // Runs after the blank check, so a blank algType reports parameterIsEmptyOrNull rather
        // than "does not support".
        if (!ALGORITHM_TYPE_RSA.equals(algType) && !SyncPostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
            throw sneakyThrow(new Exception(" algType :" + algType + " does not support."));
        }
        // Only RSA constrains the length: ("RSA", 512) throws "algorithm length:512 and
        // algType:RSA does not match.", while ("SM2", 0) passes.
        if (ALGORITHM_TYPE_RSA.equals(algType) && length != RSA_1024 && length != RSA_2048) {
            throw sneakyThrow(new Exception("algorithm length:" + length + " and algType:" + algType + " does not match."));
        }
        RequestInfo requestInfo = new RequestInfo();
        RequestInfo.Data data = requestInfo.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.loginid = loginid;
        data.companyId = companyId;
        data.udid = BusinessLocalPublicUtils.getId(context, loginid);
        // SM2 sends the bare name, while RSA appends the length, so ("RSA", 2048) yields type
        // "RSA2048".
        if (SyncPostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
            data.type = algType;
        } else {
            data.type = algType + length;
        }
        requestInfo.command = "getCert";
        requestInfo.data = data;
        return (CertInfoDataBean) sendRequest(requestInfo, CertInfoDataBean.class);
    }

    /*****************************************************
     * 获取证书
     * 该接口用于从服务器端获取证书。
     */
    @Override
    public CertBaseDataBean getCertInfo(String loginid, int length, String algType) throws EOFException, SyncMobileShieldException {
        // Validation and type encoding are identical to getCert; only the command name and the
        // reply class differ.
        if (DirUtil.isBlank(companyId) || DirUtil.isBlank(loginid) || DirUtil.isBlank(algType)) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        if (!ALGORITHM_TYPE_RSA.equals(algType) && !SyncPostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
            throw sneakyThrow(new Exception(" algType :" + algType + " does not support."));
        }
        if (ALGORITHM_TYPE_RSA.equals(algType) && length != RSA_1024 && length != RSA_2048) {
            throw sneakyThrow(new Exception("algorithm length:" + length + " and algType:" + algType + " does not match."));
        }
        RequestInfo requestInfo = new RequestInfo();
        RequestInfo.Data data = requestInfo.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.udid = BusinessLocalPublicUtils.getId(context, loginid);
        data.companyId = companyId;
        data.loginid = loginid;
        if (SyncPostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
            data.type = algType;
        } else {
            data.type = algType + length;
        }
        requestInfo.command = "certinfo";
        requestInfo.data = data;
        return (CertBaseDataBean) sendRequest(requestInfo, CertBaseDataBean.class);
    }

    /*****************************************************
     * 获取签名原文
     */
    @Override
    public SignInfoListDataBean getSignInfoList(String loginid) throws EOFException, SyncMobileShieldException {
        // Needs only companyId and the login id; no algorithm type or length is sent.
        if (DirUtil.isBlank(companyId) || DirUtil.isBlank(loginid)) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        RequestInfo requestInfo = new RequestInfo();
        RequestInfo.Data data = requestInfo.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.loginid = loginid;
        data.udid = BusinessLocalPublicUtils.getId(context, loginid);
        data.companyId = companyId;
        requestInfo.command = "signinfo";
        requestInfo.data = data;
        return (SignInfoListDataBean) sendRequest(requestInfo, SignInfoListDataBean.class);
    }

    /*****************************************************
     * 更新证书
     * 将证书记录到后台
     */
    @Override
    public void recordCert(String loginid, int length, String algType, int operType, String encCert, String signCert, String encPrivate) throws EOFException, SyncMobileShieldException {
        if (DirUtil.isBlank(companyId) || DirUtil.isBlank(loginid) || DirUtil.isBlank(algType)) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        if (!ALGORITHM_TYPE_RSA.equals(algType) && !SyncPostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
            throw sneakyThrow(new Exception(" algType :" + algType + " does not support."));
        }
        // The same three-stage validation as getCert; operType and the certificate strings are not
        // checked.
        if (ALGORITHM_TYPE_RSA.equals(algType) && length != RSA_1024 && length != RSA_2048) {
            throw sneakyThrow(new Exception("algorithm length:" + length + " and algType:" + algType + " does not match."));
        }

        RequestInfo requestInfo = new RequestInfo();
        RequestInfo.Data data = requestInfo.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.loginid = loginid;
        data.companyId = companyId;
        data.udid = BusinessLocalPublicUtils.getId(context, loginid);
        if (SyncPostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
            data.type = algType;
        } else {
            data.type = algType + length;
        }
        // Each certificate or key string is copied only when non-null; a null argument leaves that
        // Data field as Data initialises it.
        if (null != encCert) {
            data.encCert = encCert;
        }
        if (null != encPrivate) {
            data.encPrivate = encPrivate;
        }
        if (null != signCert) {
            data.signCert = signCert;
        }
        // The int is turned into its decimal text, so OPERATE_TYPE_C32_SIGN_CERT__ENC_CERT is sent
        // as "4".
        data.operType = operType + "";
        requestInfo.command = "updateCert";
        requestInfo.data = data;
        // The reply is discarded, so success means only that sendRequest returned without
        // throwing.
        sendRequest(requestInfo, LoginReturnDataBean.class);

    }

    /*****************************************************
     * 销毁密钥
     */
    @Override
    public void deleteKey(String loginid, int length, String algType) throws EOFException, SyncMobileShieldException {
        if (DirUtil.isBlank(companyId) || DirUtil.isBlank(loginid) || DirUtil.isBlank(algType)) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        if (!ALGORITHM_TYPE_RSA.equals(algType) && !SyncPostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
            throw sneakyThrow(new Exception(" algType :" + algType + " does not support."));
        }
        if (ALGORITHM_TYPE_RSA.equals(algType) && length != RSA_1024 && length != RSA_2048) {
            throw sneakyThrow(new Exception("algorithm length:" + length + " and algType:" + algType + " does not match."));
        }
        RequestInfo requestInfo = new RequestInfo();
        RequestInfo.Data data = requestInfo.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.loginid = loginid;
        data.companyId = companyId;
        data.udid = BusinessLocalPublicUtils.getId(context, loginid);
        // The reassigned length is used only by the cache clear below; the server request carries
        // the type alone.
        if (SyncPostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
            // SM2 的本地密钥按 256 位长度清除
            length = 256;
            data.type = algType;
        } else {
            data.type = algType + length;
        }
        requestInfo.command = "delKey";
        requestInfo.data = data;
        sendRequest(requestInfo, LoginReturnDataBean.class);
        // Runs only after sendRequest returns, so if the server call throws, the local cache is
        // left untouched.
        DirUtil.clearCache(context, loginid, algType, length);
    }

    /**
     * Not part of SyncPostModel, so it is reachable only through this class. It declares Exception
     * and throws its validation errors directly instead of through sneakyThrow; otherwise it
     * validates, encodes the type and sends the command like getCert.
     */
    public InfoBaseDataBean getInfo(String loginid, int length, String algType) throws Exception {
        if (DirUtil.isBlank(companyId) || DirUtil.isBlank(loginid) || DirUtil.isBlank(algType)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!ALGORITHM_TYPE_RSA.equals(algType) && !SyncPostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
            throw new Exception(" algType :" + algType + " does not support.");
        }
        if (ALGORITHM_TYPE_RSA.equals(algType) && length != RSA_1024 && length != RSA_2048) {
            throw new Exception("algorithm length:" + length + " and algType:" + algType + " does not match.");
        }

        RequestInfo requestInfo = new RequestInfo();
        RequestInfo.Data data = requestInfo.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.loginid = loginid;
        data.companyId = companyId;
        data.udid = BusinessLocalPublicUtils.getId(context, loginid);
        if (SyncPostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
            data.type = algType;
        } else {
            data.type = algType + length;
        }
        requestInfo.command = "getInfo";
        requestInfo.data = data;
        return (InfoBaseDataBean) sendRequest(requestInfo, InfoBaseDataBean.class);
    }

    // 抛出未声明的受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
