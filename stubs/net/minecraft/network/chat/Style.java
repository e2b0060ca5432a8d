// Stand-in for Minecraft's chat Style: the formats, colour and click and hover events applied to a piece of text.
package net.minecraft.network.chat;

import java.util.EnumSet;
import net.minecraft.resources.ResourceLocation;
import java.util.Set;
import net.minecraft.ChatFormatting;

/**
 * Keeps a style as a set of formats plus an optional rgb colour, click and hover events and font,
 * where Minecraft holds one TextColor and separate Boolean flags.
 */
public record Style(Set<ChatFormatting> formats, ClickEvent clickEvent, HoverEvent hoverEvent, Integer rgb, ResourceLocation font) {
    public static final Style EMPTY = new Style(Set.of());

    public Style(Set<ChatFormatting> formats) {
        this(formats, null, null);
    }

    public Style(Set<ChatFormatting> formats, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this(formats, clickEvent, hoverEvent, null, null);
    }

    public Style(Set<ChatFormatting> formats, ClickEvent clickEvent, HoverEvent hoverEvent, Integer rgb) {
        this(formats, clickEvent, hoverEvent, rgb, null);
    }

    public Style applyFormats(ChatFormatting... add) {
        EnumSet<ChatFormatting> out = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        // A RESET is just added here, unlike Minecraft, which returns EMPTY; a second colour
        // format also stays beside the first.
        for (ChatFormatting f : add) out.add(f);
        return new Style(Set.copyOf(out), clickEvent, hoverEvent, rgb, font);
    }

    /** The colour in force, or null. */
    public Integer color() {
        if (rgb != null) return rgb;
        return formats.stream().filter(ChatFormatting::isColor).map(ChatFormatting::getColor).findFirst().orElse(null);
    }

    /** This style with {@code color} in place of any colour it had. */
    public Style withColor(ChatFormatting color) {
        EnumSet<ChatFormatting> out = EnumSet.noneOf(ChatFormatting.class);
        formats.stream().filter(f -> !f.isColor()).forEach(out::add);
        // Any format is added, even a non-colour one, whereas Minecraft leaves no colour in that
        // case.
        out.add(color);
        return new Style(Set.copyOf(out), clickEvent, hoverEvent, null, font);
    }

    public Style withColor(int color) {
        EnumSet<ChatFormatting> out = EnumSet.noneOf(ChatFormatting.class);
        formats.stream().filter(f -> !f.isColor()).forEach(out::add);
        return new Style(Set.copyOf(out), clickEvent, hoverEvent, color, font);
    }

    public Style withUnderlined(boolean underlined) { return with(ChatFormatting.UNDERLINE, underlined); }

    public Style withBold(boolean bold) { return with(ChatFormatting.BOLD, bold); }

    private Style with(ChatFormatting format, boolean on) {
        EnumSet<ChatFormatting> out = EnumSet.noneOf(ChatFormatting.class);
        out.addAll(formats);
        if (on) out.add(format); else out.remove(format);
        return new Style(Set.copyOf(out), clickEvent, hoverEvent, rgb, font);
    }

    public Style withClickEvent(ClickEvent event) { return new Style(formats, event, hoverEvent, rgb, font); }

    public Style withHoverEvent(HoverEvent event) { return new Style(formats, clickEvent, event, rgb, font); }

    public Style withFont(ResourceLocation font) { return new Style(formats, clickEvent, hoverEvent, rgb, font); }

    public ClickEvent getClickEvent() { return clickEvent; }

    /** This style with what it leaves unset taken from {@code parent}. */
    public Style over(Style parent) {
        EnumSet<ChatFormatting> out = EnumSet.noneOf(ChatFormatting.class);
        out.addAll(parent.formats);
        if (color() != null) out.removeIf(ChatFormatting::isColor);
        out.addAll(formats);
        return new Style(Set.copyOf(out), clickEvent != null ? clickEvent : parent.clickEvent,
            hoverEvent != null ? hoverEvent : parent.hoverEvent, rgb != null || color() != null ? rgb : parent.rgb,
            font != null ? font : parent.font);
    }
}
