/*
 * A named node with string attributes that can be read, tested, set and removed, plus child lookup
 * by tag name.
 */
package com.go.core.utils.xml;

public interface Element extends Node {

	String getAttribute(String name);

	Attr getAttributeNode(String name);

	NodeList getElementsByTagName(String name);

	String getTagName();

	boolean hasAttribute(String name);

	void removeAttribute(String name);

	void setAttribute(String name, String value);

}
