package com.moengage.core.attribute;

import android.content.Context;

import com.moengage.core.DeviceInfo;
import com.moengage.core.Logger;
import com.moengage.core.TaskManager;

import org.json.JSONObject;

/**
 * Gate for queuing attribute tracking on the shared TaskManager.
 */
public class AttributeManager {

	private Context context;

	/**
	 * @param context
	 *            Context used to track attributes.
	 */
	public AttributeManager(Context context) {
		this.context = context;
	}

	/**
	 * Checked per call, so a disabled account or opt-out takes effect on the next track.
	 */
	private boolean shouldTrackAttribute() {
		DeviceInfo deviceInfo = DeviceInfo.getInstance(this.context);
		if (!deviceInfo.isAccountEnabled()) {
			Logger.info("MoEAttributeManager shouldTrackUserAttribute(): Account disabled will not track attribute");
			return false;
		} else if (deviceInfo.isDataTrackingOptedOut()) {
			Logger.info("MoEAttributeManager shouldTrackUserAttribute(): Data tracking opt-ed out cannot track attribute");
			return false;
		}
		return true;
	}

	/**
	 * Tracks user attribute. Sent only if changed or the tracking tolerance has
	 * passed, and is cached locally.
	 */
	public void trackUserAttribute(JSONObject attribute) {
		if (!shouldTrackAttribute()) {
			return;
		}
		TaskManager.getInstance(this.context).addTask(
				new TrackAttributeTask(this.context, attribute, false));
	}

	/**
	 * Track App user custom attribute. Tracked per occurrence without caching.
	 */
	public void trackCustomAttribute(JSONObject attribute) {
		if (!shouldTrackAttribute()) {
			return;
		}
		TaskManager.getInstance(this.context).addTask(
				new TrackAttributeTask(this.context, attribute, true));
	}

}
