/*
 * Builds and sends one device registration request and reports which push tokens it included.
 * execute checks for an app id and builds a POST to the device endpoint. Its body combines device
 * attributes, meta data holding a fresh batch id, request time and the preference JSON, and query
 * parameters. A request-id header is hashed from that batch id and time. The token bundle filled
 * while building the query becomes the result data, so DeviceAddManager can tell which pending
 * registrations are settled.
 */
package com.moengage.core;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.moengage.core.AdvertisingIdFetcher.AdvertisingIdInfo;
import com.moengage.core.executor.Task;
import com.moengage.core.executor.TaskResult;
import com.moengage.core.network.NetworkCall;
import com.moengage.core.network.NetworkRequestBuilder;
import com.moengage.core.network.NetworkResponse;
import com.moengage.core.request.PayloadBuilder;
import com.moengage.core.request.RequestHelper;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/** A Task that handles device-add call. */
public class DeviceAddTask extends Task {

  private JSONObject devicePrefs;
  /**
   * Field initializers run after the superclass constructor returns, so the inherited context is
   * available here.
   */
  private DeviceInfo prefs = DeviceInfo.getInstance(context);
  /**
   * Assigned in buildMetaParams and read in buildRequestId, so the body must be built before the
   * header.
   */
  private String bid;
  private String requestTime;
  private Bundle tokenBundle = new Bundle();

  DeviceAddTask(Context context, JSONObject devicePrefs) {
    super(context);
    this.devicePrefs = devicePrefs;
  }

  /**
   * Device attributes come first, then meta, which assigns bid and requestTime, then query params,
   * which fills tokenBundle.
   */
  private JSONObject buildRequestBody() throws JSONException {
    return buildDeviceParams().putJson("meta", buildMetaParams())
        .putJson("query_params", buildQueryParams())
        .getPayload();
  }

  private PayloadBuilder buildDeviceParams() throws JSONException {
    PayloadBuilder builder = new PayloadBuilder();
    // When the SDK is disabled or tracking is opted out, the body carries no device attributes,
    // only meta and query_params.
    if (prefs.isSdkDisabled() || prefs.isTrackingOptedOut()) {
      return builder;
    }
    builder.putString("OS_VERSION", VERSION.RELEASE);
    builder.putInt("OS_API_LEVEL", VERSION.SDK_INT);
    builder.putString("DEVICE", Build.DEVICE);
    builder.putString("MODEL", Build.MODEL);
    builder.putString("PRODUCT", Build.PRODUCT);
    builder.putString("MANUFACTURER", Build.MANUFACTURER);
    String android_id = CoreUtils.getAndroidId(context);
    if (TextUtils.isEmpty(android_id) == false) {
      builder.putString("DEVICE_ID", android_id);
    }
    String carrierName = CoreUtils.getCarrierName(context);
    if (TextUtils.isEmpty(carrierName) == false) {
      builder.putString("CARRIER", carrierName);
    }

    WindowManager windowService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics displayMetrics = new DisplayMetrics();

    // Screen density and size are sent only when the window service is available.
    if (windowService != null) {
      windowService.getDefaultDisplay().getMetrics(displayMetrics);
      builder.putInt("DENSITYDPI", displayMetrics.densityDpi);
      builder.putInt("WIDTH", displayMetrics.widthPixels);
      builder.putInt("HEIGHT", displayMetrics.heightPixels);
    }

    // Fetched fresh on each request here, unlike buildQueryParams, which reuses the id cached in
    // DeviceInfo.
    if (!prefs.isAdvertisingIdOptedOut()) {
      AdvertisingIdInfo idInfo = CoreUtils.getAdvertisingIdInfo(context);
      if (idInfo != null) {
        builder.putString("MOE_GAID", idInfo.getAdvertisingId())
            .putInt("MOE_ISLAT", idInfo.getLimitAdTracking());
      }
    }

    return builder;
  }

