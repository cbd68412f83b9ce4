// Stand-in for the quatetix co-signing ("business") server: JSON-line commands, the server's SM2 / split-RSA key half.
package stubs.server;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import static stubs.server.ShieldServer.b64;
import static stubs.server.ShieldServer.str;
import static stubs.server.ShieldServer.unb64;

/**
 * Stands in for the co-signing ("business") server of the quatetix mobile shield SDK (SocketRequestSender): it holds
 * the server's share of each user's SM2 or split-RSA key and computes its half of key generation, signing and
 * decryption, so that the client's half completes standard SM2 / RSA results.
 * <p>
 * SM2: Register picks d2 and answers P = d2·P1 − G (the key is d = d1·d2 − 1). Sign(e, Q1): k2, k3 random,
 * (x1,·) = k3·Q1 + k2·G, r = (e + x1) mod n, s2 = d2⁻¹·k3, s3 = d2⁻¹·(r + k2). DataDec: T2 = d2·T1; DataDecServer: d2·C1.
 * RSA: Register makes n, e, d, a random d1 and d2 = (d − d1) mod φ(n); Sign/DataDec answer x^d2 mod n.
 * Requests carry the PIN tag Base64(SM3(pin‖user)) stored at Register; a wrong one gets "0x00000050".
 */
final class CoSign {

    static final String OK = "0x00000000";
    private static final Set<String> PIN_COMMANDS = Set.of("Sign", "DataDec", "DataDecServer", "DEC_ENV_BX",
            "DEC_ENV_GLD", "DecGBEnvByServer", "BAT_DEC_Data_BX", "checkPin", "changePin");
    private static final String TEST_DN = "C=CN,L=test,OU=test,CN=test";

    private final ShieldServer server;

    CoSign(ShieldServer server) {
        this.server = server;
    }

    /** One request line in, one reply line out. */
    String handle(String request) {
        JsonObject data = new JsonObject();
        JsonObject info = new JsonObject();
        JsonObject reply = new JsonObject();
        try {
            data = JsonParser.parseString(request).getAsJsonObject().getAsJsonObject("Data");
            run(str(data, "command"), data, info, reply);
            reply.addProperty("result", OK);
            reply.addProperty("msg", "success");
            reply.add("responseInfo", info);
        } catch (ShieldServer.Fail f) {
            reply.addProperty("result", f.code);
            reply.addProperty("msg", f.getMessage());
        } catch (Exception e) {
            reply.addProperty("result", "0x00000010");
            reply.addProperty("msg", "报文格式错误请求失败: " + e);
        }
        reply.addProperty("command", str(data, "command"));
        JsonObject form = new JsonObject();
        form.add("Data", reply);
        return form.toString();
    }

