/*
 * Serves as the single entry point of an Android SDK that keeps user keys and certificates on the
 * device and talks to a backend over HTTP. init fetches company credentials from the server and
 * creates the shared instance. Every later call uses the stored companyId, companySecretKey, raId
 * and appConf, either in a BusinessModel constructor or in a request. Network work runs on new
 * background threads and reports through a RequestHandler that wraps a CallBack. Model operations
 * report through BaseListener callbacks, which are forwarded to the caller's CallBack. Certificate
 * application chains key generation, CSR creation, a server request and a local record step, while
 * QR-code signing chains a QR lookup, a PKCS7 signature and a push of the signature.
 */
package cn.com.torromex.mobile.shield;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.fenvedor.aenterprise2.R;

import cn.com.torromex.mobile.shield.callback.BusiFuntion;
import cn.com.torromex.mobile.shield.callback.CallBack;
import cn.com.torromex.mobile.shield.callback.RequestHandler;
import cn.com.torromex.mobile.shield.domain.AppConf;
import cn.com.torromex.mobile.shield.domain.DigitalEnvelope;
import cn.com.torromex.mobile.shield.enums.CardType;
import cn.com.torromex.mobile.shield.enums.CertAlg;
import cn.com.torromex.mobile.shield.exception.AppException;
import cn.com.torromex.mobile.shield.utils.AppUtils;
import cn.com.torromex.mobile.shield.utils.HttpUtils;
import cn.com.torromex.mobile.shield.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import quatetix.saas.mobileshield.sdk.SdkException;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModel;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelRSAimpl;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimpl;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;

/**
 * 移动盾SDK 统一入口
 */
public class SccaMobileShieldSDK {

    /**
     * Shared instance that only the success path of init assigns, so it stays null until the first
     * init succeeds.
     */
    private static SccaMobileShieldSDK instance;

    /**
     * Credentials and the RA identifier come from the init response; companyId and
     * companySecretKey go into every BusinessModel and PostModelimpl built here.
     */
    private String companyId = "";
    private String companySecretKey = "";
    /**
     * Used only as the raId parameter of the certificate application request in generatorCSR.
     */
    private String raId = "";
    /**
     * Set only when init first creates the instance, so a later init with a different AppConf
     * refreshes the credentials but keeps the first configuration.
     */
    private AppConf appConf;

    /**
     * Private so that init's success handler is the only place an instance is created.
     */
    private SccaMobileShieldSDK() {
    }

    /**
     * 获取移动盾对象
     *
     * @return MobileShieldSdk, 返回对象如果为null，请重新初始化
     */
    public static SccaMobileShieldSDK getInstance() {
        // Returns null with a warning rather than throwing, so callers must check the result or
        // wait for init's success callback.
        SccaMobileShieldSDK instance = SccaMobileShieldSDK.instance;
        if (instance == null) {
            LogUtils.warn("请先完成初始化操作!");
        }
        return instance;
    }

    /**
     * 移动盾SDK初始化
     *
     * @param context  Context对象
     * @param appConf  应用配置
     * @param callBack 异步回调
     */
    public static void init(final Context context, final AppConf appConf, final CallBack<SccaMobileShieldSDK, String> callBack) {

        // Runs when the configuration request answers; its success path creates or updates the
        // singleton and then hands it to the caller.
        final RequestHandler handler = new RequestHandler(new CallBack<String, String>() {
            @Override
            public void success(String info) {

                LogUtils.debug("初始化组件返回数据:" + info);

                try {
                    // The response must hold a body object with companyId, companySecret and raId;
                    // if any key or the body itself is missing, a JSONException goes to the error
                    // path below.
                    JSONObject objBody = new JSONObject(info.toString()).getJSONObject("body");
                    String companyId = objBody.getString("companyId");
                    String companySecret = objBody.getString("companySecret");
                    String raId = objBody.getString("raId");

                    // On a repeated init only the three credential fields are overwritten, and the
                    // existing instance and its appConf are kept.
                    if (instance == null) {
                        instance = new SccaMobileShieldSDK();
                        instance.appConf = appConf;
                    }
                    instance.companyId = companyId;
                    instance.companySecretKey = companySecret;
                    instance.raId = raId;

                    LogUtils.debug("初始化返回手机盾返回companyId:" + companyId + " rdId:" + raId);

                    // The caller receives the same instance that getInstance returns from now on.
                    callBack.success(instance);

                } catch (JSONException e) {
                    LogUtils.warn("初始化数据转换错误:" + e.getMessage());
                    // The caller gets a fixed message, and the parser's detail is only logged.
                    callBack.error("初始化数据转换错误!");
                }

            }

            @Override
            public void error(String info) {
                LogUtils.warn("初始化失败!!!!" + info);
                // Server or transport errors pass to the caller unchanged.
                callBack.error(info.toString());
            }
        });


        // AppConf.baseUrl is static, so it is filled from the string resource only when nothing
        // has set it yet, and an explicit value wins.
        if (AppConf.baseUrl == null) {
            AppConf.baseUrl = context.getString(R.string.shield_base_url);
        }
        // The request runs off the calling thread and init returns at once, so the instance is
        // usable only after callBack.success fires.
        new Thread() {
            public void run() {
                String url = appConf.getBaseUrl().concat("/mobile-shield-service/api/mobileshield/fetchMobildShieldConfig");
                // The endpoint path is appended to the configured base URL, and the app id and
                // secret from AppConf go with the request.
                HttpUtils.applyMobileShiledConfig(url, null, appConf.getAppId(), appConf.getAppSecret(), handler);
            }
        }.start();


    }

