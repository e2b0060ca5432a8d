package games.brennan.dungeontrain.combat;

import com.mojang.logging.LogUtils;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import games.brennan.dungeontrain.difficulty.ToolTiers;
import games.brennan.dungeontrain.ship.CarriageDeck;
import games.brennan.dungeontrain.ship.ManagedShip;
import games.brennan.dungeontrain.ship.sable.SableManagedShip;
import games.brennan.dungeontrain.train.MobBreakContext;
import games.brennan.dungeontrain.train.PlayerBlockBreakOff;
import games.brennan.dungeontrain.train.PlayerPlacedTrainBlocks;
import games.brennan.dungeontrain.train.Trains;
import games.brennan.playermob.entity.PlayerMobEntity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundBlockDestructionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import org.joml.Vector3d;
import org.joml.primitives.AABBdc;
import org.slf4j.Logger;

/**
 * Lets a mob that is stuck behind a wall break the block in its way (tier from the mob's
 * persistent data; the player-mimic is tier 4 and bare-handed).
 *
 * <p>It kicks in once the mob has made no progress toward its target for a while, then digs the
 * blocks in front of it (and above it, when the target is higher up). When nothing needs digging
 * but the way ahead is open, it walks straight at the target instead.</p>
 *
 * <ul>
 *   <li><b>Tool tiers</b> — {@link ToolTiers#mayBreak} decides from the tier, whether the block was
 *       player-placed, whether the held tool is correct for it, and whether it is a floor block.</li>
 *   <li><b>Dig time</b> — the vanilla player break formula (tool speed, Efficiency, Haste, fatigue,
 *       water and air penalties, /30 or /100); a break longer than {@link #MAX_DIG_TICKS} is treated
 *       as unbreakable.</li>
 *   <li><b>Carriage blocks</b> — broken off through {@link MobBreakContext#run} and
 *       {@link PlayerBlockBreakOff#breakOff}; world blocks through {@code ServerLevel#destroyBlock}.</li>
 * </ul>
 *
 * <p>Sent crack stages are cleared on stop and on finish.</p>
 */
public final class MobDigGoal extends Goal {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Goal-selector priority; low so digging is probed ahead of the melee goals. */
    static final int PRIORITY = 1;

    /** How long after the last line of sight the target still counts as known. */
    private static final int SEEN_MEMORY_TICKS = 200;

    /** Ticks without getting closer to the target before digging takes over. */
    private static final int STUCK_TICKS = 40;

    /** Distance improvement below this doesn't count as progress. */
    private static final double PROGRESS_EPS = 0.5;

    /** Within this many blocks the melee bite already works — don't forfeit the attack to start digging. */
    private static final double MELEE_RANGE = 2.0;

    /** Targets farther away than this are ignored. */
    private static final double MAX_TARGET_RANGE = 24.0;

    /** Max distance from the mob's eyes to the block centre while digging. */
    private static final double REACH = 3.0;

    /** A single break longer than this is treated as unbreakable. */
    private static final int MAX_DIG_TICKS = 600;

    /** Grace after finishing a break during which the stuck check is skipped, so the next block follows. */
    private static final int CHAIN_TICKS = 20;

    /** Arm swing cadence while a block is being worked. */
    private static final int SWING_EVERY_TICKS = 5;

    /** Longest a single approach walk lasts before the goal ends. */
    private static final int APPROACH_TICKS = 100;

    /** Re-plan cadence while approaching. */
    private static final int REPLAN_EVERY_TICKS = 5;

    /**
     * The range is squared: 1024 = 32 × 32, so only players strictly within 32 blocks of the block
     * centre get the crack packets.
     */
    private static final double CRACK_RANGE_SQR = 1024.0;

    /** Padding around a carriage's world AABB; carriages farther from the mob are skipped. */
    private static final double CARRIAGE_PAD = 2.0;

    private final Mob mob;
    private final int tier;
    /** Player mimics: a missing tool counts as bare hands. */
    private final boolean bareHanded;

    /** Tick the target was last seen. */
    private int lastSeenTick = -2 * SEEN_MEMORY_TICKS;

    /** Best distance-to-target so far and when it was reached. Re-armed on a target change. */
    private LivingEntity trackedTarget;
    private double bestDistance = Double.MAX_VALUE;
    private int bestDistanceTick;
    /** Skip the stuck check until this tick, right after a break. */
    private int chainUntilTick = Integer.MIN_VALUE;

