// Stand-in for Minecraft's chat Style: the formats applied to a piece of text.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

public record Style(Set<ChatFormatting> formats, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(Set.of());

    public Style(Set<ChatFormatting> formats) {
        this(formats, null, null);
    }

    public Style applyFormats(ChatFormatting... add) {
        EnumSet<ChatFormatting> out = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        for (ChatFormatting f : add) out.add(f);
        return new Style(Set.copyOf(out), clickEvent, hoverEvent);
    }

    /** The colour in force, or null. */
    public Integer color() {
        return formats.stream().filter(ChatFormatting::isColor).map(ChatFormatting::getColor).findFirst().orElse(null);
    }

    /** This style with {@code color} in place of any colour it had. */
    public Style withColor(ChatFormatting color) {
        EnumSet<ChatFormatting> out = EnumSet.noneOf(ChatFormatting.class);
        formats.stream().filter(f -> !f.isColor()).forEach(out::add);
        out.add(color);
        return new Style(Set.copyOf(out), clickEvent, hoverEvent);
    }

    public Style withUnderlined(boolean underlined) {
        EnumSet<ChatFormatting> out = EnumSet.noneOf(ChatFormatting.class);
        out.addAll(formats);
        if (underlined) out.add(ChatFormatting.UNDERLINE); else out.remove(ChatFormatting.UNDERLINE);
        return new Style(Set.copyOf(out), clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent event) { return new Style(formats, event, hoverEvent); }

    public Style withHoverEvent(HoverEvent event) { return new Style(formats, clickEvent, event); }

    public ClickEvent getClickEvent() { return clickEvent; }
}
