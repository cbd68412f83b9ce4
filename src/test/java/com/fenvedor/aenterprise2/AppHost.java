package com.fenvedor.aenterprise2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

/** React Native's part of the start, which needs a JS engine: modules from MainApplication's packages, @ReactMethod calls. */
public class AppHost {
    public final ReactApplicationContext context;
    public final MainActivity activity;
    private final List<ReactPackage> packages;
    private final Map<String, NativeModule> modules = new HashMap<>();
    private final List<IntentForResult> screens = new ArrayList<>();
    private final List<Activity> running = new ArrayList<>();

    /** One callback invocation or promise settlement: via is "cb0", "cb1"... (the callback's place), "resolve" or "reject". */
    public static class Reply {
        public final String via;
        public final Object[] args;

        Reply(String via, Object[] args) {
            this.via = via;
            this.args = args;
        }

        @Override
        public String toString() {
            List<Object> shown = new ArrayList<>();
            for (Object a : args) shown.add(a instanceof ReadableMap ? ((ReadableMap) a).toHashMap() : a);
            return via + " " + shown;
        }
    }

    @SuppressWarnings("unchecked")
    public AppHost() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        packages = (List<ReactPackage>) getPackages.invoke(app.getReactNativeHost());
        context = new ReactApplicationContext(app);
        // RN's queues: the UI queue on the main looper, the JS and native-modules queues on their own threads
        context.initializeMessageQueueThreads(ReactQueueConfigurationImpl.create(ReactQueueConfigurationSpec.createDefault(), e -> {
            throw new RuntimeException(e);
        }));
        // a new process starts with FileProvider's roots unread; here each test has its own storage, in one JVM
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        activity = Robolectric.buildActivity(MainActivity.class).get();
        context.onHostResume(activity);
    }

    /** The module JS knows by this name, created once as React Native creates it (lazily for TurboReactPackage). */
    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        if (modules.isEmpty()) {
            for (ReactPackage p : packages) {
                if (p instanceof TurboReactPackage) continue;
                for (NativeModule m : p.createNativeModules(context)) modules.put(m.getName(), m);
            }
        }
        for (ReactPackage p : packages) {
            if (modules.containsKey(name) || !(p instanceof TurboReactPackage)) continue;
            NativeModule m = ((TurboReactPackage) p).getModule(name, context);
            if (m != null) modules.put(name, m);
        }
        if (!modules.containsKey(name)) throw new IllegalArgumentException("no module " + name);
        return (T) modules.get(name);
    }

    /** Calls module.method with the JS arguments; its Callback and Promise parameters are filled in. */
    public Replies call(String module, String method, Object... jsArgs) throws Exception {
        NativeModule m = module(module);
        for (Method each : m.getClass().getMethods()) {
            if (!each.getName().equals(method) || !each.isAnnotationPresent(ReactMethod.class)) continue;
            Replies replies = new Replies(this);
            Class<?>[] types = each.getParameterTypes();
            Object[] args = new Object[types.length];
            int given = 0, callbacks = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Callback.class) {
                    String via = "cb" + callbacks++;
                    args[i] = (Callback) a -> replies.queue.add(new Reply(via, a));
                } else if (types[i] == Promise.class) {
                    args[i] = new PromiseImpl(a -> replies.queue.add(new Reply("resolve", a)),
                            a -> replies.queue.add(new Reply("reject", a)));
                } else {
                    if (given == jsArgs.length) throw new IllegalArgumentException(method + " takes more arguments");
                    args[i] = fromJs(types[i], jsArgs[given++]);
                }
            }
            if (given != jsArgs.length) continue;
            each.invoke(m, args);
            return replies;
        }
        throw new IllegalArgumentException("no @ReactMethod " + module + "." + method + " taking " + Arrays.toString(jsArgs));
    }

    /**
     * Android's part for the app's own screens a module starts: each is created and resumed, and when it has finished
     * its result goes to the modules' onActivityResult, as ReactActivity passes it on.
     */
    void runScreens() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        IntentForResult started = shadow.peekNextStartedActivityForResult();
        ComponentName screen = started == null ? null : started.intent.getComponent();
        if (screen != null && screen.getPackageName().equals(context.getPackageName())) {
            shadow.getNextStartedActivityForResult();
            screens.add(started);
            running.add(Robolectric.buildActivity(Class.forName(screen.getClassName()).asSubclass(Activity.class), started.intent).setup().get());
        }
        for (int i = running.size() - 1; i >= 0; i--) {
            if (!running.get(i).isFinishing()) continue;
            int requestCode = screens.remove(i).requestCode;
            ShadowActivity ended = shadowOf(running.remove(i));
            if (requestCode >= 0) context.onActivityResult(activity, requestCode, ended.getResultCode(), ended.getResultIntent());
        }
    }

    public static class Replies {
        final LinkedBlockingQueue<Reply> queue = new LinkedBlockingQueue<>();
        private final AppHost host;

        Replies(AppHost host) {
            this.host = host;
        }

        /** The next reply, running the main looper while it waits; null after the timeout. */
        public Reply next(long seconds) throws Exception {
            long end = System.currentTimeMillis() + seconds * 1000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                host.runScreens();
                Reply r = queue.poll(20, TimeUnit.MILLISECONDS);
                if (r != null) return r;
            }
            return null;
        }

        public Reply next() throws Exception {
            Reply r = next(20);
            if (r == null) throw new AssertionError("no callback or promise result");
            return r;
        }
    }

    /** A JS value (String, Number, Boolean, Map, List) as the bridge hands it to a parameter of this type. */
    @SuppressWarnings("unchecked")
    static Object fromJs(Class<?> type, Object value) {
        if (value instanceof Number && (type == int.class || type == Integer.class)) return ((Number) value).intValue();
        if (value instanceof Number && (type == double.class || type == Double.class)) return ((Number) value).doubleValue();
        if (value instanceof java.util.Map) return Arguments.makeNativeMap((java.util.Map<String, Object>) value);
        if (value instanceof List) return Arguments.makeNativeArray((List<Object>) value);
        return value;
    }
}
