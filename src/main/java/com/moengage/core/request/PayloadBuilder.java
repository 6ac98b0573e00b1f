/*
 * Collects key-value pairs into one JSON object through chained put calls. Each put writes into
 * the same object that getPayload hands out, so a repeated key replaces its earlier value, and
 * puts made after getPayload are seen by whoever holds that object.
 */
package com.moengage.core.request;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadBuilder {
  private JSONObject payload;

  public PayloadBuilder() {
    this.payload = new JSONObject();
  }

  public JSONObject getPayload() {
    return this.payload;
  }

  /**
   * Every put method returns this builder so calls can be chained in one expression.
   */
  public PayloadBuilder putBoolean(String key, boolean value) throws JSONException {
    this.payload.put(key, value);
    return this;
  }

  public PayloadBuilder putInt(String key, int value) throws JSONException {
    this.payload.put(key, value);
    return this;
  }

  public PayloadBuilder putJson(String key, JSONObject value) throws JSONException {
    this.payload.put(key, value);
    return this;
  }

  public PayloadBuilder putLong(String key, long value) throws JSONException {
    this.payload.put(key, value);
    return this;
  }

  public PayloadBuilder putString(String key, String value) throws JSONException {
    this.payload.put(key, value);
    return this;
  }
}
