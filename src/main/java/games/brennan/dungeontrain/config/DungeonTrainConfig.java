package games.brennan.dungeontrain.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The mod's common config ({@code config/dungeontrain-common.toml}). */
public final class DungeonTrainConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Keep a separate Ender Chest (and world loot) per Minecraft difficulty. */
    public static final ModConfigSpec.BooleanValue DIFFICULTY_ISOLATED_STASH = BUILDER
            .comment("Give each difficulty its own Ender Chest contents.")
            .define("difficultyIsolatedStash", false);

    /** Players in a portal twin space load their room's chunks instead of their view distance. */
    public static final ModConfigSpec.BooleanValue TWIN_SPACE_ROOM_ONLY_CHUNKS = BUILDER
            .comment("Inside a portal's twin space, load only the chunks of the room a player is in.")
            .define("twinSpaceRoomOnlyChunks", true);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private DungeonTrainConfig() {}

    /** True when each difficulty keeps its own Ender Chest contents. */
    public static boolean getDifficultyIsolatedStash() {
        return DIFFICULTY_ISOLATED_STASH.get();
    }
}
