package com.moengage.core.executor;

/**
 * What a task reports when it ends: success, and data for whoever handles the result.
 */
public class TaskResult {
    /**
     * The result starts as false and null until the task sets it.
     */
    private boolean success;
    private Object data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
