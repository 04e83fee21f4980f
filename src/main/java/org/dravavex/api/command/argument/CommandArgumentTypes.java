package org.dravavex.api.command.argument;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import lombok.experimental.UtilityClass;

/**
 * The argument types of the server's commands.
 */
@UtilityClass
public class CommandArgumentTypes {

    /**
     * Reads up to the next whitespace or the end; the cursor stops on the blank, which is left
     * unread.
     */
    private final ArgumentType<String> WORD = reader -> {
        int start = reader.getCursor();
        while (reader.canRead() && !Character.isWhitespace(reader.peek())) {
            reader.skip();
        }
        // Nothing read means the cursor sat on a blank or at the end; the error points at that
        // spot.
        if (reader.getCursor() == start) {
            throw new CommandSyntaxException("Expected a word", reader.getString(), start);
        }
        return reader.getString().substring(start, reader.getCursor());
    };

    private final ArgumentType<String> MESSAGE = reader -> {
        String rest = reader.getRemaining();
        if (rest.isBlank()) {
            throw new CommandSyntaxException("Expected a message", reader.getString(), reader.getCursor());
        }
        // Consumes the rest of the input, so this argument can only come last in a command.
        reader.setCursor(reader.getString().length());
        return rest.strip();
    };

    private final ArgumentType<Integer> INTEGER = reader -> {
        int start = reader.getCursor();
        // Reads the whole word first, so "12ab" fails as a whole rather than yielding 12; an
        // out-of-range number such as 3000000000 also fails, with the error at the word's start.
        String word = WORD.parse(reader);
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected a whole number", reader.getString(), start);
        }
    };

    /**
     * A whole number, such as a block coordinate.
     */
    public ArgumentType<Integer> integer() {
        return INTEGER;
    }

    /**
     * One word, up to the next blank: a player name, a UUID or an IP address (IPv6 included).
     */
    public ArgumentType<String> string() {
        return WORD;
    }

    /**
     * The rest of the line, without the blanks around it.
     */
    public ArgumentType<String> message() {
        return MESSAGE;
    }
}