  private JSONObject buildQueryParams() throws JSONException {
    PayloadBuilder queryParam = RequestHelper.buildDefaultPayload(context);
    queryParam.putString("device_tz", TimeZone.getDefault()
        .getID());
    String token = prefs.getPushId();
    // Token flags, and the FCM token sent, go into the result bundle so DeviceAddManager can clear
    // matching pending registrations; they are set even if the request later fails.
    if (!TextUtils.isEmpty(token) && !prefs.isPushOptedOut()) {
      queryParam.putString("push_id", token);
      tokenBundle.putBoolean("is_fcm_token_present", true);
      tokenBundle.putString("push_id", token);
    }

    token = prefs.getMiPushId();
    if (!TextUtils.isEmpty(token) && !prefs.isPushOptedOut()) {
      queryParam.putString("mi_push_id", token);
      tokenBundle.putBoolean("is_gcm_token_present", true);
    }

    // Tracking opt-out drops identifiers and device details from the query, leaving the default
    // payload, the timezone and any push tokens.
    if (!prefs.isTrackingOptedOut()) {
      String androidId = CoreUtils.getAndroidId(context);
      if (!TextUtils.isEmpty(androidId)) {
        queryParam.putString("android_id", androidId);
      }
      if (!prefs.isAdvertisingIdOptedOut()) {
        String adId = prefs.getGaid();
        // The stored id acts as a cache: the service is queried only when it is empty, and a found
        // id is saved for later requests.
        if (TextUtils.isEmpty(adId)) {
          AdvertisingIdInfo idInfo = CoreUtils.getAdvertisingIdInfo(context);
          if (idInfo != null) {
            adId = idInfo.getAdvertisingId();
            prefs.setGaid(adId);
          }
        }
        if (!TextUtils.isEmpty(adId)) {
          queryParam.putString("moe_gaid", adId);
        }
      }
      queryParam.putString("os_ver",
          String.valueOf((VERSION.SDK_INT)));
      queryParam.putString("model", Build.MODEL);
      String appVersion = prefs.getAppVersionName();
      queryParam.putString("app_version_name", appVersion);
      String netType = CoreUtils.getNetworkType(context);
      if (TextUtils.isEmpty(netType) == false) {
        queryParam.putString("networkType", netType);
      }
    }

    return queryParam.getPayload();
  }

  private String buildRequestId() {
    // Relies on buildMetaParams having run. In execute, setBody's argument is evaluated before
    // addHeader's, so bid and requestTime are set by the time this hashes them.
    return CoreUtils.computeHash(bid + requestTime + prefs.getSdkInstanceId());
  }

  private JSONObject buildMetaParams() throws JSONException {
    JSONObject metaJson = new JSONObject();

    bid = CoreUtils.generateBid();
    requestTime = CoreUtils.getRequestTime();
    metaJson.put("bid", bid)
        .put("request_time", requestTime)
        .put("dev_pref", devicePrefs);
    return metaJson;
  }

  @Override
  public TaskResult execute() {
    Logger.info("DeviceAddTask execution started");
    try {
      String appId = CoreUtils.getAppId(context);
      // Without an app id, nothing is sent and no token bundle is attached; the manager sees a
      // failure and stops before reading any data.
      if (TextUtils.isEmpty(appId)) {
        Logger.warn("DeviceAddTask execute: Cannot make device add call, app id not present.");
        taskResult.setSuccess(false);
        return taskResult;
      }
      Uri uri = RequestHelper.getBaseUriBuilder()
          .appendEncodedPath("v2/sdk/device")
          .appendPath(appId).build();
      NetworkRequestBuilder builder =
          RequestHelper.newRequest(uri, NetworkRequestBuilder.HttpMethod.POST, appId)
              .setBody(buildRequestBody())
              .addHeader("MOE-REQUEST-ID", buildRequestId());

      NetworkResponse response = new NetworkCall(builder.build()).execute();
      // Success is set only for HTTP 200; any other code, a null response or an exception leaves
      // the result's success value as it was.
      if (response != null && response.getResponseCode() == 200) {
        taskResult.setSuccess(true);
      }
    } catch (Exception e) {
      Logger.logException("DeviceAddTask execute() : ", e);
    }
    Logger.info("DeviceAddTask execution completed");
    // Attached on success and failure alike, though the manager reads it only after a successful
    // result.
    taskResult.setData(tokenBundle);
    return taskResult;
  }

  @Override
  public boolean isNetworkTask() {
    return true;
  }

  @Override
  public String getTaskTag() {
    return "DEVICE_ADD";
  }
}
