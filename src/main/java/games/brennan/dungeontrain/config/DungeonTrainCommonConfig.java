package games.brennan.dungeontrain.config;

/** The twin-space options of the mod's common config, kept in {@link DungeonTrainConfig}'s file. */
public final class DungeonTrainCommonConfig {

    private DungeonTrainCommonConfig() {}

    /** True when players in a twin space load only their room's chunks. */
    public static boolean isTwinSpaceRoomOnlyChunks() {
        return DungeonTrainConfig.TWIN_SPACE_ROOM_ONLY_CHUNKS.get();
    }
}
