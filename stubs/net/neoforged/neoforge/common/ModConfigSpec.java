// Stand-in for NeoForge's ModConfigSpec: a mod's config values with their defaults, set from the config file and
// saved there when set ("key = value" lines under "[section]" lines).
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

public final class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Map.copyOf(values);
        values.forEach((path, value) -> {
            value.spec = this;
            value.path = path;
        });
    }

    private boolean loaded;
    private Path file;

    /** Whether the config's file has been read. */
    public boolean isLoaded() { return loaded; }

    @Override public void load(Path file) {
        this.file = file;
        loaded = Files.isRegularFile(file);
        read(file).forEach((path, text) -> {
            ConfigValue<?> value = values.get(path);
            if (value != null) value.parse(text);
        });
    }

    /** The file's values by dotted path; none while it is missing. */
    private static Map<String, String> read(Path file) {
        Map<String, String> values = new LinkedHashMap<>();
        if (!Files.isRegularFile(file)) return values;
        String section = "";
        try {
            for (String line : Files.readAllLines(file)) {
                line = line.strip();
                if (line.startsWith("[")) section = line.substring(1, line.indexOf(']')) + ".";
                else if (line.contains("=") && !line.startsWith("#")) {
                    values.put(section + line.substring(0, line.indexOf('=')).strip(), line.substring(line.indexOf('=') + 1).strip());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return values;
    }

    /** Writes one value into the file, keeping the other values there. */
    private void save(String path, Object value) {
        if (file == null) return;
        synchronized (ModConfigSpec.class) {
            Map<String, String> all = read(file);
            all.put(path, String.valueOf(value));
            Map<String, StringBuilder> sections = new LinkedHashMap<>();
            sections.put("", new StringBuilder());
            all.forEach((key, text) -> sections.computeIfAbsent(key.contains(".") ? key.substring(0, key.lastIndexOf('.')) : "",
                s -> new StringBuilder()).append(key.substring(key.lastIndexOf('.') + 1)).append(" = ").append(text).append('\n'));
            StringBuilder out = new StringBuilder();
            sections.forEach((section, lines) -> out.append(section.isEmpty() ? "" : "[" + section + "]\n").append(lines));
            try {
                Files.createDirectories(file.getParent());
                Files.writeString(file, out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public static final class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        /**
         * The lines are dropped in this stub and the builder is returned unchanged; in NeoForge
         * they become the comment of the next value defined and are written above it in the config
         * file.
         */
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
        private ModConfigSpec spec;
        private String path;

        ConfigValue(T defaultValue, Function<String, T> parser) {
            this.value = defaultValue;
            this.parser = parser;
        }

        /**
         * Gives the default when the file has not been read in this stub, where NeoForge throws an
         * IllegalStateException for a value read before its config is loaded.
         */
        @Override public T get() { return value; }

        /**
         * This stub writes the file at once on every set, while NeoForge's set only changes the
         * value and leaves writing the file to a separate save call.
         */
        public void set(T value) {
            this.value = value;
            if (spec != null) spec.save(path, value);
        }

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
