// Stand-in for Minecraft's LootTable: a loot table, known here only by its key.
package net.minecraft.world.level.storage.loot;

public final class LootTable {
    private LootTable() {}
}
