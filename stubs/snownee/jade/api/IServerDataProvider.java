// Stand-in for Jade's IServerDataProvider: run on the server for the block entity a player looks at.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public interface IServerDataProvider<T> {
    void appendServerData(CompoundTag data, T accessor);

    ResourceLocation getUid();

    default int getDefaultPriority() { return 0; }
}
