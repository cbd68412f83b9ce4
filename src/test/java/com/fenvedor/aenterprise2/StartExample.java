package com.fenvedor.aenterprise2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import com.fenvedor.aenterprise2.AppHost.Replies;
import com.fenvedor.aenterprise2.AppHost.Reply;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start, as React Native would do it: Robolectric starts MainApplication from the manifest, this class takes the
 * modules from its host's packages, resumes them with MainActivity and calls -Dcall=Module.method with -Dargs=[JSON],
 * printing every callback and promise result. -Dcall="A.x;B.y" makes several calls in order, with -Dargs=[[...],[...]]. Run by the README's start command (surefire does not pick it up).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        String[] calls = System.getProperty("call", "").split(";");
        List<?> args = (List<?>) toJava(new JSONArray(System.getProperty("args", "[]")));
        AppHost host = new AppHost();
        // a device as a user has it: its id, mounted storage, and what the manifest asks for allowed
        Application app = host.activity.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e7d21b4a8");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        long wait = Long.parseLong(System.getProperty("wait", "20"));
        List<Object[]> answers = new ArrayList<>();
        for (int i = 0; i < calls.length; i++) {
            String call = calls[i].trim();
            // several calls, in one app process as JS makes them: one argument array each; "$k" ("$k.n") is the first
            // (n-th) value that call k (from 1) answered, as JS hands one result on to the next call
            List<Object> callArgs = new ArrayList<>(calls.length > 1 ? (List<?>) args.get(i) : args);
            for (int a = 0; a < callArgs.size(); a++) {
                Object arg = callArgs.get(a);
                if (arg instanceof String && ((String) arg).matches("\\$\\d+(\\.\\d+)?")) {
                    String[] ref = ((String) arg).substring(1).split("\\.");
                    callArgs.set(a, answers.get(Integer.parseInt(ref[0]) - 1)[ref.length > 1 ? Integer.parseInt(ref[1]) - 1 : 0]);
                }
            }
            int dot = call.lastIndexOf('.');
            Replies replies;
            try {
                replies = host.call(call.substring(0, Math.max(dot, 0)), call.substring(dot + 1), callArgs.toArray());
            } catch (IllegalArgumentException e) {
                System.out.println("START: " + e.getMessage());
                return;
            }
            System.out.println("START: called " + call + " " + callArgs);
            Reply first = replies.next(wait);
            answers.add(first == null ? new Object[1] : first.args);
            for (Reply r = first; r != null; r = replies.next(1)) {
                System.out.println("START: " + r);
            }
        }
    }

    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(toJava(((JSONArray) json).get(i)));
            return list;
        }
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
