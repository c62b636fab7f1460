/*
 * Array view used by the JSON helpers: indexed reads and writes, appends, length and text form.
 */
package com.go.core.utils.json.me;

public interface JSONArrayDef {
	JSONObjectDef getJSONObject(int index) throws JSONException;

	Object get(int index) throws JSONException;

	int length();
	
	void put(int index, Object value) throws JSONException;
	
	public String toString();

	void put(Object instance);
}
