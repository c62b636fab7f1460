/*
 * A static entry point that parses an XML string into a Document with the parser returned by
 * XmlParserAdapter.get().
 */
package com.go.core.utils.xml;

public class XmlParser {

	public static Document parse(String xml) {
		
		
		return XmlParserAdapter.get().parse(xml);

	}

}
