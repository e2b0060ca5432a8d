// Stand-in for Minecraft's Mob: a living entity driven by the game.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final net.minecraft.world.entity.ai.navigation.PathNavigation navigation = new net.minecraft.world.entity.ai.navigation.PathNavigation();

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public net.minecraft.world.entity.ai.navigation.PathNavigation getNavigation() { return navigation; }
}
