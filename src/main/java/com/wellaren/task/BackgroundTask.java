/*
 * Wraps a one-shot AsyncTask so subclasses implement four hooks without its generics.
 * onPreExecute, onPostExecute and onCancelled run on the main thread, doInBackground runs on a
 * worker, and the result passes untyped as an Object.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * Work off the main thread on AsyncTask's default serial executor, so tasks run one after
 * another. state is FINISHED once the result has been delivered.
 */
public abstract class BackgroundTask
{
    public enum TaskState
    {
        PENDING, RUNNING, FINISHED
    }

    /**
     * volatile, so a thread other than the main one reads the latest state.
     */
    public volatile TaskState state = TaskState.PENDING;

    protected abstract void onPreExecute();

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    protected abstract void onCancelled();

    public final void execute()
    {
        // RUNNING is set before the AsyncTask exists, so the state changes at the call, before
        // onPreExecute. Each call makes a fresh AsyncTask, so calling execute again runs the work
        // again.
        state = TaskState.RUNNING;
        new AsyncTask<Void, Void, Object>()
        {
            @Override
            protected void onPreExecute()
            {
                BackgroundTask.this.onPreExecute();
            }

            @Override
            protected Object doInBackground(Void... voids)
            {
                return BackgroundTask.this.doInBackground();
            }

            @Override
            protected void onPostExecute(Object result)
            {
                BackgroundTask.this.onPostExecute(result);
                state = TaskState.FINISHED;
            }

            @Override
            protected void onCancelled()
            {
                BackgroundTask.this.onCancelled();
                state = TaskState.FINISHED;
            }
        }.execute();
    }
}
