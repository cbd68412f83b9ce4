// Stand-in for the mobile shield backend that can't be had (co-signing server, post_url certificate server, platform):
// one loopback process with shared state; entry point and state here, the three servers in CoSign, CertStore, Platform.
package stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.math.ec.ECPoint;

/**
 * Stands in for the servers the mobile shield SDKs talk to, which can't be had here, as one loopback process with
 * shared state:
 * <ul>
 * <li>the co-signing ("business") server of quatetix.saas.mobileshield.sdk (SocketRequestSender /
 * BusinessSocketThread): one JSON line in, one JSON line out, on the socket port; the same port also answers the
 * JSON as an HTTP POST (connectionType=true) — see {@link CoSign};</li>
 * <li>the key-info/certificate server at post_url (PostModelimpl) — see {@link CertStore};</li>
 * <li>the mobile shield platform (SccaMobileShieldSDK / HttpUtils: config, users, certificate application, signature
 * gateway, QR codes) — see {@link Platform};</li>
 * <li>their certificate authority — see {@link Ca}.</li>
 * </ul>
 * Start: {@code mvn -q -pl stubs -am process-classes -Dshield.server="14000 9080 app=<appId>:<appSecret>[:<companyId>:<companySecret>] qr=<imgUid>:<envName>:<sdkCode>:<toSign>"}
 * (any number of app= and qr=); in tests {@code new ShieldServer(0, 0).start()} and the getters.
 */
public class ShieldServer {

    /** An application known to the platform, with the company and RA it belongs to. */
    public static final class App {
        public final String appId;
        public final String appSecret;
        public final String companyId;
        public final String companySecret;
        public final String raId;

        App(String appId, String appSecret, String companyId, String companySecret, String raId) {
            this.appId = appId;
            this.appSecret = appSecret;
            this.companyId = companyId;
            this.companySecret = companySecret;
            this.raId = raId;
        }
    }

    /** The server's share of one user's key, with the PIN tag set at Register. */
    static final class Key {
        String pin;
        int bits;
        String p64;
        BigInteger d1;
        BigInteger d2;
        ECPoint p;
        BigInteger n;
        BigInteger e;
    }

    /** A failed request: the result code the clients receive and its text. */
    static final class Fail extends Exception {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    // shared state; keys "companyId/userId/type" (type SM2, RSA1024, RSA2048) or "companyId/userId"
    final Map<String, App> apps = new ConcurrentHashMap<>();
    final Map<String, String> companies = new ConcurrentHashMap<>();
    final Map<String, Key> keys = new ConcurrentHashMap<>();
    final Map<String, Map<String, String>> certs = new ConcurrentHashMap<>();
    final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    final Map<String, BigInteger> encKeys = new ConcurrentHashMap<>();
    final Map<String, List<Map<String, String>>> signs = new ConcurrentHashMap<>();
    final Map<String, String[]> qrCodes = new ConcurrentHashMap<>();

    private final int socketPortWanted;
    private final int httpPortWanted;
    private ServerSocket socket;
    private HttpServer http;
    private ExecutorService pool;
    Ca ca;
    private final CoSign coSign = new CoSign(this);
    private final CertStore certStore = new CertStore(this);
    private final Platform platform = new Platform(this);

    public ShieldServer(int socketPort, int httpPort) {
        this.socketPortWanted = socketPort;
        this.httpPortWanted = httpPort;
    }

