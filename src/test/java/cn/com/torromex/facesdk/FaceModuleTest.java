package cn.com.torromex.facesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.fenvedor.aenterprise2.AppHost;
import com.fenvedor.aenterprise2.AppHost.Replies;
import com.fenvedor.aenterprise2.AppHost.Reply;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;

import stubs.ocr.OcrServer;

@RunWith(RobolectricTestRunner.class)
public class FaceModuleTest {
    static final String FRONT = "{\"name\":\"张三\",\"sex\":\"男\",\"nation\":\"汉\",\"birth\":\"19900307\",\"address\":\"四川省成都市\",\"idCard\":\"510104199003071234\"}";
    static final String BANK = "{\"bankCardNo\":\"6222021234567890123\",\"bankName\":\"工商银行\",\"bankCardType\":\"借记卡\",\"bankCardName\":\"牡丹卡\"}";

    AppHost host;
    OcrServer ocr;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        ocr = new OcrServer();
        // the licence stays in force: the engine's stand-in refuses it, and init still sets the OCR server's address
        assertEquals("cb1 [0x0002, 云从初始化失败!]", host.call("SCCACloudWalk", "init", ocr.url(), "bGljZW5jZQ==").next().toString());
    }

    @After
    public void tearDown() {
        ocr.stop();
        System.clearProperty("camera.frame");
    }

    /** A picture 856x540: a card carrying its text in a QR code (none when text is null) on a shaded ground. */
    File picture(String text) throws Exception {
        BufferedImage image = new BufferedImage(856, 540, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 856; x++) for (int y = 0; y < 540; y++) image.setRGB(x, y, 0x808080 + (x * 255 / 856));
        if (text != null) {
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            for (int x = 0; x < 400; x++) for (int y = 0; y < 400; y++) image.setRGB(20 + x, 70 + y, qr.get(x, y) ? 0 : 0xffffff);
        }
        File file = File.createTempFile("frame", ".jpg");
        file.deleteOnExit();
        ImageIO.write(image, "jpg", file);
        return file;
    }

    void camera(File picture) {
        System.setProperty("camera.frame", picture.getPath());
    }

    /** The user answers the permission request, which the activity passes on to its listener when it resumes. */
    void answerPermissions(int grant) {
        PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant);
        host.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ((Callback) ReflectionHelpers.getField(ReflectionHelpers.getField(host.activity, "mDelegate"), "mPermissionsCallback")).invoke();
    }

    /** The user leaves the capture screen the module started, which ends with RESULT_CANCELED. */
    void cancelScreen() {
        int requestCode = shadowOf(host.activity).getNextStartedActivityForResult().requestCode;
        host.context.onActivityResult(host.activity, requestCode, Activity.RESULT_CANCELED, null);
    }

    static BufferedImage image(String base64) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)));
    }

    static String size(String base64) throws Exception {
        BufferedImage image = image(base64);
        return image.getWidth() + "x" + image.getHeight();
    }

    static String fields(Reply reply) {
        return new TreeMap<>(((ReadableMap) reply.args[0]).toHashMap()).toString();
    }

    @Test
    public void faceLiveness() throws Exception {
        camera(picture(null));
        Replies denied = host.call("SCCACloudWalk", "faceLiveness", Arrays.asList("Eye", "HeadUp"));
        assertEquals("[android.permission.CAMERA, android.permission.WRITE_EXTERNAL_STORAGE]",
                Arrays.toString(shadowOf(host.activity).getLastRequestedPermission().requestedPermissions));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(host.activity).getNextStartedActivityForResult().intent.getAction());
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertEquals("cb1 [0x0004, 没有相机或存储权限，请开启后重试!]", denied.next().toString());

        Replies granted = host.call("SCCACloudWalk", "faceLiveness", Arrays.asList("Eye", "HeadUp"));
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        assertEquals("856x540", size(((ReadableMap) granted.next().args[0]).getString("bestface")));
        Reply live = host.call("SCCACloudWalk", "faceLiveness", Arrays.asList("Eye", "HeadUp")).next();
        ReadableMap faces = (ReadableMap) live.args[0];
        assertEquals("cb0", live.via);
        assertEquals("856x540", size(faces.getString("bestface")));
        assertEquals("856x540", size(faces.getString("nextface")));
        assertEquals("540x540", size(faces.getString("bestImage")));

        System.clearProperty("camera.frame");
        assertEquals("cb1 [0x1001, 检测到非活体，请重试!]", host.call("SCCACloudWalk", "faceLiveness", (Object) null).next().toString());
    }

    @Test
    public void bestFace() throws Exception {
        camera(picture(null));
        assertEquals("540x540", size(((ReadableMap) host.call("SCCACloudWalk", "bestFace").next().args[0]).getString("bestface")));
    }

    @Test
    public void idCardPhotoAndItsText() throws Exception {
        camera(picture(FRONT));
        String photo = (String) host.call("SCCACloudWalk", "idCardOcr", "front").next().args[0];
        assertEquals("856x540", size(photo));
        ReadableMap front = (ReadableMap) host.call("SCCACloudWalk", "getCradInfoWithidCardImage", "front", photo).next().args[0];
        JSONObject expected = new JSONObject(FRONT);
        for (String field : new String[]{"name", "sex", "nation", "birth", "address", "idCard"}) {
            assertEquals(expected.getString(field), front.getString(field));
        }
        assertEquals("256x356", size(front.getString("faceImage")));

        camera(picture("{\"signDate\":\"20150101\",\"expireDate\":\"20350101\",\"organization\":\"成都市公安局\"}"));
        photo = (String) host.call("SCCACloudWalk", "idCardOcr", "back").next().args[0];
        assertEquals("{expireDate=20350101, organization=成都市公安局, signDate=20150101}",
                fields(host.call("SCCACloudWalk", "getCradInfoWithidCardImage", "back", photo).next()));
    }

    @Test
    public void idCardErrors() throws Exception {
        assertEquals("cb1 [0x1101, 身份证识别参数错误，请检查!]", host.call("SCCACloudWalk", "idCardOcr", "side").next().toString());
        assertEquals("cb1 [0x1102, 身份证识别图片为空，请检查!]", host.call("SCCACloudWalk", "idCardOcr", "back").next().toString());
        Replies cancelled = host.call("SCCACloudWalk", "idCardOcr", "front");
        cancelScreen();
        assertEquals("cb1 [0x1102, 身份证识别图片为空，请检查!]", cancelled.next().toString());
        String blank = Base64.encodeToString(Files.readAllBytes(picture(null).toPath()), Base64.DEFAULT);
        assertEquals("cb1 [0x0003, 未识别到卡片信息]", host.call("SCCACloudWalk", "getCradInfoWithidCardImage", "front", blank).next().toString());
        ocr.stop();
        assertEquals("0x0001", host.call("SCCACloudWalk", "getCradInfoWithidCardImage", "front", blank).next().args[0]);
    }

    @Test
    public void bankCardOcr() throws Exception {
        camera(picture(BANK));
        assertEquals("{bankCardName=牡丹卡, bankCardNo=6222021234567890123, bankCardType=借记卡, bankName=工商银行}",
                fields(host.call("SCCACloudWalk", "bankCardOcr").next()));
        System.clearProperty("camera.frame");
        assertEquals("cb1 [0x1201, 银行卡识别图片为空，请检查!]", host.call("SCCACloudWalk", "bankCardOcr").next().toString());
        Replies cancelled = host.call("SCCACloudWalk", "bankCardOcr");
        cancelScreen();
        assertEquals("cb1 [0x1201, 银行卡识别图片为空，请检查!]", cancelled.next().toString());
    }
}
