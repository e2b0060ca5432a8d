// Stand-in for Mojang's brigadier command library: the nameless root of the command tree.
package com.mojang.brigadier.tree;

public final class RootCommandNode<S> extends CommandNode<S> {

    public RootCommandNode() {
        super(null, source -> true);
    }

    @Override
    public String getName() {
        return "";
    }
}
