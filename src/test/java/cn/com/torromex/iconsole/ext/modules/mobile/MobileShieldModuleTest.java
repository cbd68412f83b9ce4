package cn.com.torromex.iconsole.ext.modules.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.provider.Settings;

import cn.com.torromex.mobile.shield.domain.AppConf;

import com.facebook.react.bridge.ReadableMap;
import com.fenvedor.aenterprise2.AppHost;
import com.fenvedor.aenterprise2.AppHost.Reply;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import quatetix.saas.mobileshield.sdk.AddressConfig;
import stubs.server.ShieldServer;

/** The MobileShield module as React Native calls it, against the replacement platform and co-signing servers. */
@RunWith(RobolectricTestRunner.class)
public class MobileShieldModuleTest {
    private static final String USER = "13800000002";
    private static final String PIN = "123456";
    private static final String TEXT = "合同编号 2024-002";
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");

    private ShieldServer server;
    private ShieldServer.App app;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        server = new ShieldServer(0, 0).start();
        app = server.addApp("shieldApp", "shieldSecret");
        AddressConfig.business_ip = "127.0.0.1";
        AddressConfig.business_port = server.getSocketPort();
        AddressConfig.post_url = server.getPostUrl();
        AppConf.baseUrl = server.getBaseUrl();
        host = new AppHost();
        Settings.Secure.putString(host.context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a0e7d3b1c49");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Reply call(String method, Object... args) throws Exception {
        return host.call("MobileShield", method, args).next();
    }

    /** The success callback's first value; fails on the error callback. */
    private String ok(String method, Object... args) throws Exception {
        Reply r = call(method, args);
        assertEquals(method + " " + r, "cb0", r.via);
        return (String) r.args[0];
    }

    private String error(String method, Object... args) throws Exception {
        Reply r = call(method, args);
        assertEquals(method + " " + r, "cb1", r.via);
        return (String) r.args[0];
    }

    private void init() throws Exception {
        assertEquals("手机盾初始化成功", ok("init", app.appId, "appKey", app.appSecret));
    }

    /** init, the user registered and a certificate applied for; returns the signing certificate. */
    private X509Certificate certified(String alg) throws Exception {
        init();
        ok("userRegister", USER, "张三", "110101199001011234", "13800000002", "zs@example.com", "北京市", "Shen_FZ",
                "汉", "工程师", "Zhang San", "男", "", "20200101", "20400101", "北京市公安局");
        assertEquals("SUCCESS", ok("applyCert", USER, alg, PIN));
        Reply certs = call("getCert", USER, alg);
        assertEquals("cb0", certs.via);
        X509Certificate cert = x509((String) certs.args[0]);
        cert.verify(server.caCertificate(alg.startsWith("RSA") ? "RSA" : "SM2").getPublicKey(), BC);
        return cert;
    }

    /** The certificate server's record of USER's SM2 signing certificate, as another issuer may leave it. */
    private void recordSignCert(String signCert) throws Exception {
        JSONObject data = new JSONObject().put("companyId", app.companyId).put("secretKey", app.companySecret)
                .put("loginid", USER).put("type", "SM2").put("signCert", signCert);
        HttpURLConnection c = (HttpURLConnection) new URL(server.getPostUrl()).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(new JSONObject().put("command", "updateCert").put("data", data).toString().getBytes(StandardCharsets.UTF_8));
        assertEquals("0X01000000", new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("errCode"));
    }