    /** The block being worked now (or {@code null} between breaks / while approaching). */
    private DigCell cell;
    /** No dig plan but an open way forward — walk instead of breaking anything. */
    private boolean approaching;
    /**
     * This counts ticks of the current walk and is reset in start(); canContinueToUse ends the
     * walk at APPROACH_TICKS.
     */
    private int approachTicks;
    /** Ticks into the current break. */
    private int progressTicks;
    /** Last crack stage broadcast; {@code -1} = none. */
    private int lastStage;

    /**
     * One obstruction cell. On a carriage ({@code ship != null}) it carries the ship, its sub-level
     * and the plot position; otherwise {@code worldPos} is the level position.
     */
    private record DigCell(BlockPos worldPos, ManagedShip ship, ServerSubLevel subLevel,
            BlockPos plotPos, BlockState state, InteractionHand hand, int ticks) {
        boolean onCarriage() {
            return ship != null;
        }

        /** Position of the block in its level (the plot position on a carriage). */
        BlockPos levelPos() {
            // Crack packets and the destroy event use this position; on a carriage that is the
            // plot, not the world.
            return onCarriage() ? plotPos : worldPos;
        }

        /** World-space centre of the block. */
        Vec3 worldCentre() {
            if (!onCarriage()) {
                return Vec3.atCenterOf(worldPos);
            }
            // Converted on every call, because the carriage may have moved since the cell was
            // planned.
            Vector3d c = ship.shipToWorld(new Vector3d(
                    plotPos.getX() + 0.5, plotPos.getY() + 0.5, plotPos.getZ() + 0.5));
            return new Vec3(c.x, c.y, c.z);
        }
    }

    private MobDigGoal(Mob mob, int tier, boolean bareHanded) {
        this.mob = mob;
        this.tier = tier;
        this.bareHanded = bareHanded;
        // LOOK too: the goal aims the mob's gaze at the block or the target.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /**
     * Install the goal on {@code mob} if it is server-side, has a positive dig tier, and no
     * {@code MobDigGoal} is already on its selector.
     */
    public static void attach(Mob mob) {
        if (mob.level().isClientSide()) {
            return;
        }
        boolean playerMob = mob instanceof PlayerMobEntity;
        // A missing key reads as 0, so mobs without a dig tier get no goal.
        int tier = playerMob ? ToolTiers.MAX_TIER : mob.getPersistentData().getInt("dungeontrain_dig_tier");
        if (tier <= 0) {
            return;
        }
        // Any already-registered MobDigGoal, regardless of tier, blocks a second install.
        for (WrappedGoal wrapped : mob.goalSelector.getAvailableGoals()) {
            if (wrapped.getGoal() instanceof MobDigGoal) {
                return;
            }
        }
        mob.goalSelector.addGoal(PRIORITY, new MobDigGoal(mob, tier, playerMob));
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // tick() advances the dig timeline every tick.
        return true;
    }

    @Override
    public boolean canUse() {
        if (!(mob.level() instanceof ServerLevel level)) {
            return false;
        }

        LivingEntity target = mob.getTarget();
        // Dropping the tracked target forces a fresh progress baseline when a target is next set.
        if (target == null || !target.isAlive()) {
            trackedTarget = null;
            return false;
        }

        int now = mob.tickCount;
        if (target != trackedTarget) {
            // New target — fresh progress baseline.
            trackedTarget = target;
            bestDistance = Double.MAX_VALUE;
            bestDistanceTick = now;
        }

        // The target only needs to have been seen recently, not right now.
        boolean seen = mob.getSensing().hasLineOfSight(target);
        if (seen) {
            lastSeenTick = now;
        }
        if (now - lastSeenTick > SEEN_MEMORY_TICKS) {
            return false;
        }

        double distance = mob.distanceTo(target);
        if (distance > MAX_TARGET_RANGE) {
            return false;
        }
        // In striking distance and visible — leave it to melee.
        if (seen && distance <= MELEE_RANGE) {
            return false;
        }

        // Only an improvement of more than 0.5 blocks resets the stuck clock, so jittering in
        // place still counts as stuck.
        if (distance < bestDistance - PROGRESS_EPS) {
            bestDistance = distance;
            bestDistanceTick = now;
        }
        // Right after a break the stuck check is skipped so the next block follows at once.
        if (now >= chainUntilTick && now - bestDistanceTick < STUCK_TICKS) {
            return false;
        }
        if (!EventHooks.canEntityGrief(level, mob)) {
            return false;
        }

        cell = planDig(level, target);
        // No dig plan: walk at the target if the way ahead is open.
        approaching = cell == null && canApproach(level, target);
        // Resetting bestDistanceTick makes the mob wait another STUCK_TICKS before planning again.
        if (cell == null && !approaching) {
            // Nothing to do — restart the stuck clock and drop the chain grace.
            bestDistanceTick = now;
            chainUntilTick = Integer.MIN_VALUE;
            return false;
        }
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        if (!(mob.level() instanceof ServerLevel level)) {
            return false;
        }
        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive()) {
            return false;
        }
        if (approaching) {
            // A bounded walk; tickApproach re-plans every few ticks. In striking distance it ends, for melee.
            return approachTicks < APPROACH_TICKS
                    && !(mob.distanceTo(target) <= MELEE_RANGE && mob.getSensing().hasLineOfSight(target));
        }
        if (cell == null) {
            return false;
        }
        // The block changed under us: stop and re-plan.
        if (!currentState(level, cell).equals(cell.state)) {
            return false;
        }
        // Tool-dependent mobs stop once the digging hand no longer holds a tool.
        if (!bareHanded && !(mob.getItemInHand(cell.hand).getItem() instanceof DiggerItem)) {
            return false;
        }
        // Keep breaking only while the block is in reach.
        return mob.getEyePosition().distanceTo(cell.worldCentre()) <= REACH;
    }

