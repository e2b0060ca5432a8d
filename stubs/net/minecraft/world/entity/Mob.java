// Stand-in for Minecraft's Mob: a living entity driven by the game: goals, a target, and how it senses, moves and looks.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    private final Sensing sensing = new Sensing(this);
    private final PathNavigation navigation = new PathNavigation();
    private final MoveControl moveControl = new MoveControl(this);
    private final LookControl lookControl = new LookControl(this);
    private LivingEntity target;
    private final java.util.Map<EquipmentSlot, Float> dropChances = new java.util.EnumMap<>(EquipmentSlot.class);

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        registerGoals();
    }

    /** Where a kind of mob adds its goals. */
    protected void registerGoals() {}

    public LivingEntity getTarget() { return target; }

    public void setTarget(LivingEntity target) { this.target = target; }

    public Sensing getSensing() { return sensing; }

    public PathNavigation getNavigation() { return navigation; }

    public MoveControl getMoveControl() { return moveControl; }

    public LookControl getLookControl() { return lookControl; }

    /** The server runs the mob's goals, then its move and look; it stands on ground when a world block is under its feet. */
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        targetSelector.tick();
        goalSelector.tick();
        moveControl.tick();
        lookControl.tick();
        BlockPos below = BlockPos.containing(getX(), getY() - 0.01, getZ());
        setOnGround(!level().getBlockState(below).getCollisionShape(level(), below).isEmpty());
    }

    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    @Override
    protected java.util.List<net.minecraft.world.item.ItemStack> deathDrops() {
        java.util.List<net.minecraft.world.item.ItemStack> out = new java.util.ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            net.minecraft.world.item.ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty() && getRandom().nextFloat() < dropChances.getOrDefault(slot, 0.085f)) out.add(stack);
        }
        return out;
    }
}
