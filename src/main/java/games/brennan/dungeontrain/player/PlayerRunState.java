package games.brennan.dungeontrain.player;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * A player's state for the current run, saved with the player as a data attachment: how far
 * the train has carried them and how long they streamed.
 */
public final class PlayerRunState implements INBTSerializable<CompoundTag> {

    private double travelled;
    private long liveStreamSeconds;

    /** Metres the train carried the player this run. */
    public double travelled() {
        return travelled;
    }

    public void addTravelled(double metres) {
        travelled += metres;
    }

    /** Seconds the player streamed their own view this run. */
    public void addLiveStreamSeconds(long seconds) {
        liveStreamSeconds += seconds;
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("travelled", travelled);
        tag.putLong("liveStreamSeconds", liveStreamSeconds);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        travelled = tag.getDouble("travelled");
        liveStreamSeconds = tag.getLong("liveStreamSeconds");
    }
}
