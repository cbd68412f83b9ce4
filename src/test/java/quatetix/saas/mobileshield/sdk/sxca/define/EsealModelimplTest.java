package quatetix.saas.mobileshield.sdk.sxca.define;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseCertRequest;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertRequest;
import quatetix.saas.mobileshield.sdk.cert.bxca.bean.request.GenerateCertRequest;
import quatetix.saas.mobileshield.sdk.cert.bxca.define.IBXCACertRequestModelImpl;
import quatetix.saas.mobileshield.sdk.cert.bxca.listener.IBXCACertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.NewCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.define.IBJCACertRequestModelImpl;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.listener.IBJCACertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request.GenerateCertRequestData;
import quatetix.saas.mobileshield.sdk.cert.zjbx.define.IZJBXCertRequestModelImpl;
import quatetix.saas.mobileshield.sdk.cert.zjbx.listener.IZJBXCertBaseListener;
import quatetix.saas.mobileshield.sdk.network.DirUtil;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCABaseCertRequest;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertRequest;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertRequestData;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseCert;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseStr;
import quatetix.saas.mobileshield.sdk.sxca.listener.SXCACertBaseListener;

/** The certificate models (e-seal, BXCA, BJCA, ZJBX), their requests and the local data store. */
@RunWith(RobolectricTestRunner.class)
public class EsealModelimplTest {

    @Test
    public void savedDataIsReadBack() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EsealModelimpl model = new EsealModelimpl(RuntimeEnvironment.getApplication(), new HashMap<>());
        String data = "seal-" + System.nanoTime();
        assertTrue(model.saveYMDATA("user1", "seal.png", data));
        assertEquals(data, model.readYMDATA("user1", "seal.png"));
        assertNull(model.readYMDATA("user2", "seal.png"));
    }

    @Test
    public void clearCacheDeletesTheAppsCacheFolder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/cache/img1");
        dir.mkdirs();
        assertTrue(dir.isDirectory());
        DirUtil.clearCache(context, "cache", "img", 1);
        assertFalse(dir.exists());
    }

    @Test
    public void certRequestsSerialize() throws Exception {
        SXCABaseCertRequest sxca = new SXCABaseCertRequest();
        sxca.Data = new SXCACertRequest();
        sxca.Data.certData = new SXCACertResponseCert();
        sxca.SignV = sxca.new CertRequestSignV();
        BaseCertRequest base = new BaseCertRequest();
        base.Data = new CertRequest();
        base.Data.certData = new GenerateCertRequestData();
        base.SignV = base.new CertRequestSignV();
        ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
        out.writeObject(sxca);
        out.writeObject(base);
    }

    /** Two requests on one model before either answers: each listener hears its own result (the user's name, echoed). */
    @Test
    public void overlappingRequestsReachTheirOwnListeners() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread caServer = new Thread(() -> {
                while (true) {
                    try (Socket socket = server.accept()) {
                        String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8)).readLine();
                        String user = JsonParser.parseString(line).getAsJsonObject().getAsJsonObject("Data").get("username").getAsString();
                        socket.getOutputStream().write(("{\"Data\":{\"result\":\"0x00000000\",\"msg\":\"ok\",\"responseCert\":{\"signCert\":\""
                                + user + "\"}}}\n").getBytes(UTF_8));
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            caServer.setDaemon(true);
            caServer.start();
            AddressConfig.business_ip = "127.0.0.1";
            AddressConfig.business_port = server.getLocalPort();

            Context context = RuntimeEnvironment.getApplication();
            EsealModelimpl sxca = new EsealModelimpl(context, new HashMap<>());
            IBXCACertRequestModelImpl bxca = new IBXCACertRequestModelImpl(context);
            IBJCACertRequestModelImpl bjca = new IBJCACertRequestModelImpl(context);
            IZJBXCertRequestModelImpl zjbx = new IZJBXCertRequestModelImpl(context);
            Map<String, String> heard = new ConcurrentHashMap<>();
            Map<String, String> expected = new TreeMap<>();
            for (String user : new String[] {"u1", "u2"}) {
                BaseMSInfo info = new BaseMSInfo();
                info.username = user;
                info.pin = "123456";
                info.keyType = "SM2";
                sxca.SXCAgenerateCert(info, new SXCACertRequestData(), listener(SXCACertBaseListener.class, "sxca " + user, heard));
                bxca.generateCert(info, new GenerateCertRequest(), listener(IBXCACertBaseListener.class, "bxca " + user, heard));
                bjca.newCert(info, new NewCertRequest(), listener(IBJCACertBaseListener.class, "bjca " + user, heard));
                zjbx.generateCert(info, new GenerateCertRequestData(), listener(IZJBXCertBaseListener.class, "zjbx " + user, heard));
                for (String model : new String[] {"sxca", "bxca", "bjca", "zjbx"}) {
                    expected.put(model + " " + user, user);
                }
            }
            for (int i = 0; i < 500 && heard.size() < expected.size(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(expected, new TreeMap<>(heard));
        }
    }

    /** A model's listener that notes the certificate it gets (or "error") under the given name. */
    private static <T> T listener(Class<T> type, String name, Map<String, String> heard) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Object data = args[0] instanceof SXCACertResponseStr ? ((SXCACertResponseStr) args[0]).getCert() : args[0];
            heard.merge(name, method.getName().equals("onReqSuccess")
                    ? (String) data.getClass().getMethod("getSignCert").invoke(data) : "error", (a, b) -> a + "," + b);
            return null;
        }));
    }
}
