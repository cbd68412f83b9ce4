package quatetix.saas.mobileshield.sdk.request;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.rsa.SocketResponseRSAForm;
import quatetix.saas.mobileshield.sdk.business.listener.SocketDataListener;

/** The co-signing requests over the HTTP transport (connectionType set). */
@RunWith(RobolectricTestRunner.class)
public class SocketRequestSenderTest {

    @Test
    public void httpReplyIsParsedAsTheRequestsResponseForm() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply = "{\"Data\":{\"result\":\"0x00000000\",\"msg\":\"ok\",\"command\":\"checkPin\"}}".getBytes(UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            Resources base = app.getResources();
            Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public boolean getBoolean(int id) {
                    return id == R.bool.connectionType || super.getBoolean(id);
                }

                @Override
                public String getString(int id) {
                    return id == R.string.business_ip ? "http://127.0.0.1" : super.getString(id);
                }

                @Override
                public int getInteger(int id) {
                    return id == R.integer.business_port ? server.getAddress().getPort() : super.getInteger(id);
                }
            };
            Context context = new ContextWrapper(app) {
                @Override
                public Resources getResources() {
                    return resources;
                }
            };
            Object[] answer = new Object[1];
            new SocketRequestSender(context).checkRsaPin(1024, "company", "app", "secret", "u1", "pin", "udid",
                    new SocketDataListener() {
                        @Override
                        public void onRawData(Object data) {
                            answer[0] = data;
                        }

                        @Override
                        public void onSocketData(SocketResponseForm.SocketResponseData data) {
                            answer[0] = data;
                        }
                    });
            for (int i = 0; i < 500 && answer[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(String.valueOf(answer[0]), answer[0] instanceof SocketResponseRSAForm);
        } finally {
            server.stop(0);
        }
    }
}
