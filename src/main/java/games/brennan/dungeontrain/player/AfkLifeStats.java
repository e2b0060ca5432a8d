package games.brennan.dungeontrain.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * A player's AFK stats for the current life, saved with the player as a data attachment:
 * the advancements refused while they were AFK, in the order refused.
 */
public final class AfkLifeStats implements INBTSerializable<CompoundTag> {

    private final List<ResourceLocation> refused = new ArrayList<>();

    /** Logs a refused grant of {@code advancement}. */
    public void addRefused(ResourceLocation advancement) {
        refused.add(advancement);
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        refused.forEach(id -> list.add(StringTag.valueOf(id.toString())));
        CompoundTag tag = new CompoundTag();
        tag.put("refused", list);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        refused.clear();
        ListTag list = tag.getList("refused", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            ResourceLocation id = ResourceLocation.tryParse(list.getString(i));
            if (id != null) refused.add(id);
        }
    }
}
