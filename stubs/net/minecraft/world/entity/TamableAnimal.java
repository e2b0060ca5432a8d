// Stand-in for Minecraft's TamableAnimal: an animal a player tamed, which may be ordered to sit and follows its owner.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class TamableAnimal extends Mob implements OwnableEntity {
    private UUID ownerUUID;
    private boolean orderedToSit;

    public TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override public UUID getOwnerUUID() { return ownerUUID; }

    public void setOwnerUUID(UUID owner) { this.ownerUUID = owner; }

    public boolean isOrderedToSit() { return orderedToSit; }

    public void setOrderedToSit(boolean sit) { this.orderedToSit = sit; }

    /** Tries ten random spots around the owner, within three blocks, and moves to the first one it can stand on. */
    public void tryToTeleportToOwner() {
        Player owner = level().players().stream().filter(p -> p.getUUID().equals(ownerUUID)).findFirst().orElse(null);
        if (owner == null) return;
        ThreadLocalRandom random = ThreadLocalRandom.current();
        for (int i = 0; i < 10; i++) {
            BlockPos at = owner.blockPosition().offset(random.nextInt(-3, 4), random.nextInt(-1, 2), random.nextInt(-3, 4));
            // Minecraft also rejects spots within two blocks of the owner on both horizontal axes
            // and needs a walkable path type; this stub only wants a sturdy floor and two free
            // blocks.
            if (level().getBlockState(at.below()).isFaceSturdy(level(), at.below(), Direction.UP)
                    && level().getBlockState(at).getCollisionShape(level(), at).isEmpty()
                    && level().getBlockState(at.above()).getCollisionShape(level(), at.above()).isEmpty()) {
                moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, getYRot(), getXRot());
                return;
            }
        }
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
        tag.putBoolean("Sitting", orderedToSit);
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        ownerUUID = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        orderedToSit = tag.getBoolean("Sitting");
    }
}
