package com.moengage.core;

import android.content.Context;

import com.moe.pushlibrary.models.Event;
import com.moe.pushlibrary.utils.EventAction;
import com.moengage.core.executor.Task;
import com.moengage.core.executor.TaskResult;
import com.moengage.inapp.InAppManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Runs the SDK's tasks one after another on one background thread, and holds the device
 * registration, the unique-id validator and the events tracked.
 */
public class TaskManager {
    private static TaskManager instance;
    private final Context context;
    /**
     * With one thread, tasks run in the order added and never overlap, so a task may queue others
     * that run after it.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final DeviceAddManager deviceAddManager = new DeviceAddManager();
    private final Validator validator = new Validator();
    /**
     * Tracked events wait here for the batch upload, which goes to an API this slice doesn't call.
     */
    final List<Event> events = new ArrayList<>();

    private TaskManager(Context context) {
        this.context = context;
    }

    /**
     * Keeps the application context, so the first caller's activity is not held; any later context
     * passed here is ignored.
     */
    public static TaskManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once and the task runs later. An exception from execute is logged, not rethrown,
     * and the next queued task still runs.
     */
    public void addTask(final Task task) {
        executor.execute(() -> {
            try {
                TaskResult result = task.execute();
                // The result of a device add lets DeviceAddManager start the next registration.
                if ("DEVICE_ADD".equals(task.getTaskTag())) {
                    deviceAddManager.processTaskResult(context, result);
                }
            } catch (Exception e) {
                Logger.error("TaskManager addTask() : " + task.getTaskTag(), e);
            }
        });
    }

    /**
     * Both submit and addTaskToQueue just queue through addTask; neither waits for the result.
     */
    public void submit(Task task) {
        addTask(task);
    }

    public void addTaskToQueue(Task task) {
        addTask(task);
    }

    public DeviceAddManager getDeviceHelper() {
        return deviceAddManager;
    }

    public Validator getValidator() {
        return validator;
    }

    public void trackEvent(Event event) {
        // Locked on the list itself, so any code that reads the list must lock on it too.
        synchronized (events) {
            events.add(event);
        }
    }

    public void trackDeviceAttribute(JSONObject attribute) {
        trackEvent(new Event(EventAction.buildEventJson("EVENT_ACTION_DEVICE_ATTRIBUTE", attribute)));
    }

    /**
     * Forgets the user's attributes, so the next user's unique id is taken as new.
     */
    public void logout(boolean forced) {
        Logger.info("TaskManager logout() : forced: " + forced);
        // The forced flag is only logged; both kinds of logout clear the same attributes.
        AttributeStore.getInstance(context).clearUserAttributes();
    }

    public void onConfigSynced() {
        InAppManager.getInstance().onConfigSynced(context);
    }
}
