/*
 * Runs a task's Callable off to the side and hands its result, cast to String, to the task's
 * onPostExecute on the main thread.
 */
package solrino.solrino.solrino.solrino.sccab;

import java.util.concurrent.Callable;

public class TaskRunnable implements Runnable {
    public final Callable callable;
    public final BaseTask.ResultType resultType;
    public final BaseTask task;

    public TaskRunnable(BaseTask task, Callable callable, BaseTask.ResultType resultType) {
        this.task = task;
        this.callable = callable;
        this.resultType = resultType;
    }

    @Override
    public void run() {
        final Object result;
        try {
            result = callable.call();
        } catch (Exception e) {
            // A failing callable aborts the run here, so onPostExecute is never reached for it.
            throw new RuntimeException(e);
        }
        Runnable postExecuteRunnable = new Runnable() {
            @Override
            public void run() {
                // The callable must return a String or null, otherwise this cast throws inside the
                // posted runnable.
                task.onPostExecute((String) result);
            }
        };
        // Off the main thread the callback is posted through the task's handler; already on the
        // main thread it runs inline without a post.
        if (Thread.currentThread() != task.context.getMainLooper().getThread()) {
            task.handler.post(postExecuteRunnable);
        } else {
            postExecuteRunnable.run();
        }
    }
}
