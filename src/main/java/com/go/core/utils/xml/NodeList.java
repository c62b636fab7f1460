/*
 * An ordered, indexed sequence of nodes with its length.
 */
package com.go.core.utils.xml;

public interface NodeList {
	
	public int getLength();
	
	public Node item(int index);
	
}