    /**
     * 用户注册
     *
     * @param context     Context
     * @param loginId     登陆ID
     * @param commonName  姓名
     * @param cardNum     证件号码
     * @param phoneNumber 手机号码
     * @param email       email
     * @param address     地址
     * @param cardType    证件类型
     * @param nation      民族
     * @param profession  职业
     * @param englishName 英文名
     * @param gender      性别
     * @param pic         照片(Base64)
     * @param cardStart   证件起始日期
     * @param cardEnd     证件截止日期
     * @param office      签发机关
     * @param callBack    异步回调方法
     */
    public void register(Context context, String loginId, String commonName,
                         String cardNum, String phoneNumber, String email, String address,
                         CardType cardType, String nation, String profession, String englishName,
                         String gender, String pic,
                         String cardStart, String cardEnd, String office,
                         final CallBack<String, String> callBack) {

        // The try covers only the synchronous request building, for example a null cardType
        // failing at cardType.code. Because the method declares no throws clause, AppException
        // must be unchecked and reaches the caller directly. Failures on the worker thread go to
        // callBack instead.
        try {
            // TreeMap orders parameters by key, so HttpUtils receives them sorted alphabetically
            // rather than in the order they are put.
            final TreeMap paramMap = new TreeMap();
            // companyId comes from init, and it joins the user fields and the app id in the
            // registration payload.
            paramMap.put("companyId", this.companyId);
            paramMap.put("loginId", loginId);
            paramMap.put("phoneNumber", phoneNumber);
            paramMap.put("email", email);
            paramMap.put("commonName", commonName);
            paramMap.put("cardNum", cardNum);
            // The enum's code value is sent, not its name.
            paramMap.put("cardType", cardType.code);
            paramMap.put("gender", gender);
            paramMap.put("address", address);
            paramMap.put("nation", nation);
            paramMap.put("profession", profession);
            paramMap.put("englishName", englishName);
            paramMap.put("pic", pic);
            paramMap.put("cardStart", cardStart);
            paramMap.put("cardEnd", cardEnd);
            paramMap.put("office", office);
            paramMap.put("appId", appConf.getAppId());

            final String requestUrl = appConf.getBaseUrl();
            // A missing base URL is reported synchronously, and no thread is started.
            if (TextUtils.isEmpty(requestUrl)) {
                callBack.error("请检查基础地址是否配置!");
                return;
            }

            RequestHandler requestHandler = new RequestHandler(new CallBack<String, String>() {
                @Override
                public void success(String s) {
                    LogUtils.info("用户注册返回数据:" + s);
                    // The server's response body is only logged, and the caller always receives
                    // the literal SUCCESS.
                    callBack.success("SUCCESS");
                }

                @Override
                public void error(String errMsg) {
                    LogUtils.warn("用户注册失败!!!!" + errMsg);
                    callBack.error(errMsg);
                }
            });

            // The HTTP call runs on its own thread, and its outcome reaches callBack through
            // requestHandler.
            new Thread() {
                public void run() {
                    final String url = requestUrl.concat("/mobile-shield-service/api/mobileshield/registerUser");

                    HttpUtils.registerUser(url, paramMap, appConf.getAppId(), appConf.getAppSecret(), requestHandler);
                }
            }.start();

        } catch (Exception e) {
            LogUtils.debug("用户注册异常:" + e.getMessage());
            // The original exception is kept as the cause.
            throw new AppException("用户注册异常", e);
        }
    }

