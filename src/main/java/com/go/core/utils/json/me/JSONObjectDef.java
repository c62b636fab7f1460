package com.go.core.utils.json.me;

/**
 * Minimal object API used by JSONUtil, the parser and the assembler; instances come from
 * JSONFactory.
 */
public interface JSONObjectDef {
	JSONArrayDef getJSONArray(String key) throws JSONException;

	JSONObjectDef getJSONObject(String key) throws JSONException;

	String getString(String key) throws JSONException;

	boolean has(String key);

	Object remove(String key);

	JSONObjectDef put(String key, boolean value) throws JSONException;

	JSONObjectDef put(String key, double value) throws JSONException;

	JSONObjectDef put(String key, int value) throws JSONException;

	JSONObjectDef put(String key, long value) throws JSONException;

	JSONObjectDef put(String key, Object value) throws JSONException;

	public String toString();
}