    @Override
    public void start() {
        // Navigation is stopped so its path does not fight the look and move control this goal
        // drives.
        mob.getNavigation().stop();
        approachTicks = 0;
        if (cell != null) {
            beginDig();
        }
    }

    private void beginDig() {
        progressTicks = 0;
        lastStage = -1;
        LOGGER.debug("[DungeonTrain] MobDigGoal start: mob={} tier={} block={} at={} carriage={} ticks={}",
                mob.getUUID(), tier, cell.state, cell.worldPos, cell.onCarriage(), cell.ticks);
    }

    @Override
    public void tick() {
        if (!(mob.level() instanceof ServerLevel level)) {
            return;
        }
        if (approaching) {
            tickApproach(level);
            return;
        }
        if (cell == null) {
            return;
        }

        Vec3 centre = cell.worldCentre();
        mob.getLookControl().setLookAt(centre.x, centre.y, centre.z);
        // The check runs before the increment, so the first tick of a break swings, then every
        // fifth tick after it.
        if (progressTicks % SWING_EVERY_TICKS == 0) {
            mob.swing(cell.hand);
        }

        progressTicks++;
        // 0..9 = break-cracking frames.
        int stage = Math.min(9, (progressTicks * 10) / Math.max(1, cell.ticks));
        if (stage != lastStage) {
            sendCrack(level, cell, stage);
            lastStage = stage;
        }
        if (progressTicks >= cell.ticks) {
            finishBreak(level, cell);
        }
    }

    @Override
    public void stop() {
        // A crack packet was only sent if lastStage is 0 or above; otherwise there is nothing to
        // clear.
        if (cell != null && lastStage >= 0 && mob.level() instanceof ServerLevel level) {
            // Never leave the crack animation pinned on a block we walked away from.
            sendCrack(level, cell, -1);
        }
        cell = null;
        approaching = false;
        lastStage = -1;
    }

    // ── approach ─────────────────────────────────────────────────

    /** Walk straight at the target, switching to digging as soon as a block is in the way. */
    private void tickApproach(ServerLevel level) {
        LivingEntity target = mob.getTarget();
        if (target == null) {
            return;
        }
        approachTicks++;
        // Re-plan on every fifth approach tick; the ticks in between just keep walking.
        if (approachTicks % REPLAN_EVERY_TICKS == 0) {
            // A block in the way switches straight into digging without a canUse round-trip.
            DigCell next = planDig(level, target);
            if (next != null) {
                approaching = false;
                cell = next;
                mob.getNavigation().stop();
                beginDig();
                return;
            }
            // Clearing approaching leaves cell null, so canContinueToUse ends the goal on its next
            // check.
            if (!canApproach(level, target)) {
                approaching = false;
                return;
            }
        }
        // The mob's own Y is kept so the move control only steers horizontally.
        mob.getMoveControl().setWantedPosition(target.getX(), mob.getY(), target.getZ(), 1.0);
        mob.getLookControl().setLookAt(target);
    }

