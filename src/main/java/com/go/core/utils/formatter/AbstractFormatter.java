/*
 * Skeleton for tag-expanding formatters. format() walks the format string once, copying plain
 * characters into a fresh buffer. It collects the text between the subclass's start and end tag
 * characters and passes it to processTag. processTag can emit output through append, which writes
 * into the buffer of the current format() run, so append belongs inside format().
 */
package com.go.core.utils.formatter;

public abstract class AbstractFormatter implements Formatter {
  private static final char ESCAPE_CHAR = '\\';
  /**
   * Index of the last consumed character; -1 means nothing has been read yet, which hasNext and
   * next rely on.
   */
  private int cursor;
  private StringBuilder result;
  protected String format;

  public AbstractFormatter(String format) {
    this.format = format;
  }

  @Override
  public void append(String s) {
    this.result.append(s);
  }

  @Override
  public String format() {
    this.result = new StringBuilder();
    resetCursor();
    while (hasNext()) {
      char ch = next();
      if (ch == ESCAPE_CHAR) {
        escape(this.result);
        continue;
      } else if (isStartTag(ch)) {
        StringBuilder tag = new StringBuilder();
        while (true) {
          if (!this.hasNext()) {
            this.result.append(ch).append(tag);
            break;
          }
          char next = next();
          if (next == ESCAPE_CHAR) {
            escape(tag);
            continue;
          }
          if (isEndTag(next)) {
            String name = tag.toString();
            boolean valid = processTag(name);
            // Rejected tags go back verbatim: with braces as tag characters, "a{x}b" yields
            // "a{x}b" when processTag("x") returns false.
            if (!valid) {
              write(ch, name, next);
            }
            break;
          } else if (!isValidChar(next)) {
            write(ch, tag.toString(), next);
            break;
          }
          tag.append(next);
        }
      } else {
        this.result.append(ch);
      }
    }
    return this.result.toString();
  }

  /**
   * The escape char stays in out (the output, or a tag's text) together with the character after it.
   */
  private void escape(StringBuilder out) {
    out.append(ESCAPE_CHAR);
    if (hasNext()) {
      out.append(next());
    }
  }

  private boolean hasNext() {
    return cursor + 1 < format.length();
  }

  private char next() {
    return format.charAt(++cursor);
  }

  private void resetCursor() {
    this.cursor = -1;
  }

  private void write(char start, String s, char end) {
    result.append(start);
    result.append(s);
    result.append(end);
  }
}
