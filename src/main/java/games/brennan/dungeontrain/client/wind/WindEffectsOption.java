package games.brennan.dungeontrain.client.wind;

import games.brennan.dungeontrain.config.ClientDisplayConfig;

import net.minecraft.client.OptionInstance;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * The "Wind Screen Effects" option widget: tiers 0-6, labelled "Off" / the number.
 */
public final class WindEffectsOption {

    private WindEffectsOption() {}

    public static OptionInstance<Integer> valueOnly() {
        return new OptionInstance<>(
                "gui.dungeontrain.options.wind_effects",
                OptionInstance.noTooltip(),
                (caption, value) -> valueLabel(value),
                new OptionInstance.IntRange(0, 6),
                ClientDisplayConfig.getWindScreenEffects(),
                ClientDisplayConfig::setWindScreenEffects
        );
    }

    /** Tier 0 is "Off"; the rest are just the number. */
    private static Component valueLabel(int tier) {
        return tier <= 0 ? CommonComponents.OPTION_OFF : Component.literal(Integer.toString(tier));
    }
}
