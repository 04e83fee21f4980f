// Stand-in for the brigadier command library's command tree node, written for this project from the calls the server makes.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A node of the command tree: a word of a command, the command run when input ends there, and
 * the nodes that may follow it, keyed by name in the order they were added.
 */
public abstract class CommandNode<S> {

    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private @Nullable Command<S> command;

    protected CommandNode(@Nullable Command<S> command) {
        this.command = command;
    }

    public abstract String getName();

    public @Nullable Command<S> getCommand() {
        return this.command;
    }

    public Collection<CommandNode<S>> getChildren() {
        return Collections.unmodifiableCollection(this.children.values());
    }

    public @Nullable CommandNode<S> getChild(String name) {
        return this.children.get(name);
    }

    /**
     * Adds a child. When a child of the same name and kind is already present, the new one is
     * merged into it: its command, if any, replaces the old one and its children are added in
     * turn. A child of the same name but another kind is replaced.
     */
    public void addChild(CommandNode<S> node) {
        if (node instanceof RootCommandNode) {
            // Brigadier throws UnsupportedOperationException here instead.
            throw new IllegalArgumentException("A root node cannot be added as a child");
        }
        CommandNode<S> existing = this.children.get(node.getName());
        // Brigadier merges into a same-named child of any kind instead.
        if (existing == null || existing.getClass() != node.getClass()) {
            this.children.put(node.getName(), node);
            return;
        }
        if (node.command != null) {
            existing.command = node.command;
        }
        for (CommandNode<S> child : node.children.values()) {
            existing.addChild(child);
        }
    }
}
