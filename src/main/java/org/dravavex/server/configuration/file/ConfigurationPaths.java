/*
 * Turns a dotted configuration path into its list of keys, where a segment wrapped in double
 * quotes may contain dots and backslash-escaped characters. keys walks the path one segment at a
 * time and passes quoted segments to readQuoted, which returns the index just past the closing
 * quote. firstSeparator uses the same helper only to step over a leading quoted segment.
 */
package org.dravavex.server.configuration.file;

import java.util.ArrayList;
import java.util.List;

import lombok.experimental.UtilityClass;

/**
 * Splits configuration paths into keys; the inverse of {@link org.dravavex.api.configuration.ConfigurationPath#key(String)}.
 */
@UtilityClass
class ConfigurationPaths {

    /**
     * Splits a path on its unquoted dots and unquotes each segment.
     */
    List<String> keys(String path) {
        List<String> keys = new ArrayList<>();
        int index = 0;
        while (true) {
            StringBuilder key = new StringBuilder();
            // A segment counts as quoted only when it starts with a quote; a quote later in a
            // segment is kept as plain text.
            if (index < path.length() && path.charAt(index) == '"') {
                index = readQuoted(path, index, key);
                if (index < path.length() && path.charAt(index) != '.') {
                    throw new IllegalArgumentException("Expected '.' after a quoted key in path: " + path);
                }
            } else {
                // For example, "a.b" at index 0 finds the dot at 1 and gives the key "a". An empty
                // path, or a leading, doubled or trailing dot, gives an empty key.
                int end = path.indexOf('.', index);
                end = end < 0 ? path.length() : end;
                key.append(path, index, end);
                index = end;
            }
            keys.add(key.toString());
            if (index >= path.length()) {
                return keys;
            }
            // Skips the dot, so a path ending in a dot gets a last, empty key.
            index++;
        }
    }

    /**
     * The index of the first dot outside quotes, or -1 when the path is a single key.
     */
    int firstSeparator(String path) {
        int index = 0;
        // Without this skip, a dot inside a leading quoted key would be taken as the separator.
        if (path.startsWith("\"")) {
            index = readQuoted(path, 0, new StringBuilder());
        }
        return path.indexOf('.', index);
    }

    private int readQuoted(String path, int start, StringBuilder key) {
        for (int index = start + 1; index < path.length(); index++) {
            char character = path.charAt(index);
            // A backslash keeps the next character, whatever it is. A backslash as the last
            // character is kept as text, and the loop then ends without a closing quote.
            if (character == '\\' && index + 1 < path.length()) {
                key.append(path.charAt(++index));
            } else if (character == '"') {
                return index + 1;
            } else {
                key.append(character);
            }
        }
        throw new IllegalArgumentException("Unterminated quoted key in path: " + path);
    }
}