    /** Just walk at it — only while the forward foot and eye cells are open and there is ground ahead. */
    private boolean canApproach(ServerLevel level, LivingEntity target) {
        BlockPos feet = mob.blockPosition();
        BlockPos front = frontOf(feet, target);
        List<ManagedShip> ships = shipsNear(level);
        // Any non-null result below counts as ground, including an undiggable block. An unloaded
        // or walk-through cell below counts as no ground.
        return resolve(level, ships, front, feet.getY()) == null
                && resolve(level, ships, front.above(), feet.getY()) == null
                && resolve(level, ships, front.below(), feet.getY()) != null;
    }

    private BlockPos frontOf(BlockPos feet, LivingEntity target) {
        // The vertical component is zero, so the nearest direction is always horizontal.
        return feet.relative(Direction.getNearest(target.getX() - mob.getX(), 0.0, target.getZ() - mob.getZ()));
    }

    // ── break ────────────────────────────────────────────────────

    private void finishBreak(ServerLevel level, DigCell target) {
        // The crack is cleared before the break, whether or not the break succeeds.
        sendCrack(level, target, -1);
        lastStage = -1;
        boolean broke;
        if (target.onCarriage()) {
            // Carriages move, so the world position is recomputed from the current centre at break
            // time rather than taken from the stored worldPos.
            BlockPos worldNow = BlockPos.containing(target.worldCentre());
            broke = MobBreakContext.run(() -> PlayerBlockBreakOff.breakOff(
                    level, target.ship, target.subLevel, target.plotPos, worldNow));
        } else {
            broke = level.destroyBlock(
                    target.worldPos, canHarvest(mob.getItemInHand(target.hand), target.state), mob);
        }
        LOGGER.debug("[DungeonTrain] MobDigGoal break: mob={} block={} at={} carriage={} broke={}",
                mob.getUUID(), target.state, target.worldPos, target.onCarriage(), broke);
        if (broke) {
            EquipmentSlot slot = target.hand == InteractionHand.MAIN_HAND
                    ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
            ItemStack used = mob.getItemInHand(target.hand);
            // Bare hands wear nothing.
            if (used.getItem() instanceof DiggerItem) {
                // This costs one durability point from the tool that did the digging.
                used.hurtAndBreak(1, mob, slot);
            }
            // Let canUse skip the stuck check briefly so the next block in the way follows.
            chainUntilTick = mob.tickCount + CHAIN_TICKS;
        }
        // With cell cleared, canContinueToUse returns false. The chain grace then lets canUse pick
        // the next block straight away.
        cell = null;
    }

    // ── planning ─────────────────────────────────────────────────

    /**
     * The first solid cell in the way, or {@code null}. Candidates in order: two blocks above the
     * feet when the target is higher up, then the forward eye block, then the forward foot block.
     * Returns {@code null} as soon as a solid candidate can't be dug.
     */
    private DigCell planDig(ServerLevel level, LivingEntity target) {
        BlockPos feet = mob.blockPosition();
        // The target counts as higher up only when it is more than 1.5 blocks above the mob's
        // feet.
        boolean targetAbove = target.getY() - mob.getY() > 1.5;
        BlockPos front = frontOf(feet, target);

        List<BlockPos> candidates = new ArrayList<>(3);
        if (targetAbove) {
            // This is the cell two above the feet, dug first so the mob can climb toward a higher
            // target.
            candidates.add(feet.above(2));
        }
        candidates.add(front.above());
        candidates.add(front);

        List<ManagedShip> ships = shipsNear(level);
        DigCell first = null;
        for (BlockPos pos : candidates) {
            DigCell c = resolve(level, ships, pos, feet.getY());
            if (c == null) {
                continue; // no collision or not loaded
            }
            // -1 is resolve's "solid but not diggable" marker. Integer.MAX_VALUE from digTicks
            // never reaches here, because it already exceeds MAX_DIG_TICKS and comes back as -1.
            if (c.ticks < 0) {
                // A solid block that can't be dug blocks the whole plan.
                return null;
            }
            if (first == null) {
                first = c;
            }
        }
        return first;
    }

