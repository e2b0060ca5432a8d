package games.brennan.dungeontrain.player;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;

/**
 * Names the Ender Chest partition a player is looking into: the Free Play chest
 * (shown as "Creative" while in creative mode) or, with the difficulty-isolated stash
 * on, the difficulty's own chest.
 */
public final class EnderChestLabel {

    private EnderChestLabel() {}

    /**
     * {@code baseTitle} with the partition added, or empty when the player uses the one
     * shared chest (not cheated, isolation off).
     */
    public static Optional<Component> titleFor(Component baseTitle, boolean cheated, GameType gameMode,
                                               Difficulty difficulty, boolean isolatedStash) {
        Component label;
        if (cheated) {
            label = gameMode.isCreative()
                    ? gameMode.getShortDisplayName()
                    : Component.translatable("container.dungeontrain.ender_chest.free_play");
        } else if (isolatedStash) {
            label = difficulty.getDisplayName();
        } else {
            return Optional.empty();
        }
        return Optional.of(Component.translatable("container.dungeontrain.ender_chest.labelled", baseTitle, label));
    }
}
