// Stand-in for the brigadier command library's syntax error, written for this project from the calls the server makes.
package com.mojang.brigadier.exceptions;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A command or argument that could not be parsed, optionally with the input and the position at
 * which parsing failed.
 */
public class CommandSyntaxException extends Exception {

    private final String rawMessage;
    private final @Nullable String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, @Nullable String input, int cursor) {
        super(message);
        this.rawMessage = message;
        this.input = input;
        this.cursor = input == null ? -1 : cursor;
    }

    /**
     * Returns the message, followed by the input up to the failing position when both are known,
     * e.g. {@code Unknown command at position 4: ban <--[HERE]}.
     */
    @Override
    public String getMessage() {
        if (this.input == null || this.cursor < 0) {
            return this.rawMessage;
        }
        // Shows all prior input; brigadier shows only the last ten characters, after "...".
        String context = this.input.substring(0, Math.min(this.cursor, this.input.length()));
        return this.rawMessage + " at position " + this.cursor + ": " + context + "<--[HERE]";
    }

    public String getRawMessage() {
        return this.rawMessage;
    }

    public @Nullable String getInput() {
        return this.input;
    }

    public int getCursor() {
        return this.cursor;
    }
}
