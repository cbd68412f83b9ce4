// Stand-in for the maker's OCR server (reached by HttpManager at the base URL the app's init gets): it reads no
// printed text. A card picture carries its text as a QR code holding the fields as JSON (what the server's
// recognition would give); the server decodes it (ZXing) and answers {"result_code":0,"result_msg":"","body":fields},
// for an ID card (/ocr/idcard) with faceImage, the portrait area of the card cut out (base64 JPEG). No picture or
// no code in it: result_code 1. Tests start it on a loopback port: new OcrServer(), then url(); from the command
// line on a port given: mvn -q -pl stubs -am process-classes -Docr.server=PORT.
package stubs.ocr;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class OcrServer {
    private final HttpServer server;

    public OcrServer() throws IOException {
        this(0);
    }

    public OcrServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ocr/", this::answer);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        System.out.println("OCR server " + new OcrServer(Integer.parseInt(args[0])).url() + " (SCCACloudWalk.init's baseUrl)");
        Thread.currentThread().join();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String answer;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            BufferedImage card = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(request.getString("image"))));
            int w = card.getWidth(), h = card.getHeight();
            int[] pixels = card.getRGB(0, 0, w, h, null, 0, w);
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
            JSONObject body = new JSONObject(text);
            if (exchange.getRequestURI().getPath().endsWith("/idcard")) {
                ByteArrayOutputStream face = new ByteArrayOutputStream();
                ImageIO.write(card.getSubimage(w * 62 / 100, h * 12 / 100, w * 30 / 100, h * 66 / 100), "jpg", face);
                body.put("faceImage", Base64.getEncoder().encodeToString(face.toByteArray()));
            }
            answer = new JSONObject().put("result_code", 0).put("result_msg", "").put("body", body).toString();
        } catch (Exception e) {
            answer = "{\"result_code\":1,\"result_msg\":\"未识别到卡片信息\"}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }
}
