// Stand-in for the quatetix key-info/certificate server at post_url (PostModelimpl's JSON commands).
package stubs.server;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.operator.DefaultSignatureNameFinder;

import static stubs.server.ShieldServer.b64;
import static stubs.server.ShieldServer.str;
import static stubs.server.ShieldServer.unb64;

/**
 * Stands in for the mobile shield key-info/certificate server at post_url (PostModelimpl): POST of
 * {"command":c,"data":{...}}, answer with top-level "errCode":"0X01000000" on success. It shares the co-signing
 * server's keys (getInfo's publicKey is the Register reply's p) and keeps each user's certificates and account.
 */
final class CertStore {

    static final String PATH = "/MobileShield/mobileshield.do";
    private static final String OK = "0X01000000";
    private static final String USER_EXISTS = "0X01000001";

    private final ShieldServer server;

    CertStore(ShieldServer server) {
        this.server = server;
    }

    String handle(String body) {
        JsonObject reply = new JsonObject();
        try {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            run(str(req, "command"), req.getAsJsonObject("data"), reply);
            reply.addProperty("errCode", OK);
            reply.addProperty("result", OK);
            reply.addProperty("msg", "success");
        } catch (ShieldServer.Fail f) {
            reply.addProperty("errCode", f.code);
            reply.addProperty("msg", f.getMessage());
        } catch (Exception e) {
            reply.addProperty("errCode", "0x00000010");
            reply.addProperty("msg", "报文格式错误请求失败: " + e);
        }
        return reply.toString();
    }

    private void run(String cmd, JsonObject data, JsonObject reply) throws Exception {
        String company = str(data, "companyId");
        server.checkCompany(company, str(data, "secretKey"));
        String uid = company + "/" + str(data, "loginid");
        String id = uid + "/" + str(data, "type");
        Map<String, String> user = server.users.get(uid);
        JsonObject info = new JsonObject();
        switch (cmd) {
            case "getInfo":
                ShieldServer.Key key = server.keys.get(id);
                if (key == null) {
                    throw noUser();
                }
                info.addProperty("publicKey", key.p64);
                if (user != null) {
                    info.addProperty("comname", first(user, "comname", "commonName"));
                    info.addProperty("email", user.get("email"));
                    info.addProperty("phone", first(user, "phone", "phoneNumber"));
                }
                reply.add("info", info);
                break;
            case "getCert":
                Map<String, String> rec = server.certs.get(id);
                if (rec == null) {
                    throw noUser();
                }
                for (String k : new String[]{"signCert", "encCert", "encPrivate"}) {
                    info.addProperty(k, rec.get(k));
                }
                reply.add("info", info);
                break;
            case "updateCert":
                if (!server.keys.containsKey(id)) {
                    throw noUser();
                }
                Map<String, String> cert = new HashMap<>();
                for (String k : new String[]{"signCert", "encCert", "encPrivate", "operType"}) {
                    cert.put(k, str(data, k));
                }
                server.certs.put(id, cert);
                break;
            case "certinfo":
                Map<String, String> stored = server.certs.get(id);
                if (stored == null || stored.get("signCert") == null) {
                    throw noUser();
                }
                reply.add("cert", certInfo(new X509CertificateHolder(unb64(stored.get("signCert")))));
                break;
            case "delKey":
                if (server.keys.remove(id) == null) {
                    throw noUser();
                }
                server.certs.remove(id);
                break;
            case "verifyUser":
                if (user != null) {
                    throw new ShieldServer.Fail(USER_EXISTS, "用户已注册");
                }
                break;
            case "register":
            case "regSecretKey":
                if (user != null) {
                    throw new ShieldServer.Fail(USER_EXISTS, "用户已注册");
                }
                user = new HashMap<>();
                for (Map.Entry<String, JsonElement> e : data.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        user.put(e.getKey(), e.getValue().getAsString());
                    }
                }
                user.put("secretKey1", Long.toString(Ca.serial().longValue(), 36));
                server.users.put(uid, user);
                reply.addProperty("secretKey1", user.get("secretKey1"));
                break;
            case "login":
            case "getSecretKey":
            case "changePass":
                String pass = cmd.equals("changePass") ? str(data, "oldPwd") : str(data, "passwd");
                if (user == null || !pass.equals(user.get("passwd"))) {
                    throw noUser();
                }
                if (cmd.equals("changePass")) {
                    user.put("passwd", str(data, "passwd"));
                }
                reply.addProperty("secretKey1", user.get("secretKey1"));
                break;
            case "signinfo":
                List<Map<String, String>> signs = server.signs.get(uid);
                reply.add("signs", new Gson().toJsonTree(signs != null ? signs : List.of()));
                break;
            default:
                throw new ShieldServer.Fail("0x00000010", "报文格式错误请求失败: " + cmd);
        }
    }

    private static ShieldServer.Fail noUser() {
        return new ShieldServer.Fail("0x00000070", "非有效用户");
    }

    private static String first(Map<String, String> m, String a, String b) {
        return m.get(a) != null ? m.get(a) : m.get(b);
    }

    private static JsonObject certInfo(X509CertificateHolder c) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String alg = GMObjectIdentifiers.sm2sign_with_sm3.equals(c.getSignatureAlgorithm().getAlgorithm())
                ? "SM3WITHSM2" : new DefaultSignatureNameFinder().getAlgorithmName(c.getSignatureAlgorithm());
        int with = alg.toUpperCase().indexOf("WITH");
        JsonObject o = new JsonObject();
        o.addProperty("seriealNum", c.getSerialNumber().toString(16));
        o.addProperty("version", Integer.toString(c.getVersionNumber()));
        o.addProperty("signAlg", with < 0 ? alg : alg.substring(with + 4));
        o.addProperty("hashAlg", with < 0 ? alg : alg.substring(0, with));
        o.addProperty("country", rdn(c.getSubject(), BCStyle.C));
        o.addProperty("user", rdn(c.getSubject(), BCStyle.CN));
        o.addProperty("from", f.format(c.getNotBefore()));
        o.addProperty("to", f.format(c.getNotAfter()));
        if (Ca.isSm2(c.getSubjectPublicKeyInfo())) {
            o.addProperty("pubKey", b64(java.util.Arrays.copyOfRange(c.getSubjectPublicKeyInfo().getPublicKeyData().getBytes(), 1, 65)));
        } else {
            RSAPublicKey rsa = RSAPublicKey.getInstance(c.getSubjectPublicKeyInfo().parsePublicKey());
            BigInteger n = rsa.getModulus();
            o.addProperty("pubKey", b64(CoSign.blob((n.bitLength() + 7) / 8 * 8, n, rsa.getPublicExponent())));
        }
        o.addProperty("issuer", c.getIssuer().toString());
        return o;
    }

    private static String rdn(X500Name name, ASN1ObjectIdentifier type) {
        RDN[] rdns = name.getRDNs(type);
        return rdns.length == 0 ? null : IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }
}
