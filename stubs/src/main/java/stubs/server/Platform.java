// Stand-in for the mobile shield platform's HTTP routes (SccaMobileShieldSDK / HttpUtils), HMAC-signed form POSTs.
package stubs.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.bouncycastle.util.encoders.Hex;

/**
 * Stands in for the mobile shield platform that SccaMobileShieldSDK reaches through HttpUtils: form POSTs signed with
 * headers app_id and signature = hex(HmacSHA1(appSecret, the values joined by "&" in key order)), answered with
 * {"result_code":0,"body":...}. Routes: config, user registration, certificate application (through {@link Ca}),
 * the signature gateway's PKCS#7 verification, and QR code attributes.
 */
final class Platform {

    private static final String SHIELD = "/mobile-shield-service/api/mobileshield/";

    private final ShieldServer server;

    Platform(ShieldServer server) {
        this.server = server;
    }

    /** The reply to a POST on {@code path}, null for an unknown route. */
    byte[] handle(String path, String appId, String signature, String form) {
        JsonObject reply = new JsonObject();
        try {
            TreeMap<String, String> p = new TreeMap<>();
            for (String pair : form.isEmpty() ? new String[0] : form.split("&")) {
                int eq = pair.indexOf('=');
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            ShieldServer.App app = appId == null ? null : server.apps.get(appId);
            if (app == null || !hmac(app.appSecret, String.join("&", p.values())).equalsIgnoreCase(signature)) {
                throw new ShieldServer.Fail("1001", app == null ? "应用不存在" : "签名验证失败");
            }
            Object body = route(path, app, p);
            if (body == null) {
                return null;
            }
            reply.add("body", new Gson().toJsonTree(body));
            reply.addProperty("result_code", Boolean.FALSE.equals(body) && path.endsWith("/verifyPkcs7") ? 3001 : 0);
            reply.addProperty("result_msg", Boolean.FALSE.equals(body) && path.endsWith("/verifyPkcs7") ? "签名验证失败" : "success");
        } catch (ShieldServer.Fail f) {
            reply.addProperty("result_code", Integer.parseInt(f.code));
            reply.addProperty("result_msg", f.getMessage());
        } catch (Exception e) {
            reply.addProperty("result_code", 500);
            reply.addProperty("result_msg", String.valueOf(e));
        }
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }

    private Object route(String path, ShieldServer.App app, Map<String, String> p) throws Exception {
        String uid = app.companyId + "/" + p.get("loginId");
        switch (path) {
            case SHIELD + "fetchMobildShieldConfig":
                Map<String, String> config = new HashMap<>();
                config.put("companyId", app.companyId);
                config.put("companySecret", app.companySecret);
                config.put("raId", app.raId);
                return config;
            case SHIELD + "registerUser":
                if (!app.companyId.equals(p.get("companyId"))) {
                    throw new ShieldServer.Fail("2002", "企业不匹配");
                }
                if (server.users.putIfAbsent(uid, new HashMap<>(p)) != null) {
                    throw new ShieldServer.Fail("2001", "用户已注册");
                }
                return Map.of("loginId", p.get("loginId"));
            case SHIELD + "isRegisted":
                return server.users.containsKey(p.get("companyId") + "/" + p.get("loginId"));
            case SHIELD + "newApplyCert":
                if (!app.raId.equals(p.get("raId"))) {
                    throw new ShieldServer.Fail("2002", "RA不匹配");
                }
                return server.applyCert(app.companyId, p.get("loginId"), p.get("csr"));
            case "/signgw-service/api/signgw/verifyPkcs7":
            case "/signgw-service/api/signature/verifyPkcs7":
                return server.ca.verifyPkcs7(ShieldServer.unb64(p.get("signedData")), p.get("toSign").getBytes(StandardCharsets.UTF_8));
            case "/appmanager-service/api/appManager/qrcode/getQRAttr":
                String[] qr = server.qrCodes.get(p.get("imgUid"));
                if (qr == null) {
                    throw new ShieldServer.Fail("4001", "二维码不存在");
                }
                JsonObject attr = new JsonObject();
                JsonObject appConfig = new JsonObject();
                appConfig.addProperty("envName", qr[0]);
                appConfig.addProperty("sdkCode", qr[1]);
                attr.add("appConfig", appConfig);
                attr.addProperty("extParam", qr[2]);
                return attr;
            default:
                return null;
        }
    }

    static String hmac(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Hex.toHexString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }
}