    /**
     * 判断用户是否可以注册
     */
    public void canRegister(final Context ctx, final String loginId, CallBack<String, String> back) {

        // The caller's CallBack is wrapped directly, so the server response or error reaches it
        // without any parsing here.
        final RequestHandler handler = new RequestHandler(back);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The whole AppConf is passed so HttpUtils can build the URL and credentials
                // itself, together with the companyId from init.
                HttpUtils.canUserRegisterDun(loginId, companyId, appConf, handler);
            }
        }).start();

    }

    /**
     * 获取证书信息
     *
     * @param context  Context对象
     * @param loginId  登陆ID
     * @param certAlg  证书算法选型
     * @param callBack 异步回调方法
     */
    public void getCert(Context context, final String loginId, CertAlg certAlg, final CallBack<CertInfoDataBean, String> callBack) {

        // A new PostModelimpl is built per call from the current credentials, and the algorithm's
        // length and type select which stored certificate is read.
        PostModelimpl postModelimpl = new PostModelimpl(context, companyId, companySecretKey);
        postModelimpl.getCert(loginId, certAlg.certAlgLength, certAlg.certType, new ICertInfoReturnListener() {
            @Override
            public void onError(String s) {
                // Errors and results are forwarded unchanged, so the caller receives the raw
                // CertInfoDataBean.
                callBack.error(s);
            }

            @Override
            public void onSuccess(CertInfoDataBean certInfoDataBean) {
                callBack.success(certInfoDataBean);
            }
        });
    }

    /**
     * Fetches the stored certificate like getCert, but parses the signing certificate and returns
     * a JSON string of its main fields instead of the bean.
     */
    public void getCertForDisplay(Context context, final String loginId, CertAlg certAlg, final CallBack<String, String> callBack) {

        PostModelimpl postModelimpl = new PostModelimpl(context, companyId, companySecretKey);
        postModelimpl.getCert(loginId, certAlg.certAlgLength, certAlg.certType, new ICertInfoReturnListener() {

            @Override
            public void onSuccess(CertInfoDataBean data) {
                // signCert holds the Base64 text of a DER certificate, which is decoded and parsed
                // as X.509 below.
                String certB64 = data.info.signCert;

                try {

                    CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                    InputStream in = new ByteArrayInputStream(Base64.decode(certB64, Base64.DEFAULT));
                    // A malformed Base64 string or certificate throws here and is reported through
                    // the catch below as a parse error.
                    X509Certificate certificate = (X509Certificate) certFactory.generateCertificate(in);

                    String subject = certificate.getSubjectDN().getName();

                    Date notAfter = certificate.getNotAfter();
                    Date notBefore = certificate.getNotBefore();


                    // The format uses the device's default time zone, so the same certificate can
                    // show different wall-clock times on different devices.
                    SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String sNoteAfter = dtFormat.format(notAfter);
                    String sNoteBefore = dtFormat.format(notBefore);

                    // The serial is rendered in lowercase hex without leading zeros; for example,
                    // a serial of 255 becomes ff.
                    String sn = certificate.getSerialNumber().toString(16);

                    JSONObject retJson = new JSONObject();
                    retJson.put("subject", subject);
                    retJson.put("issuer", certificate.getIssuerDN().getName());
                    // Both formatted times contain '-' themselves, so this joined string is for
                    // display; the notBefore and notAfter fields below carry the exact values.
                    retJson.put("valid", sNoteBefore.concat("-").concat(sNoteAfter));
                    // Epoch milliseconds are stored as strings.
                    retJson.put("notBefore", notBefore.getTime() + "");
                    retJson.put("notAfter", notAfter.getTime() + "");
                    retJson.put("sn", sn);
                    retJson.put("signAlg", certificate.getSigAlgName());
                    // getExtensionValue returns the DER-encoded extension bytes, still wrapped in
                    // their OCTET STRING, or null when the certificate lacks that extension.
                    byte[] usage = certificate.getExtensionValue("2.5.29.15");
                    byte[] crl = certificate.getExtensionValue("2.5.29.31");
                    // A missing extension becomes an empty string rather than an absent key, so
                    // consumers always find both keys.
                    retJson.put("usage", usage == null ? "" : Base64.encodeToString(usage, Base64.NO_WRAP));
                    // The raw extension bytes are turned into a String with the platform default
                    // charset, DER framing bytes included.
                    retJson.put("crl", crl == null ? "" : new String(crl));

                    PublicKey pk = certificate.getPublicKey();
                    retJson.put("keyAlg", pk.getAlgorithm());
                    // Base64.DEFAULT inserts line breaks into the key text, unlike the NO_WRAP
                    // encoding used for usage.
                    retJson.put("pk", Base64.encodeToString(pk.getEncoded(), Base64.DEFAULT));

                    callBack.success(retJson.toString());

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any failure while parsing or building the JSON becomes a single error
                    // carrying the exception message.
                    callBack.error("证书解析异常:" + ex.getMessage());
                }
            }

            @Override
            public void onError(String s) {
                callBack.error(s);
            }
        });
    }


    /**
     * 证书申请
     *
     * @param context  Context对象
     * @param loginId  登陆ID
     * @param certAlg  证书算法选型
     * @param pin      证书PIN码
     * @param callBack 异步回调方法
     */
    public void applyCert(final Context context, final String loginId, final CertAlg certAlg,
                          final String pin, final CallBack<String, String> callBack) {

        // Starts a three-step chain: generate a key pair here, build a CSR in generatorCSR, then
        // have the server issue the certificate and record it locally.
        LogUtils.debug("companyId:" + companyId + " raId:" + raId);

        BusinessModel businessModel = null;
        // A type of SM2, in any case, selects the SM2 model, and every other type selects RSA; the
        // DN comes from AppUtils.getDn(loginId).
        if (certAlg.certType.equalsIgnoreCase("SM2"))
            businessModel = new BusinessModelSM2impl(context, companyId, companySecretKey);
        else
            businessModel = new BusinessModelRSAimpl(context, companyId, companySecretKey);

        //生成密钥
        businessModel.generateKey(certAlg.certAlgLength, loginId, pin, AppUtils.getDn(loginId), new BaseListener() {

            @Override
            public void onSuccess(String s) {
                LogUtils.debug("密钥对产生成功，公钥为:" + s);
                // The returned public key is only logged, and the CSR step reopens the key by
                // loginId and pin with a fresh model.
                generatorCSR(context, loginId, certAlg, pin, callBack);
            }

            @Override
            public void onError(String s) {
                LogUtils.warn("产生密钥对错误，错误信息:" + s);
                // A failure stops the chain before any CSR or network call.
                callBack.error("密钥对产生错误:" + s);
            }
        });
    }

    /**
     * 内部调用CSR产生
     *
     * @param context  Context 对象
     * @param loginId  登陆ID
     * @param certAlg  证书算法
     * @param pin      证书PIN码
     * @param callBack 异步回调方法
     */
    private void generatorCSR(final Context context, final String loginId, final CertAlg certAlg,
                              final String pin, final CallBack<String, String> callBack) {
        BusinessModel businessModel = null;
        String algorithm = "";

        // The digest follows the key type: SM3 for SM2, SHA256 otherwise, with the same DN used
        // during key generation.
        if (certAlg.certType.equalsIgnoreCase("SM2")) {
            businessModel = new BusinessModelSM2impl(context, companyId, companySecretKey);
            algorithm = "SM3";
        } else {
            businessModel = new BusinessModelRSAimpl(context, companyId, companySecretKey);
            algorithm = "SHA256";
        }

        businessModel.generateCSR(certAlg.certAlgLength, loginId, pin, AppUtils.getDn(loginId), algorithm, new BaseListener() {
            @Override
            public void onSuccess(String s) {
                LogUtils.info("CSR产生成功,CSR:" + s);
                // Keeps the CSR text for the worker thread, which posts it below, while the
                // handler built next processes the server's answer.
                final StringBuilder csrBuilder = new StringBuilder(s);

                //远程申请证书
                final RequestHandler requestHandler = new RequestHandler(new CallBack<String, String>() {
                    @Override
                    public void success(String info) {
                        LogUtils.info("证书申请成功!返回信息: " + info);
                        String certBase64 = null;
                        String kmcSignBuf = null;
                        String kmcRep1 = null;


                        try {
                            // All three body keys are required, because getString throws when a
                            // key is missing and the whole answer is then treated as a conversion
                            // error.
                            JSONObject jsonBody = new JSONObject(info).getJSONObject("body");
                            certBase64 = jsonBody.getString("certBase64");
                            kmcSignBuf = jsonBody.getString("certSignBufKmc");
                            kmcRep1 = jsonBody.getString("certKmcRep1");

                            // The import mode is 1 when certSignBufKmc is empty and 0 otherwise;
                            // for example, an empty value gives 1, and recordCert receives that
                            // number.
                            int certType = TextUtils.isEmpty(kmcSignBuf) ? 1 : 0;
                            LogUtils.debug("证书导入说明为:" + certType);

                            PostModelimpl postModelimpl = new PostModelimpl(context, companyId, companySecretKey);

                            // The issued certificate and the related values are recorded against
                            // loginId, and only a successful record turns into SUCCESS for the
                            // caller.
                            postModelimpl.recordCert(loginId, certAlg.certAlgLength, certAlg.certType, certType, kmcSignBuf, certBase64, kmcRep1, new ILoginReturnListener() {
                                @Override
                                public void onSuccess() {
                                    LogUtils.debug("证书导入成功");
                                    callBack.success("SUCCESS");
                                }

                                @Override
                                public void onError(final String s) {
                                    LogUtils.warn("证书导入错误:" + s);
                                    callBack.error(s);
                                }
                            });

                        } catch (JSONException e) {
                            LogUtils.warn("申请证书返回数据，转换错误:" + e.getMessage());
                            callBack.error("证书申请失败，数据转换错误!");
                        }
                    }

                    @Override
                    public void error(String errMsg) {
                        LogUtils.warn("证书申请失败:" + errMsg);
                        callBack.error(errMsg);
                    }
                });

                // The certificate request runs on a new thread so that the listener callback does
                // not block on network I/O.
                new Thread() {
                    public void run() {
                        String baseUrl = appConf.getBaseUrl();
                        final String url = baseUrl.concat("/mobile-shield-service/api/mobileshield/newApplyCert");

                        final TreeMap<String, String> paramMap = new TreeMap();
                        // Sends the raId from init, the loginId and the CSR to the certificate
                        // application endpoint.
                        paramMap.put("raId", raId);
                        paramMap.put("loginId", loginId);
                        paramMap.put("csr", csrBuilder.toString());

                        HttpUtils.applyCert(url, paramMap, appConf.getAppId(), appConf.getAppSecret(), requestHandler);
                    }
                }.start();
            }

            @Override
            public void onError(String s) {
                LogUtils.warn("产生CSR错误，错误信息:" + s);
                callBack.error("产生CSR错误:" + s);
            }
        });
    }

    /**
     * PKCS7签名（带原文模式）
     *
     * @param context  Context
     * @param loginId  登陆ID
     * @param certAlg  证书算法
     * @param pin      证书PIN码
     * @param toSign   待签名原文
     * @param callBack 异步回调函数
     */
    public void signPkcs7(final Context context, final String loginId, final CertAlg certAlg, final String pin,
                          final byte[] toSign, final CallBack<String, String> callBack) {

        // The signing certificate is fetched first, because the PKCS7 structure is built with it,
        // so a failed lookup stops the signature.
        getCert(context, loginId, certAlg, new CallBack<CertInfoDataBean, String>() {
            @Override
            public void success(CertInfoDataBean certInfoDataBean) {
                BusinessModel businessModel = null;
                String digestAlg = "";
                final String certBase64 = certInfoDataBean.info.signCert;

                // The digest follows the key type: SM3 for SM2, SHA256 otherwise.
                if (certAlg.certType.equalsIgnoreCase("SM2")) {
                    businessModel = new BusinessModelSM2impl(context, companyId, companySecretKey);
                    digestAlg = "SM3";
                } else {
                    businessModel = new BusinessModelRSAimpl(context, companyId, companySecretKey);
                    digestAlg = "SHA256";
                }

                // The original data, the Base64 certificate and the digest name go to the model,
                // which returns the PKCS7 result as a string.
                businessModel.signPKCS7(certAlg.certAlgLength, loginId, pin, toSign, certBase64, digestAlg, new BaseListener() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtils.debug("P7签名成功");
                        callBack.success(s);
                    }

                    @Override
                    public void onError(String s) {

                        LogUtils.warn("P7签名失败:" + s);
                        callBack.error(s);
                    }
                });
            }

            @Override
            public void error(String s) {
                LogUtils.warn("PKCS7签名获取证书时出现错误:" + s);
                callBack.error(s);
            }
        });
    }

    /**
     * PKCS7服务器验证方法
     * @param toSign 待签名的数据原文
     * @param signedData 签名值
     * @param callBack 异步回调方法
     */
    public void verifyPkcs7(final Context context, final String toSign, final String signedData, final CallBack<String, String> callBack) {
        // The try covers only the request setup, and errors on the worker thread reach callBack
        // through requestHandler.
        try {


            // Sends the original text and the signature value as the two request parameters.
            final TreeMap paramMap = new TreeMap();
            paramMap.put("toSign", toSign);
            paramMap.put("signedData", signedData);

            // A missing base URL is reported synchronously, and no request is made.
            final String requestUrl = appConf.getBaseUrl();
            if (TextUtils.isEmpty(requestUrl)) {
                callBack.error("请检查基础地址是否配置!");
                return;
            }

            RequestHandler requestHandler = new RequestHandler(new CallBack<String, String>() {
                @Override
                public void success(String s) {
                    LogUtils.debug("签名验证返回数据:" + s);
                    // The server's raw response is passed through, so the caller interprets the
                    // verification result itself.
                    callBack.success(s);
                }

                @Override
                public void error(String errMsg) {
                    LogUtils.warn("签名验证返回错误信息:" + errMsg);
                    callBack.error(errMsg);
                }
            });

            new Thread() {
                public void run() {
                    // This is the same path that pushConfirmData uses for old-style QR codes.
                    final String url = requestUrl.concat("/signgw-service/api/signgw/verifyPkcs7");

                    HttpUtils.verifyPkcs7(url, paramMap, appConf.getAppId(), appConf.getAppSecret(), requestHandler);
                }
            }.start();

        } catch (Exception e) {
            LogUtils.warn("服务器端验证签名异常!" + e.getMessage());
            callBack.error("签名验证异常:" + e.getMessage());
        }
    }


    /**
     * PKCS1签名(原文签名)
     *
     * @param context  Context
     * @param loginId  登陆ID
     * @param certAlg  证书算法
     * @param pin      证书PIN码
     * @param toSign   待签名数据
     * @param callBack 异步回调方法
     */
    public void signPkcs1(final Context context, final String loginId, final CertAlg certAlg, final String pin,
                          final byte[] toSign, final CallBack<String, String> callBack) {

        // The certificate lookup acts as a precondition here: if it fails, no signing is attempted
        // and its error goes to the caller.
        getCert(context, loginId, certAlg, new CallBack<CertInfoDataBean, String>() {

            @Override
            public void error(String s) {
                callBack.error(s);
            }

            @Override
            public void success(CertInfoDataBean certInfoDataBean) {
                BusinessModel businessModel = null;
                // The model is chosen by type, as in getModel(CertAlg).
                if (certAlg.certType.equalsIgnoreCase("SM2"))
                    businessModel = new BusinessModelSM2impl(context, companyId, companySecretKey);
                else
                    businessModel = new BusinessModelRSAimpl(context, companyId, companySecretKey);

                try {

                    // The input is first reduced with the model's SM3Data, and the signing call
                    // receives that digest rather than the raw bytes.
                    byte[] sm3Data = businessModel.SM3Data(toSign);

                    businessModel.sign(certAlg.certAlgLength, loginId, pin, sm3Data, new BaseListener() {
                        @Override
                        public void onSuccess(String s) {
                            LogUtils.debug("P1签名数据: ".concat(s));
                            callBack.success(s);
                        }

                        @Override
                        public void onError(String s) {
                            LogUtils.warn(s);
                            callBack.error(s);
                        }
                    });

                } catch (Throwable throwable) {
                    // A throw from hashing or from the synchronous part of sign is reported as a
                    // fixed conversion error, with the detail only logged.
                    LogUtils.warn("原文转换异常:" + throwable.getMessage());
                    callBack.error("数据转换出错!");
                }
            }
        });
    }

    /**
     * PKCS1 国密签名
     *
     * @param context  Context
     * @param certAlg  证书算法
     * @param loginId  登陆ID
     * @param toSign   待签名原文
     * @param pin      证书PIN码
     * @param callBack 异步回调方法
     */
    public void signPkcs1_GB(Context context, final CertAlg certAlg, final String loginId, final byte[] toSign, final String pin, final CallBack<String, String> callBack) {

        // The model is picked by key length, so this path does not look at certAlg.certType.
        final BusinessModel model = getModel(certAlg.certAlgLength, context);

        // The public key is needed first, because the digest to sign is computed from it together
        // with the data.
        model.getPublicKey(certAlg.certAlgLength, loginId, new BaseListener() {
            @Override
            public void onSuccess(String ret) {

                byte[] pubkey = Base64.decode(ret, Base64.DEFAULT);
                // The digest is taken over the decoded public key and toSign, not over toSign
                // alone.
                final byte[] fullDigest = model.SM3DataWithPublicKey(pubkey, toSign);

                model.sign(certAlg.certAlgLength, loginId, pin, fullDigest, new BaseListener() {

                    @Override
                    public void onSuccess(String ret) {
                        byte[] derData = Base64.decode(ret, Base64.DEFAULT);

                        // The signature is decoded, passed through the model's
                        // DEREncodeSM2Signature, and Base64-encoded again; removing the newlines
                        // inserted by DEFAULT yields a single-line string.
                        final String data = Base64.encodeToString(model.DEREncodeSM2Signature(derData), Base64.DEFAULT).replaceAll("\n", "");
                        callBack.success(data);
                        LogUtils.debug("P1GB签名成功: " + data);
                    }

                    @Override
                    public void onError(String errMsg) {
                        LogUtils.info(String.format("签名失败: %s", errMsg));
                        // The caller gets a fixed message, and the model's detail is only logged.
                        callBack.error("PKCS1签名失败");
                    }
                });
            }

            @Override
            public void onError(String errMsg) {
                LogUtils.info(String.format("获取用户公钥失败: %s", errMsg));
                // A public key failure ends the operation before anything is hashed or signed.
                callBack.error("获取用户公钥失败");
            }
        });
    }

    /**
     * 获取SDK模块的公钥信息
     * @param context Context
     * @param certAlgLength 证书位数
     * @param loginId 登陆ID
     * @param callBack 异步回调方法
     */
    public void getPublicKey(Context context, final Integer certAlgLength, final String loginId, final CallBack<String, String> callBack) {
        // The model is picked by key length, so up to 512 selects SM2 and anything larger selects
        // RSA.
        final BusinessModel model = getModel(certAlgLength, context);

        // The catch only sees exceptions thrown synchronously by getPublicKey, while listener
        // errors arrive through onError.
        try {
            model.getPublicKey(certAlgLength, loginId, new BaseListener() {
                @Override
                public void onSuccess(String ret) {
                    LogUtils.debug("获取用户公钥成功");
                    LogUtils.debug(ret);
                    // The caller receives the public key string as the model returned it, which
                    // other methods here decode as Base64.
                    callBack.success(ret);
                }

                @Override
                public void onError(String errMsg) {
                    LogUtils.info(String.format("获取用户公钥失败:  %s", errMsg));
                    callBack.error("获取用户公钥失败:" + errMsg);
                }
            });
        } catch (Throwable e) {
            LogUtils.error("调用SDK获取公钥出错!!", e);
            callBack.error("获取用户公钥出错!!!");
        }
    }

    /**
     * 获取数据的HASH信息
     *
     * @param context  Context
     * @param certAlgLength  证书算法
     * @param loginId  登陆ID
     * @param data     待签名数据
     * @param callBack 异步回调方法
     */
    private void SM3Data(final Context context, final Integer certAlgLength, final String loginId, final byte[] data, final CallBack<String, String> callBack) {

        // Chains the public key lookup and the key-bound digest, the same digest signPkcs1_GB
        // computes before signing.
        getPublicKey(context, certAlgLength, loginId, new CallBack<String, String>() {
            @Override
            public void success(String pubKey) {
                try {
                    byte[] pub = Base64.decode(pubKey, Base64.DEFAULT);

                    final BusinessModel model = getModel(certAlgLength, context);

                    byte[] sm3 = model.SM3DataWithPublicKey(pub, data);

                    final String sM3Data = Base64.encodeToString(sm3, Base64.DEFAULT);
                    // DEFAULT encoding inserts newlines, which are removed so the caller gets a
                    // single-line Base64 digest.
                    callBack.success(sM3Data.replaceAll("\n", ""));
                } catch (Throwable e) {
                    // Any throw while decoding or hashing is reported as one fixed error.
                    LogUtils.error("执行HASH计算出错", e);
                    callBack.error("执行HASH计算出错");
                }
            }

            @Override
            public void error(String errMsg) {
                callBack.error(errMsg);
            }
        });
    }

    /**
     * 证书PIN码修改
     *
     * @param context  Context
     * @param loginId  登陆ID
     * @param oldPin   原始PIN码
     * @param newPin   新PIN码
     * @param certAlg  证书算法
     * @param callBack 异步回调方法
     */
    public void changePin(Context context, String loginId, String oldPin, String newPin, final CertAlg certAlg, final CallBack<String, String> callBack) {
        // Selects the model by certType, and the key is addressed by the algorithm length and
        // loginId.
        BusinessModel model = getModel(certAlg, context);

        model.changePin(certAlg.certAlgLength, loginId, oldPin, newPin, new BaseListener() {
            @Override
            public void onSuccess(String data) {
                // The model's result string passes through unchanged.
                callBack.success(data);
            }

            @Override
            public void onError(String data) {
                callBack.error(data);
            }
        });
    }

    /**
     * PIN码校验
     *
     * @param context  Context
     * @param loginId  登陆ID
     * @param pin      PIN码
     * @param certAlg  证书算法
     * @param callBack 异步回调参数
     */
    public void checkPin(Context context, String loginId, String pin, final CertAlg certAlg, final CallBack<String, String> callBack) {
        // Selects the model by type, and the model's answer passes through unchanged.
        BusinessModel model = getModel(certAlg, context);

        model.checkPin(certAlg.certAlgLength, loginId, pin, new BaseListener() {
            @Override
            public void onSuccess(String s) {
                callBack.success(s);
            }

            @Override
            public void onError(String s) {
                callBack.error(s);
            }
        });
    }

    /**
     * 密钥对是否存在
     *
     * @param context  Context
     * @param loginId  登陆ID
     * @param certAlg  证书算法
     * @param callBack 异步回调方法
     */
    public void keyExist(Context context, String loginId, final CertAlg certAlg, final CallBack<String, String> callBack) {
        // Selects the model by type; the success string is the model's own answer about whether
        // the key exists.
        BusinessModel model = getModel(certAlg, context);

        model.keyExist(certAlg.certAlgLength, loginId, new BaseListener() {
            @Override
            public void onSuccess(String s) {
                callBack.success(s);
            }

            @Override
            public void onError(String s) {
                callBack.error(s);
            }
        });
    }

    /**
     * 使用签名证书进行加密操作
     *
     * @param context  Context
     * @param loginId  登陆ID
     * @param alg      加密算法选型
     * @param data     待加密数据
     * @param callBack 异步回调方法
     */
    public void signCertEncData(Context context, final String loginId, final CertAlg alg, byte[] data, final CallBack<String, String> callBack) {
        // Encryption needs no PIN, and the model works with the key stored under loginId.
        BusinessModel model = getModel(alg, context);

        model.encData(alg.certAlgLength, loginId, data, new BaseListener() {
            @Override
            public void onSuccess(String s) {
                LogUtils.debug("加密成功,返回加密数据:" + s);
                // The encrypted result comes back as the model's string, unchanged.
                callBack.success(s);
            }

            @Override
            public void onError(String s) {
                LogUtils.warn("解密失败,错误信息:" + s);
                callBack.error(s);
            }
        });
    }

    /**
     * 使用签名证书进行解密操作
     *
     * @param context   Context
     * @param loginId   登陆ID
     * @param alg       加密算法选型
     * @param pin       PIN码
     * @param cipherB64 加密的BASE64字符串
     * @param callBack  异步回调操作
     */
    public void signCertDecData(Context context, final String loginId, final CertAlg alg, String pin, String cipherB64, final CallBack<String, String> callBack) {
        // Decryption needs the PIN, and the incoming ciphertext is Base64 that is decoded before
        // the model call.
        BusinessModel model = getModel(alg, context);

        byte[] cipher = Base64.decode(cipherB64, Base64.NO_WRAP);

        // The model's result string passes through unchanged, and failures go to callBack.error.
        model.decData(alg.certAlgLength, loginId, pin, cipher, new BaseListener() {
            @Override
            public void onSuccess(String s) {
                LogUtils.debug("解密成功，返回数据:" + s);
                callBack.success(s);
            }

            @Override
            public void onError(String s) {
                LogUtils.warn("解密失败，错误信息:" + s);
                callBack.error(s);
            }
        });
    }

    /**
     * 使用加密证书进行加密操作
     *
     * @param context     Context
     * @param alg         加密算法选型
     * @param data        待加密数据
     * @param encCertB64  证书信息(Base64 字符串)
     * @param callBack    异步回调方法
     */
    public void encCertEncData(Context context, CertAlg alg, byte[] data, String encCertB64, final CallBack<String, String> callBack) throws SdkException {

        // Works synchronously on the calling thread: callBack.success runs before the method
        // returns, and failures surface as a thrown SdkException rather than through
        // callBack.error.
        BusinessModel model = getModel(alg, context);

        // Encrypts to the certificate supplied as Base64, so no stored key or loginId is involved.
        byte[] retByte = model.SM2CertEncrypt(data, Base64.decode(encCertB64, Base64.NO_WRAP));
        String encData = Base64.encodeToString(retByte, Base64.NO_WRAP);

        LogUtils.debug("加密证书加密结果:" + encData);

        callBack.success(encData);
    }

    /**
     * 加密证书解密操作
     *
     * @param context    Context
     * @param loginId    登陆ID
     * @param alg        加密算法选型
     * @param pin        PIN码
     * @param cipherData 密文数据(Base64字符串)
     * @param callBack   异步回调方法
     */
    public void encCertDecData(Context context, final String loginId, final CertAlg alg, String pin, final String cipherData, final CallBack<String, String> callBack) {
        // The certificate lookup supplies encPrivate, which holds the envelope that the data is
        // decrypted with.
        BusinessModel model = getModel(alg, context);

        getCert(context, loginId, alg, new CallBack<CertInfoDataBean, String>() {
            @Override
            public void success(CertInfoDataBean certInfoDataBean) {
                LogUtils.debug("xxxx");
                LogUtils.debug("encPrivate:" + certInfoDataBean.info.encPrivate);
                LogUtils.debug("encCert:" + certInfoDataBean.info.encCert);

                // The envelope provides the seal, the encrypted private key, the symmetric cipher
                // name and the IV that the decryption call needs.
                DigitalEnvelope envelope = new DigitalEnvelope(certInfoDataBean.info.encPrivate);
                byte[] data = Base64.decode(cipherData, Base64.NO_WRAP);

                // The default is AES in CBC mode, and only a cipher named exactly SM4 switches to
                // SM4 in ECB mode; for example, "sm4" in lowercase still selects AES CBC.
                int cipherType = BusinessModel.AES_SYM_KEY_TYPE;
                int cipherFlag = BusinessModel.CBCModel;
                if (envelope.getUserCipher().equals("SM4")) {
                    cipherType = BusinessModel.SM4_SYM_KEY_TYPE;
                    cipherFlag = BusinessModel.ECBModel;
                }

                try {
                    // Passes the decoded ciphertext together with the envelope parts and the
                    // chosen cipher type, mode and IV.
                    model.decDataByEncCert(0, loginId, pin, data, envelope.getUserSeal(), envelope.getEncPriKey(), cipherType, cipherFlag, envelope.getUserIV(), new BaseListener() {
                        @Override
                        public void onSuccess(String s) {
                            LogUtils.debug("加密证书解密成功，返回数据:" + s);
                            callBack.success(s);
                        }

                        @Override
                        public void onError(String s) {
                            LogUtils.warn("加密证书解密失败:" + s);
                            callBack.error(s);
                        }
                    });
                } catch (IOException e) {
                    LogUtils.warn("加密证书解密失败:" + e.getMessage());
                    // An IOException thrown while the call is being set up is reported with its
                    // message.
                    callBack.error(e.getMessage());
                }

            }

            @Override
            public void error(String s) {
                LogUtils.warn("加密证书解密数据时，获取签名证书失败:" + s);
                callBack.error(s);
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////
    /////扫码签名
    ////////////////////////////////////////////////////////////////////////////

    /**
     * 扫码签名
     *
     * @param context   Context
     * @param qrCode    二维码信息
     * @param busiFunc  业务对象
     * @param callBack  异步回调方法
     */
    public void signWithQRCode(Context context, String qrCode, BusiFuntion busiFunc, CallBack<String, String> callBack) {
        // true selects the newer signature endpoint when the confirmation is pushed.
        this._parseQrCode(context, qrCode, busiFunc, callBack, true);
    }

    /**
     * 解析二维码(兼容老版本)
     *
     * @param context   Context
     * @param qrCode    二维码信息
     * @param busiFunc  业务对象
     * @param callBack  异步回调方法
     */
    public void parseQrCode(Context context, String qrCode, BusiFuntion busiFunc, CallBack<String, String> callBack) {
        // false selects the older signgw endpoint when the confirmation is pushed.
        this._parseQrCode(context, qrCode, busiFunc, callBack, false);
    }

    /**
     * 内部二维码解析接口
     *
     * @param context   Context
     * @param qrCode    二维码信息
     * @param callBack  异步回调方法
     * @param useNew    是否是新二维码
     */
    private void _parseQrCode(final Context context, final String qrCode, final BusiFuntion busiFunc, final CallBack<String, String> callBack, final boolean useNew) {
        //首先判断二维码是否为空
        if (TextUtils.isEmpty(qrCode)) {
            // TextUtils.isEmpty treats both null and "" as empty, so either ends the call before
            // any network work.
            LogUtils.warn("二维码数据为空，请检查!");
            callBack.error("二维码信息不能为空，请检查!");
            return;
        }

        //判断是否是专有二维码
        int caIndex = qrCode.indexOf("f=ca");
        // The code only needs to contain f=ca somewhere, and its position is not checked.
        if (caIndex == -1) {
            LogUtils.warn("当前二维码内容非示例机构特定二维码，请检查!");
            callBack.error("当前二维码内容非示例机构特定二维码，请检查!");
            return;
        }

        LogUtils.debug("当前二维码扫码结果为示例机构专有二维码");
        //获得二维码UID
        String uid = qrCode.substring(qrCode.indexOf("&t=") + 3);
        // The UID is the text after &t=, up to the next &; for example, a code ending in
        // f=ca&t=abc&v=1 gives abc. With no &t= at all, indexOf returns -1 and the substring
        // starts at index 2.
        if (uid.indexOf("&") != -1) {
            uid = uid.substring(0, uid.indexOf("&"));
        }
        LogUtils.debug("二维码ID:" + uid);

        final String imgUid = uid;
        // busiFunc carries the UID forward, and pushConfirmData later adds it as the imgUid
        // parameter.
        busiFunc.setImgUid(imgUid);

        //读取二维码信息
        final TreeMap paramMap = new TreeMap();
        paramMap.put("imgUid", imgUid);

        // Unlike the other methods, this check runs after busiFunc has already received the UID.
        final String requestUrl = appConf.getBaseUrl();
        if (TextUtils.isEmpty(requestUrl)) {
            callBack.error("请检查基础地址是否配置!");
            return;
        }

        final RequestHandler requestHandler = new RequestHandler(new CallBack<String, String>() {
            @Override
            public void success(String info) {
                LogUtils.debug("二维码接口返回数据:" + info);

                try {
                    //解析二维码信息
                    JSONObject retObj = new JSONObject(info);
                    // A non-zero result_code is a server-side refusal, and result_msg goes to the
                    // caller as the error.
                    if (retObj.getInt("result_code") != 0) {
                        callBack.error(retObj.getString("result_msg"));
                        return;
                    }

                    // The body must contain appConfig with envName and sdkCode as well as
                    // extParam, otherwise a JSONException reaches the catch below.
                    JSONObject retBody = retObj.getJSONObject("body");

                    JSONObject appCfg = retBody.getJSONObject("appConfig");

                    //设置SDK
                    String extParam = retBody.getString("extParam");
                    // sdkCode stored here decides later whether pushConfirmData signs anything at
                    // all.
                    busiFunc.setEnvName(appCfg.getString("envName"));
                    busiFunc.setCustomContent(extParam);
                    busiFunc.setSdkCode(appCfg.getString("sdkCode"));

                    //设置待签名数据
                    String toSign = busiFunc.getToSign();
                    // The defaults are the caller's toSign and a request id made from the current
                    // time in milliseconds.
                    String requestId = "" + System.currentTimeMillis();

                    try {
                        // Both keys are read before either is applied, so if requestId is missing
                        // the exception also skips the toSign replacement and both defaults stay.
                        JSONObject objExtParam = new JSONObject(extParam);
                        String tempToSign = objExtParam.getString("toSign");
                        requestId = objExtParam.getString("requestId");
                        if (!TextUtils.isEmpty(tempToSign)) {
                            toSign = tempToSign;
                            LogUtils.debug("从扫码中获取签名原文:" + toSign);
                        }

                        // A present but empty requestId falls back to the current time.
                        if (TextUtils.isEmpty(requestId)) {
                            LogUtils.debug("二维码请求流水号为空，使用默认流水号");
                            requestId = "" + System.currentTimeMillis();
                        }
                        LogUtils.debug("获取二维码请求流水号:" + requestId);

                    } catch (Exception e) {
                        // An extParam that is not JSON, or lacks the keys, is tolerated and the
                        // defaults are used.
                        LogUtils.warn("解析扩展参数异常，忽略该错误信息");
                    }

                    LogUtils.debug("获取二维码对应的签名值:" + toSign);

                    // Moves on to signing and pushing, with the endpoint chosen by useNew.
                    pushConfirmData(context, busiFunc, callBack, toSign, requestId, useNew);

                } catch (JSONException | RuntimeException e) {
                    // Parse errors and runtime exceptions thrown synchronously by pushConfirmData
                    // end up here, and the raw response is included in the message.
                    callBack.error("二维码获取数据解析异常:" + info);
                }
            }

            @Override
            public void error(String errMsg) {
                LogUtils.warn("二维码接口返回错误信息:" + errMsg);
                callBack.error(errMsg);
            }
        });

        new Thread() {
            public void run() {
                LogUtils.debug("获取二维码基本信息");
                // The QR attributes are fetched by imgUid on a worker thread, and the answer is
                // handled by requestHandler above.
                final String url = requestUrl.concat("/appmanager-service/api/appManager/qrcode/getQRAttr");
                HttpUtils.fetchQrcodeMsg(url, paramMap, appConf.getAppId(), appConf.getAppSecret(), requestHandler);
            }
        }.start();
    }

    /**
     * 将解析出来的信息，推送内容到服务器
     *
     * @param context   Context
     * @param busiFunc  业务
     * @param callBack  异步回调方法
     */
    public void confirmData(Context context, BusiFuntion busiFunc, CallBack<String, String> callBack) {
        // Confirms without a QR lookup, using the toSign already on busiFunc, an empty requestId
        // and the older endpoint.
        try {
            //首先判断是否需要调用
            String busiCode = busiFunc.getBusiCode();
            String sdkCode = busiFunc.getSdkCode();

            // An empty sdkCode counts as nothing to do and reports success with an empty string,
            // whereas pushConfirmData would report an error for it.
            if (TextUtils.isEmpty(sdkCode)) {
                LogUtils.warn("业务代码为空，不进行继续操作");
                callBack.success("");
                return;
            }
            LogUtils.debug("推送确认信息-busiCode:" + busiCode + " sdkCode:" + sdkCode);

            // useNew is false, so the push goes to the signgw path.
            pushConfirmData(context, busiFunc, callBack, busiFunc.getToSign(), "", false);
        } catch (Exception e) {
            LogUtils.warn("处理推送确认信息出现异常:" + e.getMessage());
            callBack.error("其它异常:" + e.getMessage());
        }
    }

    /**
     * 推送确认数据信息
     *
     * @param context     Context
     * @param busiFunc  业务
     * @param callBack  异步回调方法
     * @param toSign    待签名原文
     * @param useNew     是否新版二维码
     */
    private void pushConfirmData(final Context context, BusiFuntion busiFunc, final CallBack<String, String> callBack
            , final String toSign, final String requestId, final boolean useNew) {

        // The checks run in a fixed order, base URL, sdkCode, sdkCode value, toSign, loginId and
        // then pin, and the first one that fails is reported.
        final String requestUrl = appConf.getBaseUrl();
        if (TextUtils.isEmpty(requestUrl)) {
            callBack.error("请检查基础地址是否配置!");
            return;
        }

        String sdkCode = busiFunc.getSdkCode();

        if (TextUtils.isEmpty(sdkCode)) {
            LogUtils.warn("sdk code没有配置，请检查!");
            callBack.error("请配置SDK CODE代码!");
            return;
        }

        // Only the exact values signedData and confirmSign lead to signing, and any other code
        // succeeds with NOTHING without touching the key.
        if (!(sdkCode.equals("signedData") || sdkCode.equals("confirmSign"))) {
            LogUtils.debug("获取到sdkcode[".concat(sdkCode)
                    .concat("]不需要做任何事情，直接返回!"));
            callBack.success("NOTHING");
            return;
        }

        if (TextUtils.isEmpty(toSign)) {
            LogUtils.warn("待签名原文为空，请检查!");
            callBack.error("待签名原文为空，请检查!");
            return;
        }

        LogUtils.debug("待签名原文:" + toSign);

        // loginId and pin come from busiFunc, so the caller must set them before scanning or
        // confirming.
        final String loginId = busiFunc.getLoginId();

        if (TextUtils.isEmpty(loginId)) {
            LogUtils.warn("用户ID不能为空，请检查!");
            callBack.error("用户ID为空，请检查!");
            return;
        }

        final String pin = busiFunc.getPin();

        if (TextUtils.isEmpty(pin)) {
            LogUtils.warn("用户证书PIN码为空，请检查!");
            callBack.error("用户证书PIN码为空，请检查!");
            return;
        }

        // Built before signing so the worker thread started in the signature callback can use it;
        // the server answer is replaced by a fixed success message.
        final RequestHandler requestHandler = new RequestHandler(new CallBack<String, String>() {
            @Override
            public void success(String info) {
                LogUtils.debug("推送数据回调结果:" + info);
                callBack.success("操作成功!");
            }

            @Override
            public void error(String errMsg) {
                LogUtils.warn("推送数据回调返回错误信息:" + errMsg);
                callBack.error("数据推送返回错误:" + errMsg);
            }
        });

        // Always signs with the SM2 algorithm and the UTF-8 bytes of toSign, whatever algorithm
        // other calls have used.
        signPkcs7(context, loginId, CertAlg.SM2, pin, toSign.getBytes(Charset.forName("UTF-8")), new CallBack<String, String>() {
            @Override
            public void success(String s) {

                LogUtils.debug("推送签名值:" + s);

                // Sends the original text and the PKCS7 value, plus imgUid and envCode only when
                // they are non-empty.
                TreeMap paramMap = new TreeMap();
                paramMap.put("toSign", toSign);
                paramMap.put("signedData", s);


                final String uid = busiFunc.getImgUid();
                if (!TextUtils.isEmpty(uid))
                    paramMap.put("imgUid", uid);

                String envCode = busiFunc.getEnvCode();
                if (!TextUtils.isEmpty(envCode))
                    paramMap.put("envCode", envCode);

                // The requestId is empty when the call comes from confirmData.
                paramMap.put("requestId", requestId);
                paramMap.put("opType", "扫码签名");

                //推送数据
                new Thread() {
                    public void run() {
                        // useNew picks the signature path, otherwise the same signgw verification
                        // path that verifyPkcs7 uses.
                        String confirmUrl = "/signgw-service/api/signature/verifyPkcs7";
                        if (!useNew)
                            confirmUrl = "/signgw-service/api/signgw/verifyPkcs7";

                        final String url = requestUrl.concat(confirmUrl);
                        HttpUtils.pushConfirmData(url, paramMap, appConf.getAppId(), appConf.getAppSecret(), requestHandler);
                    }
                }.start();
            }

            @Override
            public void error(String s) {
                LogUtils.warn("PKCS7签名失败，请检查!" + s);
                callBack.error(s);
            }
        });

    }


    /**
     * 获取业务对象
     *
     * @param certAlg 证书算法
     * @param context Context
     * @return BusinessModel 对象
     */
    private BusinessModel getModel(CertAlg certAlg, Context context) {
        BusinessModel model;
        // An SM2 type, compared without regard to case, selects the SM2 model, and every other
        // type selects RSA.
        if (certAlg.certType.equalsIgnoreCase("SM2"))
            model = new BusinessModelSM2impl(context, this.companyId, this.companySecretKey);
        else
            model = new BusinessModelRSAimpl(context, this.companyId, this.companySecretKey);
        return model;
    }

    private BusinessModel getModel(Integer certAlgLength, Context context) {
        BusinessModel model;
        // Lengths up to 512 select SM2 and larger ones select RSA; for example, 256 gives SM2 and
        // 2048 gives RSA. A null length throws NullPointerException on unboxing.
        if (certAlgLength <= 512) {
            LogUtils.warn("SM2 model");
            model = new BusinessModelSM2impl(context, this.companyId, this.companySecretKey);
        } else {
            LogUtils.warn("RSA model");
            model = new BusinessModelRSAimpl(context, this.companyId, this.companySecretKey);
        }
        return model;
    }

}
