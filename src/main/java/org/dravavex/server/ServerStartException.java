package org.dravavex.server;

/**
 * A start refused because of the server's own files, such as a broken list; the message names the
 * file and what is wrong with it.
 */
public class ServerStartException extends RuntimeException {

    /**
     * Bootstrap logs only the message, so it must say enough on its own.
     */
    public ServerStartException(String message, Throwable cause) {
        super(message, cause);
    }
}