    private void run(String cmd, JsonObject data, JsonObject info, JsonObject reply) throws Exception {
        String company = str(data, "companyId");
        server.checkCompany(company, str(data, "secretKey"));
        String user = str(data, "userId") != null ? str(data, "userId") : str(data, "username");
        String type = str(data, "keyType");
        boolean rsa = type.startsWith("RSA");
        String id = company + "/" + user + "/" + type;
        if (cmd.equals("Register") || cmd.equals("RegistCert") || cmd.equals("RegistCertUserInfoSWCA")) {
            ShieldServer.Key k = rsa ? rsaKey(Integer.parseInt(type.substring(3))) : sm2Key(unb64(str(data, "p1")));
            k.pin = str(data, "pin");
            server.keys.put(id, k);
            info.addProperty("p", k.p64);
            if (rsa) {
                info.addProperty("d1", b64(blob(k.bits, k.n, k.d1)));
                k.d1 = null;
            }
            if (!cmd.equals("Register")) {
                info.addProperty("cert", issue(id, k, str(data, "dn")));
            }
            return;
        }
        ShieldServer.Key k = server.keys.get(id);
        if (k == null) {
            throw new ShieldServer.Fail("0x00000070", "非有效用户");
        }
        if ((PIN_COMMANDS.contains(cmd) || data.has("pin")) && !k.pin.equals(str(data, "pin"))) {
            throw new ShieldServer.Fail("0x00000050", "验证pin错误");
        }
        switch (cmd) {
            case "checkPin":
                break;
            case "changePin":
                String newPin = str(data, "newPin");
                if (newPin == null || newPin.isEmpty()) {
                    throw new ShieldServer.Fail("0x00000011", "数据长度错误");
                }
                k.pin = newPin;
                break;
            case "Sign":
                byte[] e = unb64(str(data, "e"));
                if (rsa) {
                    info.addProperty("signData", b64(rsaHalf(k, e)));
                } else {
                    sm2Sign(k, new BigInteger(1, e), Ca.point(unb64(str(data, "q1"))), info);
                }
                logSign(company + "/" + user, str(data, "e"), str(data, "clientType"));
                break;
            case "DataDec":
                if (rsa) {
                    info.addProperty("decData", b64(rsaHalf(k, unb64(str(data, "encData")))));
                } else {
                    info.addProperty("secondCipher", b64(Ca.xy(Ca.point(unb64(str(data, "firstCipher"))).multiply(k.d2))));
                }
                break;
            case "DataDecServer":
                info.addProperty("firstCipher", b64(Ca.xy(Ca.point(Arrays.copyOf(unb64(str(data, "cipherData")), 64)).multiply(k.d2))));
                break;
            case "DEC_ENV_BX":
            case "DEC_ENV_GLD":
            case "DecGBEnvByServer":
                // the server finishes the envelope's decryption itself: (d1·d2 − 1)·C1 = d2·T1 − C1
                byte[] cipher = unb64(str(data, "cipherData"));
                ECPoint c1 = Ca.point(Arrays.copyOf(cipher, 64));
                if (Ca.sm2Finish(Ca.point(unb64(str(data, "firstCipher"))).multiply(k.d2).subtract(c1), cipher) == null) {
                    throw new ShieldServer.Fail("0x00000104", "Sm2 解密错误");
                }
                break;
            case "BAT_DEC_Data_BX":
                reply.add("bxCipherDecObjs", batchDecrypt(company + "/" + user, data.getAsJsonArray("bxCipherDecObjs")));
                break;
            case "GenCert":
            case "GenCert_UserInfo":
            case "UpdateCertSWCA":
            case "CertUpdate":
                info.addProperty("cert", issue(id, k, str(data, "dn")));
                break;
            case "GenCert_fjjh":
                info.addProperty("cert", issueP10(id, unb64(str(data, "p10")), data.getAsJsonObject("certData")));
                break;
            case "ImportP10":
                byte[] p10 = unb64(str(data, "P10"));
                if (!Ca.csrValid(p10) || !Arrays.equals(Ca.csrKey(p10).getPublicKeyData().getBytes(),
                        spki(k).getPublicKeyData().getBytes())) {
                    throw new ShieldServer.Fail("0x00000069", "p10错误");
                }
                break;
            case "RevokeCertSWCA":
            case "CertRevoke":
                Map<String, String> rec = server.certs.remove(id);
                if (rec == null || rec.get("signCert") == null) {
                    throw new ShieldServer.Fail("0x00000062", "证书注销错误");
                }
                server.ca.revoked.add(new X509CertificateHolder(unb64(rec.get("signCert"))).getSerialNumber());
                break;
            case "Verify":
                byte[] em = unb64(str(data, "e"));
                byte[] sig = unb64(str(data, "signData"));
                if (rsa ? !new BigInteger(1, sig).modPow(k.e, k.n).equals(new BigInteger(1, em))
                        : !sm2Verify(k.p, new BigInteger(1, em), sig)) {
                    throw new ShieldServer.Fail(rsa ? "0x00000041" : "0x00000040", rsa ? "RSA数据验签错误" : "SM2数据验签错误");
                }
                break;
            default:
                throw new ShieldServer.Fail("0x00000010", "报文格式错误请求失败: " + cmd);
        }
    }

    private static ShieldServer.Key sm2Key(byte[] p1) {
        ShieldServer.Key k = new ShieldServer.Key();
        k.bits = 256;
        k.d2 = Ca.scalar();
        k.p = Ca.point(p1).multiply(k.d2).subtract(Ca.SM2.getG()).normalize();
        k.p64 = b64(Ca.xy(k.p));
        return k;
    }

