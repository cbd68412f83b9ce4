package com.fenvedor.aenterprise2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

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

/**
 * The start, as React Native would do it: Robolectric starts MainApplication from the manifest, this class takes the
 * modules from its host's packages, resumes them with MainActivity and calls -Dcall=Module.method with -Dargs=[JSON],
 * printing every callback and promise result. Run by the README's start command (surefire does not pick it up).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        String call = System.getProperty("call", "");
        List<?> args = (List<?>) toJava(new JSONArray(System.getProperty("args", "[]")));
        int dot = call.lastIndexOf('.');
        AppHost host = new AppHost();
        // a user who has allowed the app what its manifest asks for
        Application app = host.activity.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Replies replies;
        try {
            replies = host.call(call.substring(0, Math.max(dot, 0)), call.substring(dot + 1), args.toArray());
        } catch (IllegalArgumentException e) {
            System.out.println("START: " + e.getMessage());
            return;
        }
        System.out.println("START: called " + call + " " + args);
        long wait = Long.parseLong(System.getProperty("wait", "20"));
        for (Reply r = replies.next(wait); r != null; r = replies.next(1)) {
            System.out.println("START: " + r);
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
