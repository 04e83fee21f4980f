/*
 * A checked base exception for graph errors, with an optional message.
 */
package org.dravavex.server.plugin.util;

public class GraphException extends Exception {
    public GraphException() {
    }

    public GraphException(String msg) {
        super(msg);
    }
}
