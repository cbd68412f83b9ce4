package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The replacement co-signing server's half, completed by a client half computed here, gives standard signatures. */
public class ServerHalfTest {

    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static ShieldServer server;
    private static ShieldServer.App app;

    @BeforeClass
    public static void start() throws Exception {
        server = new ShieldServer(0, 0).start();
        app = server.addApp("app", "appSecret");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void sm2CoSignatureVerifiesWithSm2Signer() throws Exception {
        BigInteger d1 = new BigInteger(255, new java.security.SecureRandom()).add(BigInteger.ONE);
        JsonObject reg = call("Register", "SM2", "p1", xy(SM2.getG().multiply(d1)));
        ECPoint p = point(reg.get("p").getAsString());

        byte[] msg = "co-signed".getBytes(StandardCharsets.UTF_8);
        SM3Digest sm3 = new SM3Digest();
        byte[] z = z(p);
        sm3.update(z, 0, z.length);
        sm3.update(msg, 0, msg.length);
        byte[] e = new byte[32];
        sm3.doFinal(e, 0);
        BigInteger k1 = new BigInteger(255, new java.security.SecureRandom()).add(BigInteger.ONE);
        JsonObject half = call("Sign", "SM2", "e", Base64.getEncoder().encodeToString(e), "q1", xy(SM2.getG().multiply(k1)));

        BigInteger n = SM2.getN();
        BigInteger r = big(half.get("r").getAsString());
        BigInteger s = d1.modInverse(n).multiply(k1.multiply(big(half.get("s2").getAsString())).add(big(half.get("s3").getAsString())))
                .subtract(r).mod(n);
        SM2Signer verifier = new SM2Signer();
        verifier.init(false, new ECPublicKeyParameters(p, new ECDomainParameters(SM2)));
        verifier.update(msg, 0, msg.length);
        assertTrue(verifier.verifySignature(StandardDSAEncoding.INSTANCE.encode(n, r, s)));
    }

    @Test
    public void splitRsaSignatureVerifiesWithJdk() throws Exception {
        JsonObject reg = call("Register", "RSA2048");
        byte[] p = Base64.getDecoder().decode(reg.get("p").getAsString());
        BigInteger modulus = new BigInteger(1, Arrays.copyOfRange(p, 4, 260));
        BigInteger d1 = new BigInteger(1, Arrays.copyOfRange(Base64.getDecoder().decode(reg.get("d1").getAsString()), 260, 516));

        byte[] msg = "split".getBytes(StandardCharsets.UTF_8);
        byte[] t = new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE),
                MessageDigest.getInstance("SHA-256").digest(msg)).getEncoded();
        byte[] em = new byte[256];
        Arrays.fill(em, 2, 256 - t.length - 1, (byte) 0xFF);
        em[1] = 1;
        System.arraycopy(t, 0, em, 256 - t.length, t.length);
        JsonObject half = call("Sign", "RSA2048", "e", Base64.getEncoder().encodeToString(em));
        BigInteger sig = big(half.get("signData").getAsString()).multiply(new BigInteger(1, em).modPow(d1, modulus)).mod(modulus);

        Signature v = Signature.getInstance("SHA256withRSA");
        v.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(modulus, new BigInteger(1, Arrays.copyOfRange(p, 260, 516)))));
        v.update(msg);
        assertTrue(v.verify(BigIntegers.asUnsignedByteArray(256, sig)));
    }

    /** One request line to the co-signing port, as BusinessSocketThread sends it; the reply's responseInfo. */
    private static JsonObject call(String command, String keyType, String... extras) throws Exception {
        JsonObject data = new JsonObject();
        data.addProperty("command", command);
        data.addProperty("companyId", app.companyId);
        data.addProperty("secretKey", app.companySecret);
        data.addProperty("userId", "user-" + keyType);
        data.addProperty("keyType", keyType);
        data.addProperty("pin", "pin-tag");
        for (int i = 0; i < extras.length; i += 2) {
            data.addProperty(extras[i], extras[i + 1]);
        }
        JsonObject form = new JsonObject();
        form.add("Data", data);
        try (Socket s = new Socket("127.0.0.1", server.getSocketPort())) {
            new PrintStream(s.getOutputStream(), true, "UTF-8").println(form);
            JsonObject reply = JsonParser.parseString(new BufferedReader(new InputStreamReader(s.getInputStream(),
                    StandardCharsets.UTF_8)).readLine()).getAsJsonObject().getAsJsonObject("Data");
            assertEquals("0x00000000", reply.get("result").getAsString());
            return reply.getAsJsonObject("responseInfo");
        }
    }

    private static String xy(ECPoint q) {
        return Base64.getEncoder().encodeToString(Arrays.copyOfRange(q.normalize().getEncoded(false), 1, 65));
    }

    private static ECPoint point(String b64) {
        byte[] enc = new byte[65];
        enc[0] = 4;
        System.arraycopy(Base64.getDecoder().decode(b64), 0, enc, 1, 64);
        return SM2.getCurve().decodePoint(enc);
    }

    private static BigInteger big(String b64) {
        return new BigInteger(1, Base64.getDecoder().decode(b64));
    }

    /** Z = SM3(ENTL ‖ ID ‖ a ‖ b ‖ xG ‖ yG ‖ xA ‖ yA) with the default ID 1234567812345678. */
    private static byte[] z(ECPoint p) {
        SM3Digest d = new SM3Digest();
        byte[] id = "1234567812345678".getBytes(StandardCharsets.US_ASCII);
        d.update((byte) 0);
        d.update((byte) (id.length * 8));
        d.update(id, 0, id.length);
        for (BigInteger v : new BigInteger[]{SM2.getCurve().getA().toBigInteger(), SM2.getCurve().getB().toBigInteger(),
                SM2.getG().getAffineXCoord().toBigInteger(), SM2.getG().getAffineYCoord().toBigInteger(),
                p.getAffineXCoord().toBigInteger(), p.getAffineYCoord().toBigInteger()}) {
            d.update(BigIntegers.asUnsignedByteArray(32, v), 0, 32);
        }
        byte[] out = new byte[32];
        d.doFinal(out, 0);
        return out;
    }
}
