package com.go.core.utils.json.me;

/**
 * Bad JSON text, a missing key or a value of the wrong type. Unchecked, as in the org.json.me API.
 */
public class JSONException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}

	public JSONException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
