package games.brennan.dungeontrain.world;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The mod's per-world saved data, kept on the overworld ({@code data/dungeontrain.dat}):
 * whether a player made the world Free Play, who and how, and whether the one-time
 * Free Play backfill has run.
 */
public final class DungeonTrainWorldData extends SavedData {

    private static final String NAME = "dungeontrain";

    private boolean playerFreePlay;
    private String playerFreePlayName = "";
    private String playerFreePlayCauseJson = "";
    private boolean freePlayBackfillDone;

    private DungeonTrainWorldData() {}

    /** The world's data, read from the overworld's storage of {@code level}'s server. */
    public static DungeonTrainWorldData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(DungeonTrainWorldData::new, DungeonTrainWorldData::load), NAME);
    }

    private static DungeonTrainWorldData load(CompoundTag tag, HolderLookup.Provider registries) {
        DungeonTrainWorldData data = new DungeonTrainWorldData();
        data.playerFreePlay = tag.getBoolean("playerFreePlay");
        data.playerFreePlayName = tag.getString("playerFreePlayName");
        data.playerFreePlayCauseJson = tag.getString("playerFreePlayCause");
        data.freePlayBackfillDone = tag.getBoolean("freePlayBackfillDone");
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("playerFreePlay", playerFreePlay);
        tag.putString("playerFreePlayName", playerFreePlayName);
        tag.putString("playerFreePlayCause", playerFreePlayCauseJson);
        tag.putBoolean("freePlayBackfillDone", freePlayBackfillDone);
        return tag;
    }

    /** Marks the world Free Play, naming the player and their cause (empty when unknown). */
    public void markPlayerFreePlay(String name, String causeJson) {
        playerFreePlay = true;
        playerFreePlayName = name;
        playerFreePlayCauseJson = causeJson;
        setDirty();
    }

    public boolean isPlayerFreePlay() {
        return playerFreePlay;
    }

    public String playerFreePlayName() {
        return playerFreePlayName;
    }

    public String playerFreePlayCauseJson() {
        return playerFreePlayCauseJson;
    }

    public boolean isFreePlayBackfillDone() {
        return freePlayBackfillDone;
    }

    public void markFreePlayBackfillDone() {
        freePlayBackfillDone = true;
        setDirty();
    }
}
