// Stand-in for Minecraft's chat Style: the formats applied to a piece of text.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

public record Style(Set<ChatFormatting> formats) {
    public static final Style EMPTY = new Style(Set.of());

    public Style applyFormats(ChatFormatting... add) {
        EnumSet<ChatFormatting> out = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        for (ChatFormatting f : add) out.add(f);
        return new Style(Set.copyOf(out));
    }

    /** The colour in force, or null. */
    public Integer color() {
        return formats.stream().filter(ChatFormatting::isColor).map(ChatFormatting::getColor).findFirst().orElse(null);
    }
}
