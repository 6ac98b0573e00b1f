/*
 * Serialises device-add requests so that only one DeviceAddTask is in flight at a time. The
 * register methods either start a task through initiateDeviceAdd or, while one is running, set a
 * pending flag. processTaskResult is the completion hook: it clears the in-progress flag, stores
 * the outcome and token flags in DeviceInfo, and replays whatever is still pending. The four
 * boolean fields are the state shared across these calls.
 */
package com.moengage.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.moengage.core.executor.TaskResult;
import com.moengage.core.request.PayloadBuilder;

import org.json.JSONObject;

/** Will track all the device add calls. */
public class DeviceAddManager {

  /**
   * True from submit until processTaskResult runs; this is what stops overlapping device-add
   * tasks.
   */
  private boolean deviceAddInProgress;
  private boolean miTokenPending;
  private boolean fcmTokenPending;
  private boolean gdprOptOutPending;

  /**
   * Each value is the inverse of a stored opt-out, so true means the feature is permitted; if a
   * lookup throws, the pairs written so far are still returned.
   */
  private JSONObject buildPreferencesJson(Context pContext) {
    PayloadBuilder devBuilder = new PayloadBuilder();
    DeviceInfo prefs = DeviceInfo.getInstance(pContext);
    try {
      devBuilder.putBoolean("push_p", !prefs.isPushOptedOut());
      devBuilder.putBoolean("in_app_p", !prefs.isInAppOptedOut());
      devBuilder.putBoolean("e_t_p",
          !prefs.isTrackingOptedOut());
    } catch (Exception e) {
      Logger.error("DeviceAddManager getPreferencesJson() : Exception: ", e);
    }

    return devBuilder.getPayload();
  }

  private void initiateDeviceAdd(Context context) {
    if (deviceAddInProgress == false) {
      deviceAddInProgress = true;
      // Marked unregistered before the task runs, so unless a successful result is recorded,
      // retryDeviceRegistrationIfRequired will start another attempt.
      DeviceInfo.getInstance(context).setDeviceRegistered(false);
      TaskManager.getInstance(context).submit(new DeviceAddTask(context, buildPreferencesJson(context)));
    } else {
      Logger.info("DeviceAddManager initiateDeviceAdd() : Device Add is already in progress cannot "
          + "schedule another one");
    }
  }

  void processTaskResult(final Context context, TaskResult taskResult) {
    try {
      deviceAddInProgress = false;
      Logger.info("DeviceAddManager processTaskResult() : Device Add completed, processing response.");

      // A null result leaves the device unregistered and keeps any pending flags set without
      // replaying them.
      if (taskResult == null) {
        return;
      }

      DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
      deviceInfo.setDeviceRegistered(taskResult.isSuccess());
      if (!taskResult.isSuccess()) {
        Logger.info("DeviceAddManager processTaskResult() : Device add failed recently");
        return;
      }

      Bundle bundle = (Bundle) taskResult.getData();
      if (bundle == null) {
        return;
      }

      // The mi flag uses the key is_gcm_token_present, matching what DeviceAddTask writes when it
      // sends mi_push_id.
      boolean isMiTokenPresent = bundle.getBoolean("is_gcm_token_present", false);

      boolean isFCMTokenPresent = bundle.getBoolean("is_fcm_token_present", false);

      // A token the server already received no longer needs a follow-up call; one that changed
      // while the call was in flight still does.
      if (isFCMTokenPresent && TextUtils.equals(bundle.getString("push_id"), deviceInfo.getPushId())) {
        fcmTokenPending = false;
      }

      if (isMiTokenPresent) {
        miTokenPending = false;
      }

      deviceInfo.setFcmTokenPresent(isFCMTokenPresent);
      deviceInfo.setMiTokenPresent(isMiTokenPresent);

      // Replays run in the order mi, FCM, GDPR. The first one starts a task and sets
      // deviceAddInProgress, so later ones only set their pending flag again and wait for that
      // task. Example: with mi and FCM both pending, the mi call starts now and FCM is replayed
      // after its result.
      if (miTokenPending) {
        miTokenPending = false;
        registerMiToken(context);
      }

      if (fcmTokenPending) {
        fcmTokenPending = false;
        registerFcmToken(context);
      }

      if (gdprOptOutPending) {
        gdprOptOutPending = false;
        registerGdprOptOut(context);
      }
    } catch (Exception e) {
      Logger.error("DeviceAddManager processTaskResult() : Exception ", e);
    }
  }

  /**
   * The token is not passed in; each request reads the current push id from DeviceInfo when the
   * task builds its query.
   */
  public void registerFcmToken(Context context) {
    if (deviceAddInProgress) {
      Logger.info("DeviceAddManager registerFcmToken() : Device add in progress will send FCM token "
          + "to server after current request completes.");
      fcmTokenPending = true;
    } else {
      Logger.info("DeviceAddManager registerFcmToken() : Initiating request for sending FCM token "
          + "to server.");
      initiateDeviceAdd(context);
    }
  }

  public void registerGdprOptOut(Context context) {
    if (deviceAddInProgress) {
      Logger.info("DeviceAddManager registerGdprOptOut() : Device Add is in progress, will send gdpr "
          + "opt-out after current request completes.");
      gdprOptOutPending = true;
    } else {
      Logger.info("DeviceAddManager registerGdprOptOut() : Initiating request to send GDPR opt out.");
      initiateDeviceAdd(context);
    }
  }

  public void registerMiToken(Context context) {
    // Cleared first, so the stored flag reads false until a successful response reports the mi
    // token as sent.
    DeviceInfo.getInstance(context).setMiTokenPresent(false);
    if (deviceAddInProgress) {
      Logger.info("DeviceAddManager registerMiToken() : Device add in progress will send Mi Push token "
          + "to server after current request completes.");
      miTokenPending = true;
    } else {
      Logger.info("DeviceAddManager registerMiToken() : Initiating request for sending Mi Push token to server");
      initiateDeviceAdd(context);
    }
  }

  /**
   * Only the stored registered flag is checked; if a task is already running, initiateDeviceAdd
   * just logs and returns.
   */
  void retryDeviceRegistrationIfRequired(Context context) {
    boolean isDeviceRegistered = DeviceInfo.getInstance(context).isDeviceRegistered();

    if (!isDeviceRegistered) {
      Logger.info("DeviceAddManager retryDeviceRegistrationIfRequired() : Device not registered yet."
          + " Will try to register device.");
      initiateDeviceAdd(context);
    }
  }
}