    public ShieldServer start() throws Exception {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shield-server");
            t.setDaemon(true);
            return t;
        });
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, httpPortWanted), 50);
        http.setExecutor(pool);
        http.createContext("/", ex -> {
            byte[] reply;
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.equals(CertStore.PATH)) {
                reply = certStore.handle(body).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            } else {
                reply = platform.handle(path, ex.getRequestHeaders().getFirst("app_id"),
                        ex.getRequestHeaders().getFirst("signature"), body);
                if (reply == null) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            }
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply);
            }
        });
        ca = new Ca(getBaseUrl() + "/crl");
        socket = new ServerSocket(socketPortWanted, 50, lo);
        http.start();
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        return this;
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        pool.shutdownNow();
    }

    public int getSocketPort() {
        return socket.getLocalPort();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    /** The platform base URL (AppConf). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getHttpPort();
    }

    /** The key-info/certificate server's URL (AddressConfig.post_url, R.string.post_url). */
    public String getPostUrl() {
        return getBaseUrl() + CertStore.PATH;
    }

    public App addApp(String appId, String appSecret) {
        return addApp(appId, appSecret, "C" + Long.toString(Ca.serial().longValue(), 36), Long.toString(Ca.serial().longValue(), 36));
    }

    public App addApp(String appId, String appSecret, String companyId, String companySecret) {
        App app = new App(appId, appSecret, companyId, companySecret, "RA" + Long.toString(Ca.serial().longValue(), 36));
        companies.put(companyId, companySecret);
        apps.put(appId, app);
        return app;
    }

    /** A QR code the platform knows: the scanned text carries "f=ca&t=" + the returned id. */
    public String addQrCode(String imgUid, String envName, String sdkCode, String extParam) {
        String id = imgUid != null ? imgUid : Long.toString(Ca.serial().longValue(), 36);
        qrCodes.put(id, new String[]{envName, sdkCode, extParam});
        return id;
    }

    /** The form fields a user was registered with (route registerUser), null when not registered. */
    public Map<String, String> registeredUser(String companyId, String loginId) {
        return users.get(companyId + "/" + loginId);
    }

    public X509Certificate caCertificate(String alg) {
        return "SM2".equals(alg) ? ca.sm2Root : ca.rsaRoot;
    }

    /**
     * The platform's certificate application (route newApplyCert): a signing certificate from the CSR and, for an SM2
     * key, an encryption certificate whose private key is sealed for the CSR's key (the envelope DigitalEnvelope
     * parses). Keys certSignBufKmc and certKmcRep1 are "" when there is no encryption certificate.
     */
    public Map<String, String> applyCert(String companyId, String loginId, String csrBase64) throws Exception {
        byte[] csr = unb64(csrBase64);
        SubjectPublicKeyInfo spki = Ca.csrKey(csr);
        Map<String, String> out = new LinkedHashMap<>();
        out.put("certBase64", b64(ca.issue(csr, null, false, 1).getEncoded()));
        out.put("certSignBufKmc", "");
        out.put("certKmcRep1", "");
        if (Ca.isSm2(spki)) {
            BigInteger dEnc = Ca.scalar();
            X509Certificate enc = ca.issue(Ca.subjectOf(csr), Ca.sm2Spki(Ca.SM2.getG().multiply(dEnc)), true, 1);
            encKeys.put(companyId + "/" + loginId, dEnc);
            byte[] k = new byte[16];
            byte[] iv = new byte[16];
            Ca.RANDOM.nextBytes(k);
            Ca.RANDOM.nextBytes(iv);
            byte[] priv = Ca.b32(dEnc);
            SM4Engine sm4 = new SM4Engine();
            sm4.init(true, new KeyParameter(k));
            for (int i = 0; i < priv.length; i += 16) {
                sm4.processBlock(priv, i, priv, i);
            }
            byte[] seal = Ca.sm2EncryptDer(Ca.SM2.getCurve().decodePoint(spki.getPublicKeyData().getBytes()), k);
            out.put("certSignBufKmc", b64(enc.getEncoded()));
            out.put("certKmcRep1", "encPrivateKeyUser=" + url(b64(priv)) + "&userSeal=" + url(b64(seal))
                    + "&userCipher=SM4&userIV=" + url(b64(iv)) + "&KEY_ID=" + enc.getSerialNumber().toString(16));
        }
        return out;
    }

    /** A known company with this secret, else the failure the clients receive. */
    void checkCompany(String companyId, String secret) throws Fail {
        String known = companyId == null ? null : companies.get(companyId);
        if (known == null) {
            throw new Fail("0x00000201", "不是有效企业");
        }
        if (!known.equals(secret)) {
            throw new Fail("0x00000092", "SecretKey错误");
        }
    }

    private void serve(Socket s) {
        try (Socket c = s) {
            c.setSoTimeout(20 * 1000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            String line = readLine(in);
            if (line == null) {
                return;
            }
            boolean httpPost = line.matches("[A-Z]+ \\S+ HTTP/1\\.[01]");
            String request = line;
            if (httpPost) {
                int length = 0;
                for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                    if (h.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(h.substring(15).trim());
                    }
                }
                request = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            }
            byte[] reply = coSign.handle(request).getBytes(StandardCharsets.UTF_8);
            OutputStream out = c.getOutputStream();
            if (httpPost) {
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                        + reply.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(reply);
            } else {
                out.write(reply);
                out.write('\n');
            }
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            line.write(b);
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        String s = line.toString(StandardCharsets.UTF_8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    static byte[] unb64(String s) {
        return Base64.getMimeDecoder().decode(s);
    }

    static String url(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** A string member of a JSON object, null when absent or null. */
    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static void main(String[] args) throws Exception {
        ShieldServer server = new ShieldServer(Integer.parseInt(args[0]), Integer.parseInt(args[1])).start();
        System.out.println("co-signing server 127.0.0.1:" + server.getSocketPort() + " (business_ip/business_port)");
        System.out.println("platform base URL " + server.getBaseUrl() + ", post_url " + server.getPostUrl());
        for (int i = 2; i < args.length; i++) {
            if (args[i].startsWith("app=")) {
                String[] a = args[i].substring(4).split(":");
                App app = a.length >= 4 ? server.addApp(a[0], a[1], a[2], a[3]) : server.addApp(a[0], a[1]);
                System.out.println("app " + app.appId + ": companyId " + app.companyId + ", companySecret "
                        + app.companySecret + ", raId " + app.raId);
            } else if (args[i].startsWith("qr=")) {
                String[] q = args[i].substring(3).split(":", 4);
                JsonObject ext = new JsonObject();
                ext.addProperty("toSign", q[3]);
                ext.addProperty("requestId", Long.toString(System.currentTimeMillis()));
                System.out.println("QR code: f=ca&t=" + server.addQrCode(q[0], q[1], q[2], ext.toString()));
            }
        }
        Thread.currentThread().join();
    }
}
