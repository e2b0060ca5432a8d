// Stand-in for Minecraft's Entity: a thing in a level with a type, a UUID, a position and persistent data.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.attachment.AttachmentType;

public class Entity {
    private static final java.util.concurrent.atomic.AtomicInteger NEXT_ID = new java.util.concurrent.atomic.AtomicInteger();
    private final int id = NEXT_ID.incrementAndGet();
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private final CompoundTag persistentData = new CompoundTag();
    private double x, y, z;
    private boolean removed;
    private boolean onGround;
    private float yRot, xRot;
    private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();
    private net.minecraft.world.phys.Vec3 deltaMovement = net.minecraft.world.phys.Vec3.ZERO;
    public float fallDistance;
    /** Ticks lived; the server counts them for its players. */
    public int tickCount;
    private final net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.create();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** The id the network knows the entity by. */
    public int getId() { return id; }

    /** One game tick of the entity. */
    public void tick() { tickCount++; }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public net.minecraft.core.HolderLookup.Provider registryAccess() { return level.registryAccess(); }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public CompoundTag getPersistentData() { return persistentData; }

    public double distanceToSqr(net.minecraft.world.phys.Vec3 pos) { return pos.distanceToSqr(new net.minecraft.world.phys.Vec3(x, y, z)); }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** Moves the entity to {@code x, y, z} of {@code to}, changing level when it is another one. */
    public boolean teleportTo(net.minecraft.server.level.ServerLevel to, double x, double y, double z, java.util.Set<?> relative, float yRot, float xRot) {
        if (to != level) {
            if (level != null) level.removeEntity(this);
            to.addFreshEntity(this);
        }
        moveTo(x, y, z, yRot, xRot);
        return true;
    }

    public net.minecraft.world.phys.Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(net.minecraft.world.phys.Vec3 motion) { this.deltaMovement = motion; }

    public void resetFallDistance() { fallDistance = 0; }

    /** Nothing rides another entity in the stand-in: each entity is its own whole stack. */
    public boolean isPassenger() { return false; }

    public java.util.stream.Stream<Entity> getSelfAndPassengers() { return java.util.stream.Stream.of(this); }

    public net.minecraft.world.phys.Vec3 position() { return new net.minecraft.world.phys.Vec3(x, y, z); }

    public float getEyeHeight() { return 0.0F; }

    public net.minecraft.world.phys.Vec3 getEyePosition() { return new net.minecraft.world.phys.Vec3(x, y + getEyeHeight(), z); }

    public float distanceTo(Entity other) { return (float) position().distanceTo(other.position()); }

    /** Whether the entity's eyes are in a fluid of {@code tag}. */
    public boolean isEyeInFluid(net.minecraft.tags.TagKey<net.minecraft.world.level.material.Fluid> tag) {
        return level.getBlockState(net.minecraft.core.BlockPos.containing(getEyePosition())).getBlock()
            instanceof net.minecraft.world.level.block.LiquidBlock liquid && liquid.isFluid(tag);
    }

    public net.minecraft.core.BlockPos blockPosition() { return net.minecraft.core.BlockPos.containing(x, y, z); }

    public int getBlockX() { return (int) Math.floor(x); }

    public net.minecraft.world.level.ChunkPos chunkPosition() { return new net.minecraft.world.level.ChunkPos(blockPosition()); }

    /** Whether the entity stands on something; the host's physics, or a carrying ship, sets it. */
    public boolean onGround() { return onGround; }

    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public boolean isAlive() { return !removed; }

    public net.minecraft.util.RandomSource getRandom() { return random; }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    /** Where the entity looks, from its yaw and pitch. */
    public net.minecraft.world.phys.Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new net.minecraft.world.phys.Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** The first block along the look within {@code reach} (liquids only with {@code fluids}), with the face entered. */
    public net.minecraft.world.phys.HitResult pick(double reach, float partialTick, boolean fluids) {
        net.minecraft.world.phys.Vec3 eye = getEyePosition(), look = getLookAngle();
        net.minecraft.core.BlockPos last = net.minecraft.core.BlockPos.containing(eye);
        for (double d = 0; d <= reach; d += 0.01) {
            net.minecraft.world.phys.Vec3 at = eye.add(look.scale(d));
            net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.containing(at);
            if (pos.equals(last)) continue;
            var state = level.getBlockState(pos);
            if (!state.isAir() && (fluids || state.isSolid())) {
                net.minecraft.core.Direction face = net.minecraft.core.Direction.UP;
                for (net.minecraft.core.Direction dir : net.minecraft.core.Direction.values()) {
                    if (pos.relative(dir).equals(last)) face = dir;
                }
                return new net.minecraft.world.phys.BlockHitResult(at, face, pos, false);
            }
            last = pos;
        }
        return new net.minecraft.world.phys.HitResult(net.minecraft.world.phys.HitResult.Type.MISS);
    }

    /** The entity's data without its type id. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        save(tag);
        tag.remove("id");
        return tag;
    }

    /** NeoForge's data attachment of {@code type}, created from its default on first use. */
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.defaultValue());
    }

    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T value) { return (T) attachments.put(type, value); }

    /** Every attachment this entity holds, for saving. */
    public Map<AttachmentType<?>, Object> attachments() { return attachments; }

    public boolean isRemoved() { return removed; }

    /** Writes the entity with its type id; false for a removed entity. */
    public boolean save(CompoundTag tag) {
        if (removed) return false;
        tag.putString("id", type.toString());
        net.minecraft.nbt.ListTag pos = new net.minecraft.nbt.ListTag();
        for (double v : new double[] {x, y, z}) pos.add(net.minecraft.nbt.DoubleTag.valueOf(v));
        tag.put("Pos", pos);
        tag.putUUID("UUID", uuid);
        tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return true;
    }

    public void load(CompoundTag tag) {
        net.minecraft.nbt.ListTag pos = tag.getList("Pos", net.minecraft.nbt.Tag.TAG_DOUBLE);
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        CompoundTag data = tag.getCompound("NeoForgeData");
        data.getAllKeys().forEach(k -> persistentData.put(k, data.get(k).copy()));
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {}

    protected void readAdditionalSaveData(CompoundTag tag) {}

    public void discard() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }
}
