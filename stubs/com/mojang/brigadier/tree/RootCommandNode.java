// Stand-in for the brigadier command library's root node, written for this project from the calls the server makes.
package com.mojang.brigadier.tree;

/**
 * The nameless top of a command tree, whose children are the commands.
 */
public class RootCommandNode<S> extends CommandNode<S> {

    public RootCommandNode() {
        super(null);
    }

    @Override
    public String getName() {
        return "";
    }
}
