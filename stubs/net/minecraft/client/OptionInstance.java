// Stand-in for Minecraft's OptionInstance: one option with its caption, value range, value and what runs when it changes.
package net.minecraft.client;

import java.util.function.Consumer;
import net.minecraft.network.chat.Component;

public final class OptionInstance<T> {
    private final String caption;
    private final CaptionBasedToString<T> toString;
    private final Consumer<T> onValueUpdate;
    private T value;

    /** A plain option the host keeps without a widget: only its value. */
    public OptionInstance(T value) {
        this(null, noTooltip(), null, null, value, changed -> {});
    }

    public OptionInstance(String caption, TooltipSupplier<T> tooltip, CaptionBasedToString<T> toString, ValueSet<T> values, T initial, Consumer<T> onValueUpdate) {
        this.caption = caption;
        this.toString = toString;
        this.value = initial;
        this.onValueUpdate = onValueUpdate;
    }

    public static <T> TooltipSupplier<T> noTooltip() { return value -> null; }

    public T get() { return value; }

    public void set(T value) {
        this.value = value;
        onValueUpdate.accept(value);
    }

    /** The label the widget shows for the current value. */
    public Component label() { return toString.toString(Component.translatable(caption), value); }

    public interface TooltipSupplier<T> { Component apply(T value); }

    public interface CaptionBasedToString<T> { Component toString(Component caption, T value); }

    public interface ValueSet<T> {}

    public record IntRange(int minInclusive, int maxInclusive) implements ValueSet<Integer> {}
}
