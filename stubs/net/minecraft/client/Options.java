// Stand-in for Minecraft's Options: the key bindings and the language the mod reads.
package net.minecraft.client;

public final class Options {
    public final KeyMapping keyUse = new KeyMapping();
    public final KeyMapping keySwapOffhand = new KeyMapping();
    /** The client language, as a game language code. */
    public String languageCode = "en_us";
}
