/*
 * Static shortcuts over JSONObjectDef and JSONArrayDef. Creation goes through the shared
 * JSONFactory. The read-then-remove helpers fetch a value before deleting it, so the caller keeps
 * the value while the container no longer holds it. Errors from the underlying calls propagate as
 * JSONException, except in hasKey.
 */
package com.go.core.utils.json;

import com.go.core.logging.Logs;
import com.go.core.utils.Strings;
import com.go.core.utils.json.me.JSONArrayDef;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;

public final class JSONUtil {
	
	public static JSONArrayDef createJSONArray() throws JSONException {
		return JsonCreater.getJSONFactory().createJSONArray();
	}

	public static JSONObjectDef createJSONObject(String content)
			throws JSONException {
		return JsonCreater.getJSONFactory().createJSONObject(content);
	}

	public static JSONArrayDef getArrayFromJson(String key, JSONObjectDef json)
			throws JSONException {
		return json.getJSONArray(key);
	}

	public static JSONArrayDef getArrayFromJsonThenRemove(String key,
			JSONObjectDef json) throws JSONException {
		JSONArrayDef value = json.getJSONArray(key);
		json.remove(key);
		return value;
	}

	public static JSONObjectDef getObjectFromJSONArrayThenRemove(int index,
			JSONArrayDef jsonArray) throws JSONException {
		JSONObjectDef value = jsonArray.getJSONObject(index);
		// The slot is overwritten with null rather than deleted, so the array length and the
		// indices of later elements stay the same.
		jsonArray.put(index, null);
		return value;
	}

	public static JSONObjectDef getObjectFromJsonThenRemove(String key,
			JSONObjectDef json) throws JSONException {
		JSONObjectDef value = json.getJSONObject(key);
		json.remove(key);
		return value;
	}

	public static String getStringFromJson(String key, JSONObjectDef json)
			throws JSONException {
		return json.getString(key);
	}

	public static String getStringFromJsonThenRemove(String key,
			JSONObjectDef json) throws JSONException {
		String value = json.getString(key);
		json.remove(key);
		return value;
	}

	public static boolean hasKey(String key, JSONObjectDef json) {
		boolean has = false;
		try {
			// False when the key is absent, when its string value fails Strings.notNullOrEmpty, or
			// when the lookup throws; exceptions are logged, not rethrown.
			has = json.has(key) && Strings.notNullOrEmpty(json.getString(key));
		} catch (Exception e) {
			Logs.error(e.getMessage());
		}
		return has;
	}

}
