package com.go.core.utils.xml;

/**
 * A node of this package's XML tree (W3C node type numbers: 1 element, 3 text, 4 CDATA,
 * 9 document).
 */
public interface Node {

	Node appendChild(Node newChild);

	Node cloneNode(boolean deep);

	NamedNodeMap getAttributes();

	NodeList getChildNodes();

	Node getFirstChild();

	Node getLastChild();

	String getNamespaceURI();

	Node getNextSibling();

	String getNodeName();

	short getNodeType();

	String getNodeValue();

	Document getOwnerDocument();

	Node getParentNode();

	String getPrefix();

	Node getPreviousSibling();

	boolean hasAttributes();

	boolean hasChildNodes();

	Node insertBefore(Node newChild, Node refChild);

	void normalize();

	Node removeChild(Node oldChild);

	Node replaceChild(Node newChild, Node oldChild);

	void setNodeValue(String nodeValue);
}
