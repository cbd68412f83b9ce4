package cn.com.torromex.app.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.TextView;

import cn.com.torromex.app_upgrade.AppUpgrade;
import cn.com.torromex.app_upgrade.R;

import com.fenvedor.aenterprise2.AppHost;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppUpgradeModuleTest {
    AppHost host;
    HttpServer server;
    String base, installed;
    volatile String check;
    volatile int checks;
    final byte[] apk = new byte[20000];

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        installed = host.activity.getPackageManager().getPackageInfo(host.activity.getPackageName(), 0).versionName;
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // as on a device, the public Download folder lies under external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        new Random().nextBytes(apk);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/check", ex -> {
            checks++;
            byte[] b = check.getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.createContext("/app.apk", ex -> {
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The platform answers this version and update type; returns the dialog shown, or null. */
    Dialog check(String version, int updateType) throws Exception {
        check = "{\"result_code\":0,\"result_msg\":\"\",\"body\":{\"appVersion\":\"" + version
                + "\",\"appUpdateDesc\":\"修复若干问题 " + version + "\",\"platforms\":[{\"platformCode\":\"ios\",\"updateType\":1},"
                + "{\"platformCode\":\"android\",\"updateType\":" + updateType + ",\"downloadUrl\":\"" + base + "/app.apk\"}]}}";
        host.call("AppUpgrade", "checkAppUpgrade", base + "/check");
        waitFor(() -> ShadowDialog.getLatestDialog() != null, 3);
        return ShadowDialog.getLatestDialog();
    }

    static boolean waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    @Test
    public void newerVersionDownloadsAndInstalls() throws Exception {
        Dialog dialog = check(installed + ".1", 2);
        assertEquals("发现新版本" + installed + ".1", ((TextView) dialog.findViewById(R.id.upgrade_title)).getText().toString());
        assertEquals("修复若干问题 " + installed + ".1", ((TextView) dialog.findViewById(R.id.upgrade_content)).getText().toString());
        assertTrue(dialog.findViewById(R.id.cancelBtn).isShown());
        dialog.findViewById(R.id.upgradeBtn).performClick();
        TextView progress = dialog.findViewById(R.id.upgrade_download_text);
        assertTrue(waitFor(() -> "下载完成，点击安装".equals(progress.getText().toString()), 5));
        progress.performClick();
        Intent install = shadowOf(host.activity.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().startsWith("content://com.fenvedor.aenterprise2.fileprovider/download/"));
        try (Cursor c = host.activity.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(apk.length, c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), install.getData().getLastPathSegment());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        assertNull(check(installed, 2));
        assertEquals(1, checks);
    }

    @Test
    public void forcedUpdateHasNoCancel() throws Exception {
        Dialog dialog = check(installed + ".1", 1);
        assertFalse(dialog.findViewById(R.id.cancelBtn).isShown());
        assertTrue(dialog.findViewById(R.id.upgradeNowBtn).isShown());
    }

    @Test
    public void failedForcedDownloadCanBeRetried() throws Exception {
        Dialog dialog = check(installed + ".1", 1);
        server.removeContext("/app.apk");
        dialog.findViewById(R.id.upgradeNowBtn).performClick();
        assertTrue(waitFor(() -> dialog.findViewById(R.id.upgradeNowBtn).isShown(), 5));
        assertFalse(dialog.findViewById(R.id.upgrade_download_process_view).isShown());
        assertEquals("升级包下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hasNewAppAnswersAFailedCheck() throws Exception {
        List<Boolean> answers = new CopyOnWriteArrayList<>();
        check = "{\"result_code\":1,\"result_msg\":\"服务维护中\"}";
        AppUpgrade.getInstance().hasNewApp(host.activity, base + "/check", answers::add);
        assertTrue(waitFor(() -> answers.size() == 1, 5));
        assertEquals("版本更新检查异常：服务维护中", ShadowToast.getTextOfLatestToast());
        AppUpgrade.getInstance().hasNewApp(host.activity, base + "/none", answers::add);
        assertTrue(waitFor(() -> answers.size() == 2, 5));
        assertEquals("版本更新检查异常：网络请求错误，错误码:404", ShadowToast.getTextOfLatestToast());
        assertEquals("[false, false]", answers.toString());
    }
}
