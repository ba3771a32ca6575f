package com.obtezo.zuoyeshenqi.afanti.analytics;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.Log2;

/**
 * @description 简化版的Android AsyncTask实现
 * @usage try to copy the usage of AsyncTask
 */
public abstract class AsyncTask23<Params, Progress, Result> {
    private static final String LOG_TAG = "AsyncTask23";

    // Message codes for the main handler.
    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0X2;
    private static final int MESSAGE_FINISH = 0X1;

    // Convenience for determining the thread size.
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * A {@link ThreadFactory} implementation to create the default thread instances.
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "Afanti AsyncTask23 #" + threadNumber.getAndIncrement());
        }
    };

    /**
     * The work queue for the default pool executor. Contains a maximum of 128 pending requests.
     */
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<Runnable>(128);

    /**
     * A custom version of {@link java.util.concurrent.ThreadPoolExecutor} pre-configured to
     * run multiple tasks concurrently.
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1, TimeUnit.SECONDS,
            POOL_WORK_QUEUE, THREAD_FACTORY);

    /**
     * SerialExecutor used to make different tasks run in serial, one after another.
     */
    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    /**
     * The default executor
     */
    private static volatile Executor defaultExecutor = SERIAL_EXECUTOR;

    // processing messages
    private static MainHandler mainHandler;

    /**
     * Representing the different state of this Task.
     */
    public static enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that {@link #onPostExecute(Object)} has finished.
         */
        FINISHED,
    }

    /**
     * A static handler to process the message queue, passing it to the main thread.
     */
    static class MainHandler extends Handler {
        public MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message message) {
            MessagePayload payload = (MessagePayload) message.obj;
            switch (message.what) {
                case MESSAGE_POST_RESULT:
                    //There should be only one data for end the task
                    payload.task.finish(payload.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    payload.task.onProgressUpdate(payload.data);
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Handler getHandler() {
        synchronized (AsyncTask23.class) {
            if (mainHandler == null) {
                mainHandler = new MainHandler();
            }
            return mainHandler;
        }
    }

    public static void executeOnDefault(Runnable r) {
        defaultExecutor.execute(r);
    }

    private volatile Status status = Status.PENDING;// 当前状态

    private final AtomicBoolean cancelled = new AtomicBoolean();// 是否取消
    private final AtomicBoolean taskInvoked = new AtomicBoolean();  // 任务是否已开始

    public final AsyncTask23<Params, Progress, Result> execute2(Params... params) {
        return executeOnExecutor(defaultExecutor, params);
    }

    private void postResultIfNotCancelled(Result result) {
        if (!taskInvoked.get()) {
            postResult(result);
        }
    }

    private Result postResult(Result result) {
        @SuppressWarnings("unchecked")
        Message message = getHandler()
                .obtainMessage(MESSAGE_POST_RESULT, new MessagePayload(this, result));
        message.sendToTarget();
        return result;
    }

    /**
     * Background task, will be run in another thread.
     *
     * @params requestData - request data for this task.
     * @returns a data which can be process.
     */
    protected abstract Result doInBackground2(Params... requestData);

    /**
     * Runs on the UI thread before {@link #doInBackground2}.
     */
    protected void onPreExecute() {
    }

    /**
     * Called after background task finished.
     *
     * @param responseData response data
     */
    protected void onPostExecute(Result responseData) {
    }

    /**
     * Runs on the UI thread after {@link #publishProgress} is invoked.
     * The specified values are the values passed to {@link #publishProgress}.
     *
     * @param progress intermediate data.
     */
    protected void onProgressUpdate(Progress... progress) {
    }

    /**
     * Runs on the UI thread after {@link #cancel(boolean)} is invoked and
     * {@link #doInBackground2(Object[])} has finished.
     */
    protected void onCancelled() {
    }

    /**
     * <p>Runs on the UI thread after {@link #cancel(boolean)} is invoked and
     * {@link #doInBackground2(Object[])} has finished.</p>
     * <p>The default implementation calls {@link #onCancelled()}.</p>
     *
     * @see #cancel(boolean)
     * @see #isCancelled()
     */
    protected void onCancelledWithResult(Result result) {
        onCancelled();
    }

    private void finish(Result data) {
        if (this.isCancelled()) {
            onCancelledWithResult(data);
        } else {
            onPostExecute(data);
        }
        status = Status.FINISHED;
    }

    public final Status getStatus() {
        return status;
    }

    private final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
        @Override
        public Result call() throws Exception {
            taskInvoked.set(true);

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            //noinspection unchecked
            Result result = doInBackground2(arguments);
            Binder.flushPendingCommands();
            return postResult(result);// 完成任务
        }
    };

    private final FutureTask<Result> future = new FutureTask<Result>(worker) {
        @SuppressWarnings("unchecked")
        @Override
        protected void done() {
            try {
                postResultIfNotCancelled(get());
            } catch (InterruptedException e) {
                Log2.info(LOG_TAG, "done", e);
            } catch (ExecutionException e) {
                throw new RuntimeException(
                        "An error occurred while executing doInBackground() in Afanti AsyncTask23 ",
                        e.getCause());
            } catch (CancellationException e) {
                postResultIfNotCancelled(null);
            }
        }
    };

    public final AsyncTask23<Params, Progress, Result> executeOnExecutor(Executor exec,
            Params... params) {
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException(
                            "Cannot execute task: the task is already running in Afanti AsyncTask23 .");
                case FINISHED:
                    throw new IllegalStateException(
                            "Cannot execute task: the task has already been executed "
                                    + "(a task can be executed only once) in Afanti AsyncTask23 ");
            }
        }

        status = Status.RUNNING;

        onPreExecute();

        worker.arguments = params;
        exec.execute(future);

        return this;
    }

    /**
     * Carries a task and its data to the main handler.
     */
    static class MessagePayload<Data> {
        final AsyncTask23 task;
        final Data[] data;

        MessagePayload(AsyncTask23 task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    /**
     * Publish progress.
     *
     * @param progress the progress
     */
    @SuppressWarnings("unchecked")
    protected final void publishProgress(Progress... progress) {
        if (!isCancelled()) {
            getHandler().obtainMessage(MESSAGE_POST_PROGRESS,
                    new MessagePayload<Progress>(this, progress)).sendToTarget();
        }
    }

    /**
     * Cancel task.
     *
     * @param mayInterruptIfRunning the may interrupt if running
     * @return the boolean
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    /**
     * Check is it cancelled.
     *
     * @return true when task cancelled, or false otherwise.
     */
    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * Get return value of sync task
     *
     * @return the calculated result
     * @throws InterruptedException
     * @throws ExecutionException
     */
    public final Result get2() throws InterruptedException, ExecutionException {
        return future.get();
    }

    /**
     * Get result with timeout threshold.
     *
     * @param timeout the timeout
     * @param unit    the unit
     * @return the result
     * @throws InterruptedException the interrupted exception
     * @throws ExecutionException   the execution exception
     * @throws TimeoutException     the timeout exception
     */
    public final Result getWithTimeout(long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }

    /**
     * ------------ HELPER CLASS TIME! --------------
     */

    abstract static class WorkerCallable<Params, Result> implements
            Callable<Result> {
        Params[] arguments;

        private WorkerCallable() {
        }
    }

    static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        Runnable activeRunnable;

        private SerialExecutor() {
        }

        protected synchronized void scheduleNext() {
            if ((activeRunnable = tasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(activeRunnable);
            }
        }

        @Override
        public synchronized void execute(final Runnable command) {
            tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        command.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            if (activeRunnable == null) {
                scheduleNext();
            }
        }
    }
}
