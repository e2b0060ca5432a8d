// Stand-in for Minecraft's Bootstrap: fills the built-in registries before anything else runs.
package net.minecraft.server;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {}

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        Object[] touch = {Blocks.AIR, Items.AIR, ItemStack.EMPTY, EntityType.COW, Player.TYPE, DataComponents.ENTITY_DATA, CriteriaTriggers.IMPOSSIBLE};
    }
}
