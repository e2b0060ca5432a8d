package games.brennan.dungeontrain.player;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * A player's state for the current run, saved with the player as a data attachment: how far
 * the train has carried them.
 */
public final class PlayerRunState implements INBTSerializable<CompoundTag> {

    private double travelled;

    /** Metres the train carried the player this run. */
    public double travelled() {
        return travelled;
    }

    public void addTravelled(double metres) {
        travelled += metres;
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("travelled", travelled);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        travelled = tag.getDouble("travelled");
    }
}
