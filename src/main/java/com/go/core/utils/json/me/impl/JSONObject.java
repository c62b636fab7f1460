/*
 * Adapts an org.json object to JSONObjectDef and shares JSONArray's wrap and unwrap, so nested
 * values cross the boundary as this package's wrappers. Every write funnels into put(String,
 * Object), and every checked org.json error becomes the unchecked JSONException with the same
 * message.
 */
package com.go.core.utils.json.me.impl;

import com.go.core.utils.json.me.JSONArrayDef;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * JSONObjectDef over the platform's org.json object.
 */
public class JSONObject implements JSONObjectDef {

	/**
	 * Package-private so JSONArray.unwrap can hand the backing object to org.json.
	 */
	final org.json.JSONObject json;

	public JSONObject() {
		this(new org.json.JSONObject());
	}

	public JSONObject(String content) throws JSONException {
		try {
			// Parses the whole text at once; malformed text, or a top level that is not an object,
			// throws.
			json = new org.json.JSONObject(content);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	/**
	 * Walks a copy of the key set, so the current key (or any other) may be removed meanwhile.
	 */
	public Enumeration<String> keys() {
		Vector<String> keys = new Vector<String>();
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		return keys.elements();
	}

	public int length() {
		return json.length();
	}

	@Override
	public JSONArrayDef getJSONArray(String key) throws JSONException {
		try {
			return new JSONArray(json.getJSONArray(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public JSONObjectDef getJSONObject(String key) throws JSONException {
		try {
			return new JSONObject(json.getJSONObject(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * The text of any value: numbers and booleans as written, objects and arrays as JSON text.
	 */
	@Override
	public String getString(String key) throws JSONException {
		try {
			return json.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public boolean has(String key) {
		return json.has(key);
	}

	@Override
	public Object remove(String key) {
		// A removed nested object or array comes back wrapped, and an absent key gives null.
		return JSONArray.wrap(json.remove(key));
	}

	@Override
	public JSONObjectDef put(String key, boolean value) throws JSONException {
		// The primitive overloads box the value and delegate, so all writes share one unwrap and
		// error path.
		return put(key, (Object) value);
	}

	@Override
	public JSONObjectDef put(String key, double value) throws JSONException {
		return put(key, (Object) value);
	}

	@Override
	public JSONObjectDef put(String key, int value) throws JSONException {
		return put(key, (Object) value);
	}

	@Override
	public JSONObjectDef put(String key, long value) throws JSONException {
		return put(key, (Object) value);
	}

	@Override
	public JSONObjectDef put(String key, Object value) throws JSONException {
		try {
			// org.json removes the key when the value is null and rejects NaN or infinite numbers;
			// those rejections surface as JSONException.
			json.put(key, JSONArray.unwrap(value));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
		// Returns itself so puts can be chained.
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
