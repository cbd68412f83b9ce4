package com.fenvedor.aenterprise2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.fenvedor.aenterprise2.AppHost.Reply;
import com.fenvedor.aenterprise2.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProofPackageTest {
    // GB/T 32905 and FIPS 180 vectors for "abc"
    static final String SM3_ABC = "66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0";
    static final String SHA1_ABC = "a9993e364706816aba3e25717850c26c9cd0d89d";

    AppHost host;
    File abc;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        abc = new File(Environment.getExternalStorageDirectory(), "proofFiles/abc.txt");
        abc.getParentFile().mkdirs();
        Files.write(abc.toPath(), "abc".getBytes());
    }

    @Test
    public void hashesOfAFile() throws Exception {
        assertEquals(SHA1_ABC, host.call("CHHashAPI", "sha1withFileUrl", abc.getPath()).next().args[0]);
        assertEquals(SM3_ABC, host.call("CHSM3API", "sm3signWithFileUrl", abc.getPath()).next().args[0]);
        assertEquals(SM3_ABC, host.call("CHFileManage", "homeDirectoryPathWithFileName", abc.getPath(), "abc.txt").next().args[0]);
        assertEquals("cb1 [路径为空]", host.call("CHSM3API", "sm3signWithFileUrl", "").next().toString());
        String missing = new File(abc.getParentFile(), "none.txt").getPath();
        assertEquals("cb1 [失败]", host.call("CHHashAPI", "sha1withFileUrl", missing).next().toString());
        assertEquals("cb1 [读取文件失败]", host.call("CHSM3API", "sm3signWithFileUrl", missing).next().toString());
        assertEquals("cb1 [读取文件失败]", host.call("CHFileManage", "homeDirectoryPathWithFileName", missing, "none.txt").next().toString());
    }

    @Test
    public void fileUris() throws Exception {
        Reply uri = host.call("CHFileManage", "getImageContentUri", abc.getPath()).next();
        assertEquals("content://com.fenvedor.aenterprise2.fileProvider/root/proofFiles/abc.txt", uri.args[0]);
        assertEquals(abc.getPath(), host.call("CHFileManage", "getRealPathFromURI", Uri.fromFile(abc).toString()).next().args[0]);
        assertEquals("cb1 [没有找到文件]", host.call("CHFileManage", "getVideoRealPathFromURI", "http://x/y.mp4").next().toString());
        assertEquals("cb1 [没有找到文件]", host.call("CHFileManage", "getRealPathFromURI", uri.args[0]).next().toString());
    }

    @Test
    public void locationServiceState() throws Exception {
        shadowOf(host.activity.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("reject", host.call("ProofCommonAPI", "isLocationCallBlock").next().via);
        shadowOf(host.activity.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals("resolve [已开启]", host.call("ProofCommonAPI", "isLocationCallBlock").next().toString());
        host.call("ProofCommonAPI", "jumpSetting");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(host.activity.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void appMarkets() throws Exception {
        assertEquals("cb1 [未获取到应用市场]", host.call("ProofCommonAPI", "getInstalledMarketPkgs").next().toString());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="));
        market.addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.xiaomi.market";
        info.activityInfo.name = "Market";
        shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(market, info);
        String markets = host.call("ProofCommonAPI", "getInstalledMarketPkgs").next().toString();
        assertTrue(markets, markets.contains("\"packName\":\"com.xiaomi.market\"") && markets.contains("\"name\":\"小米应用商店\""));

        assertEquals("cb1 [失败]", host.call("ProofCommonAPI", "linkToAppstore", "com.xiaomi.market").next().toString());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.xiaomi.market");
        shadowOf(host.activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.xiaomi.market", "Market"));
        shadowOf(host.activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.xiaomi.market", "Market"),
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        assertEquals("cb0 [成功]", host.call("ProofCommonAPI", "linkToAppstore", "com.xiaomi.market").next().toString());
        assertEquals("com.xiaomi.market", shadowOf(host.activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void openSettings() throws Exception {
        assertEquals("cb0 [true]", host.call("OpenSettings", "openNetworkSettings").next().toString());
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(host.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void wechatPay() throws Exception {
        assertEquals("resolve [true]", host.call("WXPayAPI", "wxPayRegister", "wx123").next().toString());
        AppHost.Replies pay = host.call("WXPayAPI", "wxPayWithPartnerId", "p", "prepay", "nonce", "1", "Sign=WXPay", "sign");
        WXPayEntryActivity wechat = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        PayResp resp = new PayResp();
        resp.errCode = -2;
        wechat.onResp(resp);
        assertEquals("cb1 [失败-2]", pay.next().toString());
        assertTrue(wechat.isFinishing());
    }
}
