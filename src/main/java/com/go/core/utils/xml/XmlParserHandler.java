/*
 * SAX callbacks that build the adapter node tree inside a given DocumentAdapter. Each start tag
 * creates an ElementAdapter with a copy of its attributes. The element is attached under the
 * current parent, or under the document when there is no parent, and then becomes the new parent.
 * An end tag that matches the top of the tag stack pops it and moves the parent back up one level.
 * Character data is added to the value of the most recently opened element until any end tag
 * clears that element.
 */
package com.go.core.utils.xml;

import com.go.core.utils.Strings;
import com.go.core.utils.xml.adapter.DocumentAdapter;
import com.go.core.utils.xml.adapter.ElementAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserHandler extends DefaultHandler {

	private String currentTag;// 当前访问到的节点nodeName
	private ElementAdapter currentElement = null;// 最后一次操作的node
	private DocumentAdapter document = null;// 实际上的document
	private Node parentElement = null;// 当前节点

	/**
	 * A stack of the qualified names of open elements, used to match end tags against start tags.
	 */
	private final List<String> tagList = new ArrayList<String>();

	public XmlParserHandler(DocumentAdapter document) {
		this.document = document;
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		String data = new String(ch, start, length);
		if (currentElement != null && Strings.notNullOrEmpty(currentTag)) {
			// SAX may hand one text in several chunks (an entity starts a new one): they are joined
			String value = currentElement.getNodeValue();
			currentElement.setNodeValue(value == null ? data : value + data);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// text that follows a child element is not kept
		currentElement = null;

		String lastTag = tagList.get(tagList.size() - 1);
		// The stack is popped and the parent moved up only on a match by qualified or local name;
		// any other end tag leaves both unchanged.
		if(Strings.equalNames(lastTag,qName)
				|| Strings.equalNames(localName,lastTag)){
			tagList.remove(tagList.size() - 1);
			parentElement = parentElement.getParentNode();
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		currentTag = qName;
		tagList.add(qName);

		// 同时将属性加入当前Element
		AttributesImpl attr = new AttributesImpl();
		for (int i = 0; i < attributes.getLength(); i++) {
			// The values are copied into a new AttributesImpl because a SAX parser may reuse the
			// Attributes object after startElement returns.
			attr.addAttribute(null, null, attributes.getQName(i),
					String.valueOf(1), attributes.getValue(i));
		}

		currentElement = new ElementAdapter(qName, attr);

		if (parentElement == null) {// 根目录
			document.appendChild(currentElement);
		} else {
			parentElement.appendChild(currentElement);
		}

		// 更换父节点为当前节点
		parentElement = currentElement;
	}

}
