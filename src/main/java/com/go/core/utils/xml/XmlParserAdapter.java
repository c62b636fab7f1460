package com.go.core.utils.xml;

import com.go.core.logging.Logs;
import com.go.core.utils.xml.adapter.DocumentAdapter;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * SAX parser building the adapter tree through XmlParserHandler.
 */
public class XmlParserAdapter implements XmlParserDef {

	private static final XmlParserAdapter INSTANCE = new XmlParserAdapter();

	public static XmlParserDef get() {
		return INSTANCE;
	}

	/**
	 * Returns the document built so far; a malformed text is logged.
	 */
	@Override
	public Document parse(String xml) {
		DocumentAdapter document = new DocumentAdapter();
		try {
			// not namespace aware, so the handler gets the qualified names it reads
			SAXParserFactory.newInstance().newSAXParser()
					.parse(new InputSource(new StringReader(xml)), new XmlParserHandler(document));
		} catch (Exception e) {
			Logs.error("[xml parse]:" + e.getMessage());
		}
		return document;
	}
}
