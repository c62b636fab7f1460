/*
 * Pairs a byte array with an optional name; the one-argument constructor leaves the name null, and
 * getUploadedName and getFileName both return that same field.
 */
package com.go.core.data;

public class BinaryRawData {
	
	private byte[] data;
	private String name;
	
	public BinaryRawData(byte[] data) {
		this.data = data;
	}
	
	
	public BinaryRawData(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}
	
	
	
	public byte[] getData() {
		return data;
	}
	
	
	
	public String getUploadedName() {
		return name;
	}
	
	public String getFileName() {
		return name;
	}
	
}
