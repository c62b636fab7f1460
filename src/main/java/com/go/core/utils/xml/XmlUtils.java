/*
 * Static helpers over the node model for attribute checks and text extraction. The NamedNodeMap
 * checks call hasNamedItem first, so a missing name gives false or an empty string instead of
 * reading a null node. retrieveText joins the text of a node's direct text and CDATA children.
 * retrieveTextChildren applies retrieveText to each direct element child and keys the result by
 * the child's name.
 */
package com.go.core.utils.xml;

import com.go.core.utils.Strings;

import java.util.HashMap;
import java.util.Map;

public class XmlUtils {

	public static boolean checkNodeValue(Node node, String value) {
		return node != null && node.getNodeValue().equals(value);
	}

	public static String getNamedNodeValue(NamedNodeMap nodes, String name) {
		return !hasNamedItem(nodes, name) ? "" : nodes
				.getNamedItem(name).getNodeValue();
	}

	public static boolean hasAttributeWithValue(Element element,
			String attrName, String value) {
		return Strings.equals(element.getAttribute(attrName), value);
	}

	public static boolean hasAttributeWithValueIgnoreCase(Element element,
			String attrName, String value) {
		return Strings.equalsIgnoreCase(element.getAttribute(attrName), value);
	}

	public static boolean hasNamedItem(NamedNodeMap nodes, String name) {
		// NodeAdapter's map returns null both for an absent name and for a name with no value, so
		// either case counts as not present.
		if (nodes.getNamedItem(name) != null) {
			return true;
		}
		return false;
	}

	public static boolean hasNamedNodeWithValue(NamedNodeMap nodes,
			String name, String value) {
		return hasNamedItem(nodes, name) ? nodes.getNamedItem(name)
				.getNodeValue().equals(value) : false;
	}

	public static boolean hasNamedNodeWithValueIgnoreCase(NamedNodeMap nodes,
			String name, String value) {
		return hasNamedItem(nodes, name) ? nodes.getNamedItem(name)
				.getNodeValue().equalsIgnoreCase(value) : false;
	}

	/**
	 * only text under this node, other type will be ignored
	 */
	public static String retrieveText(Node node) {
		StringBuilder builder = new StringBuilder();

		// Only direct children are read. An adapter node that has a value but no children reports
		// one synthetic text child, so for a parsed <a>hi</a> this returns "hi".
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			short nodeType = child.getNodeType();
			// text or CDATA section
			if (nodeType == 3
					|| nodeType == 4) {
				String value = child.getNodeValue();
				if (Strings.notNullOrEmpty(value)) {
					builder.append(value);
				}
			}
		}
		return builder.toString();
	}

	public static Map<String, String> retrieveTextChildren(Node node) {
		Map<String, String> children = new HashMap<String, String>();
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node child = nodes.item(i);
			// element
			if (child.getNodeType() == 1) {
				String childName = child.getNodeName();
				// When two child elements share a name, the later child's text replaces the
				// earlier one: <r><k>1</k><k>2</k></r> gives {k=2}.
				children.put(childName, retrieveText(child));
			}
		}
		return children;
	}

}
