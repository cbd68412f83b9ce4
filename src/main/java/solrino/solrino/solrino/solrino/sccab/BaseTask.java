/*
 * Runs one unit of work off the main thread. execute() runs onPreExecute on the main thread, wraps
 * doInBackground in a Callable, and submits it as a TaskRunnable, together with a ResultType
 * marker, to a private thread pool. The pool is shut down right after the submit, so each instance
 * handles a single execute(), and a second call would be rejected by the executor. Subclasses use
 * the shared main-looper handler for UI posts.
 */
package solrino.solrino.solrino.solrino.sccab;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseTask {

    public final ExecutorService executor;
    public final Handler handler;
    public final Context context;

    public BaseTask(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        executor = Executors.newFixedThreadPool(5);
    }

    public void execute() {
        Runnable preExecuteRunnable = new Runnable() {
            @Override
            public void run() {
                onPreExecute();
            }
        };
        // 保证onPreExecute在主线程执行
        if (Thread.currentThread() != context.getMainLooper().getThread()) {
            handler.post(preExecuteRunnable);
        } else {
            preExecuteRunnable.run();
        }
        Callable<String> backgroundCallable = new Callable<String>() {

            @Override
            public String call() {
                try {
                    // Called with no arguments. A RuntimeException becomes a null result instead
                    // of escaping the pool thread.
                    return doInBackground();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };

        ResultType<String> resultType = new ResultType<String>() {
        };
        Runnable taskRunnable = new TaskRunnable(BaseTask.this, backgroundCallable, resultType);
        executor.submit(taskRunnable);
        // shutdown lets the already submitted task finish but accepts no further tasks.
        executor.shutdown();
    }

    /**
     * 任务执行前
     */
    public abstract void onPreExecute();

    /**
     * 任务执行中
     */
    public abstract String doInBackground(Integer... integers);

    /**
     * 任务执行后
     */
    public abstract void onPostExecute(String result);

    public interface ResultType<R> {

    }
}
