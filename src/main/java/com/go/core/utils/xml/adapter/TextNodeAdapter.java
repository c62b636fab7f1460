/*
 * A text node whose text lives in its attribute set, stored under the node's own name.
 * getNodeValue and toString both read it from there rather than from the value field.
 */
package com.go.core.utils.xml.adapter;

import com.go.core.utils.xml.Node;

import org.xml.sax.Attributes;

public class TextNodeAdapter extends NodeAdapter implements Node {

	public TextNodeAdapter(String qName, Attributes attributes) {
		super(qName, attributes);
	}

	@Override
	public String getNodeName() {

		return name;
	}

	@Override
	public short getNodeType() {
		// text node
		return 3;
	}

	@Override
	public String getNodeValue() {
		return attributes.getValue(name);
	}

	@Override
	public String toString() {
		return attributes.getValue(name);
	}

}