    /**
     * Resolve {@code pos} to a block on a nearby carriage, else the world block.
     *
     * @return the cell with dig time computed; {@code ticks == -1} when solid but not diggable,
     *         {@code null} when the cell has no collision shape or is not loaded.
     */
    private DigCell resolve(ServerLevel level, List<ManagedShip> ships, BlockPos pos, int feetY) {
        ManagedShip ship = null;
        ServerSubLevel subLevel = null;
        BlockPos plotPos = null;
        BlockState state = null;
        for (ManagedShip s : ships) {
            // The first carriage with a non-air block at this position wins.
            BlockState onShip = CarriageDeck.blockAt(s, pos);
            if (!onShip.isAir()) {
                ship = s;
                // The cast holds because shipsNear only returns SableManagedShip instances with a
                // non-null sub-level.
                subLevel = ((SableManagedShip) s).subLevel();
                plotPos = CarriageDeck.shipLocal(s, pos);
                state = onShip;
                break;
            }
        }
        if (state == null) {
            // Unloaded positions resolve to null, the same as open air.
            if (!level.isLoaded(pos)) {
                return null;
            }
            state = level.getBlockState(pos);
        }
        // An empty collision shape is walk-through (flowers, grass, ...).
        if (state.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).isEmpty()) {
            return null;
        }

        // This is the "solid but not diggable" result. The hand is a placeholder and the -1 ticks
        // is the marker.
        DigCell blocked = new DigCell(pos, ship, subLevel, plotPos, state, InteractionHand.MAIN_HAND, -1);
        float hardness = state.getDestroySpeed(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
        // Negative hardness means unbreakable. Blocks with a block entity are never dug either.
        if (hardness < 0f || state.hasBlockEntity()) {
            return blocked; // bedrock & friends, block-entity blocks
        }
        InteractionHand hand = bestHand(state);
        if (hand == null) {
            return blocked;
        }
        ItemStack tool = mob.getItemInHand(hand);
        // Only carriage blocks can count as player-placed. World blocks always pass false.
        boolean playerPlaced = subLevel != null && PlayerPlacedTrainBlocks.isPlayerPlaced(subLevel, plotPos);
        // A block below the feet is a floor block for ToolTiers.mayBreak.
        boolean onFloor = pos.getY() < feetY;
        if (!ToolTiers.mayBreak(tier, playerPlaced, tool.isCorrectToolForDrops(state), onFloor)) {
            return blocked; // tool tier too low
        }
        // The event receives the plot position for carriage blocks, matching levelPos().
        BlockPos levelPos = plotPos != null ? plotPos : pos;
        if (!EventHooks.onEntityDestroyBlock(mob, levelPos, state)) {
            return blocked;
        }
        int ticks = digTicks(level, tool, state, hardness);
        if (ticks > MAX_DIG_TICKS) {
            return blocked; // too slow to be worth it
        }
        return new DigCell(pos, ship, subLevel, plotPos, state, hand, ticks);
    }

