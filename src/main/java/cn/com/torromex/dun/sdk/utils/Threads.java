package cn.com.torromex.dun.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import cn.com.torromex.dun.sdk.connector.Callback;
import cn.com.torromex.dun.sdk.ex.CustomizedEx;
import cn.com.torromex.dun.sdk.ex.ResultCode;

import cn.com.torromex.mobile.shield.utils.LogUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Threads {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private static Handler uiHandler;

    /**
     * 在UI线程调用, 记录UI线程的Handler
     */
    public static void initHandler() {
        uiHandler = new Handler(Looper.myLooper());
    }

    /**
     * 后台执行任务, 结果(或出错信息)交给回调
     */
    public static <T> void execute(Callback callback, Callable<T> task) {
        executor.execute(() -> {
            T result;
            try {
                result = task.call();
            } catch (Throwable e) {
                LogUtils.error("执行任务出错", e);
                callback.onError(e instanceof CustomizedEx ? ((CustomizedEx) e).getCustomizedMsg()
                        : ResultCode.unknown.toString(e.getMessage()));
                return;
            }
            callback.onSuccess(result == null ? null : String.valueOf(result));
        });
    }

    public static <T> void execute(Callable<T> task) {
        executor.execute(() -> {
            try {
                task.call();
            } catch (Throwable e) {
                LogUtils.error("执行任务出错", e);
            }
        });
    }

    public static void executeUiTask(Runnable task) {
        uiHandler.post(task);
    }
}
