/*
 * The root of the node model, which can create elements and return its top element.
 */
package com.go.core.utils.xml;

public interface Document extends Node {

	Element createElement(String tagName);

	Element getDocumentElement();

	Element getElementById(String elementId);

	NodeList getElementsByTagName(String tagName);

}
