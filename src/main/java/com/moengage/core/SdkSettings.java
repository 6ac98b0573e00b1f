/*
 * Holds process-wide SDK configuration values and the remote configuration. Settings live in one
 * string-keyed map: each setter boxes its value into the map, and the matching getter reads it
 * back, with a default when the key is absent.
 */
package com.moengage.core;

import com.moengage.core.model.RemoteConfiguration;

import java.util.HashMap;

public class SdkSettings {

  private static volatile SdkSettings instance;
  /**
   * The boolean getters compare with Boolean.TRUE by reference, which works because autoboxing a
   * boolean in the setters yields the cached Boolean.TRUE or Boolean.FALSE instance.
   */
  private HashMap<String, Object> values = new HashMap<String, Object>();
  private RemoteConfiguration remoteConfig;

  private SdkSettings() {}

  /**
   * Double-checked lazy creation; the field is volatile, so no thread sees a partly built instance.
   */
  public static SdkSettings getInstance() {
    if (instance == null) {
      synchronized (SdkSettings.class) {
        if (instance == null) {
          instance = new SdkSettings();
        }
      }
    }
    return instance;
  }

  public boolean isBaiduPushEnabled() {
    return values.containsKey("baidu_push_state")
        && values.get("baidu_push_state") == Boolean.TRUE;
  }

  /**
   * Returns null until setAppId has been called.
   */
  String getAppId() {
    return (String) values.get("moe_app_id");
  }

  /**
   * Unboxes the Integer stored by setDataRegion; returns 1003 when no region has been set.
   */
  public int getDataRegion() {
    return values.containsKey("moe_data_region")
        ? (int) values.get("moe_data_region")
        : 1003;
  }

  /**
   * Returns FCM when no push service has been set.
   */
  public String getPushService() {
    return values.containsKey("push_service")
        ? (String) values.get("push_service")
        : "FCM";
  }

  /**
   * Null until setRemoteConfig has been called.
   */
  public RemoteConfiguration getRemoteConfig() {
    return remoteConfig;
  }

  public boolean isBackStackOptedOut() {
    return values.containsKey("is_back_stack_opted_out")
        && values.get("is_back_stack_opted_out") == Boolean.TRUE;
  }

  public boolean isDefaultInAppOptedOut() {
    return values.containsKey("is_default_inapp_opted_out")
        && values.get("is_default_inapp_opted_out") == Boolean.TRUE;
  }

  public boolean isExtrasOptedOut() {
    return values.containsKey("is_extras_opted_out")
        && values.get("is_extras_opted_out") == Boolean.TRUE;
  }

  public void setBackStackOptedOut(boolean optedOut) {
    values.put("is_back_stack_opted_out", optedOut);
  }

  void setBaiduPushEnabled(boolean state) {
    values.put("baidu_push_state", state);
  }

  public void setDefaultInAppOptedOut(boolean optedOut) {
    values.put("is_default_inapp_opted_out", optedOut);
  }

  public void setExtrasOptedOut(boolean optedOut) {
    values.put("is_extras_opted_out", optedOut);
  }

  void setAppId(String appId) {
    values.put("moe_app_id", appId);
  }

  public void setDataRegion(int region) {
    values.put("moe_data_region", region);
  }

  public void setPushService(String pushService) {
    values.put("push_service", pushService);
  }

  public void setRemoteConfig(RemoteConfiguration config) {
    remoteConfig = config;
  }
}
