/*
 * The contract for a parser that turns an XML string into a Document.
 */
package com.go.core.utils.xml;

public interface XmlParserDef {
	Document parse(String xml);
}
