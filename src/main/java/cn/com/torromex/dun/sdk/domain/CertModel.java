/*
 * Wraps the shield SDK's key, certificate and crypto operations behind string callbacks. init
 * builds the SM2 and RSA business models and the post model into static fields that every instance
 * shares, so it must run before any other method; getModel then picks SM2 or RSA for each KeyAlg.
 * Most flows chain asynchronous steps through nested callbacks: key generation leads to CSR
 * generation and, in apply, to a CA request and a certificate write. Signing first checks the
 * local key with getKey and, for PKCS7, reads the signing certificate through getCert. A failed
 * step reports to the caller's callback and ends the chain.
 */
package cn.com.torromex.dun.sdk.domain;

import android.content.Context;
import android.util.Base64;

import cn.com.torromex.dun.sdk.DunService;
import cn.com.torromex.dun.sdk.connector.Callback;
import cn.com.torromex.dun.sdk.connector.vo.CertVO;
import cn.com.torromex.dun.sdk.domain.dp.CertValid;
import cn.com.torromex.dun.sdk.domain.dp.KeyAlg;
import cn.com.torromex.mobile.shield.domain.DigitalEnvelope;
import cn.com.torromex.mobile.shield.utils.LogUtils;
import cn.com.torromex.dun.sdk.utils.Strings;
import cn.com.torromex.dun.sdk.utils.Threads;

import org.json.JSONException;
import org.json.JSONObject;

import quatetix.saas.mobileshield.sdk.business.define.BusinessModel;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelRSAimpl;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModel;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimpl;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;

/**
 * 凭证管理模块
 */
public class CertModel {

    /**
     * Shared by all instances and set only by init; until init runs these are null, and any method
     * that reaches them fails.
     */
    private static BusinessModelSM2impl sm2Model;
    private static BusinessModelRSAimpl rsaModel;
    private static PostModel postModel;

    /**
     * 初始化模块信息
     * @param context Application上下文信息
     * @param appId 应用ID
     * @param appKey 应用密钥
     * @return CertModel
     */
    public static CertModel init(Context context, String appId, String appKey) {
        // Each init call replaces all three models, so a later init with other app credentials
        // also changes instances that were returned earlier.
        sm2Model = new BusinessModelSM2impl(context, appId, appKey);
        rsaModel = new BusinessModelRSAimpl(context, appId, appKey);
        postModel= new PostModelimpl(context, appId, appKey);
        // The returned instance holds no state of its own; all of it lives in the static models.
        return new CertModel();
    }

    /**
     * 获取证书支持类
     * @param alg 证书算法
     * @return 证书算法实现类
     */
    public static BusinessModel getModel(KeyAlg alg) {
        // Any algorithm that is not SM2 gets the RSA model, so there are exactly two choices.
        return alg.isSM2() ? sm2Model : rsaModel;
    }

