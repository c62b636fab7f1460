/*
 * The document node: it has no name or attributes of its own, and its first child is the top
 * element. Elements it creates start with an empty, modifiable attribute set and stay detached
 * until something appends them.
 */
package com.go.core.utils.xml.adapter;

import com.go.core.utils.xml.Document;
import com.go.core.utils.xml.Element;
import com.go.core.utils.xml.NodeList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class DocumentAdapter extends NodeAdapter implements Document {

	public DocumentAdapter() {
		super(null, null);
	}

	public DocumentAdapter(String qName, Attributes attributes) {
		super(qName, attributes);
	}

	@Override
	public Element createElement(String name) {

		// An AttributesImpl is used because ElementAdapter.setAttribute casts the attribute set to
		// that class.
		AttributesImpl attr = new AttributesImpl();

		return new ElementAdapter(name, attr);
	}

	@Override
	public Element getDocumentElement() {

		// The top element is whatever was appended first, as the parser does for the root.
		return (Element) getFirstChild();

	}

	@Override
	public Element getElementById(String elementId) {
		/* # ## TODO: tbc */
		throw new UnsupportedOperationException("uncomplete");
	}

	@Override
	public NodeList getElementsByTagName(String tagName) {
		/* # ## TODO: tbc */
		throw new UnsupportedOperationException("uncomplete");
	}

	@Override
	public short getNodeType() {
		// document node
		return 9;
	}

	@Override
	public String toString() {

		// Only the top element is serialized, with no XML declaration, and the document needs at
		// least one child here.
		return getFirstChild().toString();
	}

}
