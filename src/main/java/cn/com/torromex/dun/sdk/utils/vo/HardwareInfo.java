package cn.com.torromex.dun.sdk.utils.vo;

import android.content.Context;
import android.os.Build;

import cn.com.torromex.dun.sdk.utils.Hardwares;

import org.json.JSONObject;

import lombok.Data;
import lombok.SneakyThrows;

@Data
public class HardwareInfo {
    private String deviceId;

    private String osName;

    private String osVersion;

    private String deviceModel;

    public static HardwareInfo get(Context context) {
        HardwareInfo info = new HardwareInfo();
        info.deviceId = Hardwares.getDeviceId(context);
        info.osName = "Android";
        info.osVersion = Build.VERSION.RELEASE;
        info.deviceModel = Build.MODEL;
        return info;
    }

    @SneakyThrows
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        json.put("deviceId", deviceId);
        json.put("osName", osName);
        json.put("osVersion", osVersion);
        json.put("deviceModel", deviceModel);
        return json.toString();
    }
}
