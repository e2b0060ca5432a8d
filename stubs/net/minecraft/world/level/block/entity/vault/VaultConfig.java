// Stand-in for Minecraft's VaultConfig: the key a vault takes and the loot table it rewards from.
package net.minecraft.world.level.block.entity.vault;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootTable;

public record VaultConfig(ResourceKey<LootTable> lootTable, ItemStack keyItem) {
    public static final VaultConfig DEFAULT = new VaultConfig(
        ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.withDefaultNamespace("chests/trial_chambers/reward")),
        new ItemStack(Items.TRIAL_KEY));
}
