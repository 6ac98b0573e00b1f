package com.moengage.core.executor;

import android.content.Context;

/**
 * A unit of SDK work that TaskManager runs on its one background thread. The result starts
 * unsuccessful; execute sets it.
 */
public abstract class Task {
    protected Context context;
    protected TaskResult taskResult;

    protected Task(Context context) {
        this.context = context;
        // Each task owns one result object that createTaskResult and subclasses fill, so running a
        // task twice returns that same object with the last values.
        this.taskResult = new TaskResult();
    }

    public abstract TaskResult execute();

    public abstract String getTaskTag();

    /**
     * TaskManager runs each task once, whatever this says.
     */
    public boolean shouldRetry() {
        return false;
    }

    public boolean isSyncTask() {
        return false;
    }

    public boolean isNetworkTask() {
        return false;
    }

    protected TaskResult createTaskResult(Object data, boolean success) {
        taskResult.setData(data);
        taskResult.setSuccess(success);
        return taskResult;
    }
}