    private static X509Certificate x509(String b64) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509", BC)
                .generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64)));
    }

    private static ECPoint point(X509Certificate cert) {
        return SM2.getCurve().decodePoint(SubjectPublicKeyInfo.getInstance(cert.getPublicKey().getEncoded()).getPublicKeyData().getBytes());
    }

    private static byte[] sm3(byte[] data) {
        SM3Digest sm3 = new SM3Digest();
        byte[] out = new byte[32];
        sm3.update(data, 0, data.length);
        sm3.doFinal(out, 0);
        return out;
    }

    /**
     * The PKCS#7 SignedData (detached, GM/T 0010 OIDs) signs TEXT: its signer's certificate is this one, the signed
     * messageDigest is SM3(TEXT) and the SM2 signature over the signed attributes verifies with the certificate's key.
     */
    private static void assertPkcs7(String p7, X509Certificate cert) throws Exception {
        CMSSignedData sd = new CMSSignedData(Base64.getMimeDecoder().decode(p7));
        SignerInformation si = sd.getSignerInfos().getSigners().iterator().next();
        assertEquals(new X509CertificateHolder(cert.getEncoded()), sd.getCertificates().getMatches(si.getSID()).iterator().next());
        assertArrayEquals(sm3(TEXT.getBytes(StandardCharsets.UTF_8)), ASN1OctetString.getInstance(
                si.getSignedAttributes().get(CMSAttributes.messageDigest).getAttrValues().getObjectAt(0)).getOctets());
        Signature sm2 = Signature.getInstance("SM3withSM2", BC);
        sm2.initVerify(cert.getPublicKey());
        sm2.update(si.getEncodedSignedAttributes());
        assertTrue(sm2.verify(si.getSignature()));
    }

    @Test
    public void callsBeforeInitAnswerTheModuleError() throws Exception {
        ReflectionHelpers.setStaticField(MobileShieldModule.class, "sdk", null);
        assertEquals("hello: ping", ok("test", "ping"));
        assertEquals("手机盾初始化失败!", error("keyExist", USER, "SM2"));
        assertTrue(error("init", app.appId, "appKey", "wrongSecret").startsWith("手机盾初始化失败:{\"result_code\":1001"));
        assertEquals("手机盾初始化失败!", error("canRegister", USER));
        assertEquals("手机盾初始化失败!", error("getCertForDisplay", USER, "SM2"));
        Reply promised = call("signPkcs72", USER, "SM2", PIN, TEXT);
        assertEquals("reject 手机盾初始化失败!", promised.via + " " + ((ReadableMap) promised.args[0]).getString("message"));
        init();
    }

    @Test
    public void userRegistersOnce() throws Exception {
        init();
        assertFalse(new JSONObject(ok("canRegister", USER)).getBoolean("body"));
        assertEquals("SUCCESS", ok("userRegister", USER, "李四", "110101199001015678", "13900000003", "ls@example.com",
                "上海市", "Qi_Y", "汉", "教师", "Li Si", "女", "", "20200101", "20400101", "上海市公安局"));
        Map<String, String> form = server.registeredUser(app.companyId, USER);
        assertEquals("李四", form.get("commonName"));
        assertEquals("110101199001015678", form.get("cardNum"));
        assertEquals("13900000003", form.get("phoneNumber"));
        assertEquals("ls@example.com", form.get("email"));
        assertEquals("07", form.get("cardType"));
        assertEquals("女", form.get("gender"));
        assertTrue(new JSONObject(error("canRegister", USER)).getBoolean("body"));
        assertEquals(2001, new JSONObject(error("userRegister", USER, "李四", "110101199001015678", "13900000003", "ls@example.com",
                "上海市", "Qi_Y", "汉", "教师", "Li Si", "女", "", "20200101", "20400101", "上海市公安局")).getInt("result_code"));
        server.stop();
        error("canRegister", USER);
    }

    @Test
    public void sm2CertificateSignsAndVerifies() throws Exception {
        X509Certificate cert = certified("SM2");
        JSONObject display = new JSONObject(ok("getCertForDisplay", USER, "SM2"));
        assertEquals(cert.getSerialNumber().toString(16), display.getString("sn"));
        assertTrue(display.getString("subject").contains("CN=" + USER));
        assertArrayEquals(cert.getExtensionValue("2.5.29.15"), Base64.getDecoder().decode(display.getString("usage")));
        byte[] xy = Arrays.copyOfRange(point(cert).getEncoded(false), 1, 65);
        assertArrayEquals(xy, Base64.getMimeDecoder().decode(ok("keyExist", USER, "SM2")));

        String p7 = ok("signPkcs7", USER, "SM2", PIN, TEXT);
        assertPkcs7(p7, cert);
        Reply promised = call("signPkcs72", USER, "SM2", PIN, TEXT);
        assertEquals("resolve", promised.via);
        assertPkcs7(((ReadableMap) promised.args[0]).getString("p7Sign"), cert);
        assertEquals(0, new JSONObject(ok("verifyPkcs7", p7, TEXT)).getInt("result_code"));
        assertEquals(3001, new JSONObject(error("verifyPkcs7", p7, TEXT + "!")).getInt("result_code"));

        // P1: SM2 over SM3(M), raw r‖s
        byte[] message = TEXT.getBytes(StandardCharsets.UTF_8);
        byte[] rs = Base64.getMimeDecoder().decode(ok("signP1", USER, "SM2", PIN, Base64.getEncoder().encodeToString(message)));
        byte[] e = sm3(message);
        BigInteger n = SM2.getN();
        BigInteger r = new BigInteger(1, Arrays.copyOf(rs, 32));
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(rs, 32, 64));
        ECPoint x1 = SM2.getG().multiply(s).add(point(cert).multiply(r.add(s).mod(n))).normalize();
        assertEquals(r, new BigInteger(1, e).add(x1.getAffineXCoord().toBigInteger()).mod(n));
        // P1 国标: DER SM3withSM2 (Z with ID 1234567812345678)
        Signature gb = Signature.getInstance("SM3withSM2", BC);
        gb.initVerify(cert.getPublicKey());
        gb.update(message);
        assertTrue(gb.verify(Base64.getMimeDecoder().decode(ok("signP1_GB", USER, "SM2", PIN, Base64.getEncoder().encodeToString(message)))));

        // 无CRL分发点的证书照常展示, 无法解析的证书回调错误
        recordSignCert(Base64.getEncoder().encodeToString(server.caCertificate("SM2").getEncoded()));
        assertEquals("", new JSONObject(ok("getCertForDisplay", USER, "SM2")).getString("crl"));
        recordSignCert(Base64.getEncoder().encodeToString(TEXT.getBytes(StandardCharsets.UTF_8)));
        error("getCertForDisplay", USER, "SM2");
    }

    @Test
    public void sm2PinAndEncryption() throws Exception {
        certified("SM2");
        assertEquals("0x00000050", error("checkPin", USER, "654321", "SM2"));
        ok("checkPin", USER, PIN, "SM2");
        ok("changePin", USER, PIN, "246810", "SM2");
        assertEquals("0x00000050", error("checkPin", USER, PIN, "SM2"));
        ok("checkPin", USER, "246810", "SM2");

        String cipher = ok("signCertEncData", USER, "SM2", TEXT);
        assertEquals(TEXT, ok("signCertDecData", USER, "SM2", "246810", cipher));
        Reply certs = call("getCert", USER, "SM2");
        String encCipher = ok("encCertEncData", "SM2", TEXT, certs.args[1]);
        assertEquals(TEXT, ok("encCertDecData", USER, "SM2", "246810", encCipher));
    }

    @Test
    public void qrCodesAndConfirmationsPushSignatures() throws Exception {
        certified("SM2");
        String signed = server.addQrCode(null, "测试环境", "signedData", "{\"toSign\":\"" + TEXT + "\",\"requestId\":\"r1\"}");
        assertEquals("操作成功!", ok("parseQrCode", "https://qr.example/s?f=ca&t=" + signed, USER, PIN));
        assertEquals("操作成功!", ok("signWithQRCode", "https://qr.example/s?f=ca&t=" + signed + "&v=2", USER, PIN));
        assertEquals("0x00000050", error("signWithQRCode", "https://qr.example/s?f=ca&t=" + signed, USER, "654321"));
        String login = server.addQrCode(null, "测试环境", "login", "{\"toSign\":\"" + TEXT + "\"}");
        assertEquals("NOTHING", ok("parseQrCode", "https://qr.example/s?f=ca&t=" + login, USER, PIN));
        assertEquals("当前二维码内容非示例机构特定二维码，请检查!", error("parseQrCode", "https://qr.example/s?t=" + signed, USER, PIN));
        String bare = server.addQrCode(null, "测试环境", "signedData", "{\"requestId\":\"r2\"}");
        assertTrue(error("parseQrCode", "https://qr.example/s?f=ca&t=" + bare, USER, PIN).startsWith("二维码获取数据解析异常"));

        assertEquals("操作成功!", ok("confirmData", USER, TEXT, PIN, "confirmSign", "busi-1", "env-1"));
        assertEquals("NOTHING", ok("confirmData", USER, TEXT, PIN, "login", "busi-1", "env-1"));
    }

    @Test
    public void rsaCertificateSignsPkcs7() throws Exception {
        X509Certificate cert = certified("RSA_1024");
        String p7 = ok("signPkcs7", USER, "RSA_1024", PIN, TEXT);
        CMSSignedData sd = new CMSSignedData(new CMSProcessableByteArray(TEXT.getBytes(StandardCharsets.UTF_8)), Base64.getMimeDecoder().decode(p7));
        assertEquals(NISTObjectIdentifiers.id_sha256.getId(), sd.getSignerInfos().getSigners().iterator().next().getDigestAlgOID());
        assertTrue(sd.getSignerInfos().getSigners().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert)));
        assertEquals(0, new JSONObject(ok("verifyPkcs7", p7, TEXT)).getInt("result_code"));
    }
}
