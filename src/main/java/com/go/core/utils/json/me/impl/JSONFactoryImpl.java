/*
 * Eagerly created singleton, reachable only through get(), that builds the concrete JSONObject and
 * JSONArray behind the Def interfaces.
 */
package com.go.core.utils.json.me.impl;

import com.go.core.utils.Strings;
import com.go.core.utils.json.me.JSONArrayDef;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONFactory;
import com.go.core.utils.json.me.JSONObjectDef;

public class JSONFactoryImpl implements JSONFactory {

    private static JSONFactoryImpl INSTANCE = new JSONFactoryImpl();

    private JSONFactoryImpl() {

    }

    public static JSONFactoryImpl get() {
        return INSTANCE;
    }

    @Override
    public JSONArrayDef createJSONArray() throws JSONException {
        return new JSONArray();
    }

    @Override
    public JSONObjectDef createJSONObject(String content) throws JSONException {
        // Content that fails Strings.notNullOrEmpty skips parsing and yields a JSONObject from the
        // no-arg constructor; JSONAssembler passes "" to get one.
        return Strings.notNullOrEmpty(content) ? new JSONObject(content) : new JSONObject();
    }
}
