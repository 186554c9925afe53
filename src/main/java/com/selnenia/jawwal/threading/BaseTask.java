package com.selnenia.jawwal.threading;

import android.content.Context;
import android.os.AsyncTask;

/**
 * This is a base class for any threading means. Currently, this class handles only Async task
 * by extending itself as an Abstract class  and instantiate it
 */
public abstract class BaseTask<T> {


    //Fields
    //------------------------------------------------------------------------------------------

    private Context mContext;
    /**
     * Set in onPreExecute and cleared on finish or cancel. It guards non-forced reruns.
     */
    private boolean running = false;
    private BaseTaskCallback<T> mCallback;
    private BaseTaskCommander<T> mCommander;
    /**
     * True only after a run returned non-null, and reset when the next run starts.
     */
    private boolean asyncFinished = false;
    private TaskLoader mTask;

    //------------------------------------------------------------------------------------------

    /**
     * Creates a task that runs the given commander in the background, passing it the given
     * context.
     *
     * @param context
     * @param commander
     */
    public BaseTask(Context context, BaseTaskCommander<T> commander) {
        this.mContext = context;
        this.mCommander = commander;
    }

    public BaseTask(Context context) {
        this(context, null);
    }

    /**
     * This is a setter for {@link BaseTaskCallback}
     *
     * @param callback
     * @return This {@link BaseTask} reference, to be able to use this method as chain like :
     * new BaseTask(...).setTaskCallback(...)
     */
    public BaseTask<T> setTaskCallback(BaseTaskCallback<T> callback) {
        this.mCallback = callback;
        return this;
    }

    /**
     * This is a wrapper for {@link #executeAsync(boolean, boolean, Object...)} with parameters
     * {@code onlyOnce} and {@code force} both false
     *
     * @param params
     */
    public void executeAsync(Object... params) {
        executeAsync(false, false, params);
    }

    /**
     * Base method executing a thread with given params as {@link Object} listed
     *
     * @param onlyOnce      if true the task won't be executed again once a previous run
     *                      finished with a non-null result
     * @param force         if true a running {@link AsyncTask} is cancelled and replaced by a new one
     * @param params        The parameter list of Objects.
     */
    public void executeAsync(boolean onlyOnce, boolean force, Object... params) {
        // Runs unless onlyOnce is set and a previous run already returned non-null. A null result
        // never counts, so onlyOnce calls retry.
        if ((onlyOnce && !asyncFinished) || !onlyOnce) {

            // Without force, a call made while a task is running is dropped, not queued.
            if (force || !force && !isRunning()) {
                if (force) {
                    // The old task is cancelled with interruption, and its onTaskCanceled callback
                    // still fires.
                    cancelAsync();
                }
                mTask = new TaskLoader() {

                    @Override
                    protected T doInBackground(Object... params) {
                        // With no commander the result is null, which reaches onPostExecute and
                        // leaves asyncFinished false.
                        return mCommander == null ? null : mCommander.executeAsync(mContext, params);
                    }
                };
                // execute must be called from the main thread. AsyncTask uses its default serial
                // executor, so this waits behind other AsyncTasks.
                mTask.execute(params);
            }
        }

    }

    /**
     * This is a cancel method for an Async task
     */
    public void cancelAsync() {
        if (mTask != null) {
            // Only unfinished tasks are cancelled. running is cleared immediately, before
            // onCancelled runs.
            if (mTask.getStatus() != AsyncTask.Status.FINISHED) {
                mTask.cancel(true);
                running = false;
            }
        }
    }

    /**
     * @return if the async task is running
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * An inner class that implements the AsyncTask class and helps you to work with
     * simplification
     */
    abstract class TaskLoader extends AsyncTask<Object, Void, T> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            running = true;
            asyncFinished = false;
            if (mCallback != null) {
                mCallback.onPreExecute();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Once a forced rerun has replaced this task, running belongs to the new one.
            if (mTask == this)
                running = false;
            if (mCallback != null) {
                mCallback.onTaskCanceled();
            }
        }

        @Override
        protected abstract T doInBackground(Object... params);

        @Override
        protected void onPostExecute(T result) {
            super.onPostExecute(result);
            running = false;
            // A null result leaves asyncFinished false, so onlyOnce still allows another run. The
            // callback gets the result either way.
            if (result != null) {
                asyncFinished = true;
            }
            if (mCallback != null) {

                mCallback.onPostExecute(result);
            }
        }
    }

    /**
     * This is a callback class. Its methods are executed :
     * onPreExecute() -> inside onPreExecute() in AsyncTask
     * onPostExecute() -> inside onPostExecute() in AsyncTask
     * onTaskCanceled() -> inside onCancelled() in AsyncTask
     */
    public abstract static class BaseTaskCallback<T> {

        public void onPreExecute() {

        }

        public abstract void onPostExecute(T result);

        public void onTaskCanceled() {

        }
    }

    /**
     * Implement this interface whenever you would like to execute something as an Async task
     */
    public interface BaseTaskCommander<T> {
        /**
         * $executeAsync is called inside doInBackground method,
         * for more information -> read {@link AsyncTask}
         *
         * @param context
         * @param params
         * @return a result of the parameterized type
         */
        T executeAsync(Context context, Object... params);
    }


}
