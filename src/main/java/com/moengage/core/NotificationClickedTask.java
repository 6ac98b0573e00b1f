/*
 * Task that records a click on the notification with the stored id in AttributeStore when the
 * executor runs it; it is tagged NOTIFICATION_CLICKED and never retried.
 */
package com.moengage.core;

import android.content.Context;

import com.moengage.core.executor.Task;
import com.moengage.core.executor.TaskResult;

class NotificationClickedTask extends Task {

    private long notificationId;

    NotificationClickedTask(Context context, long notificationId) {
        super(context);
        this.notificationId = notificationId;
    }

    @Override
    public TaskResult execute() {
        Logger.info("NotificationClickedTask : executing task");
        AttributeStore.getInstance(context).updateNotificationClick(notificationId);
        Logger.info("NotificationClickedTask : completed task");
        // A null TaskResult is returned, even after the update completes.
        return null;
    }

    @Override
    public boolean shouldRetry() {
        return false;
    }

    @Override
    public String getTaskTag() {
        return "NOTIFICATION_CLICKED";
    }
}
