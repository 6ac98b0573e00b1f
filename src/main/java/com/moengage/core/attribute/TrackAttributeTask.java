/*
 * Sends one attribute JSON to the server as a user-attribute event, and keeps the AttributeStore
 * up to date for ordinary attributes. Custom attributes, and JSON that cannot be converted to a
 * UserAttribute, are always sent. The unique-id attribute is checked first: if it is invalid it is
 * dropped, and if it differs from the saved unique id it triggers a logout instead of being sent.
 * Every other attribute has its value hashed and is compared with its stored copy through
 * hasAttributeChanged. It is sent and re-cached only when it differs or the tracking tolerance has
 * passed.
 */
package com.moengage.core.attribute;

import android.content.Context;

import com.moe.pushlibrary.models.Event;
import com.moe.pushlibrary.utils.EventAction;
import com.moengage.core.CoreUtils;
import com.moengage.core.DeviceInfo;
import com.moengage.core.Logger;
import com.moengage.core.AttributeStore;
import com.moengage.core.TaskManager;
import com.moengage.core.executor.Task;
import com.moengage.core.executor.TaskResult;
import com.moengage.core.model.UserAttribute;

import org.json.JSONObject;

public class TrackAttributeTask extends Task {

	/**
	 * The raw JSON passed in; this is what goes to the server, even when the cached copy holds a
	 * hashed value.
	 */
	private JSONObject attributeJson;
	/**
	 * When true, every occurrence is sent without any comparison or caching.
	 */
	private boolean isCustomAttribute;

	TrackAttributeTask(Context context, JSONObject attribute,
			boolean isCustomAttribute) {
		super(context);
		this.attributeJson = attribute;
		this.isCustomAttribute = isCustomAttribute;
	}

	private void cacheAttribute(UserAttribute attribute) {
		Logger.verbose("TrackAttributeTask cacheAttribute(): Will cache attribute: "
				+ attribute.toString());
		// The unique id is saved through saveUniqueIdAttribute instead of saveAttribute, so its
		// copy also goes to shared preferences.
		if (attribute.getName().equals("USER_ATTRIBUTE_UNIQUE_ID")) {
			Logger.verbose("TrackAttributeTask cacheAttribute(): Attribute to cache is USER_ATTRIBUTE_UNIQUE_ID will copy it to shared preference as well");
			AttributeStore.getInstance(this.context).saveUniqueIdAttribute(attribute);
		} else {
			AttributeStore.getInstance(this.context).saveAttribute(attribute);
		}
	}

	// If the time difference is within the tolerance the attribute will not
	// be tracked again
	private boolean hasAttributeChanged(UserAttribute current,
			UserAttribute saved, long tolerance) {
		// A missing saved copy counts as a change, so the first occurrence of an attribute is
		// always sent.
		if (saved == null || current == null) {
			return true;
		}
		if (!current.getName().equals(saved.getName())) {
			return true;
		}
		if (!current.getValue().equals(saved.getValue())) {
			return true;
		}
		if (!current.getDataType().equals(saved.getDataType())) {
			return true;
		}
		// Only identical name, value and type reach this check. With tolerance 500, saved time
		// 1000 and current time 1400, 1500 >= 1400, so the attribute is not resent; a current time
		// of 1600 makes it resend.
		if (saved.getLastTrackedTime() + tolerance >= current.getLastTrackedTime()) {
			return false;
		}
		return true;
	}

	/**
	 * Tries to track user attribute if changed from the last tracked
	 */
	private void trackAttributeIfRequired(UserAttribute current,
			UserAttribute saved) {
		long tolerance = DeviceInfo.getInstance(this.context)
				.getAttributeTrackingTolerance();
		if (hasAttributeChanged(current, saved, tolerance)) {
			// Sending happens before caching, so the stored copy and its tracked time describe the
			// last value sent.
			sendAttributeEvent(this.attributeJson);
			cacheAttribute(current);
		} else {
			Logger.verbose("TrackAttributeTask trackUserAttributeIfRequired() : Attribute Already tracked. Will not be sent to server.");
		}
	}