    /**
     * Pick the held tool that mines {@code state} best: correct-tool-for-drops wins outright, raw
     * break speed is the tie-break. Bare-handed mobs fall back to the main hand; others get
     * {@code null} without a tool.
     */
    private InteractionHand bestHand(BlockState state) {
        InteractionHand best = null;
        float bestScore = -1f;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = mob.getItemInHand(hand);
            if (!(stack.getItem() instanceof DiggerItem)) {
                continue;
            }
            // Correct-tool dominates, speed breaks ties (a bare 1000 offset dwarfs any speed).
            float score = stack.getDestroySpeed(state) + (stack.isCorrectToolForDrops(state) ? 1000 : 0);
            if (score > bestScore) {
                bestScore = score;
                best = hand;
            }
        }
        // A bare-handed mob digs with its main hand. Any other mob with no DiggerItem gets null,
        // and resolve then marks the block undiggable.
        if (best == null && bareHanded) {
            best = InteractionHand.MAIN_HAND;
        }
        return best;
    }

    /**
     * Ticks for one break of {@code state} by {@code tool} — the vanilla player formula applied to
     * the mob's own effects and medium.
     */
    private int digTicks(ServerLevel level, ItemStack tool, BlockState state, float hardness) {
        // Zero hardness breaks on the first tick and skips the speed maths.
        if (hardness == 0f) {
            return 1; // instant-break
        }
        float speed = tool.getDestroySpeed(state);
        // Efficiency only applies when the tool is faster than a bare hand on this block.
        if (speed > 1.0F) {
            int efficiency = EnchantmentHelper.getItemEnchantmentLevel(
                    level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.EFFICIENCY),
                    tool);
            if (efficiency > 0) {
                // Efficiency adds level² + 1. Example: level 3 adds 10.
                speed += efficiency * efficiency + 1.0F;
            }
        }
        if (MobEffectUtil.hasDigSpeed(mob)) {
            // Haste scales speed by 20% per level. Example: amplifier 1 gives ×1.4.
            speed *= 1.0F + (MobEffectUtil.getDigSpeedAmplification(mob) + 1) * 0.2F;
        }
        MobEffectInstance fatigue = mob.getEffect(MobEffects.DIG_SLOWDOWN);
        if (fatigue != null) {
            // Mining fatigue multiplies by a fixed factor per amplifier. Amplifier 3 and above all
            // use the smallest factor.
            speed *= switch (fatigue.getAmplifier()) {
                case 0 -> 0.3F;
                case 1 -> 0.09F;
                case 2 -> 0.0027F;
                default -> 0.00081F;
            };
        }
        // The water penalty and the airborne penalty stack: both together divide speed by 25.
        if (mob.isEyeInFluid(FluidTags.WATER)) {
            speed /= 5.0F;
        }
        if (!mob.onGround()) {
            speed /= 5.0F;
        }
        float perTick = speed / hardness / (canHarvest(tool, state) ? 30.0F : 100.0F);
        // A zero speed never finishes. MAX_VALUE exceeds MAX_DIG_TICKS, so resolve treats the
        // block as undiggable.
        if (perTick <= 0f) {
            return Integer.MAX_VALUE; // never breaks
        }
        // Round up so any fraction of progress costs a whole tick. Example: hand speed 1, hardness
        // 1.5, harvestable (/30) gives perTick 1/45, so 45 ticks; unharvestable (/100) gives 150
        // ticks.
        return (int) Math.ceil(1.0F / perTick);
    }

    private static boolean canHarvest(ItemStack tool, BlockState state) {
        return !state.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(state);
    }

    // ── helpers ──────────────────────────────────────────────────

    /** The block currently at the cell: the plot block on a carriage, the world block otherwise. */
    private static BlockState currentState(ServerLevel level, DigCell c) {
        return c.onCarriage()
                ? CarriageDeck.blockInPlot(c.subLevel.getPlot(), c.plotPos)
                : level.getBlockState(c.worldPos);
    }

    /** Carriages whose padded world AABB contains the mob — the only decks it could be digging. */
    private List<ManagedShip> shipsNear(ServerLevel level) {
        List<ManagedShip> out = new ArrayList<>();
        double x = mob.getX();
        double y = mob.getY();
        double z = mob.getZ();
        for (Trains.Carriage c : Trains.allCarriages(level)) {
            // Only Sable-backed carriages with a live sub-level are considered, which keeps the
            // cast in resolve valid.
            if (!(c.ship() instanceof SableManagedShip sable) || sable.subLevel() == null) {
                continue;
            }
            AABBdc bb = c.ship().worldAABB();
            // The mob must be within CARRIAGE_PAD blocks of the AABB on every axis.
            if (x < bb.minX() - CARRIAGE_PAD || x > bb.maxX() + CARRIAGE_PAD
                    || y < bb.minY() - CARRIAGE_PAD || y > bb.maxY() + CARRIAGE_PAD
                    || z < bb.minZ() - CARRIAGE_PAD || z > bb.maxZ() + CARRIAGE_PAD) {
                continue;
            }
            out.add(c.ship());
        }
        return out;
    }

    private void sendCrack(ServerLevel level, DigCell c, int stage) {
        Vec3 centre = c.worldCentre();
        ClientboundBlockDestructionPacket packet = new ClientboundBlockDestructionPacket(
                mob.getId(), c.levelPos(), stage);
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(centre) < CRACK_RANGE_SQR) {
                player.connection.send(packet);
            }
        }
    }
}
