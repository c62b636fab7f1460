/*
 * A read-only view of one named attribute and its value in the node model.
 */
package com.go.core.utils.xml;

public interface Attr extends Node {

	String getName();

	boolean getSpecified();

	String getValue();

}
