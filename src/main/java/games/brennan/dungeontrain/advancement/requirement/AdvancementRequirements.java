package games.brennan.dungeontrain.advancement.requirement;

import net.minecraft.resources.ResourceLocation;

/**
 * The amount an advancement requires (minutes, ticks or metres): its default, unless the setting
 * {@code -Ddungeontrain.requirement.<advancement id>=<amount>} sets another.
 */
public final class AdvancementRequirements {

    private AdvancementRequirements() {}

    public static long value(ResourceLocation advancement, long fallback) {
        return Long.getLong("dungeontrain.requirement." + advancement, fallback);
    }

    public static int intValue(ResourceLocation advancement, int fallback) {
        return (int) value(advancement, fallback);
    }
}
