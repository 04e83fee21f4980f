/*
 * A checked GraphException subtype signalling a cycle, with an optional message.
 */
package org.dravavex.server.plugin.util;

public class CycleException extends GraphException {
    public CycleException() {
    }

    public CycleException(String msg) {
        super(msg);
    }
}
