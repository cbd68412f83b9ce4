package com.fenvedor.aenterprise2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.android.internal.telephony.ITelephony;
import com.facebook.react.bridge.ReadableMap;
import com.fenvedor.aenterprise2.AppHost.Replies;
import com.fenvedor.aenterprise2.packageclass.CHPDFActivity;
import com.fenvedor.aenterprise2.packageclass.CHPlayRecordingActivity;
import com.fenvedor.aenterprise2.packageclass.CHRecordingActivity;
import com.fenvedor.aenterprise2.packageclass.CHScreenRecordService;
import com.fenvedor.aenterprise2.packageclass.CHVideoActivity;
import com.fenvedor.aenterprise2.packageclass.VideoPlayerActivity;
import com.fenvedor.aenterprise2.recorder.conf.StaticContext;
import com.fenvedor.aenterprise2.recorder.service.PhoneRecorderService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The media jobs of ProofPackage; camera, microphone, screen capture and telephony are Robolectric's shadows. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    static final String PROVIDER = "content://com.fenvedor.aenterprise2.fileProvider/root/proofFiles/";

    AppHost host;
    File proofFiles;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        proofFiles = new File(Environment.getExternalStorageDirectory(), "proofFiles");
        Settings.Secure.putString(host.context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // TelephonyManager keeps the telephony service it found first; each test names its own
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sITelephony", null);
    }

    /** Runs the screen the module started for a result, clicking the given views, and hands its result back as RN does. */
    private void runScreen(Class<? extends Activity> type, int... clicks) {
        IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, started.intent).setup().get();
        for (int id : clicks) screen.findViewById(id).performClick();
        assertTrue(screen.isFinishing());
        host.context.onActivityResult(host.activity, started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The file's path (proofFiles/<device id><time><extension>) and its content URI, as the recording modules answer. */
    private void assertSaved(Object[] answer, String extension) {
        File file = new File((String) answer[0]);
        assertEquals(proofFiles, file.getParentFile());
        assertTrue(file.getName(), file.getName().matches("a1b2c3\\d{13}\\" + extension));
        assertEquals(PROVIDER + file.getName(), answer[1]);
    }

    @Test
    public void saveFolder() throws Exception {
        assertEquals("cb0 [创建文件成功]", host.call("CHVideo", "createSaveFile").next().toString());
        assertTrue(proofFiles.isDirectory());
        assertEquals("cb0 [创建文件成功]", host.call("CHVideo", "createSaveFile").next().toString());
    }

    @Test
    public void videoRecording() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_HIGH, 2, 2, 10_000_000, 30, 1280, 720, 3, 96000, 44100, 2));
        Replies video = host.call("CHVideo", "startVideo");
        runScreen(CHVideoActivity.class, R.id.recordBtn, R.id.recordBtn);
        assertSaved(video.next().args, ".mp4");

        Replies closed = host.call("CHVideo", "startVideo");
        runScreen(CHVideoActivity.class, R.id.closeBtn);
        assertEquals("cb1 [没有获取视频路径]", closed.next().toString());
    }

    @Test
    public void audioRecording() throws Exception {
        Replies audio = host.call("CHVideo", "startRecording");
        runScreen(CHRecordingActivity.class, R.id.recordBtn, R.id.recordBtn);
        assertSaved(audio.next().args, ".m4a");
    }

    @Test
    public void players() throws Exception {
        String file = new File(proofFiles, "a.m4a").getPath();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1000, 0));
        host.call("CHVideo", "startPlayRecording", file);
        Robolectric.buildActivity(CHPlayRecordingActivity.class, shadowOf(host.activity).getNextStartedActivity()).setup();
        assertEquals(DataSource.toDataSource(file), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        String uri = PROVIDER + "v.mp4";
        host.call("CHVideo", "playerVideo", uri);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(host.activity).getNextStartedActivity()).setup().get();
        VideoView view = player.findViewById(R.id.videoView);
        assertEquals(uri, shadowOf(view).getVideoURIString());
        assertTrue(view.isPlaying());
    }

    @Test
    public void videoFirstImage() throws Exception {
        String video = new File(proofFiles, "v.mp4").getPath();
        proofFiles.mkdirs();
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addFrame(video, 2_000_000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        String image = (String) host.call("CHVideo", "getVideoFirstImage", video).next().args[0];
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image, size);
        assertEquals(host.activity.getResources().getDisplayMetrics().widthPixels, size.outWidth);
        assertEquals(host.activity.getResources().getDisplayMetrics().heightPixels, size.outHeight);
    }

    /** What the system's consent screen returns: a projection token (the framework's calls on it do nothing here). */
    private static Intent consent() {
        IMediaProjection projection = ReflectionHelpers.createNullProxy(IMediaProjection.class);
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection;
            }
        });
        return new Intent().putExtras(extras);
    }

    @Test
    public void screenRecording() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        assertEquals("resolve [成功]", host.call("CHRecordScreenM", "checkScreenPermission").next().toString());
        Replies started = host.call("CHRecordScreenM", "recordScreenSuccessStart");
        Replies recording = host.call("CHRecordScreenM", "startRecordScreen", true);
        IntentForResult asked = shadowOf(host.activity).getNextStartedActivityForResult();
        host.context.onActivityResult(host.activity, asked.requestCode, Activity.RESULT_OK, consent());
        assertEquals("resolve [开始成功]", started.next().toString());
        ServiceController<CHScreenRecordService> service = Robolectric
                .buildService(CHScreenRecordService.class, shadowOf(host.activity).getNextStartedService()).create().startCommand(0, 1);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        ShadowWindowManagerImpl windows = Shadow.extract(host.activity.getApplication().getSystemService(WindowManager.class));
        View overlay = windows.getViews().get(0);
        overlay.findViewById(R.id.rightLinerLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String video = ReflectionHelpers.getField(service.get(), "videoPath");
        ShadowMediaMetadataRetriever.addFrame(video, 3_000_000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));

        Replies finished = host.call("CHRecordScreenM", "recordScreenFinished");
        service.destroy();
        ReadableMap result = (ReadableMap) finished.next().args[0];
        assertEquals(video, result.getString("videoPathString"));
        assertEquals(PROVIDER + new File(video).getName(), result.getString("videoContentPathString"));
        assertEquals(1, result.getArray("imageInfo").size());
        ReadableMap shot = result.getArray("imageInfo").getMap(0);
        long start = Long.parseLong(new File(video).getName().replaceAll("a1b2c3(\\d{13})\\.mp4", "$1"));
        assertEquals(String.valueOf(start + 3000), shot.getString("timestamp"));
        assertTrue(new File(shot.getString("filePath")).isFile());
        assertEquals(PROVIDER + new File(shot.getString("filePath")).getName(), shot.getString("fileUri"));
        host.call("CHRecordScreenM", "stopRecordScreen");
        assertEquals("resolve [录屏结束]", recording.next().toString());
    }

    @Test
    public void screenRecordingRefused() throws Exception {
        Replies started = host.call("CHRecordScreenM", "recordScreenSuccessStart");
        host.call("CHRecordScreenM", "startRecordScreen", true);
        List<Integer> flags = new ArrayList<>();
        for (ShadowApplication.Wrapper end : shadowOf(host.activity.getApplication()).getRegisteredReceivers()) {
            if (end.intentFilter.hasAction("com.proof.recordscreenendReceiver")) flags.add(end.flags);
        }
        assertEquals(List.of(Context.RECEIVER_NOT_EXPORTED), flags);
        IntentForResult asked = shadowOf(host.activity).getNextStartedActivityForResult();
        host.context.onActivityResult(host.activity, asked.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("reject", started.next().via);
        host.call("CHRecordScreenM", "recordScreenFinished");

        host.call("CHRecordScreenM", "recordScreenSuccessStart");
        host.call("CHRecordScreenM", "startRecordScreen", true);
        host.context.onActivityResult(host.activity, shadowOf(host.activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, consent());
        ServiceController<CHScreenRecordService> service = Robolectric
                .buildService(CHScreenRecordService.class, shadowOf(host.activity).getNextStartedService()).create().startCommand(0, 1);
        Replies finished = host.call("CHRecordScreenM", "recordScreenFinished");
        service.destroy();
        ReadableMap result = (ReadableMap) finished.next().args[0];
        assertSaved(new Object[] {result.getString("videoPathString"), result.getString("videoContentPathString")}, ".mp4");
    }

    @Test
    public void callRecording() throws Exception {
        assertEquals("cb1 [没有拨打电话权限]", host.call("SccaRecorder", "callPhone", "10086").next().toString());
        assertNull(shadowOf(host.activity).getNextStartedService());
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);

        Replies call = host.call("SccaRecorder", "callPhone", "10086");
        Intent recorder = shadowOf(host.activity).getNextStartedService();
        String file = recorder.getStringExtra(StaticContext.RECORD_FILE_KEY);
        ServiceController<PhoneRecorderService> service = Robolectric.buildService(PhoneRecorderService.class, recorder).create().startCommand(0, 1);
        ShadowMediaRecorder mic = shadowOf((MediaRecorder) ReflectionHelpers.getField(service.get(), "mRecorder"));
        assertEquals(file, mic.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
        IntentForResult dial = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CALL + " tel:10086", dial.intent.getAction() + " " + dial.intent.getDataString());

        host.context.onActivityResult(host.activity, dial.requestCode, Activity.RESULT_OK, null);
        assertEquals("cb0 [" + file + "]", call.next().toString());
        assertEquals(recorder.getComponent(), shadowOf(host.activity).getNextStoppedService().getComponent());
        service.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
    }

    /** A phone's recorder whose output can't be opened: prepare fails. */
    @Implements(MediaRecorder.class)
    public static class ShadowUnpreparedRecorder extends ShadowMediaRecorder {
        @Implementation
        @SneakyThrows
        protected void prepare() {
            throw new IOException("prepare failed.");
        }
    }

    /** A phone's recorder stopped before it has written any data: stop fails. */
    @Implements(MediaRecorder.class)
    public static class ShadowEmptyRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed.");
        }
    }

    /** A phone's recorder whose microphone another app holds: start fails. */
    @Implements(MediaRecorder.class)
    public static class ShadowBusyRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            throw new RuntimeException("start failed.");
        }
    }

    @Test
    @Config(shadows = ShadowUnpreparedRecorder.class)
    public void recorderNotPrepared() throws Exception {
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Replies call = host.call("SccaRecorder", "callPhone", "10086");
        ServiceController<PhoneRecorderService> recorder = Robolectric
                .buildService(PhoneRecorderService.class, shadowOf(host.activity).getNextStartedService()).create().startCommand(0, 1);
        host.context.onActivityResult(host.activity, shadowOf(host.activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, null);
        assertEquals("cb1 [录音失败]", call.next().toString());
        recorder.get().onStartCommand(null, 0, 2); // the system restarts the sticky service
        recorder.destroy();

        host.call("CHRecordScreenM", "recordScreenSuccessStart");
        host.call("CHRecordScreenM", "startRecordScreen", true);
        host.context.onActivityResult(host.activity, shadowOf(host.activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, consent());
        ServiceController<CHScreenRecordService> screen = Robolectric
                .buildService(CHScreenRecordService.class, shadowOf(host.activity).getNextStartedService()).create().startCommand(0, 1);
        Replies finished = host.call("CHRecordScreenM", "recordScreenFinished");
        screen.destroy();
        ReadableMap result = (ReadableMap) finished.next().args[0];
        assertNull(result.getString("videoPathString"));
        assertEquals(0, result.getArray("imageInfo").size());
    }

    @Test
    @Config(shadows = ShadowEmptyRecorder.class)
    public void recordingStoppedAtOnce() throws Exception {
        Replies audio = host.call("CHVideo", "startRecording");
        runScreen(CHRecordingActivity.class, R.id.recordBtn, R.id.recordBtn);
        assertEquals("cb1 [没有获取音频路径]", audio.next().toString());

        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_HIGH, 2, 2, 10_000_000, 30, 1280, 720, 3, 96000, 44100, 2));
        Replies video = host.call("CHVideo", "startVideo");
        runScreen(CHVideoActivity.class, R.id.recordBtn, R.id.recordBtn);
        assertEquals("cb1 [没有获取视频路径]", video.next().toString());

        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        host.call("SccaRecorder", "callPhone", "10086");
        ServiceController<PhoneRecorderService> recorder = Robolectric
                .buildService(PhoneRecorderService.class, shadowOf(host.activity).getNextStartedService()).create().startCommand(0, 1);
        ShadowMediaRecorder mic = shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder.get(), "mRecorder"));
        recorder.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
    }

    @Test
    @Config(shadows = ShadowBusyRecorder.class)
    public void recorderBusy() throws Exception {
        Replies audio = host.call("CHVideo", "startRecording");
        runScreen(CHRecordingActivity.class, R.id.recordBtn);
        assertEquals("cb1 [没有获取音频路径]", audio.next().toString());

        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_HIGH, 2, 2, 10_000_000, 30, 1280, 720, 3, 96000, 44100, 2));
        Replies video = host.call("CHVideo", "startVideo");
        runScreen(CHVideoActivity.class, R.id.recordBtn);
        assertEquals("cb1 [没有获取视频路径]", video.next().toString());
    }

    @Test
    public void callEnd() throws Exception {
        List<Object> dialed = new ArrayList<>();
        ShadowServiceManager.addBinderService(Context.TELEPHONY_SERVICE, ITelephony.class, (ITelephony) Proxy.newProxyInstance(
                ITelephony.class.getClassLoader(), new Class<?>[] {ITelephony.class}, (proxy, method, args) -> {
                    if (method.getName().equals("call")) dialed.add(args[1]);
                    return method.getName().equals("asBinder") ? new Binder() : null;
                }));
        Replies call = host.call("CHVoiceRecording", "startVoiceRecording", "95588", "10086");
        assertEquals(List.of("95588"), dialed);
        TelephonyManager phone = host.activity.getSystemService(TelephonyManager.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals("cb0 [通话结束]", call.next().toString());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(call.next(1));
    }

    @Test
    public void callFailed() throws Exception {
        ShadowServiceManager.setServiceAvailability(Context.TELEPHONY_SERVICE, false);
        assertEquals("cb1 [拨打电话失败]", host.call("CHVoiceRecording", "startVoiceRecording", "95588", "10086").next().toString());
        ShadowServiceManager.setServiceAvailability(Context.TELEPHONY_SERVICE, true);
        ShadowServiceManager.addBinderService(Context.TELEPHONY_SERVICE, ITelephony.class, (ITelephony) Proxy.newProxyInstance(
                ITelephony.class.getClassLoader(), new Class<?>[] {ITelephony.class}, (proxy, method, args) -> {
                    if (method.getName().equals("call")) throw new SecurityException("CALL_PHONE");
                    return method.getName().equals("asBinder") ? new Binder() : null;
                }));
        Replies call = host.call("CHVoiceRecording", "startVoiceRecording", "95588", "10086");
        assertEquals("cb1 [拨打电话失败]", call.next().toString());
        TelephonyManager phone = host.activity.getSystemService(TelephonyManager.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(call.next(1));
    }

    @Test
    public void pdfScreen() throws Exception {
        Intent open = new Intent(host.activity, CHPDFActivity.class).putExtra("filePath", new File(proofFiles, "a.pdf").getPath());
        CHPDFActivity pdf = Robolectric.buildActivity(CHPDFActivity.class, open).setup().get();
        assertTrue(pdf.findViewById(R.id.pdfview).isShown());
        pdf.findViewById(R.id.backBtn).performClick();
        assertTrue(pdf.isFinishing());
    }
}
