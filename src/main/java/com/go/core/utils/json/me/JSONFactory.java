/*
 * Creates JSON objects from text, plus new JSON arrays.
 */
package com.go.core.utils.json.me;

public interface JSONFactory {

    JSONObjectDef createJSONObject(String jsonStr);

    JSONArrayDef createJSONArray();

}