    /**
     * 获取凭证
     * @param identity 系统用户标识
     * @param alg 算法类型
     * @param callback 结果回调信息
     */
    public void getCertInfo(String identity, KeyAlg alg, Callback callback) {
        // The listener flattens the certificate bean into a JSON string; the "valid" field is
        // computed from the from and to dates by CertValid rather than read from the bean.
        postModel.getCertInfo(identity, alg.getVal(), alg.getAlgType(), new ICertListReturnListener() {
            @Override
            public void onSuccess(CertBaseDataBean certBaseDataBean) {
                LogUtils.warn("获取证书信息成功:" + certBaseDataBean);
                CertBaseDataBean.Cert cert = certBaseDataBean.cert;
                JSONObject object = new JSONObject();
                try {
                    object.put("country", cert.country);
                    String from = cert.from;
                    object.put("from", from);
                    object.put("hashAlg", cert.hashAlg);
                    object.put("issuer", cert.issuer);
                    object.put("pubKey", cert.pubKey);
                    object.put("serialNum", cert.seriealNum);
                    object.put("signAlg", cert.signAlg);
                    String to = cert.to;
                    object.put("to", to);
                    object.put("version", cert.version);
                    object.put("user", cert.user);
                    object.put("valid", new CertValid(from, to).getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError("证书数据转换出错!");
                }
                callback.onSuccess(object.toString());
            }

            @Override
            public void onError(String errorString) {
                LogUtils.warn("获取证书信息失败: " + errorString);
                callback.onError(errorString);
            }
        });
    }

    /**
     * 获取凭证
     * @param identity 系统用户标识
     * @param alg 算法类型
     * @param callback 结果回调信息
     */
    public void getCert(String identity, KeyAlg alg, Callback callback) {
        // Produces JSON with signCert, encCert and encPrivate; sign reads signCert, SM4Encrypt
        // reads encCert and SM4Decrypt reads encPrivate, so these key names have to stay in step
        // with those readers.
        postModel.getCert(identity, alg.getVal(), alg.getAlgType(), new ICertInfoReturnListener() {
            @Override
            public void onError(String errorString) {
                callback.onError(errorString);
            }

            @Override
            public void onSuccess(CertInfoDataBean certInfoDataBean) {
                JSONObject object = new JSONObject();
                try {
                    object.put("signCert", certInfoDataBean.info.signCert);
                    object.put("encCert", certInfoDataBean.info.encCert);
                    object.put("encPrivate", certInfoDataBean.info.encPrivate);
                    // onSuccess sits inside the try, so a JSON failure reports only the conversion
                    // error.
                    callback.onSuccess(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError("证书数据转换出错!");
                }
            }
        });
    }

    /**
     * 获取CSR请求
     * @param identity 系统用户标识
     * @param pin 密码
     * @param alg 算法类型
     * @param dn DN标识
     * @param model 数字证书类型
     * @param callback 结果回调信息
     */
    @SuppressWarnings("Duplicates")
    public void getCsr(String identity, final String pin, final KeyAlg alg, final String dn, final String model, final Callback callback) {
        LogUtils.debug("开始获取CSR流程...");
        BusinessModel businessModel = CertModel.getModel(alg);
        LogUtils.debug(">> 开始生成秘钥对...");
        // Generates the key pair first and the CSR second, because the CSR is built from the key
        // just stored for identity; the CSR is handed to the callback and nothing is sent to the
        // CA.
        businessModel.generateKey(alg.getVal(), identity, pin, dn, new Callback() {
            @Override
            public void onSuccess(String result) {
                LogUtils.debug(">> 生成秘钥成功: " + result);
                LogUtils.debug(">> 开始生成CSR...");
                // The hash algorithm is taken from alg, the same value that chose businessModel.
                businessModel.generateCSR(alg.getVal(), identity, pin, dn, alg.getHashAlg(), new Callback() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.debug(">> 生成csr成功: " + result);
                        // The CSR string from the model is passed on unchanged.
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(String errorString) {
                        LogUtils.warn("生成CSR失败: " + errorString);
                        callback.onError("生成CSR失败: " + errorString);
                    }
                });
            }

            @Override
            public void onError(String errorString) {
                LogUtils.warn("生成秘钥失败");
                callback.onError(errorString);
            }
        });
    }

    /**
     * 记录证书信息
     * @param identity 系统用户标识
     * @param alg 算法类型
     * @param csr 证书签发请求文件
     * @param callback 结果回调信息
     */
    @SuppressWarnings("Duplicates")
    public void recordCert(String identity, KeyAlg alg, String csr, Callback callback) {
        // The connector call runs on the caller's thread and returns the CertVO directly, which is
        // why apply invokes recordCert from inside Threads.execute.
        CertVO certVO = DunService.getConnector().applyCert(identity, csr);
        LogUtils.debug(">> CA证书申请成功: " + certVO);
        // 签名缓冲为空时传1, 否则传0
        int isRsa = Strings.isBlank(certVO.getCertSignBufKmc()) ? 1 : 0;
        // Only the local write is handed to Threads.executeUiTask. Success reports an empty
        // string, so onSuccess here signals completion and carries no data.
        Threads.executeUiTask(() -> {
            // The CA response fields go to the post model in this order: sign buffer, Base64
            // certificate, then the KMC reply. isRsa travels with them, so a blank sign buffer is
            // sent with isRsa 1 and a non-blank one with 0.
            postModel.recordCert(identity, alg.getVal(), alg.getAlgType(),
                    isRsa, certVO.getCertSignBufKmc(), certVO.getCertBase64(), certVO.getCertKmcRep1(), new ILoginReturnListener() {
                        @Override
                        public void onSuccess() {
                            LogUtils.debug(">> 证书写入成功, 证书申请流程完成!");
                            callback.onSuccess("");
                        }

                        @Override
                        public void onError(String errorString) {
                            LogUtils.warn("证书写入失败:" + errorString);
                            callback.onError("证书写入失败: " + errorString);
                        }
                    });
        });
    }

    /**
     * 申请证书信息
     * @param identity 系统用户标识
     * @param pin 密码
     * @param alg 算法类型
     * @param dn DN标识
     * @param model 信息模式信息
     * @param callback 结果回调信息
     */
    public void apply(String identity, final String pin, final KeyAlg alg, final String dn, final String model, final Callback callback) {
        LogUtils.debug("开始申请证书流程");
        BusinessModel businessModel = CertModel.getModel(alg);

        LogUtils.debug(">> 开始生成秘钥对...");
        // Same key-then-CSR sequence as getCsr, except that the CSR is then submitted and stored
        // through recordCert instead of being returned.
        businessModel.generateKey(alg.getVal(), identity, pin, dn, new Callback() {
            @Override
            public void onSuccess(String result) {
                LogUtils.debug(">> 生成秘钥成功: " + result);
                businessModel.generateCSR(alg.getVal(), identity, pin, dn, alg.getHashAlg(), new Callback() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.debug(">> 生成csr成功: " + result);
                        // recordCert makes its connector call synchronously, so it is wrapped in
                        // Threads.execute; the lambda returns null because recordCert reports its
                        // own outcome to callback.
                        Threads.execute(callback, () -> {
                            recordCert(identity, alg, result, callback);
                            return null;
                        });
                    }

                    @Override
                    public void onError(String errorString) {
                        LogUtils.warn("生成CSR失败: " + errorString);
                        callback.onError("生成CSR失败: " + errorString);
                    }
                });

            }

            @Override
            public void onError(String errorString) {
                LogUtils.warn("生成秘钥失败");
                callback.onError(errorString);
            }
        });
    }

    /**
     * 检查用户PIN码
     * @param identity 系统用户标识
     * @param pin 密码
     * @param alg 算法类型
     * @param callback 结果回调信息
     */
    public void checkPin(String identity, String pin, KeyAlg alg, Callback callback) {
        BusinessModel model = CertModel.getModel(alg);
        LogUtils.warn("检测用户PIN: ***-->" + identity);
        // Maps the outcome to a string. A verified PIN gives "true", the single wrong-PIN error
        // string gives "false" on the success path, and every other error stays an error.
        model.checkPin(alg.getVal(), identity, pin, new Callback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess("true");
            }

            @Override
            public void onError(String errorString) {
                if ("0x00000050".equals(errorString)) {
                    //pin码错误
                    callback.onSuccess("false");
                    return;
                }
                //其他情况
                callback.onError(errorString);
            }
        });
    }

    /**
     * 检查用户本地密钥信息
     * @param identity 系统用户标识
     * @param alg 算法类型
     * @param callback 结果回调信息
     */
    public void getKey(String identity, KeyAlg alg, Callback callback) {
        BusinessModel model = CertModel.getModel(alg);
        // A missing key is not an error here: the not-found error string becomes onSuccess(null),
        // which sign and signRaw test before going on.
        model.keyExist(alg.getVal(), identity, new Callback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(String errorString) {
                if ("0X00310000".equals(errorString)) {
                    //密钥不存在
                    callback.onSuccess(null);
                    return;
                }
                //其它错误
                callback.onError(errorString);
            }
        });
    }

    /**
     * 签PKCS7 在线
     * @param identity 系统用户标识
     * @param pin 密码
     * @param alg 算法类型
     * @param src 签名原数据
     * @param callback 结果回调信息
     */
    public void sign(String identity, String pin, KeyAlg alg, byte[] src, Callback callback) {
        BusinessModel model = CertModel.getModel(alg);

        // src is Base64-encoded only for the log; the raw bytes are what gets signed.
        LogUtils.debug("开始P7签名流程, ori=" + Base64.encodeToString(src, Base64.NO_WRAP));
        LogUtils.debug(">> 检测本地key...");

        // Three steps run in order: getKey confirms that a local key exists, getCert fetches the
        // signing certificate, and signPKCS7 signs with it and answers the caller's callback
        // directly.
        getKey(identity, alg, new Callback() {
            @Override
            public void onSuccess(String result) {
                // A null result means getKey found no key, so signing stops with an error instead
                // of reaching the certificate store.
                if (result == null) {
                    LogUtils.debug(">> 用户本地密钥不在存在, done!");
                    callback.onError("用户密钥不存在");
                    return;
                }
                LogUtils.debug(">> 获取用户key成功: " + result);
                LogUtils.debug(">> 读取用户证书...");
                //读取签名证书用的是alg中的算法
                getCert(identity, alg, new Callback() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.debug(">> 获取用户证书成功: " + result);
                        LogUtils.debug(">> 执行P7签名...");
                        try {
                            // getString throws if signCert is absent, and that case is reported as
                            // a certificate parse failure.
                            String signCert = new JSONObject(result).getString("signCert");
                            model.signPKCS7(alg.getVal(), identity, pin, src, signCert, alg.getHashAlg(), callback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError("解析证书失败");
                        }

                        LogUtils.debug(">> P7签名流程, done!");
                    }

                    @Override
                    public void onError(String errorString) {
                        callback.onError("获取用户证书失败:" + errorString);
                    }
                });
            }

            @Override
            public void onError(String errorString) {
                callback.onError("获取密钥出错:" + errorString);
            }
        });
    }

    /**
     * P1 签名 在线
     * @param identity 系统用户标识
     * @param pin 密码
     * @param alg 算法类型
     * @param src 签名原数据
     * @param callback 结果回调信息
     */
    public void signRaw(String identity, String pin, KeyAlg alg, byte[] src, Callback callback) {
        BusinessModel model = CertModel.getModel(alg);
        LogUtils.debug("开始P1签名流程");
        LogUtils.debug(">> 获取获取公钥...");
        // Once the key is confirmed, the public key is fetched because the SM3 digest below covers
        // the public key together with the data, not the data alone.
        getKey(identity, alg, new Callback() {
            @Override
            public void onSuccess(String result) {
                if (result == null) {
                    LogUtils.debug("用户本地密钥不存在, done!");
                    callback.onError("用户密钥不存在");
                    return;
                }
                model.getPublicKey(alg.getVal(), identity, new Callback() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.debug(">> 开始P1签名...");
                        byte[] publicKey = Base64.decode(result, Base64.DEFAULT);
                        // The digest input is the decoded public key plus src; verifyRaw computes
                        // the same digest, so both sides must use the same public key bytes.
                        byte[] body = model.SM3DataWithPublicKey(publicKey, src);
                        model.sign(alg.getVal(), identity, pin, body, new Callback() {
                            @Override
                            public void onSuccess(String s) {
                                LogUtils.debug(">> 转换P1签名结果(GB)...");
                                byte[] signResultByte = Base64.decode(s, Base64.DEFAULT);
                                // The signer returns a raw signature, which is DER-encoded and
                                // then Base64-encoded. DEFAULT Base64 inserts line breaks, so
                                // newlines are stripped to leave one line; for example, a 72-byte
                                // DER value becomes 96 characters with no break after the 76th.
                                byte[] rs = model.DEREncodeSM2Signature(signResultByte);
                                String gb = Base64.encodeToString(rs, Base64.DEFAULT).replaceAll("\n", "");
                                callback.onSuccess(gb);
                                LogUtils.debug(">> P1签名流程, done!");
                            }

                            @Override
                            public void onError(String errorString) {
                                LogUtils.warn("P1签名失败: " + errorString);
                                callback.onError("P1签名失败: " + errorString);
                            }
                        });
                    }

                    @Override
                    public void onError(String errorString) {
                        LogUtils.warn("获取公钥失败: " + errorString);
                        callback.onError("获取公钥失败: " + errorString);
                    }
                });
            }

            @Override
            public void onError(String errorString) {
                callback.onError("获取密钥出错:" + errorString);
            }
        });

    }

    /**
     * 更新证书密码
     * @param identity 系统用户标识
     * @param oldPin 旧PIN码
     * @param alg 算法类型
     * @param newPin 新PIN码
     * @param callback 结果回调信息
     */
    public void changePin(String identity, String oldPin, KeyAlg alg, String newPin, Callback callback) {
        // The caller's callback is passed straight through, so the result format is whatever the
        // chosen model reports.
        CertModel.getModel(alg).changePin(alg.getVal(), identity, oldPin, newPin, callback);
    }

    /**
     * 验证签名 在线
     * @param alg 算法类型
     * @param src 签名原数据
     * @param signature 签名后的数据
     * @param callback 结果回调信息
     */
    public void verify(KeyAlg alg, byte[] src, String signature, Callback callback) {
        BusinessModel model = CertModel.getModel(alg);
        // signature must be unwrapped Base64 of the PKCS7 data; the verifyPKCS7 result is the
        // value returned from the lambda given to Threads.execute along with callback.
        Threads.execute(callback, () -> {
            return model.verifyPKCS7(src, Base64.decode(signature, Base64.NO_WRAP));
        });
    }

    /**
     * 验证P1消息 在线
     * @param identity 系统用户标识
     * @param alg 算法类型
     * @param src 签名原数据
     * @param signature 签名后的签名值
     * @param callback 结果回调信息
     */
    public void verifyRaw(String identity, KeyAlg alg, byte[] src, String signature, Callback callback) {
        BusinessModel model = CertModel.getModel(alg);
        // The lambda only starts getPublicKey and returns null; the verification result reaches
        // callback through localVerify, not through Threads.execute.
        Threads.execute(() -> {
            model.getPublicKey(alg.getVal(), identity, new Callback() {
                @Override
                public void onSuccess(String result) {

                    byte[] publicKey = Base64.decode(result, Base64.DEFAULT);

                    //原始数据结合公钥做SM3摘要
                    byte[] digest = model.SM3DataWithPublicKey(publicKey, src);
                    byte[] signGb = Base64.decode(signature, Base64.DEFAULT);
                    // Reverses signRaw's encoding: the Base64 DER signature is decoded back to the
                    // raw signature, which is then Base64-encoded without wrapping for
                    // localVerify.
                    byte[] signPure = model.DERDecodeSM2Signature(signGb);
                    String signData = Base64.encodeToString(signPure, Base64.NO_WRAP);
                    model.localVerify(alg.getVal(), identity, digest, signData, callback);
                }

                @Override
                public void onError(String errorString) {
                    callback.onError("获取用户公钥出错:" + errorString);
                }
            });
            return null;
        });
    }

    /**
     * SM4加密
     * @param src 原始数据
     * @param identity 系统用户标识
     * @param alg 算法类型
     * @param callback 结果回调信息
     */
    @SuppressWarnings("Duplicates")
    public void SM4Encrypt(byte[] src,String identity, KeyAlg alg, Callback callback) {
        // Only SM2 keys can be used; any other alg fails at once without contacting the
        // certificate store.
        if (!alg.isSM2()) {
            callback.onError("不支持非SM2证书加解密");
            return;
        }
        BusinessModel model = CertModel.getModel(alg);

        getCert(identity, alg, new Callback() {
            @Override
            public void onSuccess(String result) {
                String encCert = "";
                try {
                    if (result == null || result.length() == 0) {
                        callback.onError("获取用户证书失败");
                        return;
                    }
                    // JSONObject.get throws when encCert is missing, so that case reaches the
                    // catch below; the length check handles a value that is present but empty.
                    encCert = (String) (new JSONObject(result)).get("encCert");
                    if (encCert == null || encCert.length() == 0 ) {
                        callback.onError("未找到用户加密证书");
                        return;
                    }
                    // The data is encrypted against the decoded encryption certificate, and the
                    // result is returned as Base64 without line wrapping.
                    byte[] sm4 = model.SM2CertEncrypt(src, Base64.decode(encCert, Base64.DEFAULT));
                    callback.onSuccess(Base64.encodeToString(sm4, Base64.NO_WRAP));
                } catch (Throwable throwable) {
                    // Catching Throwable turns every failure in this block, including JSON and
                    // Base64 errors, into one generic message.
                    LogUtils.error("加密数据出错", throwable);
                    callback.onError("加密数据出错");
                }
            }

            @Override
            public void onError(String errorString) {
                callback.onError(errorString);
            }
        });
    }

    /**
     * SM4解密
     * @param encryptedData 加密后的数据
     * @param pin 密码
     * @param identity 系统用户标识
     * @param alg 算法类型
     * @param callback 结果回调信息
     */
    @SuppressWarnings("Duplicates")
    public void SM4Decrypt(byte[] encryptedData, String pin, String identity, KeyAlg alg, Callback callback) {
        if (!alg.isSM2()) {
            callback.onError("不支持非SM2证书加解密");
            return;
        }
        BusinessModel model = CertModel.getModel(alg);
        getCert(identity, alg, new Callback() {
            @Override
            public void onSuccess(String result) {

                try {
                    if (result == null || result.length() == 0) {
                        callback.onError("用户秘钥不存在");
                        return;
                    }
                    // As in SM4Encrypt, a missing encPrivate makes get throw into the catch, while
                    // the length check covers an empty value.
                    String encPrivate = (String) (new JSONObject(result)).get("encPrivate");
                    if (encPrivate == null || encPrivate.length() == 0) {
                        callback.onError("未找到加密秘钥");
                        return;
                    }

                    // encPrivate is parsed as a digital envelope that exposes a seal, an encrypted
                    // private key and an IV. Only an envelope whose cipher is "SM4" is accepted,
                    // and a null cipher name throws into the catch.
                    DigitalEnvelope digitalEnvelope = new DigitalEnvelope(encPrivate);
                    if (!digitalEnvelope.getUserCipher().equals("SM4")) {
                        callback.onError("不支持的算法类型(SM4 only)");
                        return;
                    }
                    // Decryption uses the envelope's seal, encrypted private key and IV with the
                    // SM4 key type in ECB mode, and the result goes straight to the caller's
                    // callback.
                    model.decDataByEncCert(0, identity, pin,
                            encryptedData,
                            digitalEnvelope.getUserSeal(),
                            digitalEnvelope.getEncPriKey(),
                            BusinessModel.SM4_SYM_KEY_TYPE,
                            BusinessModel.ECBModel,
                            digitalEnvelope.getUserIV(),
                            callback);
                } catch (Throwable throwable) {
                    LogUtils.error("解密失败", throwable);
                    callback.onError("解密失败");
                }
            }

            @Override
            public void onError(String errorString) {
                callback.onError(errorString);
            }
        });
    }

}
