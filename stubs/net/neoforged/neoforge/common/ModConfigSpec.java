// Stand-in for NeoForge's ModConfigSpec: a mod's config values with their defaults, set from the config file.
package net.neoforged.neoforge.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

public final class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Map.copyOf(values);
    }

    private boolean loaded;

    /** Whether the config's file has been read. */
    public boolean isLoaded() { return loaded; }

    @Override public void load(Map<String, String> read) {
        loaded = true;
        read.forEach((path, text) -> {
            ConfigValue<?> value = values.get(path);
            if (value != null) value.parse(text);
        });
    }

    public static final class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        public Builder comment(String... lines) { return this; }

        public BooleanValue define(String path, boolean defaultValue) {
            BooleanValue value = new BooleanValue(defaultValue);
            values.put(path, value);
            return value;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            IntValue value = new IntValue(defaultValue, min, max);
            values.put(path, value);
            return value;
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            DoubleValue value = new DoubleValue(defaultValue, min, max);
            values.put(path, value);
            return value;
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            EnumValue<E> value = new EnumValue<>(defaultValue);
            values.put(path, value);
            return value;
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final Function<String, T> parser;
        private T value;

        ConfigValue(T defaultValue, Function<String, T> parser) {
            this.value = defaultValue;
            this.parser = parser;
        }

        @Override public T get() { return value; }

        public void set(T value) { this.value = value; }

        void parse(String text) { value = parser.apply(text); }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) { super(defaultValue, Boolean::parseBoolean); }

        public boolean getAsBoolean() { return get(); }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, int min, int max) { super(defaultValue, t -> Math.max(min, Math.min(max, Integer.parseInt(t)))); }

        public int getAsInt() { return get(); }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue, double min, double max) { super(defaultValue, t -> Math.max(min, Math.min(max, Double.parseDouble(t)))); }
    }

    public static final class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(E defaultValue) { super(defaultValue, t -> Enum.valueOf(defaultValue.getDeclaringClass(), t.replace("\"", ""))); }
    }
}
