/*
 * Declares three named modes, REPLACE, DESTROY and KEEP, with no fields or behavior.
 */
package org.dravavex.server.command.defaults;

public enum SetBlockMode {
    REPLACE,
    DESTROY,
    KEEP
}
