package games.brennan.dungeontrain.editor;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VaultBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Trial-vault loot, end to end.
 *
 * <p>A vault carries its own {@link ContainerContentsPool} and rolls it itself.
 * When written, the vault tag gets a {@code config} with a concrete
 * {@code key_item} and {@code loot_table}, plus a
 * {@code NeoForgeData.dungeontrain_vault} payload holding the pool text, seed,
 * carriage, difficulty and local position. Rolling happens per player
 * ({@link #rollForPlayer}) and for the preview ({@link #displayItem}).</p>
 */
public final class VaultLoot {

    private VaultLoot() {}

    /** Number of slots a vault rolls. */
    public static final int VAULT_SLOTS = 9;

    /** The Ominous key id. */
    public static final String OMINOUS_KEY = "minecraft:ominous_trial_key";

    /** Standard key first, Ominous second — the Key button flips between them. */
    static final List<String> KEY_CYCLE = List.of("minecraft:trial_key", OMINOUS_KEY);

    /** Starting prefab per key. */
    public static final String DEFAULT_PREFAB = "trial_vault";
    public static final String OMINOUS_PREFAB = "ominous_trial_vault";

    /** NeoForge-data tag holding our vault payload on each vault block entity. */
    static final String TAG_VAULT = "dungeontrain_vault";

    private static final String NBT_NEOFORGE_DATA = "NeoForgeData";
    private static final String TAG_POOL = "pool";
    private static final String TAG_SEED = "seed";
    private static final String TAG_CARRIAGE = "carriage";
    private static final String TAG_DIFF = "diff";
    private static final String TAG_POS = "pos";
    private static final String NBT_CONFIG = "config";
    private static final String NBT_KEY_ITEM = "key_item";
    private static final String NBT_LOOT_TABLE = "loot_table";

    /** Vanilla reward tables written into the vault config. */
    private static final String REWARD_TABLE = "minecraft:chests/trial_chambers/reward";
    private static final String REWARD_TABLE_OMINOUS = "minecraft:chests/trial_chambers/reward_ominous";

    // Mixing constants for per-player seed variation (splitmix/xxhash-style):
    // the two UUID halves are multiplied by these and xored into the vault seed.
    private static final long PLAYER_MIX_HI = 0x9E3779B97F4A7C15L;
    private static final long PLAYER_MIX_LO = 0xC2B2AE3D27D4EB4FL;

    /**
     * Parsed vault pools, keyed by the exact pool text stored on the block
     * entity, so repeated rolls don't re-parse. Bounded access-order LRU;
     * every access is guarded by synchronizing on the map.
     */
    private static final int POOL_CACHE_SIZE = 64;
    private static final Map<String, ContainerContentsPool> POOL_CACHE =
        new LinkedHashMap<String, ContainerContentsPool>(POOL_CACHE_SIZE, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, ContainerContentsPool> eldest) {
                return size() > POOL_CACHE_SIZE;
            }
        };

    public static boolean isVault(BlockState state) {
        return state.is(Blocks.VAULT);
    }

    public static boolean isOminousKey(String key) {
        return OMINOUS_KEY.equals(key);
    }

    /** The other key in the cycle — the Key button. */
    public static String nextKey(String key) {
        int i = KEY_CYCLE.indexOf(key);
        return KEY_CYCLE.get((i + 1) % KEY_CYCLE.size());
    }

    /** Which starting prefab a key's loot starts from. */
    public static String defaultPrefabFor(String key) {
        return isOminousKey(key) ? OMINOUS_PREFAB : DEFAULT_PREFAB;
    }

    /**
     * The other key's default prefab when {@code prefabId} is one of the two
     * default prefabs; {@code null} for any other prefab.
     */
    @Nullable
    public static String otherDefaultPrefab(String prefabId) {
        if (DEFAULT_PREFAB.equals(prefabId)) return OMINOUS_PREFAB;
        if (OMINOUS_PREFAB.equals(prefabId)) return DEFAULT_PREFAB;
        return null;
    }

    /**
     * The stored pool of the default prefab for {@code key}, tagged with
     * {@code key}; an empty pool when that prefab can't be loaded.
     */
    public static ContainerContentsPool defaultPool(String key) {
        return LootPrefabStore.load(defaultPrefabFor(key))
            .map(LootPrefabStore.Data::pool)
            .orElse(ContainerContentsPool.empty())
            .withVaultKey(key);
    }

    /**
     * {@code pool} carrying {@code key}: if {@code pool} is still the default
     * loot for its own key, it is replaced by the default loot for
     * {@code key}; otherwise only the key changes.
     */
    public static ContainerContentsPool withKey(ContainerContentsPool pool, String key) {
        if (sameLoot(pool, defaultPool(pool.vaultKey()))) return defaultPool(key);
        return pool.withVaultKey(key);
    }

    /** Everything about a pool but the key tag — fill range and entries alike. */
    static boolean sameLoot(ContainerContentsPool a, ContainerContentsPool b) {
        return a.fillMin() == b.fillMin()
            && a.fillMax() == b.fillMax()
            && a.entries().equals(b.entries());
    }

    /** {@code state} with the Ominous flag set from the pool's vault key. */
    public static BlockState stateFor(BlockState state, ContainerContentsPool pool) {
        if (!isVault(state)) return state;
        return state.setValue(VaultBlock.OMINOUS, isOminousKey(pool.vaultKey()));
    }

    /**
     * {@code state} with the Ominous flag set from {@code config.key_item} in
     * {@code nbt}. Left unchanged when {@code nbt} doesn't carry our vault
     * payload.
     */
    public static BlockState stateForNbt(BlockState state, @Nullable CompoundTag nbt) {
        if (!isVault(state) || nbt == null) return state;
        if (!nbt.getCompound(NBT_NEOFORGE_DATA).contains(TAG_VAULT, Tag.TAG_COMPOUND)) return state;
        String key = nbt.getCompound(NBT_CONFIG).getCompound(NBT_KEY_ITEM).getString("id");
        return state.setValue(VaultBlock.OMINOUS, isOminousKey(key));
    }

    /** Push {@code config.key_item} into the world state (see {@link #stateForNbt}). */
    public static void syncState(ServerLevel level, BlockPos worldPos) {
        BlockState state = level.getBlockState(worldPos);
        if (!isVault(state)) return;
        BlockEntity be = level.getBlockEntity(worldPos);
        if (be == null) return;
        BlockState typed = stateForNbt(state, be.saveWithFullMetadata(level.registryAccess()));
        if (typed != state) level.setBlock(worldPos, typed, 2);
    }

    /**
     * Copy of {@code baseNbt} in the vault save format: sets
     * {@code config.key_item} and {@code config.loot_table}, and stamps the
     * pool, seed, carriage, difficulty and local position onto
     * {@code NeoForgeData.dungeontrain_vault}.
     */
    public static CompoundTag writeVault(ContainerContentsPool pool, BlockPos localPos,
                                          long worldSeed, int carriageIndex, int diffIndex,
                                          @Nullable CompoundTag baseNbt, HolderLookup.Provider registries) {
        CompoundTag out = baseNbt == null ? new CompoundTag() : baseNbt.copy();

        CompoundTag config = out.getCompound(NBT_CONFIG).copy();
        ItemStack key = new ItemStack(keyItem(pool.vaultKey()));
        config.put(NBT_KEY_ITEM, key.save(registries));
        config.putString(NBT_LOOT_TABLE,
            isOminousKey(pool.vaultKey()) ? REWARD_TABLE_OMINOUS : REWARD_TABLE);
        out.put(NBT_CONFIG, config);

        CompoundTag vault = new CompoundTag();
        vault.putString(TAG_POOL, LootPrefabStore.poolText(pool, BuiltInRegistries.BLOCK.getKey(Blocks.VAULT)));
        vault.putLong(TAG_SEED, worldSeed);
        vault.putInt(TAG_CARRIAGE, carriageIndex);
        vault.putInt(TAG_DIFF, diffIndex);
        vault.putIntArray(TAG_POS, new int[]{localPos.getX(), localPos.getY(), localPos.getZ()});

        CompoundTag neo = out.getCompound(NBT_NEOFORGE_DATA).copy();
        neo.put(TAG_VAULT, vault);
        out.put(NBT_NEOFORGE_DATA, neo);
        return out;
    }

    /** The stored key is a registry id; an unknown or missing one falls back to the trial key. */
    static Item keyItem(String key) {
        ResourceLocation id = ResourceLocation.tryParse(key);
        Item item = id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
        return item == Items.AIR ? Items.TRIAL_KEY : item;
    }

    /**
     * Roll this vault's pool into {@link #VAULT_SLOTS} stacks for {@code player}.
     * The seed is salted per player, so different players get different rolls.
     *
     * <p>{@code Optional.empty()} means the block entity carries no usable
     * vault payload.</p>
     */
    public static Optional<List<ItemStack>> rollForPlayer(BlockEntity be, UUID player, HolderLookup.Provider registries) {
        CompoundTag vault = vaultTag(be);
        if (vault == null) return Optional.empty();
        ContainerContentsPool pool = poolOf(vault);
        if (pool == null) return Optional.empty();
        int[] pos = vault.getIntArray(TAG_POS);
        BlockPos localPos = pos.length == 3 ? new BlockPos(pos[0], pos[1], pos[2]) : BlockPos.ZERO;
        long seed = vault.getLong(TAG_SEED) ^ playerSalt(player);
        int carriageIndex = vault.getInt(TAG_CARRIAGE);
        int diffIndex = vault.getInt(TAG_DIFF);
        // Clamp the draw (not the stored pool) so at least one fill roll happens.
        ContainerContentsPool atLeastOne = pool.withFillMin(Math.max(1, pool.fillMin()));
        List<ItemStack> rolled = ContainerContentsRoller.rollStacks(
            atLeastOne, VAULT_SLOTS, localPos, seed, carriageIndex, diffIndex, registries);
        if (rolled.isEmpty()) {
            // Nothing rolled: fall back to the key's default pool for this player.
            rolled = ContainerContentsRoller.rollStacks(
                defaultPool(pool.vaultKey()), VAULT_SLOTS, localPos, seed, carriageIndex, diffIndex, registries);
        }
        return Optional.of(rolled);
    }

    /** Per-player variation: fold the UUID into the seed. */
    static long playerSalt(UUID player) {
        return (player.getMostSignificantBits() * PLAYER_MIX_HI)
            ^ (player.getLeastSignificantBits() * PLAYER_MIX_LO);
    }

    /**
     * A weighted draw from the vault's pool for the orbiting preview, using
     * the given random source.
     */
    public static Optional<ItemStack> displayItem(BlockEntity be, RandomSource random) {
        CompoundTag vault = vaultTag(be);
        if (vault == null) return Optional.empty();
        ContainerContentsPool pool = poolOf(vault);
        if (pool == null) return Optional.empty();
        int total = pool.totalWeight();
        if (total <= 0) return Optional.of(ItemStack.EMPTY);
        int pick = random.nextInt(total);
        for (ContainerContentsEntry e : pool.entries()) {
            pick -= e.weight();
            if (pick < 0) {
                if (e.isAir()) return Optional.of(ItemStack.EMPTY);
                Item item = ContainerContentsRoller.resolveItem(e.itemId());
                return Optional.of(item == null ? ItemStack.EMPTY : new ItemStack(item));
            }
        }
        return Optional.of(ItemStack.EMPTY);
    }

    @Nullable
    private static CompoundTag vaultTag(BlockEntity be) {
        if (be == null) return null;
        CompoundTag neo = be.getPersistentData();
        return neo.contains(TAG_VAULT, Tag.TAG_COMPOUND) ? neo.getCompound(TAG_VAULT) : null;
    }

    @Nullable
    private static ContainerContentsPool poolOf(CompoundTag vault) {
        String text = vault.getString(TAG_POOL);
        if (text.isEmpty()) return null;
        // The lock only covers cache access; a concurrent miss may parse twice.
        // Text that fails to parse is not cached.
        synchronized (POOL_CACHE) {
            ContainerContentsPool cached = POOL_CACHE.get(text);
            if (cached != null) return cached;
        }
        ContainerContentsPool parsed = LootPrefabStore.poolFromText(text).orElse(null);
        if (parsed == null) return null;
        synchronized (POOL_CACHE) {
            POOL_CACHE.put(text, parsed);
        }
        return parsed;
    }
}
