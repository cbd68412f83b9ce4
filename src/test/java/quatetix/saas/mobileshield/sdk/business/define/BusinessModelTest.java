package quatetix.saas.mobileshield.sdk.business.define;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimpl;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;
import stubs.server.ShieldServer;

/** The co-signing jobs through BusinessModel against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class BusinessModelTest {
    private static final String USER = "13800000001";
    private static final String PIN = "123456";
    private static final byte[] MESSAGE = "合同编号 2024-001".getBytes(StandardCharsets.UTF_8);

    private ShieldServer server;
    private Context context;
    private ShieldServer.App app;

    @Before
    public void setUp() throws Exception {
        server = new ShieldServer(0, 0).start();
        app = server.addApp("shield", "shieldSecret");
        AddressConfig.business_ip = "127.0.0.1";
        AddressConfig.business_port = server.getSocketPort();
        AddressConfig.post_url = server.getPostUrl();
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a0e7d3b1c48");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs an SDK call and waits on the main looper for its listener: "ok:value" or "error:code". */
    private static String await(Consumer<BaseListener> call) throws InterruptedException {
        String[] result = new String[1];
        call.accept(new BaseListener() {
            @Override
            public void onSuccess(String value) {
                result[0] = "ok:" + value;
            }

            @Override
            public void onError(String code) {
                result[0] = "error:" + code;
            }
        });
        for (int i = 0; i < 3000 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result[0];
    }

    private static String ok(String result) {
        assertTrue(result, result.startsWith("ok:"));
        return result.substring(3);
    }

    @Test
    public void sm2KeySignsDecryptsAndChecksPin() throws Exception {
        BusinessModel model = new BusinessModelSM2impl(context, app.companyId, app.companySecret);
        byte[] p = Base64.getDecoder().decode(ok(await(l -> model.generateKey(256, USER, PIN, "CN=test", l))));
        X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
        byte[] encoded = new byte[65];
        encoded[0] = 4;
        System.arraycopy(p, 0, encoded, 1, 64);
        ECPublicKeyParameters publicKey = new ECPublicKeyParameters(sm2.getCurve().decodePoint(encoded), new ECDomainParameters(sm2));

        // 协同签名: e = SM3(Z‖M), the result is a standard SM2 signature over M
        byte[] e = model.SM3DataWithPublicKey(p, MESSAGE);
        byte[] signature = Base64.getDecoder().decode(ok(await(l -> model.sign(256, USER, PIN, e, l))));
        SM2Signer verifier = new SM2Signer(PlainDSAEncoding.INSTANCE);
        verifier.init(false, publicKey);
        verifier.update(MESSAGE, 0, MESSAGE.length);
        assertTrue(verifier.verifySignature(signature));

        // 协同解密 of a C1C3C2 ciphertext made for the user's key
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(publicKey));
        byte[] cipher = engine.processBlock(MESSAGE, 0, MESSAGE.length);
        byte[] raw = Arrays.copyOfRange(cipher, 1, cipher.length);
        assertArrayEquals(MESSAGE, Base64.getDecoder().decode(ok(await(l -> model.decData(256, USER, PIN, raw, l)))));

        assertEquals("error:0x00000050", await(l -> model.checkPin(256, USER, "654321", l)));
        assertEquals("error:0x00000050", await(l -> model.sign(256, USER, "654321", e, l)));
        ok(await(l -> model.checkPin(256, USER, PIN, l)));
    }

    @Test
    public void rsaKeySignsDecryptsAndChecksPin() throws Exception {
        BusinessModel model = new BusinessModelRSAimpl(context, app.companyId, app.companySecret);
        byte[] p = Base64.getDecoder().decode(ok(await(l -> model.generateKey(2048, USER, PIN, "CN=test", l))));
        RSAPublicKey publicKey = CryptoUtils.rsaPublicKeyFromBytes(p);

        byte[] digestInfo = model.hashDataAndEncodeHashAlg(MESSAGE, "SHA-256");
        byte[] signature = Base64.getDecoder().decode(ok(await(l -> model.sign(2048, USER, PIN, digestInfo, l))));
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(publicKey);
        verifier.update(MESSAGE);
        assertTrue(verifier.verify(signature));

        byte[] cipher = rsaBlock(MESSAGE, publicKey);
        assertArrayEquals(MESSAGE, Base64.getDecoder().decode(ok(await(l -> model.decData(2048, USER, PIN, cipher, l)))));

        assertEquals("error:0x00000050", await(l -> model.checkPin(2048, USER, "654321", l)));
        ok(await(l -> model.checkPin(2048, USER, PIN, l)));
    }

    /** The SDK's RSA block: 00 01 FF…FF 00 ‖ M, raised to e. */
    private static byte[] rsaBlock(byte[] m, RSAPublicKey publicKey) throws Exception {
        byte[] block = new byte[256];
        Arrays.fill(block, (byte) 0xFF);
        block[0] = 0;
        block[1] = 1;
        block[255 - m.length] = 0;
        System.arraycopy(m, 0, block, 256 - m.length, m.length);
        Cipher rsa = Cipher.getInstance("RSA/ECB/NoPadding");
        rsa.init(Cipher.ENCRYPT_MODE, publicKey);
        return rsa.doFinal(block);
    }

    @Test
    public void rsaEnvelopeOpensWithItsSessionKey() throws Exception {
        BusinessModelRSAimpl model = new BusinessModelRSAimpl(context, app.companyId, app.companySecret);
        RSAPublicKey publicKey = CryptoUtils.rsaPublicKeyFromBytes(
                Base64.getDecoder().decode(ok(await(l -> model.generateKey(2048, USER, PIN, "CN=test", l)))));
        // 数字信封: an SM4 key sealed for the user's key, the encryption key's PKCS#8 under it (ECB), data for that key
        byte[] k = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair enc;
        do {
            enc = generator.generateKeyPair();
        } while (enc.getPrivate().getEncoded().length % 16 != 0);
        byte[] encPrivate = enc.getPrivate().getEncoded();
        SM4Engine sm4 = new SM4Engine();
        sm4.init(true, new KeyParameter(k));
        for (int i = 0; i < encPrivate.length; i += 16) {
            sm4.processBlock(encPrivate, i, encPrivate, i);
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/NoPadding");
        rsa.init(Cipher.DECRYPT_MODE, enc.getPrivate());
        byte[] data = rsaBlock(MESSAGE, (RSAPublicKey) enc.getPublic());
        byte[] seal = rsaBlock(k, publicKey);
        assertArrayEquals(rsa.doFinal(data), Base64.getDecoder().decode(ok(await(l -> model.decDataByEncCert(2048, USER, PIN,
                data, seal, encPrivate, 65, 48, new byte[16], l)))));
    }

    @Test
    public void rsaPinChangeKeepsTheKey() throws Exception {
        BusinessModel model = new BusinessModelRSAimpl(context, app.companyId, app.companySecret);
        byte[] p = Base64.getDecoder().decode(ok(await(l -> model.generateKey(1024, USER, PIN, "CN=test", l))));
        ok(await(l -> model.changePin(1024, USER, PIN, "246810", l)));
        assertEquals("error:0x00000050", await(l -> model.checkPin(1024, USER, PIN, l)));
        byte[] digestInfo = model.hashDataAndEncodeHashAlg(MESSAGE, "SHA-256");
        byte[] signature = Base64.getDecoder().decode(ok(await(l -> model.sign(1024, USER, "246810", digestInfo, l))));
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(CryptoUtils.rsaPublicKeyFromBytes(p));
        verifier.update(MESSAGE);
        assertTrue(verifier.verify(signature));
    }

    /** Key, CSR, certificate from the CA, recorded at post_url; then a PKCS#7 signature over it that verifies. */
    private Map<String, String> certifiedKey(BusinessModel model, int bits, String type, String hash) throws Exception {
        ok(await(l -> model.generateKey(bits, USER, PIN, "CN=test", l)));
        String csr = ok(await(l -> model.generateCSR(bits, USER, PIN, "CN=张三,O=测试,C=CN", hash, l)));
        Map<String, String> cert = server.applyCert(app.companyId, USER, csr);
        ok(await(l -> new PostModelimpl(context, app.companyId, app.companySecret).recordCert(USER, bits, type,
                cert.get("certSignBufKmc").isEmpty() ? 1 : 0, cert.get("certSignBufKmc"), cert.get("certBase64"),
                cert.get("certKmcRep1"), new ILoginReturnListener() {
                    @Override
                    public void onSuccess() {
                        l.onSuccess("");
                    }

                    @Override
                    public void onError(String code) {
                        l.onError(code);
                    }
                })));
        byte[] p7 = Base64.getDecoder().decode(ok(await(l -> model.signPKCS7(bits, USER, PIN, MESSAGE, cert.get("certBase64"), hash, l))));
        assertTrue(model.verifyPKCS7(MESSAGE, p7));
        assertFalse(model.verifyPKCS7(Arrays.copyOf(MESSAGE, MESSAGE.length - 1), p7));
        return cert;
    }

    @Test
    public void sm2CertificateSignsPkcs7AndOpensItsEnvelope() throws Exception {
        BusinessModel model = new BusinessModelSM2impl(context, app.companyId, app.companySecret);
        Map<String, String> cert = certifiedKey(model, 256, "SM2", "SM3");
        // 加密证书的私钥信封: SM4 密钥由协同解密取得, 再解开加密私钥
        Map<String, byte[]> envelope = new HashMap<>();
        for (String field : cert.get("certKmcRep1").split("&")) {
            String[] kv = field.split("=", 2);
            if (!kv[0].equals("KEY_ID") && !kv[0].equals("userCipher")) {
                envelope.put(kv[0], Base64.getDecoder().decode(URLDecoder.decode(kv[1], "UTF-8")));
            }
        }
        byte[] data = model.SM2CertEncrypt(MESSAGE, Base64.getDecoder().decode(cert.get("certSignBufKmc")));
        assertArrayEquals(MESSAGE, Base64.getDecoder().decode(ok(await(l -> {
            try {
                model.decDataByEncCert(0, USER, PIN, data, envelope.get("userSeal"), envelope.get("encPrivateKeyUser"), 65, 48,
                        envelope.get("userIV"), l);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }))));
    }

    @Test
    public void derSignatureWithShortIntegersRoundTrips() {
        BusinessModel model = new BusinessModelSM2impl(context, app.companyId, app.companySecret);
        byte[] raw = new byte[64];
        Arrays.fill(raw, 2, 64, (byte) 0x5a);
        byte[] der = model.DEREncodeSM2Signature(raw);
        assertEquals(68, der.length);
        assertArrayEquals(raw, model.DERDecodeSM2Signature(der));
    }

    @Test
    public void keyFileHoldingAnotherClassIsNotRead() throws Exception {
        File folder = new File(BusinessLocalPublicUtils.getSDPath() + "/Android/" + BusinessLocalPublicUtils.getPackageName(context)
                + "/Data/Data/" + USER);
        assertTrue(folder.mkdirs());
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, "sdkgenerate.Data")))) {
            out.writeObject(new ArrayList<>(Arrays.asList("ANDROIDID", "5f2c9a0e7d3b1c48")));
        }
        BusinessModel model = new BusinessModelSM2impl(context, app.companyId, app.companySecret);
        ok(await(l -> model.generateKey(256, USER, PIN, "CN=test", l)));
    }

    @Test
    public void unansweredRequestReportsTheNetworkErrorAndHangsUp() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            AddressConfig.business_port = silent.getLocalPort();
            CompletableFuture<Integer> clientEnd = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = silent.accept()) {
                    socket.setSoTimeout(5000);
                    new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                    socket.shutdownOutput();
                    return socket.getInputStream().read();
                } catch (IOException e) {
                    return 0;
                }
            });
            BusinessModel model = new BusinessModelSM2impl(context, app.companyId, app.companySecret);
            assertEquals("error:0X00100000", await(l -> model.generateKey(256, USER, PIN, "CN=test", l)));
            assertEquals(-1, (int) clientEnd.get());
        }
    }
}
