/*
 * Intercepts two static Vault server routines at their start. When VaultLoot returns a value for
 * the block entity at the vault's position, that value is returned instead of running vanilla's
 * loot-table logic. An empty result lets vanilla carry on unchanged.
 */
package games.brennan.dungeontrain.mixin;

import games.brennan.dungeontrain.editor.VaultLoot;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.vault.VaultBlockEntity;
import net.minecraft.world.level.block.entity.vault.VaultConfig;
import net.minecraft.world.level.storage.loot.LootTable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets {@link VaultLoot} supply a Vault's ejected reward and its displayed
 * item in place of vanilla's loot table, whenever it has one for the vault.
 */
@Mixin(VaultBlockEntity.Server.class)
public abstract class VaultServerMixin {

    @Inject(method = "resolveItemsToEject", at = @At("HEAD"), cancellable = true)
    private static void dungeontrain$rollPoolReward(ServerLevel level, VaultConfig config,
                                                    BlockPos pos, Player player,
                                                    CallbackInfoReturnable<List<ItemStack>> cir) {
        // The reward roll is keyed by the player's UUID and uses the level's registry access.
        // Setting a return value on the cancellable callback skips the original method.
        VaultLoot.rollForPlayer(
            level.getBlockEntity(pos), player.getUUID(), level.registryAccess())
            .ifPresent(cir::setReturnValue);
    }

    @Inject(method = "getRandomDisplayItemFromLootTable", at = @At("HEAD"), cancellable = true)
    private static void dungeontrain$showPoolItem(ServerLevel level, BlockPos pos,
                                                  ResourceKey<LootTable> lootTableKey,
                                                  CallbackInfoReturnable<ItemStack> cir) {
        // Uses the level's shared random source, so the item shown can differ each time it is
        // chosen. The loot table key passed in is not used here.
        VaultLoot.displayItem(level.getBlockEntity(pos), level.getRandom()).ifPresent(cir::setReturnValue);
    }
}
