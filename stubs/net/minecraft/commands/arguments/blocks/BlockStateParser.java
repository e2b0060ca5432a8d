// Stand-in for Minecraft's BlockStateParser: block states as text, {@code ns:block[key=value,...]}.
package net.minecraft.commands.arguments.blocks;

import java.util.Map;
import java.util.TreeMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockStateParser {
    private BlockStateParser() {}

    public static String serialize(BlockState state) {
        StringBuilder sb = new StringBuilder(String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
        if (!state.values().isEmpty()) {
            StringBuilder props = new StringBuilder();
            for (Map.Entry<String, Object> e : new TreeMap<>(state.values()).entrySet()) {
                props.append(props.length() == 0 ? "" : ",").append(e.getKey()).append('=').append(name(e.getValue()));
            }
            sb.append('[').append(props).append(']');
        }
        return sb.toString();
    }

    private static String name(Object value) {
        return value instanceof Enum<?> e ? e.name().toLowerCase(java.util.Locale.ROOT) : String.valueOf(value);
    }
}