    private static ShieldServer.Key rsaKey(int bits) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(bits, Ca.RANDOM);
        RSAPrivateCrtKey priv = (RSAPrivateCrtKey) g.generateKeyPair().getPrivate();
        ShieldServer.Key k = new ShieldServer.Key();
        k.bits = bits;
        k.n = priv.getModulus();
        k.e = priv.getPublicExponent();
        BigInteger phi = priv.getPrimeP().subtract(BigInteger.ONE).multiply(priv.getPrimeQ().subtract(BigInteger.ONE));
        k.d1 = new BigInteger(bits - 1, Ca.RANDOM);
        k.d2 = priv.getPrivateExponent().subtract(k.d1).mod(phi);
        k.p64 = b64(blob(bits, k.n, k.e));
        return k;
    }

    /** The 516-byte key blob: LE int32 bits ‖ n (256 B, right-aligned) ‖ exponent (256 B, right-aligned). */
    static byte[] blob(int bits, BigInteger n, BigInteger x) {
        byte[] b = new byte[516];
        b[0] = (byte) bits;
        b[1] = (byte) (bits >>> 8);
        byte[] nb = BigIntegers.asUnsignedByteArray(n);
        byte[] xb = BigIntegers.asUnsignedByteArray(x);
        System.arraycopy(nb, 0, b, 260 - nb.length, nb.length);
        System.arraycopy(xb, 0, b, 516 - xb.length, xb.length);
        return b;
    }

    private static byte[] rsaHalf(ShieldServer.Key k, byte[] x) {
        return BigIntegers.asUnsignedByteArray(k.bits / 8, new BigInteger(1, x).modPow(k.d2, k.n));
    }

    private static void sm2Sign(ShieldServer.Key k, BigInteger e, ECPoint q1, JsonObject info) {
        BigInteger n = Ca.SM2.getN();
        BigInteger k2;
        BigInteger k3;
        BigInteger r;
        do {
            k2 = Ca.scalar();
            k3 = Ca.scalar();
            r = e.add(q1.multiply(k3).add(Ca.SM2.getG().multiply(k2)).normalize().getAffineXCoord().toBigInteger()).mod(n);
        } while (r.signum() == 0);
        BigInteger inv = k.d2.modInverse(n);
        info.addProperty("r", b64(Ca.b32(r)));
        info.addProperty("s2", b64(Ca.b32(inv.multiply(k3).mod(n))));
        info.addProperty("s3", b64(Ca.b32(inv.multiply(r.add(k2)).mod(n))));
    }

    /** Standard SM2 verification of r‖s over the digest e. */
    static boolean sm2Verify(ECPoint p, BigInteger e, byte[] rs) {
        BigInteger n = Ca.SM2.getN();
        BigInteger r = new BigInteger(1, Arrays.copyOf(rs, 32));
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(rs, 32, 64));
        BigInteger t = r.add(s).mod(n);
        if (r.signum() == 0 || r.compareTo(n) >= 0 || s.signum() == 0 || s.compareTo(n) >= 0 || t.signum() == 0) {
            return false;
        }
        BigInteger x1 = Ca.SM2.getG().multiply(s).add(p.multiply(t)).normalize().getAffineXCoord().toBigInteger();
        return e.add(x1).mod(n).equals(r);
    }

    private static SubjectPublicKeyInfo spki(ShieldServer.Key k) throws Exception {
        return k.p != null ? Ca.sm2Spki(k.p) : Ca.rsaSpki(k.n, k.e);
    }

    /** A certificate for the registered key, kept as the user's signing certificate. */
    private String issue(String id, ShieldServer.Key k, String dn) throws Exception {
        return keep(id, server.ca.issue(dn != null ? dn : TEST_DN, spki(k), false, 1).getEncoded());
    }

    private String issueP10(String id, byte[] p10, JsonObject certData) throws Exception {
        String subject = null;
        int years = 1;
        if (certData != null) {
            StringBuilder dn = new StringBuilder("CN=" + str(certData, "userName"));
            for (String[] part : new String[][]{{"userLocality", "L"}, {"userState", "ST"}, {"userCountry", "C"}}) {
                if (str(certData, part[0]) != null) {
                    dn.append(',').append(part[1]).append('=').append(str(certData, part[0]));
                }
            }
            subject = dn.toString();
            years = str(certData, "certValidity") != null ? Integer.parseInt(str(certData, "certValidity")) : 1;
        }
        return keep(id, server.ca.issue(p10, subject, false, years).getEncoded());
    }

    private String keep(String id, byte[] cert) {
        String b = b64(cert);
        server.certs.computeIfAbsent(id, x -> new LinkedHashMap<>()).put("signCert", b);
        return b;
    }

    /** The server alone opens ciphertexts made for the user's encryption certificate (its KMC holds that key). */
    private JsonArray batchDecrypt(String user, JsonArray items) throws ShieldServer.Fail {
        BigInteger dEnc = server.encKeys.get(user);
        if (dEnc == null) {
            throw new ShieldServer.Fail("0x00000070", "非有效用户");
        }
        JsonArray out = new JsonArray();
        for (JsonElement el : items) {
            JsonObject item = el.getAsJsonObject().deepCopy();
            byte[] m = null;
            try {
                byte[] c = Ca.xyC3C2(unb64(str(item, "cipherData")));
                m = Ca.sm2Finish(Ca.point(Arrays.copyOf(c, 64)).multiply(dEnc), c);
            } catch (RuntimeException ignored) {
                // not an SM2 ciphertext
            }
            if (m != null) {
                item.addProperty("plaintext", b64(m));
            } else {
                item.addProperty("errorCode", "0x00000104");
            }
            out.add(item);
        }
        return out;
    }

    private void logSign(String user, String e, String clientType) {
        Map<String, String> s = new LinkedHashMap<>();
        s.put("result", OK);
        s.put("signtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        s.put("signstr", e);
        s.put("clientType", clientType);
        s.put("username", user.substring(user.indexOf('/') + 1));
        server.signs.computeIfAbsent(user, x -> new CopyOnWriteArrayList<>()).add(s);
    }
}