	// send Attribute event to server
	private void sendAttributeEvent(JSONObject attr) {
		Event event = new Event(EventAction.buildEventJson("EVENT_ACTION_USER_ATTRIBUTE",
				attr));
		TaskManager.getInstance(this.context).trackEvent(event);
	}

	@Override
	public TaskResult execute() {
		try {
			Logger.verbose("TrackAttributeTask executing Task : ");

			// No need to get saved attribute for custom attributes
			// as multiple occurrence of same attribute can exists
			if (this.isCustomAttribute) {
				Logger.verbose("TrackAttributeTask execute() : No need to cache custom attributes, will track attribute.");
				sendAttributeEvent(this.attributeJson);
				this.taskResult.setSuccess(true);
				return this.taskResult;
			}

			UserAttribute dataPoint = CoreUtils.toUserAttribute(this.attributeJson);
			// Without a converted object there is nothing to compare against, so the event is sent
			// and nothing is cached.
			if (dataPoint == null) {
				Logger.verbose("TrackAttributeTask execute() : Conversion from Json to object failed cannot decide whether to track attribute or not, will track attribute.");
				sendAttributeEvent(this.attributeJson);
				this.taskResult.setSuccess(true);
				return this.taskResult;
			}
			Logger.verbose("TrackAttributeTask execute() : Will try to send attribute to server. Attribute: "
					+ dataPoint.toString());
			UserAttribute savedDataPoint = AttributeStore.getInstance(
					this.context).getAttribute(dataPoint.getName());
			// The unique id is validated, compared and cached as its raw value, unlike other
			// attributes, which are hashed at 195.
			if (dataPoint.getName().equals("USER_ATTRIBUTE_UNIQUE_ID")) {
				if (!TaskManager
						.getInstance(this.context)
						.getValidator()
						.isValidUniqueId(
								DeviceInfo.getInstance(this.context)
										.getUniqueIdConfig(),
								dataPoint.getValue())) {
					Logger.info("TrackAttributeTask execute() : Not a valid unique id. tracked value: "
							+ dataPoint.getValue());
					this.taskResult.setSuccess(true);
					return this.taskResult;
				}

				String savedUniqueId = CoreUtils.getSavedUniqueId(this.context);
				// A null saved id lets the first unique id be tracked normally. A different value
				// calls logout(true), and the attribute is neither sent nor cached.
				if (savedUniqueId != null && !dataPoint.getValue().equals(savedUniqueId)) {
					Logger.verbose("TrackAttributeTask execute(): User Attribute Unique Id has changed will trigger force logout.");
					TaskManager.getInstance(this.context).logout(true);
					return createTaskResult(this.attributeJson, false);
				} else {
					trackAttributeIfRequired(dataPoint, savedDataPoint);
					this.taskResult.setSuccess(true);
					return this.taskResult;
				}
			} else {
				// Hashing before the comparison means both the comparison and the cache use hashed
				// values, while the event still carries the original JSON.
				dataPoint
						.setValue(CoreUtils.hashString(dataPoint
								.getValue()));

				if (savedDataPoint != null) {
					Logger.verbose("TrackAttributeTask execute(): Saved user attribute: "
							+ savedDataPoint.toString());
				}
				trackAttributeIfRequired(dataPoint, savedDataPoint);
				Logger.verbose("TrackAttributeTask execute() : completed execution");
				this.taskResult.setSuccess(true);
				return this.taskResult;
			}
		} catch (Exception e) {
			// Failures are logged and still reported as success, and shouldRetry returns false, so
			// an attribute that throws is dropped rather than queued again.
			Logger.error("TrackAttributeTask execute() : Exception ", e);
			this.taskResult.setSuccess(true);
			return this.taskResult;
		}
	}

	@Override
	public boolean shouldRetry() {
		return false;
	}

	@Override
	public String getTaskTag() {
		return "TRACK_ATTRIBUTE";
	}

}
