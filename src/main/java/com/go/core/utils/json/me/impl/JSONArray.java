/*
 * Adapts an org.json array to JSONArrayDef and converts values in both directions. On the way out,
 * wrap turns nested org.json objects and arrays into this package's wrappers and JSON null into
 * Java null. On the way in, unwrap strips the wrappers so the backing array holds only org.json
 * values. Checked org.json errors are rethrown as the unchecked JSONException.
 */
package com.go.core.utils.json.me.impl;

import com.go.core.utils.json.me.JSONArrayDef;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;

/**
 * JSONArrayDef over the platform's org.json array: strings come back as String, objects as
 * JSONObject and arrays as JSONArray of this package.
 */
public class JSONArray implements JSONArrayDef {

	/**
	 * Package-private so JSONObject can reach the backing array through unwrap.
	 */
	final org.json.JSONArray json;

	public JSONArray() {
		this(new org.json.JSONArray());
	}

	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	static Object wrap(Object value) {
		if (value instanceof org.json.JSONObject) {
			return new JSONObject((org.json.JSONObject) value);
		}
		if (value instanceof org.json.JSONArray) {
			return new JSONArray((org.json.JSONArray) value);
		}
		return value == org.json.JSONObject.NULL ? null : value;
	}

	static Object unwrap(Object value) {
		if (value instanceof JSONObject) {
			return ((JSONObject) value).json;
		}
		if (value instanceof JSONArray) {
			return ((JSONArray) value).json;
		}
		return value;
	}

	@Override
	public JSONObjectDef getJSONObject(int index) throws JSONException {
		try {
			// Throws when the index is out of range or the slot holds something other than an
			// object.
			return new JSONObject(json.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public Object get(int index) throws JSONException {
		try {
			return wrap(json.get(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public int length() {
		return json.length();
	}

	/**
	 * index == length() appends; null empties the slot.
	 */
	@Override
	public void put(int index, Object value) throws JSONException {
		try {
			json.put(index, unwrap(value));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public void put(Object instance) {
		json.put(unwrap(instance));
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
