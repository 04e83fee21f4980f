// Stand-in for the brigadier command library's literal node, written for this project from the calls the server makes.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A node matched by a fixed word, compared case-sensitively.
 */
public class LiteralCommandNode<S> extends CommandNode<S> {

    private final String literal;

    public LiteralCommandNode(String literal, @Nullable Command<S> command) {
        super(command);
        // Brigadier itself makes no such check.
        if (literal.isEmpty() || literal.indexOf(' ') >= 0) {
            throw new IllegalArgumentException("A literal must be one non-empty word: '" + literal + "'");
        }
        this.literal = literal;
    }

    @Override
    public String getName() {
        return this.literal;
    }
}
