package games.brennan.dungeontrain.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-world store of pet entity tags waiting to be handed back to their owner,
 * keyed by owner UUID and kept in the overworld's data storage. Capped per
 * owner; the oldest entries are dropped first.
 */
public final class PendingPets extends SavedData {

    /** SavedData file name under {@code <world>/data/}. */
    public static final String NAME = "dungeontrain_pending_pets";

    /** Upper bound on retained pets per owner. */
    static final int MAX_PER_OWNER = 32;

    private static final String TAG_OWNERS = "owners";
    private static final String TAG_OWNER  = "owner";
    private static final String TAG_PETS   = "pets";

    private final Map<UUID, List<CompoundTag>> byOwner;

    private PendingPets(Map<UUID, List<CompoundTag>> byOwner) {
        this.byOwner = byOwner;
    }

    public static PendingPets get(ServerLevel anyLevel) {
        ServerLevel overworld = anyLevel.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(() -> new PendingPets(new HashMap<>()),
                        (tag, lookup) -> load(tag)),
                NAME);
    }

    /**
     * Stores a copy of {@code pet} for {@code owner}, dropping the oldest
     * entries beyond {@link #MAX_PER_OWNER}.
     */
    public void add(UUID owner, CompoundTag pet) {
        List<CompoundTag> pets = byOwner.computeIfAbsent(owner, k -> new ArrayList<>());
        pets.add(pet.copy());
        while (pets.size() > MAX_PER_OWNER) {
            pets.remove(0);
        }
        setDirty();
    }

    /** Whether any pets are stored for this owner. */
    public boolean has(UUID owner) {
        return byOwner.containsKey(owner);
    }

    /**
     * Remove and return every stored pet for {@code owner} (empty list, not
     * null, when none are stored), dirtying the store iff something was
     * actually removed.
     */
    public List<CompoundTag> take(UUID owner) {
        List<CompoundTag> pets = byOwner.remove(owner);
        if (pets == null) return List.of();
        setDirty();
        return pets;
    }

    static PendingPets load(CompoundTag tag) {
        Map<UUID, List<CompoundTag>> loaded = new HashMap<>();
        ListTag owners = tag.getList(TAG_OWNERS, Tag.TAG_COMPOUND);
        for (int i = 0; i < owners.size(); i++) {
            CompoundTag entry = owners.getCompound(i);
            if (!entry.hasUUID(TAG_OWNER)) continue;
            ListTag pets = entry.getList(TAG_PETS, Tag.TAG_COMPOUND);
            List<CompoundTag> list = new ArrayList<>(pets.size());
            for (int j = 0; j < pets.size(); j++) {
                list.add(pets.getCompound(j));
            }
            if (!list.isEmpty()) loaded.put(entry.getUUID(TAG_OWNER), list);
        }
        return new PendingPets(loaded);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag owners = new ListTag();
        byOwner.forEach((owner, pets) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID(TAG_OWNER, owner);
            ListTag list = new ListTag();
            list.addAll(pets);
            entry.put(TAG_PETS, list);
            owners.add(entry);
        });
        tag.put(TAG_OWNERS, owners);
        return tag;
    }
}
