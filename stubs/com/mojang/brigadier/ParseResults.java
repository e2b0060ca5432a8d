// Stand-in for Mojang's brigadier command library: a command line read against the tree, ready to run.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;

public final class ParseResults<S> {
    private final CommandContextBuilder<S> context;
    private final StringReader reader;

    public ParseResults(CommandContextBuilder<S> context, StringReader reader) {
        this.context = context;
        this.reader = reader;
    }

    public CommandContextBuilder<S> getContext() { return context; }

    public StringReader getReader() { return reader; }
}
