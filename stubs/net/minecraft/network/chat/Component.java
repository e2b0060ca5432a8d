// Stand-in for Minecraft's chat Component: text, literal or translatable, with styled siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** The plain text, with translatable parts resolved through the lang file. */
    String getString();

    List<Component> getSiblings();

    Style getStyle();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
