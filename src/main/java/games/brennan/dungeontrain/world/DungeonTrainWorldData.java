package games.brennan.dungeontrain.world;

import games.brennan.dungeontrain.train.CarriageDims;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The mod's per-world saved data, kept on the overworld ({@code data/dungeontrain.dat}):
 * whether a player made the world Free Play, who and how, and whether the one-time
 * Free Play backfill has run; whether the world starts with a train, and its carriage dims.
 */
public final class DungeonTrainWorldData extends SavedData {

    private static final String NAME = "dungeontrain";

    private boolean playerFreePlay;
    private String playerFreePlayName = "";
    private String playerFreePlayCauseJson = "";
    private boolean freePlayBackfillDone;
    private boolean startsWithTrain;
    private CarriageDims dims = CarriageDims.DEFAULT;

    private DungeonTrainWorldData() {}

    /** A new world: it starts with a train. */
    private static DungeonTrainWorldData create() {
        DungeonTrainWorldData data = new DungeonTrainWorldData();
        data.startsWithTrain = true;
        data.setDirty();
        return data;
    }

    /** The world's data, read from the overworld's storage of {@code level}'s server. */
    public static DungeonTrainWorldData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(DungeonTrainWorldData::create, DungeonTrainWorldData::load), NAME);
    }

    private static DungeonTrainWorldData load(CompoundTag tag, HolderLookup.Provider registries) {
        DungeonTrainWorldData data = new DungeonTrainWorldData();
        data.playerFreePlay = tag.getBoolean("playerFreePlay");
        data.playerFreePlayName = tag.getString("playerFreePlayName");
        data.playerFreePlayCauseJson = tag.getString("playerFreePlayCause");
        data.freePlayBackfillDone = tag.getBoolean("freePlayBackfillDone");
        data.startsWithTrain = tag.getBoolean("startsWithTrain");
        if (tag.contains("dims")) {
            CompoundTag dims = tag.getCompound("dims");
            data.dims = new CarriageDims(dims.getInt("length"), dims.getInt("width"), dims.getInt("height"));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("playerFreePlay", playerFreePlay);
        tag.putString("playerFreePlayName", playerFreePlayName);
        tag.putString("playerFreePlayCause", playerFreePlayCauseJson);
        tag.putBoolean("freePlayBackfillDone", freePlayBackfillDone);
        tag.putBoolean("startsWithTrain", startsWithTrain);
        CompoundTag dimsTag = new CompoundTag();
        dimsTag.putInt("length", dims.length());
        dimsTag.putInt("width", dims.width());
        dimsTag.putInt("height", dims.height());
        tag.put("dims", dimsTag);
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

    public boolean startsWithTrain() {
        return startsWithTrain;
    }

    /** The size of the world's carriages. */
    public CarriageDims dims() {
        return dims;
    }

    public void markFreePlayBackfillDone() {
        freePlayBackfillDone = true;
        setDirty();
    }
}
