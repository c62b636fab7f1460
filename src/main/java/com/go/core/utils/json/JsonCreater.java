/*
 * Single access point for the JSON factory, always the JSONFactoryImpl singleton.
 */
package com.go.core.utils.json;

import com.go.core.utils.json.me.JSONFactory;
import com.go.core.utils.json.me.impl.JSONFactoryImpl;

public class JsonCreater {

	public static JSONFactory getJSONFactory(){
		return JSONFactoryImpl.get();
	}
	
}
