package games.brennan.dungeontrain.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The mod's common config ({@code config/dungeontrain-common.toml}). */
public final class DungeonTrainConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Keep a separate Ender Chest (and world loot) per Minecraft difficulty. */
    public static final ModConfigSpec.BooleanValue DIFFICULTY_ISOLATED_STASH = BUILDER
            .comment("Give each difficulty its own Ender Chest contents.")
            .define("difficultyIsolatedStash", false);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private DungeonTrainConfig() {}

    /** True when each difficulty keeps its own Ender Chest contents. */
    public static boolean getDifficultyIsolatedStash() {
        return DIFFICULTY_ISOLATED_STASH.get();
    }
}
