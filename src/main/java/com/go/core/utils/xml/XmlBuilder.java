/*
 * Builds one XML element as a string by starting from an empty pair of open and close tags and
 * splicing text into it. Attributes go in right after the tag name and children right before the
 * closing tag, so both can be added in any order after construction. toString returns the text
 * built so far.
 */
package com.go.core.utils.xml;

public class XmlBuilder {

	private final int offset;
	private final StringBuilder sb;

	public static final String DOUBLE_QUOTATION = "\"";
	public static final String EMPTY = "";
	public static final String LEFT_BRACKET = "<";
	public static final String LEFT_BRACKET_WITH_END = "</";
	public static final String RIGHT_BRACKET = ">";
	public static final String SPACE = " ";

	public XmlBuilder(String name) {
		// position right after "<name", where attributes are inserted
		offset = name.length() + 1;
		sb = new StringBuilder();
		sb.append(LEFT_BRACKET).append(name).append(RIGHT_BRACKET);
		sb.append(LEFT_BRACKET_WITH_END).append(name).append(RIGHT_BRACKET);
	}

	/**
	 * lastIndexOf finds this element's own closing tag even when earlier children already hold
	 * their own "</" tags, because this element's closing tag always comes last.
	 */
	public void appendChild(String string) {
		// insert before the closing tag so children keep their order
		sb.insert(sb.lastIndexOf(LEFT_BRACKET_WITH_END), string);
	}

	public void insertAttribute(String name, String value) {
		// Every attribute is inserted at the same offset, so attributes come out in reverse order:
		// inserting a then b on "<t></t>" gives <t b="2" a="1"></t>. The value is inserted as
		// given, so callers escape it first.
		sb.insert(offset, SPACE + name + "=" + DOUBLE_QUOTATION
				+ value + DOUBLE_QUOTATION);
	}

	@Override
	public String toString() {
		return sb.toString();
	}

}
