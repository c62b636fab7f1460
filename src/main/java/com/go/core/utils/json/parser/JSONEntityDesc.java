package com.go.core.utils.json.parser;

import java.util.Map;

public interface JSONEntityDesc {
	/**
	 * Maps Java field names to JSON keys; JSONParser requires every target class to implement it.
	 */
	Map<String, String> getJsonEntityDesc();
}
