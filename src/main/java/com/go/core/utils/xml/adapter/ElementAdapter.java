/*
 * An element node over a SAX attribute set that adds attribute access and child lookup by name to
 * NodeAdapter. Both lookups search only direct children, not deeper descendants.
 */
package com.go.core.utils.xml.adapter;

import com.go.core.utils.Strings;
import com.go.core.utils.xml.Attr;
import com.go.core.utils.xml.Element;
import com.go.core.utils.xml.Node;
import com.go.core.utils.xml.NodeList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class ElementAdapter extends NodeAdapter implements Element {
	public ElementAdapter(String qName, Attributes attributes) {
		super(qName, attributes);

	}

	public AttributesImpl castAttribute() {
		// The cast holds only when the set was built as an AttributesImpl, as the parser and
		// createElement do; setAttribute depends on it.
		return (AttributesImpl) attributes;
	}

	@Override
	public String getAttribute(String name) {
		return attributes == null ? null : attributes.getValue(name);
	}

	@Override
	public Attr getAttributeNode(String name) {
		return attributes == null ? null : new AttrAdapter(name, attributes);
	}

	public Node getChildNodeByName(String tagName) {
		Node item = null;
		// Returns the first direct child whose name matches by Strings.equalNames. item is reset
		// after each miss, so a full scan without a match returns null.
		for (final Iterator<Node> iterator = childNodes.iterator(); iterator.hasNext();) {
			item =  iterator.next();
			if (Strings.equalNames(item.getNodeName(), tagName)) {
				break;
			}
			item = null;

		}
		return item;
	}

	@Override
	public NodeList getElementsByTagName(String name) {
		List<Node> nodes = new ArrayList<Node>();
		// Only direct children with exactly equal names are collected, in child order; with no
		// match the result is an empty list, not null.
		for (Node node : this.childNodes) {
			if (node.getNodeName().equals(name)) {
				nodes.add(node);
			}
		}
		return new NodeListAdapter(nodes);
	}

	@Override
	public short getNodeType() {
		// element node
		return 1;
	}

	@Override
	public String getTagName() {
		return this.name;
	}

	@Override
	public boolean hasAttribute(String name) {
		// getIndex gives -1 for a qualified name that is not in the set.
		return attributes != null && attributes.getIndex(name) != -1;
	}

	@Override
	public void removeAttribute(String name) {
		/* # ## TODO: tbc */
		throw new UnsupportedOperationException("uncomplete");
	}

	@Override
	public void setAttribute(String name, String value) {
		// Replaces the value when the name is already present, otherwise adds it.
		final AttributesImpl impl = castAttribute();
		final int index = impl.getIndex(name);
		if (index != -1) {
			impl.setValue(index, value);
			return;
		}
		// New names are appended last, so in toString they are rendered before the existing
		// attributes, because XmlBuilder inserts each attribute at the same place.
		impl.addAttribute(null, null, name,
				String.valueOf(2), value);
	}

}
