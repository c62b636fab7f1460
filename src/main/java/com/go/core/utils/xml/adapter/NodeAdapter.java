/*
 * The base node of the tree: it holds a name, a SAX attribute set, an ordered child list, a text
 * value and a parent link. It provides navigation, cloning and serialization for every adapter
 * subtype. appendChild sets the parent link of each child it adds. Text is kept in value rather
 * than as child nodes, and getChildNodes makes up a single text node when a node has a value but
 * no children. toString renders the subtree recursively through XmlBuilder, escaping attribute
 * values and text.
 */
package com.go.core.utils.xml.adapter;

import com.go.core.utils.Strings;
import com.go.core.utils.xml.Document;
import com.go.core.utils.xml.NamedNodeMap;
import com.go.core.utils.xml.Node;
import com.go.core.utils.xml.NodeList;
import com.go.core.utils.xml.XmlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class NodeAdapter implements Node {

	// 属性集
	protected Attributes attributes = null;
	// 子节点
	protected List<Node> childNodes = new ArrayList<Node>();
	// name
	protected String name;
	// 缓存的值
	protected String value = null;
	// 父节点
	protected Node parent;

	protected DocumentAdapter document;

	public NodeAdapter(String qName, Attributes attributes) {
		this.name = qName;
		this.attributes = attributes;
	}

	@Override
	public Node appendChild(Node newChild) {
		childNodes.add(newChild);

		// Children must be NodeAdapter instances, because cast throws for any other Node
		// implementation.
		cast(newChild).setParent(this);
		return newChild;
	}

	protected NodeAdapter cast(Node newChild) {
		if(newChild instanceof NodeAdapter){
		return (NodeAdapter) newChild;
		}
		throw new UnsupportedOperationException("uncomplete");
	}

	@Override
	protected NodeAdapter clone() {
		// Every copy is an ElementAdapter, whatever the source's subtype. The attributes are
		// copied into a new AttributesImpl, so setAttribute on the copy leaves the source
		// unchanged.
		NodeAdapter root = new ElementAdapter(name, attributes == null ? null : new AttributesImpl(attributes));
		root.childNodes = new ArrayList<Node>();
		for (Node item : childNodes) {
			// Children are cloned recursively and re-parented to the copy through appendChild; the
			// copy itself has no parent.
			root.appendChild(cast(item).clone());
		}
		root.value = value;
		return root;
	}

	@Override
	public Node cloneNode(boolean deep) {
		// A shallow clone is an ElementAdapter with no children or value; a deep clone keeps the
		// subtree. Either has its own copy of the attributes.
		return !deep ? new ElementAdapter(name, attributes == null ? null : new AttributesImpl(attributes)) : clone();
	}

	/**
	 * Escapes the characters used in markup and in double-quoted attributes. For example, a<b &
	 * "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private String escape(String string){
		StringBuffer sb = new StringBuffer();
        int len = string.length();
        for (int i = 0; i < len; i++) {
            char c = string.charAt(i);
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
               default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
	}
	
	@Override
	public NamedNodeMap getAttributes() {

		// A new view is made on each call, and it reads this node's attribute set live instead of
		// taking a snapshot.
		return new NamedNodeMap() {

			@Override
			public int getLength() {
				return attributes == null ? 0 : attributes.getLength();
			}

			@Override
			public Node getNamedItem(String name) {

				// A name that is present but has no value also gives null.
				return attributes == null || attributes.getValue(name) == null ? null
						: new AttrAdapter(name, attributes);
			}

			@Override
			public Node item(int index) {
				// Builds an attribute view for the qualified name at index, so index must be below
				// getLength.
				return childNodes == null ? null : new AttrAdapter(
						attributes.getQName(index), attributes);
			}

		};

	}

	@Override
	public NodeList getChildNodes() {
		// 没有childNodes并且有value值时，创建一个textNode
		return childNodes != null && childNodes.size() == 0
				&& Strings.notNullOrEmpty(value) ? new NodeList() {

			@Override
			public int getLength() {
				return 1;
			}

			@Override
			public Node item(int index) {
				// Each call builds a new text node that holds the value under this node's name;
				// index is not read, and repeated calls return distinct objects.
				AttributesImpl attr = new AttributesImpl();
				attr.addAttribute(null, null, name,
						String.valueOf(3), value);
				return new TextNodeAdapter(name, attr);
			}

		} : new NodeList() {
			@Override
			public int getLength() {
				// This view reads childNodes live, so later appends and removals show in its
				// length and items.
				return childNodes == null ? 0 : childNodes.size();
			}

			@Override
			public Node item(int index) {
				return childNodes == null ? null : childNodes.get(index);
			}
		};
	}

	@Override
	public Node getFirstChild() {
		// Returns null for a node with no children rather than throwing.
		return ((childNodes != null) && (childNodes.size() > 0)) ? childNodes
				.get(0) : null;
	}

	@Override
	public Node getLastChild() {
		return childNodes != null && childNodes.size() > 0 ? childNodes
				.get(childNodes.size() - 1) : null;
	}

	@Override
	public String getNamespaceURI() {
		/* # ## TODO: tbc */
		return null;
	}

	@Override
	public Node getNextSibling() {
		/* # ## TODO: tbc */
		return null;
	}

	@Override
	public String getNodeName() {
		return name;
	}

	@Override
	public short getNodeType() {
		/* # ## TODO: tbc */
		return 0;
	}

	@Override
	public String getNodeValue() {
		return value;
	}

	@Override
	public Document getOwnerDocument() {
		return document;
	}

	public Node getParent() {
		return parent;
	}

	@Override
	public Node getParentNode() {

		return parent;
	}

	@Override
	public String getPrefix() {
		throw new UnsupportedOperationException("uncomplete");
	}

	@Override
	public Node getPreviousSibling() {
		/* # ## TODO: tbc */
		return null;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean hasAttributes() {
		return attributes != null && attributes.getLength() > 0;
	}

	@Override
	public boolean hasChildNodes() {

		return childNodes != null && !childNodes.isEmpty();
	}

	@Override
	public Node insertBefore(Node newChild, Node refChild) {
		/* # ## TODO: tbc */
		return null;
	}

	@Override
	public void normalize() {
		throw new UnsupportedOperationException("uncomplete");
	}

	@Override
	public Node removeChild(Node oldChild) {
		if (childNodes == null) {
			oldChild = null;
		} else {
			// Removes the first entry equal to oldChild and returns oldChild even when it was not
			// a child; the removed node's parent link is left as it is.
			childNodes.remove(oldChild);
		}
		return oldChild;

	}

	@Override
	public Node replaceChild(Node newChild, Node oldChild) {
		/* # ## TODO: tbc */
		return null;
	}

	@Override
	public void setNodeValue(String nodeValue) {
		// This writes the same field as setValue, and the parser relies on it to build up text.
		value = nodeValue;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {

		// A node with no name renders as an empty string.
		if (!Strings.nullOrEmpty(name)) {

			XmlBuilder xb = new XmlBuilder(name);

			// Named nodes need a non-null attribute set here, as both the parser and createElement
			// provide.
			int attrLength = attributes.getLength();
			for (int i = 0; i < attrLength; i++) {

				// Values are escaped before insertion, and since every insert goes at the same
				// position, attribute a then b renders as <e b="2" a="1"></e>.
				xb.insertAttribute(attributes.getQName(i),
						escape(attributes.getValue(i)));
			}

			// The value is written only for a node with no children, so for mixed content such as
			// <a>x<b/></a> only the child b is output.
			if (!childNodes.isEmpty()) {
				for (Node item : childNodes) {
					// Each child renders itself, so text nodes and nested elements use their own
					// toString.
					xb.appendChild(item.toString());
				}
			} else if (Strings.notNullOrEmpty(value)) {
				xb.appendChild(escape(value));
			}

			return xb.toString();
		}

		return "";
	}

}
