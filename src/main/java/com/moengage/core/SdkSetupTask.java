package com.moengage.core;

import android.content.Context;

import com.moengage.core.executor.Task;
import com.moengage.core.executor.TaskResult;
import com.moengage.core.remoteconfig.ConfigApiNetworkTask;

/**
 * Queued by MoEngage.initialise: syncs the remote config and registers the device if it isn't
 * registered yet.
 */
class SdkSetupTask extends Task {

    SdkSetupTask(Context context) {
        super(context);
    }

    @Override
    public TaskResult execute() {
        TaskManager taskManager = TaskManager.getInstance(context);
        // The config task joins the same single thread, so it starts only after this task returns,
        // after the registration retry below.
        taskManager.addTask(new ConfigApiNetworkTask(context));
        taskManager.getDeviceHelper().retryDeviceRegistrationIfRequired(context);
        taskResult.setSuccess(true);
        return taskResult;
    }

    @Override
    public String getTaskTag() {
        return "SDK_SETUP";
    }
}
