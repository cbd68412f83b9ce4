package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.net.request.SocketApi;
import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimpl;
import quatetix.saas.mobileshield.sdk.postinfo.listener.IInfoListener;
import quatetix.saas.mobileshield.sdk.postinfo.sync.define.SyncPostModelimpl;
import crypto.gm.sm2.verify.Sm2Verifier;

public class RequestMethodSM2 {
    private BaseHandler handler = null;
    private Map<String, String> headers = null;
	Context context;

	public void fetchPublicKey(String userName, String companyId, String secretKey, BaseListener listener) {
		if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
				|| null == listener) {
			throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
		}
		String pKey = null;
		HashMap<String, String> keyMap = BusinessLocalPublicUtils.readPubKey(
                context,
                userName,
                "SM2",
                256);
		if(keyMap !=null) {
			pKey = keyMap.get("PUBKEYSM2256");
		}
        final String localKey = pKey;
        if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(pKey)) {
            listener.onError("0X00310000");
        }else {
			PostModelimpl postModelimpl = new PostModelimpl(context,companyId,secretKey);
			postModelimpl.setHeaders(headers);
			postModelimpl.getInfo(userName, 256, "SM2", new IInfoListener() {
				@Override
				public void onSuccess(InfoBaseDataBean infoBaseDataBean) {
					if(localKey.equals(infoBaseDataBean.info.publicKey)){
						if(BusinessLocalPublicUtils.localKeyExist(context,userName,"SM2",256)){
							sendBaseResult(100, localKey);
						}else {
							sendBaseResult(101, "0X00320000");
						}
					}else {
						sendBaseResult(101, "0X00330000");
					}
				}

				@Override
				public void onError(String errorCode) {
					sendBaseResult(101, errorCode);
				}
			});
		}
        setBaseListener(listener);
	}

	public void migrateKeyAndroid11(String input, String mark, BaseListener listener) {
		if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(input)
				|| null == listener) {
			throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
		}

        Map<String, String> map = BusinessLocalPublicUtils.moveKeyAndroid10toAndroid11(context, input, mark);
        if (map != null && map.size() > 0) {
            Set<String> keys = map.keySet();
            String encRandomKey = "Denrandom";
            if (keys.contains(encRandomKey)) {
                String newKeyTag = sm3Base64Concat(mark, input);
                String filter = makeKeyTag(mark, input);
                if (!BusinessLocalPublicUtils.parameterIsEmptyOrNull(newKeyTag) && !BusinessLocalPublicUtils.parameterIsEmptyOrNull(filter)) {
                    String encRandom = map.get(encRandomKey);
                    map.put("ANDROIDID", extractTrailingId(encRandom, input, filter));
                    BusinessLocalPublicUtils.serializeDataAndroid11(context, input, map);
                    listener.onSuccess("0x00000000");
                } else {
                    listener.onError("0X00880000");
                }
            }
        } else {
            listener.onError("0X00320000");
        }
        setBaseListener(listener);

	}
    public void getPublicKey(String userName, BaseListener listener) {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || null == listener) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        String pubKey;
        HashMap<String, String> keyMap = BusinessLocalPublicUtils.readPubKey(
                context,
                userName,
                "SM2",
                256);
        if (keyMap != null) {
            pubKey = keyMap.get("PUBKEYSM2256");
        } else {
            pubKey = null;
        }
        if (pubKey != null && !pubKey.isEmpty()) {
            listener.onSuccess(pubKey);
        } else {
            listener.onError("0X00320000");
        }

    }

    public void encryptData(String userName, byte[] plainData, BaseListener listener) {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || null == listener || null == plainData || plainData.length == 0) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        String pubKey = null;
        HashMap<String, String> keyMap = BusinessLocalPublicUtils.readPubKey(
                context,
                userName,
                "SM2",
                256);
        if (keyMap != null) {
            pubKey = keyMap.get("PUBKEYSM2256");
        }
        if (pubKey != null && !pubKey.isEmpty()) {
            byte[] pubKeyData = BusinessLocalPublicUtils.base64decode(pubKey);
            if (pubKeyData == null || pubKeyData.length == 0) {
                listener.onError("0X00400000");
            } else {
                EccPoint eccPointPub = null;

                try {
                    eccPointPub = new EccPoint(pubKeyData);
                } catch (Exception e) {
                }

                if (null == eccPointPub || eccPointPub.getX() == null || eccPointPub.getX().length == 0
                        || eccPointPub.getY() == null || eccPointPub.getY().length == 0) {
                    listener.onError("0X008c0000");
                } else {

                    EccKeyHeader eccHeader = new EccKeyHeader();
                    eccHeader.setBits(256);
                    eccHeader.setX(eccPointPub.getX());
                    eccHeader.setY(eccPointPub.getY());

                    byte[] pubKeyHead = eccHeader.toBytes();
                    if (null == pubKeyHead || pubKeyHead.length == 0) {
                        listener.onError("0X008d0000");
                    } else {
                        byte[] plainResult = encrypt(eccHeader.toBytes(), plainData);
                        if (null == plainResult || plainResult.length == 0) {
                            listener.onError("0X00810000");
                        } else {

                            listener.onSuccess(BusinessLocalPublicUtils.base64encode(plainResult));
                        }

                    }
                }
            }
        } else {
            listener.onError("0X00320000");
        }
    }
    public void verifySignature(String userName, byte[] plainData, byte[] signature, BaseListener listener) {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || null == plainData || plainData.length == 0 || null == signature
                || signature.length == 0 || null == listener) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        if (plainData.length != 32) {
            throw sneakyThrow(new Exception("wrong plaintext length: " + plainData.length));
        }

        if (signature.length != 64) {
            throw sneakyThrow(new Exception("wrong signature length: "
                    + "length of SM2 signature ,can't be " + signature.length
                    + " . only can be byte[64], please check length."));
        }
        String pKey = null;
        HashMap<String, String> keyMap = BusinessLocalPublicUtils.readPubKey(
                context,
                userName,
                "SM2",
                256);
        if (keyMap != null) {
            pKey = keyMap.get("PUBKEYSM2256");
        }

        byte[] pKeyData = BusinessLocalPublicUtils.base64decode(pKey);
        if (pKey == null || pKey.isEmpty() || pKeyData == null || pKeyData.length != 64) {
            listener.onError("0X00320000");
        } else {
            byte[] bX = new byte[32];
            byte[] bY = new byte[32];
            System.arraycopy(pKeyData, 0, bX, 0, 32);
            System.arraycopy(pKeyData, 32, bY, 0, 32);

            EccKeyHeader keyHeader = new EccKeyHeader();
            keyHeader.setBits(256);
            keyHeader.setX(bX);
            keyHeader.setY(bY);

            if (verifyLocal(plainData, keyHeader.toBytes(), signature)) {
                listener.onSuccess("");
            } else {
                listener.onError("0X00340000");
            }
        }
        
    }

    public boolean verifyDeviceKey(String coreServerTokenIP, String coreServerTokenPath, String appId, String userName, String mark) throws SyncMobileShieldException {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(coreServerTokenIP)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(mark)) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        String keyTag = sm3Base64Concat(mark, userName);

        String keyTagWithId = makeKeyTag(mark, userName);

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTagWithId)) {
            throw new SyncMobileShieldException("0X00880000");
        } else {
            SocketApi socketApi = new SocketApi(context);
            socketApi.syncKey(coreServerTokenIP, coreServerTokenPath, appId, userName, keyTag, BusinessLocalPublicUtils.getId(context, userName));
            String encRandom = readRandomWithoutId(userName, keyTagWithId);
            byte[] bEncRandomData = BusinessLocalPublicUtils.base64decode(encRandom);
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(encRandom)
                    || bEncRandomData == null || bEncRandomData.length == 0) {
                throw new SyncMobileShieldException("0X00310000");
            } else {
                return true;
            }
        }

    }

    public boolean syncAndVerifyKey(String coreServerTokenIP, String coreServerTokenPath, String appId, String userName, String newMark, String firstMark) throws SyncMobileShieldException {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(coreServerTokenIP)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(newMark)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(firstMark)) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        //从本地获取密钥
        String pKey = null;
        HashMap<String, String> keyMap = BusinessLocalPublicUtils.readPubKey(
                context,
                userName,
                "SM2",
                256);
        if (keyMap != null) {
            pKey = keyMap.get("PUBKEYSM2256");
        }

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pKey)) {
            throw new SyncMobileShieldException("0X00310000");
        } else {
            SyncPostModelimpl postModelimpl = new SyncPostModelimpl(context, coreServerTokenIP, appId);
            postModelimpl.setExtraParams(headers);
            if (!pKey.equals(postModelimpl.getInfo(userName, 256, "SM2").info.publicKey)) {
                throw new SyncMobileShieldException("0X00330000");
            } else {
                if (!BusinessLocalPublicUtils.localKeyExist(context, userName, "SM2", 256)) {
                    throw new SyncMobileShieldException("0X00320000");
                } else {
                    String keyTag = sm3Base64Concat(newMark, userName);
                    SocketApi socketApi = new SocketApi(context);
                    socketApi.syncKey(coreServerTokenIP, coreServerTokenPath, appId, userName, keyTag, BusinessLocalPublicUtils.getId(context, userName));
                    String keyTagWithId = makeKeyTag(newMark, userName);
                    String encRandom = readRandomWithoutId(userName, keyTagWithId);
                    if (encRandom.isEmpty() || BusinessLocalPublicUtils.base64decode(encRandom) == null) {
                        throw new SyncMobileShieldException("0X00400000");
                    } else {
                        String keyTagSM2 = sm3Base64Concat(firstMark, userName);
                        SocketApi socketApi2 = new SocketApi(context);
                        socketApi2.transferKey(coreServerTokenIP, coreServerTokenPath, appId, userName, keyTag, keyTagSM2, BusinessLocalPublicUtils.getId(context, userName));
                        String filter = makeKeyTag(firstMark, userName);
                        boolean result = storeEncryptedRandom(userName, filter, encRandom, BusinessLocalPublicUtils.getId(context, userName));
                        if (!result) {
                            throw new SyncMobileShieldException("0X00300000");
                        } else {
                            return result;
                        }
                    }
                }
            }
        }
    }

    public boolean reportSignature(String coreServerTokenIP, String coreServerTokenPath, String appId, String userName, byte[] plainData, byte[] signature) throws SyncMobileShieldException {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(coreServerTokenIP)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || null == signature || signature.length == 0
                || null == plainData || plainData.length == 0) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        if (plainData.length != 32) {
            throw sneakyThrow(new Exception("wrong plaintext length: " + plainData.length));
        }

        if (signature.length != 64) {
            throw sneakyThrow(new Exception("wrong signature length: "
                    + "length of SM2 signature ,can't be " + signature.length
                    + " . only can be byte[64], please check length."));
        }
        String plainDataStr = BusinessLocalPublicUtils.base64encode(plainData);
        String signatureStr = BusinessLocalPublicUtils.base64encode(signature);
        SocketApi socketApi = new SocketApi(context);
        socketApi.uploadSignature(coreServerTokenIP, coreServerTokenPath, appId, userName, plainDataStr, signatureStr, BusinessLocalPublicUtils.getId(context, userName));
        return true;
    }

    public boolean verifyServerSignature(String userName, byte[] plainData, byte[] signature) throws SyncMobileShieldException {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || null == plainData || plainData.length == 0 || null == signature
                || signature.length == 0) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        if (plainData.length != 32) {
            throw sneakyThrow(new Exception("wrong plaintext length: " + plainData.length));
        }

        if (signature.length != 64) {
            throw sneakyThrow(new Exception("wrong signature length: "
                    + "length of SM2 signature ,can't be " + signature.length
                    + " . only can be byte[64], please check length."));
        }
        String pKey = null;
        HashMap<String, String> keyMap = BusinessLocalPublicUtils.readPubKey(
                context,
                userName,
                "SM2",
                256);
        if (keyMap != null) {
            pKey = keyMap.get("PUBKEYSM2256");
        }

        byte[] pKeyData = BusinessLocalPublicUtils.base64decode(pKey);
        if (pKey == null || pKey.isEmpty() || pKeyData == null || pKeyData.length != 64) {
            throw new SyncMobileShieldException("0X00320000");
        } else {
            byte[] bX = new byte[32];
            byte[] bY = new byte[32];
            System.arraycopy(pKeyData, 0, bX, 0, 32);
            System.arraycopy(pKeyData, 32, bY, 0, 32);

            EccKeyHeader keyHeader = new EccKeyHeader();
            keyHeader.setBits(256);
            keyHeader.setX(bX);
            keyHeader.setY(bY);

            boolean verifyRes = verifyLocal(plainData, keyHeader.toBytes(), signature);
            if (verifyRes) {
                return true;
            } else {
                throw new SyncMobileShieldException("0X00340000");
            }

        }

    }

    public boolean verifyRawSignature(byte[] plainData, byte[] signature) {
        if (null == plainData || plainData.length == 0
                || null == signature || signature.length == 0) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        Sm2Verifier sm2Verifier = new Sm2Verifier(signature);
        sm2Verifier.update(plainData);
        boolean result = sm2Verifier.verify();
        return result;
    }

    public byte[] decryptWithServer(String coreServerTokenIP, String coreServerTokenPath, String appId, String userName, String mark, byte[] cipherData) throws SyncMobileShieldException {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(coreServerTokenIP)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || null == cipherData || cipherData.length == 0) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        if (cipherData.length < 97) {
            throw sneakyThrow(new Exception("data with SM2decrypt can be 97 or longer"));
        }
        String keyTag = sm3Base64Concat(mark, userName);
        String keyTagWithId = makeKeyTag(mark, userName);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTagWithId)) {
            throw new SyncMobileShieldException("0X00880000");
        } else {
            String encRandom = readRandomWithoutId(userName, keyTagWithId);
            if (encRandom.isEmpty()) {
                throw new SyncMobileShieldException("0X00310000");
            } else {
                byte[] standData = BusinessLocalPublicUtils.base64decode(encRandom);
                byte[] randomData = clientDecrypt(standData, cipherData);
                if (randomData == null || randomData.length == 0) {
                    throw new SyncMobileShieldException("0X00820000");
                } else {
                    String randomStr = BusinessLocalPublicUtils.base64encode(randomData);
                    SocketApi socketApi = new SocketApi(context);
                    String partCipher = socketApi.requestSecondCipher(coreServerTokenIP, coreServerTokenPath, appId, userName, keyTag, randomStr, BusinessLocalPublicUtils.getId(context, userName)).Data.responseInfo.secondCipher;
                    if (partCipher == null || partCipher.isEmpty()) {
                        throw new SyncMobileShieldException("0X00830000");
                    } else {
                        byte[] coreServerCalData = BusinessLocalPublicUtils.base64decode(partCipher);
                        if (coreServerCalData == null || coreServerCalData.length == 0) {
                            throw new SyncMobileShieldException("0X00400000");
                        } else {
                            byte[] clearText = combineDecrypt(coreServerCalData, cipherData);
                            if (clearText == null || clearText.length == 0) {
                                throw new SyncMobileShieldException("0X00840000");
                            } else {
                                return clearText;
                            }
                        }
                    }
                }
            }
        }
    }

    public byte[] encryptWithKey(String userName, byte[] plainData) throws SyncMobileShieldException {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || null == plainData || plainData.length == 0) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        String pubKey = null;
        HashMap<String, String> keyMap = BusinessLocalPublicUtils.readPubKey(
                context,
                userName,
                "SM2",
                256);
        if (keyMap != null) {
            pubKey = keyMap.get("PUBKEYSM2256");
        }
        if (pubKey == null || pubKey.isEmpty()) {
            throw new SyncMobileShieldException("0X00320000");
        } else {
            byte[] pubKeyData = BusinessLocalPublicUtils.base64decode(pubKey);
            if (pubKeyData == null || pubKeyData.length == 0) {
                throw new SyncMobileShieldException("0X00400000");
            } else {
                EccPoint eccPointPub = null;

                try {
                    eccPointPub = new EccPoint(pubKeyData);
                } catch (Exception e) {
                }

                if (null == eccPointPub || eccPointPub.getX() == null || eccPointPub.getX().length == 0
                        || eccPointPub.getY() == null || eccPointPub.getY().length == 0) {
                    throw new SyncMobileShieldException("0X008c0000");
                } else {

                    EccKeyHeader eccHeader = new EccKeyHeader();
                    eccHeader.setBits(256);
                    eccHeader.setX(eccPointPub.getX());
                    eccHeader.setY(eccPointPub.getY());

                    byte[] pubKeyHead = eccHeader.toBytes();
                    if (null == pubKeyHead || pubKeyHead.length == 0) {
                        throw new SyncMobileShieldException("0X008d0000");
                    } else {
                        byte[] plainResult = encrypt(eccHeader.toBytes(), plainData);
                        if (null == plainResult || plainResult.length == 0) {
                            throw new SyncMobileShieldException("0X00810000");
                        } else {
                            return plainResult;
                        }

                    }
                }
            }
        }
    }

    public String requestSecret(String coreServerTokenIP, String coreServerTokenPath, String appId, String corePath, String userName, String mark) throws SyncMobileShieldException {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(coreServerTokenIP)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(mark)) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        String p = null;
        byte[] keyPairData = businessRequestData();
        if (keyPairData == null || keyPairData.length == 0) {
            throw new SyncMobileShieldException("0X00860000");
        } else {
            EccKeyPair eccKeyPair = null;

            try {
                eccKeyPair = new EccKeyPair(keyPairData);
            } catch (Exception e) {
            }

            if (eccKeyPair == null || eccKeyPair.getPrivateKey() == null || eccKeyPair.getPrivateKey().length == 0
                    || eccKeyPair.getPublicKey().getEncoded() == null ||
                    eccKeyPair.getPublicKey().getEncoded().length == 0) {

                throw new SyncMobileShieldException("0X00860000");
            } else {
                String priKeyStr = BusinessLocalPublicUtils.base64encode(eccKeyPair.getPrivateKey());
                String pubKeyStr = BusinessLocalPublicUtils.base64encode(eccKeyPair.getPublicKey().getEncoded());

                String afterId = BusinessLocalPublicUtils.getId(context, userName);
                String keyTag = sm3Base64Concat(mark, userName);
                String keyTagWithId = makeKeyTag(mark, userName);
                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTagWithId)) {
                    throw new SyncMobileShieldException("0X00880000");
                } else {
                    SocketApi socketApi = new SocketApi(context);
                    p = socketApi.registerKey(coreServerTokenIP, coreServerTokenPath, appId, corePath, userName, keyTag, pubKeyStr, afterId).Data.responseInfo.p;
                    if (p == null || p.isEmpty()) {
                        throw new SyncMobileShieldException("0X00200000");
                    } else {
                        boolean result = savePublicKeyAndRandom(userName, keyTagWithId, priKeyStr, afterId, p);
                        if (!result) {
                            throw new SyncMobileShieldException("0X00300000");
                        } else {
                            return p;
                        }
                    }
                }
            }
        }
    }
}
