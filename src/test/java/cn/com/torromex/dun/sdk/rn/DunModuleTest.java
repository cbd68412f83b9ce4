package cn.com.torromex.dun.sdk.rn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.facebook.react.bridge.ReadableMap;
import com.fenvedor.aenterprise2.AppHost;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import quatetix.saas.mobileshield.sdk.AddressConfig;
import stubs.server.ShieldServer;

/** SccaDunRn through React Native's calls, against the replacement co-signing server and its CA. */
@RunWith(RobolectricTestRunner.class)
public class DunModuleTest {
    private static final String COMPANY = "dunCompany";
    private static final String SECRET = "dunSecret";
    private static final String PIN = "123456";
    private static final byte[] MESSAGE = "合同编号 2024-002".getBytes(StandardCharsets.UTF_8);
    private static final String DN = "CN=张三,O=测试,C=CN";

    private ShieldServer server;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        server = new ShieldServer(0, 0).start();
        server.addApp("dunApp", "dunAppSecret", COMPANY, SECRET);
        AddressConfig.business_ip = "127.0.0.1";
        AddressConfig.business_port = server.getSocketPort();
        AddressConfig.post_url = server.getPostUrl();
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a0e7d3b1c48");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = new AppHost();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The promise's result, or "reject: message" when it was rejected. */
    private Object call(String method, Object... args) throws Exception {
        AppHost.Reply reply = host.call("SccaDunRn", method, args).next();
        return reply.via.equals("resolve") ? reply.args[0] : "reject: " + ((ReadableMap) reply.args[0]).getString("message");
    }

    private static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** getCsr, the replacement CA's certificate for that CSR, recordCert: the certificate the user now holds. */
    private X509Certificate certify(String loginId) throws Exception {
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(Base64.getDecoder().decode((String) call("getCsr", PIN, DN)));
        assertEquals(DN, csr.getSubject().toString());
        assertTrue(csr.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(new BouncyCastleProvider()).build(csr.getSubjectPublicKeyInfo())));
        Map<String, String> issued = server.applyCert(COMPANY, loginId, b64(csr.getEncoded()));
        assertEquals("", call("recordCert", "cert-1", issued.get("certBase64"), "", issued.get("certSignBufKmc"), issued.get("certKmcRep1")));
        JSONObject stored = new JSONObject((String) call("getCert"));
        assertEquals(issued.get("certBase64"), stored.getString("signCert"));
        assertEquals(issued.get("certSignBufKmc"), stored.getString("encCert"));
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509", new BouncyCastleProvider())
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(issued.get("certBase64"))));
        JSONObject info = new JSONObject((String) call("getCertInfo"));
        assertEquals(cert.getSerialNumber(), new BigInteger(info.getString("serialNum"), 16));
        assertTrue(info.getBoolean("valid"));
        return cert;
    }

    /** The PKCS#7 from sign, checked by BouncyCastle: attached content, signer certificate, signature. */
    private static void assertPkcs7(String p7, X509Certificate cert) throws Exception {
        CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(MESSAGE), Base64.getDecoder().decode(p7));
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        X509CertificateHolder holder = (X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next();
        assertArrayEquals(cert.getEncoded(), holder.getEncoded());
        if (!cert.getPublicKey().getAlgorithm().startsWith("EC")) {
            assertEquals(NISTObjectIdentifiers.id_sha256.getId(), signer.getDigestAlgOID());
            assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(new BouncyCastleProvider()).build(holder)));
            return;
        }
        byte[] content = MESSAGE;
        if (signer.getSignedAttributes() != null) {
            byte[] digest = new byte[32];
            SM3Digest sm3 = new SM3Digest();
            sm3.update(MESSAGE, 0, MESSAGE.length);
            sm3.doFinal(digest, 0);
            assertArrayEquals(digest, ASN1OctetString.getInstance(
                    signer.getSignedAttributes().get(CMSAttributes.messageDigest).getAttrValues().getObjectAt(0)).getOctets());
            content = signer.getEncodedSignedAttributes();
        }
        assertTrue(sm2Verifies(cert.getPublicKey(), content, signer.getSignature()));
    }

    private static boolean sm2Verifies(PublicKey key, byte[] data, byte[] derSignature) throws Exception {
        SM2Signer verifier = new SM2Signer();
        verifier.init(false, (ECPublicKeyParameters) ECUtil.generatePublicKeyParameter(key));
        verifier.update(data, 0, data.length);
        return verifier.verifySignature(derSignature);
    }

    @Test
    public void sm2AccountCertificateSignsVerifiesAndEncrypts() throws Exception {
        assertEquals("cb0 [hello: dun]", host.call("SccaDunRn", "test", "dun").next().toString());
        assertEquals(null, call("init", COMPANY, SECRET));
        JSONObject hw = new JSONObject((String) call("getHwInfo"));
        assertEquals("5f2c9a0e7d3b1c48", hw.getString("deviceId"));
        assertEquals("Android", hw.getString("osName"));

        // 新用户: 先注册, 再以服务端给出的登录标识配置
        assertEquals("register", call("config", "entity-1", 256, ""));
        String loginId = "13800000002";
        assertEquals(loginId, call("register", loginId));
        assertEquals("true", call("accountExist", true));
        assertEquals("newdevice", call("config", "entity-1", 256, loginId));
        X509Certificate cert = certify(loginId);
        assertEquals("ok", call("config", "entity-1", 256, loginId));
        byte[] publicKey = Base64.getDecoder().decode((String) call("getKey"));
        byte[] certKey = ((ECPublicKey) cert.getPublicKey()).getQ().getEncoded(false);
        assertArrayEquals(Arrays.copyOfRange(certKey, 1, 65), publicKey);

        assertEquals("true", call("checkPin", PIN));
        assertEquals("false", call("checkPin", "654321"));

        byte[] changed = MESSAGE.clone();
        changed[0] ^= 1;
        String p7 = (String) call("sign", PIN, b64(MESSAGE));
        assertPkcs7(p7, cert);
        assertEquals("true", call("verify", b64(MESSAGE), p7));
        assertEquals("false", call("verify", b64(changed), p7));

        String raw = (String) call("signRaw", PIN, b64(MESSAGE));
        assertTrue(sm2Verifies(cert.getPublicKey(), MESSAGE, Base64.getDecoder().decode(raw)));
        assertEquals("", call("verifyRaw", b64(MESSAGE), raw));
        assertEquals("reject: 0X00340000", call("verifyRaw", b64(changed), raw));

        // 加密证书加密, 协同解开数字信封中的加密私钥后解密
        String cipher = (String) call("SM4Encrypt", b64(MESSAGE));
        assertEquals(b64(MESSAGE), call("SM4Decrypt", cipher, PIN));

        call("changePin", PIN, "246810");
        assertEquals("false", call("checkPin", PIN));
        assertEquals("true", call("checkPin", "246810"));
    }

    @Test
    public void rsaConfiguredInOneCallSignsPkcs7() throws Exception {
        assertEquals("newdevice", call("initConfig", "entity-2", 2048, "13800000003", COMPANY, SECRET));
        X509Certificate cert = certify("13800000003");
        String p7 = (String) call("sign", PIN, b64(MESSAGE));
        assertPkcs7(p7, cert);
        assertEquals("true", call("verify", b64(MESSAGE), p7));

        // 本地有密钥, 但服务端无法查询: config 报错
        server.stop();
        assertTrue(((String) call("config", "entity-2", 2048, "13800000003")).startsWith("reject: {\"errorCode\":\"0x0004\""));
    }
}
