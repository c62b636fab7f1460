/*
 * An attribute view that shares its owner's Attributes object and looks up its value by name on
 * every read, so it reflects later changes made through the owner.
 */
package com.go.core.utils.xml.adapter;

import com.go.core.utils.xml.Attr;

import org.xml.sax.Attributes;

public class AttrAdapter extends NodeAdapter implements Attr {

	/**
	 * qName is the attribute's qualified name and serves as the lookup key into the shared set.
	 */
	public AttrAdapter(String qName, Attributes attributes) {
		super(qName, attributes);

	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getNodeValue() {
		return attributes.getValue(name);
	}

	@Override
	public boolean getSpecified() {
		throw new UnsupportedOperationException();

	}

	@Override
	public String getValue() {
		return attributes.getValue(name);
	}

}
