/*
 * Records a click on an in-app message from a background task: the click is logged against the
 * message's campaign id, then InAppManager's display state is set to false. The task returns a
 * null result and reports that it should not be retried.
 */
package com.moengage.inapp;

import android.content.Context;

import com.moengage.core.Logger;
import com.moengage.core.executor.Task;
import com.moengage.core.executor.TaskResult;

class InAppPrimaryClickedTask extends Task {
    InAppMessage message;

    public InAppPrimaryClickedTask(Context context, InAppMessage message) {
        super(context);
        this.message = message;
    }

    @Override
    public TaskResult execute() {
        Logger.verbose("LogInAppPrimaryClickedTask : executing task");

        // message and its campaignInfo must be non-null here, or this line throws.
        InAppStatsLogger.getInstance(context).logClick(message.campaignInfo.campaignId);

        // Runs after the click is logged.
        InAppManager.getInstance().updateDisplayState(context, false);


        Logger.verbose("LogInAppPrimaryClickedTask : completed task");

        return null;
    }

    @Override
    public boolean shouldRetry() {
        return false;
    }

    @Override
    public String getTaskTag() {
        return "IN_APP_CLICKED";
    }
}
