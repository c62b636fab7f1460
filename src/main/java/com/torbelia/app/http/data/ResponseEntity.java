/*
 * Holds a response body string plus a flag marking whether that body came from cached data; these
 * default to null and false.
 */
package com.torbelia.app.http.data;

public class ResponseEntity {

	private boolean isCachedData = false;
	
	private String content;

	public String getContent() {
		return this.content;
	}
	
	public boolean isCachedData() {
		return isCachedData;
	}
	
	public void setCachedData(boolean isCachedData) {
		this.isCachedData = isCachedData;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
