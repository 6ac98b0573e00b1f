/*
 * Supplies the shared parts of API requests: a host picked by the SDK data region, an HTTPS base
 * URI on that host, a request builder carrying the app key header, and a default JSON body that
 * describes the app and device.
 */
package com.moengage.core.request;

import android.content.Context;
import android.net.Uri;

import com.moengage.core.CoreUtils;
import com.moengage.core.DeviceInfo;
import com.moengage.core.SdkSettings;
import com.moengage.core.network.NetworkRequestBuilder;

import java.util.TimeZone;

import org.json.JSONException;

public class RequestHelper {
  /**
   * Region 1001 gives the Mumbai host and 1002 the EU host; any other value falls out of the
   * switch to the default host.
   */
  public static String getApiHost() {
    switch (SdkSettings.getInstance().getDataRegion()) {
      // India data center
      case 1001:
        return "apiv2mumbai.moengage.com";
      // EU data center
      case 1002:
        return "apiv2eu.moengage.com";
    }
    return "apiv2.moengage.com";
  }

  public static NetworkRequestBuilder newRequest(Uri uri, NetworkRequestBuilder.HttpMethod method,
                                                 String appId) {
    return new NetworkRequestBuilder(uri, method)
        .addHeader("MOE-APPKEY", appId);
  }

  public static Uri.Builder getBaseUriBuilder() {
    // Callers append paths and query parameters to this builder, which already has the scheme and
    // host.
    return new Uri.Builder().scheme("https").encodedAuthority(getApiHost());
  }

  public static PayloadBuilder buildDefaultPayload(Context context) throws JSONException {
    PayloadBuilder defaultPayloadBuilder = new PayloadBuilder();
    DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
    // One timestamp feeds both device_ts and the zone offset, so the offset matches that instant,
    // daylight saving included; for a UTC+5:30 zone it is 19800000 ms.
    long timestamp = CoreUtils.currentTime();
    defaultPayloadBuilder
        .putString("os", "ANDROID")
        .putString("app_id", CoreUtils.getAppId(context))
        .putString("sdk_ver", String.valueOf(9405))
        .putString("unique_id", deviceInfo.getUniqueId())
        .putLong("device_ts", timestamp)
        .putLong("device_tz_offset", TimeZone.getDefault().getOffset(timestamp))
        .putString("app_ver", Integer.toString(deviceInfo.getAppVersion()));

    // These two keys are optional and appear only when the device info flags call for them.
    if (deviceInfo.isSegmentIntegration()) {
      defaultPayloadBuilder.putString("integration_type",
          "segment");
    }
    if (!deviceInfo.shouldSkipAppVersionName()) {
      defaultPayloadBuilder
          .putString("app_version_name", deviceInfo.getAppVersionName());
    }
    defaultPayloadBuilder.putString("moe_push_ser",
        SdkSettings.getInstance().getPushService());
    return defaultPayloadBuilder;
  }
}
