// Stand-in for Minecraft's PiglinBrute: the hostile piglin brute.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

/**
 * Extends Mob directly here, unlike Minecraft, where PiglinBrute extends AbstractPiglin.
 */
public class PiglinBrute extends Mob implements Enemy {
    public PiglinBrute(EntityType<? extends PiglinBrute> type, Level level) {
        super(type, level);
    }
}
