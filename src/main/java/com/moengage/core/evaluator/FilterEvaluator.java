/*
 * Decides whether one event matches one filter condition. The constructor reads the filter's name,
 * data_type, operator, negate, case_sensitive and optional value. evaluate then checks that the
 * attribute exists and dispatches on data_type to a per-type method, which reads the attribute's
 * value and applies the operator. Values are looked up first in the event's EVENT_ATTRS string,
 * parsed as a JSON object, and then in the objects of the "timestamp" array inside
 * EVENT_ATTRS_CUST. Any exception raised while evaluating yields false.
 */
package com.moengage.core.evaluator;

import android.text.format.DateUtils;
import android.text.format.Time;

import com.moengage.core.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterEvaluator {
	private JSONObject eventJson;
	private JSONObject filterJson;
	/**
	 * Inverts the match, but only in the operator branches that check this flag.
	 */
	private boolean negate;// or inverse
	private String dataType;
	private boolean caseSensitive;
	private String operator;
	private Object filterValue;
	private String attributeName;

	public FilterEvaluator(JSONObject filterJson, JSONObject jsonObject) {
		this.eventJson = jsonObject;
		this.filterJson = filterJson;

		// Fields are read in this order, so a missing data_type also leaves operator and name
		// null. negate and case_sensitive default to false and are read before anything can throw.
		try {
			this.negate = this.filterJson.optBoolean("negate", false);
			this.caseSensitive = this.filterJson.optBoolean("case_sensitive",
					false);
			this.dataType = this.filterJson.getString("data_type");
			this.operator = this.filterJson.getString("operator");
			this.attributeName = this.filterJson.getString("name");
			// Operators such as exists and today need no value, so filterValue may stay null.
			if (this.filterJson.has("value")) {
				this.filterValue = this.filterJson.get("value");
			}
		} catch (Exception exception) {
			Logger.error("FilterEvaluatorFilterEvaluator() : ", exception);
		}

	}

	/**
	 * EVENT_ATTRS is stored as a string and parsed again on every call. A parse error in it
	 * propagates to evaluate, while errors in the custom part are logged and give false.
	 */
	private boolean hasAttribute() throws JSONException {// Check if event
															// attribute exist
		if (this.eventJson.has("EVENT_ATTRS")) {
			String strEventAttr = this.eventJson.getString("EVENT_ATTRS");
			JSONObject attributesJson = new JSONObject(strEventAttr);

			if (attributesJson.has(this.attributeName)) {
				return true;
			}
		}

		if (this.eventJson.has("EVENT_ATTRS_CUST")) {
			try {
				String strCustomEventAttr = this.eventJson
						.getString("EVENT_ATTRS_CUST");
				JSONObject dataJsonObj = new JSONObject(strCustomEventAttr);
				if (!dataJsonObj.has("timestamp")) {
					return false;
				}

				JSONArray custArray = dataJsonObj.getJSONArray("timestamp");
				if (custArray == null) {
					return false;
				}

				// Each element must be a JSON object; the first one that holds the name ends the
				// search.
				for (int i = 0; i < custArray.length(); i++) {
					JSONObject custAttrObj = custArray.getJSONObject(i);
					if (custAttrObj.has(this.attributeName)) {
						return true;
					}
				}

			} catch (Exception exception) {
				Logger.error(
						"FilterEvaluatorcheckIfAttributesHasAttribute() : ",
						exception);
			}
		}

		return false;
	}

	/**
	 * Uses the same lookup order as hasAttribute, so a name present in both places yields the
	 * EVENT_ATTRS value.
	 */
	private Object getAttributeValue() throws JSONException {
		if (this.eventJson.has("EVENT_ATTRS")) {
			String strEventAttr = this.eventJson.getString("EVENT_ATTRS");
			JSONObject attributesJson = new JSONObject(strEventAttr);
			if (attributesJson.has(this.attributeName))
				return attributesJson.get(this.attributeName);
		}

		if (this.eventJson.has("EVENT_ATTRS_CUST")) {
			String strCustomEventAttr = this.eventJson
					.getString("EVENT_ATTRS_CUST");
			JSONObject dataJsonObj = new JSONObject(strCustomEventAttr);
			JSONArray custArray = dataJsonObj.getJSONArray("timestamp");
			for (int i = 0; i < custArray.length(); i++) {
				JSONObject custAttrObj = custArray.getJSONObject(i);
				if (custAttrObj.has(this.attributeName)) {
					return custAttrObj.get(this.attributeName);
				}
			}
		}

		return null;
	}

	private boolean evaluateBoolean() throws JSONException {
		Object attrValue = getAttributeValue();
		boolean result = false;

		if (attrValue == null || this.filterValue == null) {
			return result;
		}

		// A non-boolean on either side throws ClassCastException here, which evaluate catches and
		// turns into false. Only the is operator can produce true.
		boolean attrCurrentValueBoolean = (Boolean) attrValue;
		boolean attrFilterValueBoolean = (Boolean) this.filterValue;

		switch (this.operator) {
		case "is":
			result = attrCurrentValueBoolean == attrFilterValueBoolean;
			if (negate) {
				result = !result;
			}
			break;
		}

		return result;
	}

	private boolean evaluateDateTime() throws ParseException, JSONException {
		Object attrValue = getAttributeValue();
		boolean result = false;

		if (attrValue == null) {
			return result;
		}

		// today is the only operator that works without a filter value.
		if (this.filterValue == null && !this.operator.equals("today")) {
			return result;
		}

		// The filter value must match this pattern and is parsed in the default time zone. The
		// attribute value must already be epoch milliseconds stored as a Long.
		DateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
		long attrFilterValueLong = 0;

		if (this.filterValue != null) {
			attrFilterValueLong = sdformat.parse((String) this.filterValue).getTime();
		}

		long attrCurrentValueDateTime = (Long) attrValue;

		// Of these operators, only between applies negate.
		switch (this.operator) {
		case "after":
			if (attrCurrentValueDateTime > attrFilterValueLong) {
				result = true;
			}
			break;
		case "before":
			if (attrFilterValueLong > attrCurrentValueDateTime) {
				result = true;
			}
			break;
		// The range is half-open: with value at 10:00 and value1 at 12:00, an attribute at 10:00
		// matches and one at 12:00 does not.
		case "between":
			if (!this.filterJson.has("value1")) {
				return false;
			}
			long secondAttrFilterValueLong = sdformat.parse(this.filterJson.getString("value1")).getTime();
			if (attrCurrentValueDateTime >= attrFilterValueLong
					&& attrCurrentValueDateTime < secondAttrFilterValueLong) {
				result = true;
			}

			if (negate) {
				result = !result;
			}
			break;
		case "on":
			// Compares calendar year, month and day in the default time zone, ignoring the time of
			// day.
			Time rightTime = new Time();
			rightTime.set(attrFilterValueLong);

			int rightYear = rightTime.year;
			int rightMonth = rightTime.month;
			int rightDay = rightTime.monthDay;

			Time leftTime = new Time();
			leftTime.set(attrCurrentValueDateTime);

			int leftYear = leftTime.year;
			int leftMonth = leftTime.month;
			int leftDay = leftTime.monthDay;

			if (leftYear == rightYear && leftMonth == rightMonth
					&& leftDay == rightDay) {
				return true;
			}

			break;
		case "today":
			result = DateUtils.isToday(attrCurrentValueDateTime);
			break;

		}

		return result;
	}

	private boolean evaluateNumber() throws JSONException {
		Object attrValue = getAttributeValue();
		boolean result = false;

		if (attrValue == null) {
			return result;
		}

		// in
		if (this.operator.equals("in")) {
			// For in, the filter value must be an array; any other type returns false, even when
			// negated.
			if (!(this.filterValue instanceof JSONArray)) {
				return result;
			}

			JSONArray filterArr = (JSONArray) this.filterValue;

			// One shared number is enough: the loops stop at the first attribute element equal to
			// any filter element, so attribute [1,2] and filter [3,2] match on 2.
			if (attrValue instanceof JSONArray) {// Event Attribute Value Array
				JSONArray attrArr = (JSONArray) attrValue;
				for (int i = 0; i < filterArr.length(); i++) {
					boolean valueFound = false;
					for (int j = 0; j < attrArr.length(); j++) {
						if (attrArr.getDouble(j) == filterArr.getDouble(i)) {
							result = true;
							valueFound = true;
							break;
						}
					}

					if (valueFound) {
						break;
					}
				}

				if (negate) {
					return !result;
				}
				return result;
			} else {
				// A scalar attribute is parsed from its string form, so "5" and 5 both compare as
				// 5.0.
				double attrCurrentValueDouble = Double.parseDouble(attrValue
						.toString());

				for (int i = 0; i < filterArr.length(); i++) {
					if (attrCurrentValueDouble == filterArr.getDouble(i)) {
						result = true;
						break;
					}
				}

				if (negate) {
					return !result;
				}
				return result;
			}
		}
		// in end

		double attrCurrentValueDouble = Double.parseDouble(attrValue.toString());
		// A null filterValue throws here, and evaluate returns false; an unknown operator leaves
		// result false.
		double attrFilterValueDouble = Double.parseDouble(this.filterValue.toString());

		switch (this.operator) {
		case "greaterThan":
			if (attrCurrentValueDouble > attrFilterValueDouble) {
				result = true;
			}

			break;
		case "lessThan":
			if (attrCurrentValueDouble < attrFilterValueDouble) {
				result = true;
			}

			break;
		// The same half-open range as for dates: value 10 and value1 20 match 10 but not 20. Only
		// between and is apply negate.
		case "between":
			if (!filterJson.has("value1")) {
				return false;
			}
			double secondAttrFilterValue = filterJson.getDouble("value1");

			if (attrCurrentValueDouble >= attrFilterValueDouble
					&& attrCurrentValueDouble < secondAttrFilterValue) {
				result = true;
			}

			if (negate) {
				result = !result;
			}
			break;
		case "is":
			if (attrCurrentValueDouble == attrFilterValueDouble) {
				result = true;
			}

			if (negate) {
				result = !result;
			}
			break;

		}

		return result;
	}

	private boolean evaluateString() {
		try {
			Object attrValue = getAttributeValue();

			if (attrValue == null || this.filterValue == null) {
				return false;
			}

			// contains
			if (this.operator.equals("contains")) {

				// contains needs a String filter value, which is lowercased once unless
				// case_sensitive is set.
				String filterValue = (String) this.filterValue;

				if (!this.caseSensitive) {
					filterValue = filterValue.toLowerCase();
				}

				if (attrValue instanceof JSONArray) {
					JSONArray prefAttrArray = (JSONArray) attrValue;

					for (int i = 0; i < prefAttrArray.length(); i++) {
						String prefAttrValue = prefAttrArray.getString(i);
						if (!this.caseSensitive) {
							prefAttrValue = prefAttrValue.toLowerCase();
						}
						if (prefAttrValue
								.contains(filterValue)) {
							// For arrays, the first element containing the value decides the
							// result. If none does, negate gives true; otherwise control reaches
							// the false at 588.
							return !this.negate;
						}
					}

					if (negate) {
						return true;
					}
				} else if (attrValue instanceof String) {// String Contains
					String attrStringValue = (String) attrValue;

					if (!this.caseSensitive) {
						attrStringValue = attrStringValue.toLowerCase();
					}

					boolean conditionSatisfied = attrStringValue
							.contains(filterValue);
					if (negate) {
						return !conditionSatisfied;
					}
					return conditionSatisfied;
				}
				// Attribute types other than array or string return false, whatever negate says.
				return false;
			}
			// contains end

			// in
			if (this.operator.equals("in")) {

				// A non-array filter value throws ClassCastException, which is caught below and
				// returned as false.
				JSONArray filterArray = (JSONArray) this.filterValue;

				if (filterArray == null) {
					return false;
				}

				if (attrValue instanceof JSONArray) {// Response contains any
														// of the filter values
					JSONArray responseArray = (JSONArray) attrValue;

					// Set true as soon as any filter value equals any attribute element, so one
					// shared element is enough.
					boolean responseContainsAllFilterValues = false;
					for (int i = 0; i < filterArray.length(); i++) {
						boolean valueFound = false;
						for (int j = 0; j < responseArray.length(); j++) {
							String responseValue = responseArray.getString(j);
							String filterValue = filterArray.getString(i);

							if (!this.caseSensitive) {
								responseValue = responseValue.toLowerCase();
								filterValue = filterValue.toLowerCase();
							}

							if (responseValue.equals(filterValue)) {
								responseContainsAllFilterValues = true;
								valueFound = true;
								break;
							}
						}

						if (valueFound) {
							break;
						}
					}

					if (negate) {
						return !responseContainsAllFilterValues;
					}

					return responseContainsAllFilterValues;
				} else if (attrValue instanceof String) {
					String attributeStringValue = (String) attrValue;

					if (!this.caseSensitive) {
						attributeStringValue = attributeStringValue
								.toLowerCase();
					}

					boolean found = false;

					for (int i = 0; i < filterArray.length(); i++) {
						String value = filterArray.getString(i);
						if (!this.caseSensitive) {
							value = value.toLowerCase();
						}

						if (value.equals(attributeStringValue)) {
							found = true;
							break;
						}
					}

					if (negate)
						return !found;

					return found;

				}

				return false;
			}
			// in end

			if (attrValue instanceof String && this.filterValue instanceof String) {
				// The remaining operators need both sides to be strings; otherwise control reaches
				// the final false. attrStringValue holds the filter value and
				// attrCurrentStringValue holds the event's value.
				String attrStringValue = (String) this.filterValue;
				String attrCurrentStringValue = (String) attrValue;

				if (!this.caseSensitive) {
					attrCurrentStringValue = attrCurrentStringValue
							.toLowerCase();
					attrStringValue = attrStringValue.toLowerCase();
				}

				if (attrCurrentStringValue == null || attrStringValue == null) {
					return false;
				}

				// With case_sensitive false, "Hello World" startsWith "hello" is true; any other
				// operator gives false.
				switch (this.operator) {
				case "is":
					boolean conditionSatisfied = attrCurrentStringValue
							.equals(attrStringValue);
					if (negate) {
						return !conditionSatisfied;
					}
					return conditionSatisfied;

				case "endsWith":
					conditionSatisfied = attrCurrentStringValue
							.endsWith(attrStringValue);
					if (negate) {
						return !conditionSatisfied;
					}
					return conditionSatisfied;

				case "startsWith":
					conditionSatisfied = attrCurrentStringValue
							.startsWith(attrStringValue);
					if (negate) {
						return !conditionSatisfied;
					}
					return conditionSatisfied;

				default:
					return false;
				}
			}

		} catch (Exception exception) {
			// String errors are logged here and give false without reaching evaluate's handler.
			Logger.error(
					"FilterEvaluatorisConditionSatisfiedString() : ",
					exception);
		}
		return false;
	}

	public boolean evaluate() {
		try {

			boolean result = false;

			// Fields the constructor could not read stay null, so a malformed filter evaluates to
			// false.
			if (this.attributeName == null || this.operator == null
					|| this.dataType == null) {
				return result;
			}

			// exists is tested before dispatching on data_type, so it works for any data type, and
			// negate turns it into a not-exists test.
			if (this.operator.equals("exists")) {
				result = hasAttribute();
				if (this.negate)
					return !result;
				return result;
			}

			// For every other operator, a missing attribute gives false even when negate is set.
			if (!hasAttribute()) {
				return result;
			}

			// An unrecognised data_type leaves result false.
			switch (this.dataType) {
			case "datetime":
				result = evaluateDateTime();
				break;

			case "double":
				result = evaluateNumber();
				break;

			case "bool":
				result = evaluateBoolean();
				break;

			case "string":
				result = evaluateString();
				break;
			}

			return result;
		} catch (Exception exception) {
			Logger.error("FilterEvaluatorevaluate() : ", exception);
		}

		return false;
	}

}
