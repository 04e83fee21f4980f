// Stand-in for the brigadier command library's string reader, written for this project from the calls the server makes.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * A cursor over a command string, with helpers for reading words and quoted strings.
 */
public class StringReader {

    private static final char ESCAPE = '\\';

    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return this.string;
    }

    public int getCursor() {
        return this.cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return canRead(1);
    }

    public boolean canRead(int length) {
        return this.cursor + length <= this.string.length();
    }

    public char peek() {
        return this.string.charAt(this.cursor);
    }

    public char read() {
        return this.string.charAt(this.cursor++);
    }

    public void skip() {
        this.cursor++;
    }

    public void skipWhitespace() {
        while (canRead() && Character.isWhitespace(peek())) {
            skip();
        }
    }

    public String getRemaining() {
        return this.string.substring(this.cursor);
    }

    /**
     * Reads characters allowed in unquoted strings up to the first other character; the result is
     * empty when the first character is not allowed.
     */
    public String readUnquotedString() {
        int start = this.cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) {
            skip();
        }
        return this.string.substring(start, this.cursor);
    }

    /**
     * Reads a string enclosed in the quote character found at the cursor. Inside it, a backslash
     * escapes that quote character or another backslash.
     */
    public String readQuotedString() throws CommandSyntaxException {
        // At the end of the input this throws, unlike brigadier, which returns an empty string.
        if (!canRead() || !isQuotedStringStart(peek())) {
            throw error("Expected quote to start a string");
        }
        char quote = read();
        StringBuilder result = new StringBuilder();
        while (canRead()) {
            char character = read();
            if (character == quote) {
                return result.toString();
            }
            if (character == ESCAPE) {
                if (!canRead()) {
                    break;
                }
                char escaped = peek();
                if (escaped != quote && escaped != ESCAPE) {
                    throw error("Invalid escape sequence '\\" + escaped + "' in quoted string");
                }
                skip();
                result.append(escaped);
            } else {
                result.append(character);
            }
        }
        throw error("Unclosed quoted string");
    }

    public String readString() throws CommandSyntaxException {
        if (canRead() && isQuotedStringStart(peek())) {
            return readQuotedString();
        }
        return readUnquotedString();
    }

    public static boolean isQuotedStringStart(char character) {
        return character == '"' || character == '\'';
    }

    public static boolean isAllowedInUnquotedString(char character) {
        return character >= '0' && character <= '9'
                || character >= 'A' && character <= 'Z'
                || character >= 'a' && character <= 'z'
                || character == '_' || character == '-' || character == '.' || character == '+';
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message, this.string, this.cursor);
    }
}
