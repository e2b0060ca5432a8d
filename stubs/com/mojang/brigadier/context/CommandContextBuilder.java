// Stand-in for Mojang's brigadier command library: the source a command line is parsed and run for.
package com.mojang.brigadier.context;

public final class CommandContextBuilder<S> {
    private final S source;

    public CommandContextBuilder(S source) {
        this.source = source;
    }

    public S getSource() { return source; }
}
