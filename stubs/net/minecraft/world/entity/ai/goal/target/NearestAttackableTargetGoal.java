// Stand-in for Minecraft's NearestAttackableTargetGoal: a mob takes the nearest living entity of a class within its
// follow range (one it can see, when it must see it) as its target, and keeps it while it lives in that range.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    private static final double FOLLOW_RANGE = 16.0;
    private final Mob mob;
    private final Class<T> targetType;
    private final boolean mustSee;
    private LivingEntity found;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this.mob = mob;
        this.targetType = targetType;
        this.mustSee = mustSee;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        found = mob.level().getEntities().stream()
            .filter(e -> targetType.isInstance(e) && e.isAlive() && e.distanceTo(mob) <= FOLLOW_RANGE)
            .filter(e -> !mustSee || mob.getSensing().hasLineOfSight(e))
            .min(Comparator.comparingDouble(e -> e.distanceTo(mob)))
            .map(e -> (LivingEntity) e).orElse(null);
        return found != null;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive() && target.level() == mob.level() && target.distanceTo(mob) <= FOLLOW_RANGE;
    }

    @Override
    public void start() { mob.setTarget(found); }

    @Override
    public void stop() { mob.setTarget(null); }
}
