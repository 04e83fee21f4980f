// Stand-in for the brigadier command library's node builder, written for this project from the calls the server makes.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Describes a command tree node and the nodes below it; the children are built when this is.
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {

    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private @Nullable Command<S> command;

    public T then(ArgumentBuilder<S, ?> child) {
        // Built when this builder is; brigadier builds the child here, at once.
        this.children.add(child);
        return self();
    }

    public T executes(@Nullable Command<S> command) {
        this.command = command;
        return self();
    }

    public @Nullable Command<S> getCommand() {
        return this.command;
    }

    public abstract CommandNode<S> build();

    // Builds every child and adds it to the node, for the subclasses' build.
    <N extends CommandNode<S>> N withChildren(N node) {
        for (ArgumentBuilder<S, ?> child : this.children) {
            node.addChild(child.build());
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
