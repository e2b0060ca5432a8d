// Stand-in for Minecraft's VaultBlockEntity: a trial vault's config, the players it rewarded and its shown item;
// Server does the server's part (a key unlocks it once per player and it ejects its reward), a mixin target.
package net.minecraft.world.level.block.entity.vault;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.fml.loading.MixinCallbacks;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class VaultBlockEntity extends BlockEntity {
    private VaultConfig config = VaultConfig.DEFAULT;
    private final Set<UUID> rewardedPlayers = new HashSet<>();
    private ItemStack displayItem = ItemStack.EMPTY;

    public VaultBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public VaultConfig getConfig() { return config; }

    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        CompoundTag c = tag.getCompound("config");
        if (c.isEmpty()) return;
        ItemStack key = ItemStack.parseOptional(lookup, c.getCompound("key_item"));
        ResourceLocation table = ResourceLocation.tryParse(c.getString("loot_table"));
        config = new VaultConfig(table == null ? VaultConfig.DEFAULT.lootTable() : ResourceKey.create(Registries.LOOT_TABLE, table),
            key.isEmpty() ? VaultConfig.DEFAULT.keyItem() : key);
    }

    @Override public String toString() {
        return "VaultBlockEntity{display=" + displayItem + ", rewarded=" + rewardedPlayers.size() + "}";
    }

    public static final class Server {
        private Server() {}

        /**
         * A player uses {@code stack} on the vault: the shown item turns over, and the vault's key, once per
         * player, is taken and the reward is ejected above the vault. True when the vault took the key.
         */
        public static boolean tryInsertKey(ServerLevel level, BlockPos pos, VaultBlockEntity vault, Player player, ItemStack stack) {
            vault.displayItem = getRandomDisplayItemFromLootTable(level, pos, vault.config.lootTable());
            if (stack.isEmpty() || stack.getItem() != vault.config.keyItem().getItem()) return false;
            if (!vault.rewardedPlayers.add(player.getUUID())) return false;
            stack.shrink(1);
            for (ItemStack item : resolveItemsToEject(level, vault.config, pos, player)) {
                if (!item.isEmpty()) level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5, item, 0, 0, 0));
            }
            vault.setChanged();
            return true;
        }

        /** The reward: the config's loot table, of which the stand-in knows no contents. */
        private static List<ItemStack> resolveItemsToEject(ServerLevel level, VaultConfig config, BlockPos pos, Player player) {
            CallbackInfoReturnable<List<ItemStack>> cir = new CallbackInfoReturnable<>("resolveItemsToEject", true);
            MixinCallbacks.inject(Server.class, "resolveItemsToEject", "HEAD", null, cir, level, config, pos, player);
            return cir.isCancelled() ? cir.getReturnValue() : new ArrayList<>();
        }

        private static ItemStack getRandomDisplayItemFromLootTable(ServerLevel level, BlockPos pos, ResourceKey<LootTable> lootTable) {
            CallbackInfoReturnable<ItemStack> cir = new CallbackInfoReturnable<>("getRandomDisplayItemFromLootTable", true);
            MixinCallbacks.inject(Server.class, "getRandomDisplayItemFromLootTable", "HEAD", null, cir, level, pos, lootTable);
            return cir.isCancelled() ? cir.getReturnValue() : ItemStack.EMPTY;
        }
    }
}
