/*
 * Callbacks that let AbstractFormatter classify characters and expand each tag name.
 */
package com.go.core.utils.formatter;

public interface Formatter {
  void append(String s);

  String format();

  boolean isEndTag(char c);

  boolean isStartTag(char c);

  boolean isValidChar(char c);

  boolean processTag(String tag);
}
