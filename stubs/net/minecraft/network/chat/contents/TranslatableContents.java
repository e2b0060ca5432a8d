// Stand-in for Minecraft's TranslatableContents: the lang key and arguments of a translatable component.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args.clone();
    }

    public String getKey() { return key; }

    public String getFallback() { return null; }

    public Object[] getArgs() { return args.clone(); }
}
