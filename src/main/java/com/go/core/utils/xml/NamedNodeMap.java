/*
 * An attribute collection with a count, read by position or by name.
 */
package com.go.core.utils.xml;

public interface NamedNodeMap {

	int getLength();

	Node getNamedItem(String name);

	Node item(int index);

}
