/*
 * Runs the server side of the in-world block-variant menu: it opens the menu for the cell a player
 * looks at, applies the edit packets the client sends back, and sends sync packets so the client
 * redraws. Open menus live in a per-player map keyed by UUID, and an edit is accepted only when
 * the packet's variant id matches that player's open menu. Row edits work on a copy of the cell's
 * rows, write the result to every cell sharing the lock id, save the plot, then resync with the
 * stored placement so the menu stays put. Clipboard copying, in-world previews and the hand-off to
 * the container menu are driven from the same packets.
 */
package games.brennan.dungeontrain.editor;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.editor.workbench.WorkbenchRooms;
import games.brennan.dungeontrain.editor.workbench.WorkbenchVariantPlot;
import games.brennan.dungeontrain.item.VariantClipboardItem;
import games.brennan.dungeontrain.net.BlockVariantEditPacket;
import games.brennan.dungeontrain.net.BlockVariantSyncPacket;
import games.brennan.dungeontrain.net.DungeonTrainNet;
import games.brennan.dungeontrain.portal.PortalRoomCopiesPlot;
import games.brennan.dungeontrain.portal.PortalRoomCopiesVariant;
import games.brennan.dungeontrain.portal.PortalRoomSettings;
import games.brennan.dungeontrain.registry.ModItems;
import games.brennan.dungeontrain.track.variant.TrackKind;
import games.brennan.dungeontrain.train.CarriageDims;
import games.brennan.dungeontrain.train.CarriageStampGuard;
import games.brennan.dungeontrain.world.DungeonTrainWorldData;
import games.brennan.dungeontrain.worldgen.SilentBlockOps;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * All entry points are static and take the acting player; the only mutable state this class keeps
 * between calls is the OPEN map below.
 */
public final class BlockVariantMenuController {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pick distance in blocks for both opening the menu and copying at the crosshair; a look with
     * nothing inside this range counts as a miss.
     */
    private static final double TOGGLE_REACH = 8.0;
    /** Distance (in blocks) from the eye at which a floating menu is anchored. */
    private static final double FLOATING_ANCHOR_DISTANCE = 2.5;
    /**
     * Cap on rows per cell. Each ADD path checks it just before appending, after any base row has
     * been seeded; the same value fills the 'cell full' message.
     */
    public static final int MAX_ENTRIES = 32;

    /**
     * Per-player menu state keyed by UUID, so each player has at most one menu and every open
     * replaces the previous entry. Entries are removed on close, forget, clearAll, a dropped cell
     * and the hand-off to the container menu. applyEdit refuses any packet whose variant id
     * differs from the stored one.
     */
    private static final Map<UUID, OpenMenu> OPEN = new ConcurrentHashMap<>();

    /**
     * Where a player's menu sits: the plot key and cell being edited, the clicked face and the
     * 'up' axis, plus optional placement. A block-anchored menu stores anchorWorld, the looked-at
     * block, which may differ from the edited owner cell. A floating menu stores a point in space
     * and a right axis instead.
     */
    private record OpenMenu(
            String variantId,
            BlockPos localPos,
            Direction face,
            Vec3 up,
            @Nullable Vec3 anchor,
        @Nullable Vec3 right,
            @Nullable BlockPos anchorWorld) {
        /**
         * Menu with no stored anchor; resyncSameFace then anchors it at the edited cell itself.
         */
        OpenMenu(String variantId, BlockPos localPos, Direction face, Vec3 up) {
            this(variantId, localPos, face, up, null, null, null);
        }

        /** A menu anchored to a concrete world block. */
        OpenMenu(String variantId, BlockPos localPos, Direction face, Vec3 up,
                BlockPos anchorWorld) {
            this(variantId, localPos, face, up, null, null, anchorWorld);
        }

        /**
         * Floating menu: anchor is a point in space and right/up span the panel, so no block is
         * needed when it is redrawn.
         */
        OpenMenu(String variantId, BlockPos localPos, Direction face, Vec3 up,
                 Vec3 anchor, Vec3 right) {
            this(variantId, localPos, face, up, anchor, right, null);
        }

        /**
         * Both vectors must be present, because resyncSameFace reuses anchor, right and up
         * together when it redraws a floating menu.
         */
        boolean isFloating() {
            return anchor != null && right != null;
        }
    }

    private BlockVariantMenuController() {}

    /** Re-sends the open menu's sync packet to the player, if a menu is open. */
    public static void resyncOpen(ServerPlayer player) {
        // The plot is rebuilt from the stored key instead of being cached, so a copies plot takes
        // the current room origin. When the plot no longer resolves, nothing is sent and the
        // stored menu is left in place.
        OpenMenu open = OPEN.get(player.getUUID());
        if (open == null) {
            return;
        }
        ServerLevel level = player.serverLevel();
        CarriageDims dims = DungeonTrainWorldData.get(level).dims();
        BlockVariantPlot plot = resolvePlotFor(player, dims, open.variantId());
        if (plot == null) {
            return;
        }
        resyncSameFace(player, plot, open.localPos());
    }

    /** Drops any server-side menu state for {@code player}. */
    public static void forget(ServerPlayer player) {
        // Unlike closing through toggle, no empty sync packet is sent, so the client is not told
        // to hide its menu.
        OPEN.remove(player.getUUID());
    }

    /**
     * Drops every player's menu state at once, again without sending anything to any client.
     */
    public static void clearAll() {
        OPEN.clear();
    }

    /** Opens the menu if the player is aimed at a variant-plot block, or closes it. */
    public static void toggle(ServerPlayer player, boolean open) {
        // Closing needs no permission and always sends the empty sync so the client hides the
        // menu. Opening needs permission level 2. It then tries, in order: a miss while standing
        // in a plot opens the floating copies menu; any other miss or non-block hit is refused;
        // the hit block must lie in a plot and pass its tolerant bounds check.
        if (!open) {
            OPEN.remove(player.getUUID());
            DungeonTrainNet.sendTo(player, BlockVariantSyncPacket.empty());
            return;
        }
        if (!player.hasPermissions(2)) {actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.requires_op"), ChatFormatting.RED);
            return;
        }
        ServerLevel level = player.serverLevel();
        CarriageDims dims = DungeonTrainWorldData.get(level).dims();
        // The last argument false excludes fluids from the ray, so looking through water hits the
        // block behind it.
        HitResult hit = player.pick(TOGGLE_REACH, 1.0F, false);
        BlockVariantPlot room = BlockVariantPlot.resolveAt(player, dims);
        if (hit.getType() == HitResult.Type.MISS && room != null) {
            // Aimed at nothing inside a plot: the floating menu of the room's copies (looking up: up a wall).
            openForCopies(player, room.key(), player.getXRot() < 0 ? PortalRoomCopiesVariant.Plane.WALL : PortalRoomCopiesVariant.Plane.FLOOR);
            return;
        }
        if (!(hit instanceof BlockHitResult bhit) || hit.getType() == HitResult.Type.MISS) {actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.look_at_block_to_open"), ChatFormatting.YELLOW);
            return;
        }
        BlockPos worldPos = bhit.getBlockPos();
        BlockVariantPlot plot = BlockVariantPlot.resolveAtPos(level, worldPos, dims);
        if (plot == null) {actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.not_in_variant_plot"), ChatFormatting.YELLOW);
            return;
        }
        BlockPos localPos = worldPos.subtract(plot.origin());
        if (!plot.inBoundsTolerant(localPos)) {actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.block_outside_plot"), ChatFormatting.YELLOW);
            return;
        }
        // The edited cell is the owner cell of the looked-at block (a painting's anchor, or a
        // multi-block footprint's owner).
        BlockPos lookedLocal = clampToFootprint(localPos, plot);
        BlockPos clampedLocal = MultiBlockFootprint.ownerCell(
                plot, paintingCell(level, plot, lookedLocal));
        // The menu is anchored at the looked-at block rather than the owner cell.
        BlockPos anchorWorld = plot.origin().offset(lookedLocal);
        // The face and computed up are stored with the menu, so later resyncs draw it on the same
        // side with the same orientation.
        Direction face = bhit.getDirection();
        Vec3 up = computeUp(face, player);
        // The stored localPos is the owner cell, which later edits target, while sendSync anchors
        // the panel at the looked-at block. For a plain block both are the same cell.
        OPEN.put(player.getUUID(), new OpenMenu(plot.key(), clampedLocal, face, up, anchorWorld));
        sendSync(player, plot, clampedLocal, anchorWorld, face, up);
    }

    /** The menu's "up" direction for the clicked face. */
    private static Vec3 computeUp(Direction face, Player player) {
        // Side faces use world up (0,1,0). On top and bottom faces the panel lies flat, so the
        // look direction flattened onto the ground becomes up. Looking north-east and downward
        // gives (0.71, 0, -0.71) after normalising. Looking straight down leaves a vector with
        // squared length under 1e-6, which falls back to +Z.
        if (face.getAxis() != Direction.Axis.Y) {
            return new Vec3(0.0, 1.0, 0.0);
        }
        // Top/bottom faces: use the player's horizontal look direction as "up".
        Vec3 look = player.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0.0, look.z);
        if (horizontal.lengthSqr() < 1e-6) {
            horizontal = new Vec3(0.0, 0.0, 1.0);
        }
        return horizontal.normalize();
    }

    /** Clamps a local position into the plot's footprint. */
    private static BlockPos clampToFootprint(BlockPos localPos, BlockVariantPlot plot) {
        // Each axis is clamped to 0..size-1 on its own. With a footprint of 5×4×9, local (-1, 2,
        // 10) becomes (0, 2, 8). This keeps a position accepted by the tolerant bounds check
        // inside the footprint.
        net.minecraft.core.Vec3i f = plot.footprint();
        int x = Math.max(0, Math.min(f.getX() - 1, localPos.getX()));
        int y = Math.max(0, Math.min(f.getY() - 1, localPos.getY()));
        int z = Math.max(0, Math.min(f.getZ() - 1, localPos.getZ()));
        return new BlockPos(x, y, z);
    }

    /**
     * Opens a floating menu for a portal room's copies plot, anchored in front of the player's eye.
     * The target cell is always {@link PortalRoomCopiesPlot#CELL}.
     */
    public static void openForCopies(ServerPlayer player, String roomName, PortalRoomCopiesVariant.Plane plane) {
        // The copies plot has no origin of its own, so the player must stand in a variant plot
        // whose origin is borrowed. The panel is placed 2.5 blocks along the look ray and faces
        // back toward the eye.
        if (!player.hasPermissions(2)) {
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.requires_op"), ChatFormatting.RED);
            return;
        }
        ServerLevel level = player.serverLevel();
        CarriageDims dims = DungeonTrainWorldData.get(level).dims();
        BlockVariantPlot room = BlockVariantPlot.resolveAt(player, dims);
        if (room == null) {
            // The copies plot takes its origin from the room plot the player stands in.
            actionBar(player,
                    Component.translatable("chat.dungeontrain.editor_bar.variant_menu.stand_in_dimensional_plot"),
                    ChatFormatting.YELLOW);
            return;
        }
        PortalRoomCopiesPlot plot = copiesPlotFor(roomName, plane, room.origin());
        // Floating menu: anchored in front of the eye, facing the player.
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 anchor = eye.add(look.scale(FLOATING_ANCHOR_DISTANCE));
        // normal points back at the player, and up is world up with its component along normal
        // removed, so it lies in the panel plane. Looking level north gives normal (0,0,1), up
        // (0,1,0) and right = up × normal = (1,0,0).
        Vec3 normal = look.scale(-1.0).normalize();
        Vec3 worldUp = new Vec3(0.0, 1.0, 0.0);
        Vec3 up = worldUp.subtract(normal.scale(worldUp.dot(normal)));
        // Looking almost straight up or down leaves almost nothing of world up after the
        // projection. A squared length under 1e-4 switches to +Z, so normalize is never applied to
        // a near-zero vector.
        if (up.lengthSqr() < 1.0e-4) {
            up = new Vec3(0.0, 0.0, 1.0);
        }
        up = up.normalize();
        Vec3 right = up.cross(normal).normalize();
        BlockPos cell = PortalRoomCopiesPlot.CELL;
        // Stored as a floating menu with Direction.UP filling the face slot; the floating branch
        // of resyncSameFace returns before reading it.
        OPEN.put(player.getUUID(),
                new OpenMenu(plot.key(), cell, Direction.UP, up, anchor, right));
        // A cell with no rows yet still opens, with an empty list.
        List<VariantState> states = plot.statesAt(cell);
        DungeonTrainNet.sendTo(player, buildSyncPacket(plot, cell,
                states == null ? List.of() : states, plot.lockIdAt(cell), anchor, right, up));
    }

    /**
     * Builds a fresh copies plot on each call from the room's current settings, so a changed
     * copies setting shows on the next open or resync.
     */
    private static PortalRoomCopiesPlot copiesPlotFor(
            String roomName, PortalRoomCopiesVariant.Plane plane, BlockPos origin) {
        PortalRoomSettings settings = PortalRoomSettings.of(roomName);
        return new PortalRoomCopiesPlot(roomName, plane, origin,
                PortalRoomCopiesVariant.forRoom(roomName, settings.copies()));
    }

    /**
     * Resolves the plot a menu edit targets. A portal-room copies plot is rebuilt from its room's
     * plot, using the room plot's origin.
     */
    @Nullable
    private static BlockVariantPlot resolvePlotFor(ServerPlayer player, CarriageDims dims, String variantId) {
        ServerLevel level = player.serverLevel();
        // A copies-plot id names its room, and any other id is looked up directly as a plot key.
        // For copies, the room's own plot is found first: the workbench key for staged rooms,
        // otherwise the portal-room track key. Only its origin is used. Returns null when that
        // room plot can't be resolved, and callers then drop the request.
        String room = PortalRoomCopiesPlot.roomOf(variantId);
        if (room == null) {
            return BlockVariantPlot.resolveByKey(level, variantId, dims);
        }
        // Staged workbench rooms use the workbench plot key; others the portal-room track key.
        String stagedId = WorkbenchRooms.stagedIdOf(room);
        String roomKey = stagedId != null ? WorkbenchVariantPlot.keyFor(stagedId)
                : ContainerContentsStore.trackPlotKey(TrackKind.PORTAL_ROOM, room);
        BlockVariantPlot roomPlot = BlockVariantPlot.resolveByKey(level, roomKey, dims);
        if (roomPlot == null) {
            return null;
        }
        return copiesPlotFor(room, PortalRoomCopiesPlot.planeOf(variantId), roomPlot.origin());
    }

    /**
     * Missing rows become an empty list, so an unedited cell still opens a menu showing its lock
     * id.
     */
    private static void sendSync(
            ServerPlayer player,
            BlockVariantPlot plot,
            BlockPos localPos,
            BlockPos worldPos,
            Direction face,
            Vec3 up
    ) {
        List<VariantState> states = plot.statesAt(localPos);
        if (states == null) {
            states = List.of();
        }
        int lockId = plot.lockIdAt(localPos);
        DungeonTrainNet.sendTo(player,
                buildSyncPacket(plot, localPos, worldPos, face, up, states, lockId));
    }

    /** Builds the menu sync anchored just off the clicked face of {@code worldPos}. */
    private static BlockVariantSyncPacket buildSyncPacket(BlockVariantPlot plot, BlockPos localPos,
            BlockPos worldPos, Direction face, Vec3 up, List<VariantState> states, int lockId) {
        // The anchor sits at the centre of the clicked face, pushed 0.02 outward so the panel lies
        // just off the surface. For block (3, 64, 5) and face UP, the face centre is (3.5, 65.0,
        // 5.5) and the anchor is (3.5, 65.02, 5.5). right = up × normal, so face NORTH with up
        // (0,1,0) gives right (-1,0,0).
        Vec3 normal = new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
        Vec3 faceCentre = new Vec3(
                worldPos.getX() + 0.5 + face.getStepX() * 0.5,
                worldPos.getY() + 0.5 + face.getStepY() * 0.5,
                worldPos.getZ() + 0.5 + face.getStepZ() * 0.5);
        Vec3 anchor = faceCentre.add(normal.scale(0.02));
        Vec3 right = up.cross(normal).normalize();
        return buildSyncPacket(plot, localPos, states, lockId, anchor, right, up);
    }

    /** Builds the menu sync for explicit anchor and axes. */
    private static BlockVariantSyncPacket buildSyncPacket(BlockVariantPlot plot, BlockPos localPos,
            List<VariantState> states, int lockId, Vec3 anchor, Vec3 right, Vec3 up) {
        // Built once per sync, not per row.
        VariantGroupRefs.Graph refGraph = plot.groupRefs().graph();
        // cellLockId and lockIdsInUse feed the per-row liveness flags. A group-ref row is live
        // when the graph still resolves its group from this cell, and a condition's flag comes
        // from VariantConditionEdits.isLive.
        int cellLockId = plot.lockIdAt(localPos);
        Set<Integer> lockIdsInUse = plot.groupRefs().lockIdsInUse();
        List<BlockVariantSyncPacket.Entry> entries = new java.util.ArrayList<>(states.size());
        for (VariantState s : states) {
            // Each row is flattened to strings, bytes and ints: the state in command syntax,
            // block-entity NBT as SNBT text or null, and enum modes as ordinals. A default
            // painting travels as the empty string. Because modes are sent as ordinals, reordering
            // those enums changes what the packet means.
            String stateStr = net.minecraft.commands.arguments.blocks.BlockStateParser.serialize(s.state());
            String beNbt = s.hasBlockEntityData() ? s.blockEntityNbt().toString() : null;
            VariantRotation rot = s.rotation();
            // Rows without an entity id send null here.
            String entityId = (s.entityId() == null) ? null : s.entityId().toString();
            // Whether a group-ref row still points at a live group.
            boolean refLive = s.isGroupRef() && refGraph.isLiveRef(cellLockId, s.groupRef());
            entries.add(new BlockVariantSyncPacket.Entry(stateStr, beNbt, s.weight(),
                (byte) rot.mode().ordinal(), (byte) rot.dirMask(),
                s.linkedLootPrefabId(), entityId,
                (byte) s.half().mode().ordinal(),
                s.difficulty().min(), s.difficulty().max(),
                s.groupRef(), refLive,
                (byte) s.active().mode().ordinal(),
                (byte) s.connect().ordinal(),
                s.growth().toInt(),
                s.painting().isDefault() ? "" : s.painting().id(),
                s.condition().id(), VariantConditionEdits.isLive(s.condition(), lockIdsInUse, cellLockId),
                conditionValuesToken(plot, localPos, s.condition())));
        }
        // Cell-level settings ride along with the rows: copy roll and scope as ordinals, the span
        // packed into a byte, and the plot's support flags for copy settings, connect mode and
        // growth.
        return new BlockVariantSyncPacket(plot.key(), localPos, entries, lockId, anchor, right, up,
            (byte) plot.copyRollAt(localPos).ordinal(),
            plot.supportsCopySettings(),
            (byte) plot.copyScopeAt(localPos).ordinal(),
            (byte) plot.spanAt(localPos).toByte(),
            plot.supportsConnectMode(),
            plot.supportsGrowth());
    }

    /**
     * The values offered for a condition, comma-separated: the referenced group's values for
     * group conditions, otherwise the cell's neighbour values.
     */
    private static String conditionValuesToken(BlockVariantPlot plot, BlockPos localPos,
            VariantCondition c) {
        // Group-target conditions offer the referenced group's values, and all others offer the
        // cell's neighbour values. The ids are joined with commas and no spaces, so two ids give
        // "minecraft:stone,minecraft:dirt" and an empty list gives the empty string.
        List<ResourceLocation> ids = c.isGroupTarget()
                ? VariantConditionEdits.groupValues(plot.groupRefs().statesForLockId(c.groupId()))
                : VariantConditionEdits.neighbourValues(plot, localPos);
        StringBuilder sb = new StringBuilder();
        for (ResourceLocation id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }

    /**
     * Checks run before anything changes: permission level 2, an open menu whose id equals the
     * packet's, a plot resolving to that same key, and a local position inside the plot's strict
     * bounds rather than the tolerant check used when opening. Any failure is only logged; the
     * player gets no message.
     */
    public static void applyEdit(ServerPlayer player, BlockVariantEditPacket packet) {
        if (!player.hasPermissions(2)) {
            LOGGER.warn("[DungeonTrain] BlockVariantMenu edit rejected: player {} not OP",
                player.getName().getString());
            return;
        }
        ServerLevel level = player.serverLevel();
        CarriageDims dims = DungeonTrainWorldData.get(level).dims();
        OpenMenu open = OPEN.get(player.getUUID());
        if (open == null || !open.variantId().equals(packet.variantId())) {
            LOGGER.warn("[DungeonTrain] BlockVariantMenu edit rejected: player {} has no open menu for '{}'",
                player.getName().getString(), packet.variantId());
            return;
        }
        BlockVariantPlot plot = resolvePlotFor(player, dims, packet.variantId());
        if (plot == null || !plot.key().equals(packet.variantId())) {
            LOGGER.warn("[DungeonTrain] BlockVariantMenu edit rejected: no plot for '{}'",
                packet.variantId());
            return;
        }
        BlockPos localPos = packet.localPos();
        if (!plot.inBounds(localPos)) {
            LOGGER.warn("[DungeonTrain] BlockVariantMenu edit rejected: localPos {} out of bounds for plot {}",
                localPos, plot.key());
            return;
        }
        // Called before dispatch, so it runs for every op that passed the checks above, including
        // ops that are refused later.
        EditorEditRecorder.notePendingSidecar(player, "Variant edit");

        // Cell-level ops and ops that don't edit the row list are handled first and return here.
        // Each one does whatever saving and resync it needs, so none of them reach the shared
        // write-back after the switch.
        if (packet.op() == BlockVariantEditPacket.Op.CYCLE_LOCK_ID) {
            cycleLockId(player, plot, localPos);
            games.brennan.dungeontrain.advancement.ModAdvancementTriggers.EDITOR_ACTION.get().trigger(player, "used_block_variant_lock");
            return;
        }
        if (packet.op() == BlockVariantEditPacket.Op.CYCLE_COPY_ROLL) {
            cycleCopyRoll(player, plot, localPos);
            return;
        }
        if (packet.op() == BlockVariantEditPacket.Op.CYCLE_COPY_SCOPE) {
            cycleCopyScope(player, plot, localPos);
            return;
        }
        if (packet.op() == BlockVariantEditPacket.Op.SET_SPAN_MODE) {
            setSpan(player, plot, localPos, packet.delta());
            return;
        }
        if (packet.op() == BlockVariantEditPacket.Op.COPY) {
            handleCopy(player, plot, localPos);
            return;
        }
        if (packet.op() == BlockVariantEditPacket.Op.COPY_GROUP_ENTRY) {
            copyGroupEntry(player, plot, localPos, packet.entryIndex());
            return;
        }
        if (packet.op() == BlockVariantEditPacket.Op.PREVIEW_ENTRY) {
            previewEntry(level, plot, localPos, packet.entryIndex());
            return;
        }
        if (packet.op() == BlockVariantEditPacket.Op.OPEN_LINKED_CONTAINER) {
            openLinkedContainer(player, level, plot, localPos, packet.entryIndex());
            return;
        }

        // The switch edits a copy of the rows, and any early return discards that copy, so a
        // refused edit never touches the plot. A null row list (wasEmpty) means the cell has no
        // variants yet; of the ops below, only ADD works on such a cell.
        List<VariantState> current = plot.statesAt(localPos);
        boolean wasEmpty = current == null;
        List<VariantState> mutated = new java.util.ArrayList<>(
            wasEmpty ? List.of() : current);
        // dirty gates the write-back after the switch. dropCell asks for the cell and its
        // lock-group siblings to be removed instead of rewritten.
        boolean dirty = false;
        boolean dropCell = false;

        switch (packet.op()) {
            case ADD -> {
                // The held main-hand item picks the branch: clipboard first, then spawn egg,
                // armour stand, and finally the generic empty-hand, bucket, painting and block
                // path.
                ItemStack held = player.getMainHandItem();
                // A clipboard copied from a locked cell adds one row referencing that lock group.
                if (held.getItem() instanceof VariantClipboardItem) {
                    // Refusals come in this order: an unlocked source (lock id 0 or less), a
                    // reference to the cell's own group, a group with no options, a reference that
                    // would loop back to this cell's group, a second reference to the same group,
                    // and a full cell. Only after all of these pass is an empty cell seeded from
                    // the world and the reference row appended.
                    int refGroup = VariantClipboardItem.decodeLockId(
                        VariantClipboardItem.readClipboardTag(held));
                    if (refGroup <= 0) {
                        actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.clipboard_unlocked_source"), ChatFormatting.YELLOW);
                        return;
                    }
                    int cellLock = plot.lockIdAt(localPos);
                    if (refGroup == cellLock) {
                        actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.cannot_reference_own_group", refGroup), ChatFormatting.YELLOW);
                        return;
                    }
                    List<VariantState> targetStates = groupOptionsFor(plot, refGroup, held);
                    if (targetStates == null) {
                        actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.no_cell_uses_lock_id", refGroup), ChatFormatting.YELLOW);
                        return;
                    }
                    if (wouldLoop(plot, targetStates, cellLock)) {
                        actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.group_would_loop", refGroup, cellLock), ChatFormatting.YELLOW);
                        return;
                    }
                    for (VariantState existing : mutated) {
                        if (existing.groupRef() == refGroup) {
                            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.cell_already_references_group", refGroup), ChatFormatting.YELLOW);
                            return;
                        }
                    }
                    if (mutated.size() >= MAX_ENTRIES) {
                        actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.variant_cell_full", MAX_ENTRIES), ChatFormatting.YELLOW);
                        return;
                    }
                    if (wasEmpty && !seedEmptyCellFromWorld(player, level, plot, localPos, mutated)) {
                        return;
                    }
                    mutated.add(VariantState.ofGroupRef(refGroup, targetStates));
                    actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.added_group_reference", refGroup), ChatFormatting.GREEN);
                    dirty = true;
                    break;
                }
                // Spawn eggs add a mob row with weight 1 and no rotation, carrying any mob NBT
                // read from the egg. An empty cell gets the placeholder here and is not seeded
                // from the world. Duplicates are judged by entity id plus NBT, so two eggs of the
                // same mob with different NBT can share a cell.
                if (held.getItem() instanceof SpawnEggItem egg) {
                    EntityType<?> type = egg.getType(held);
                    if (type == null) {
                        actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.spawn_egg_no_type"), ChatFormatting.YELLOW);
                        return;
                    }
                    ResourceLocation eid = BuiltInRegistries.ENTITY_TYPE.getKey(type);
                    if (eid == null) {
                        actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.spawn_egg_no_id"), ChatFormatting.YELLOW);
                        return;
                    }
                    net.minecraft.nbt.CompoundTag mobNbt = SpawnEggMobNbt.read(held);
                    // An empty cell gets the empty placeholder as its base row.
                    if (wasEmpty) {
                        mutated.add(VariantState.of(CarriageVariantBlocks.emptyPlaceholder()));
                    }
                    VariantState mobVariant = VariantState.ofMob(
                        eid, mobNbt, 1, VariantRotation.NONE);
                    // The cap is checked after the placeholder is added, so an empty cell ends
                    // with placeholder plus mob, the two rows the write-back needs.
                    if (mutated.size() >= MAX_ENTRIES) {
                        actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.variant_cell_full", MAX_ENTRIES), ChatFormatting.YELLOW);
                        return;
                    }
                    for (VariantState existing : mutated) {
                        if (existing.isMob()
                                && existing.entityId().equals(eid)
                                && Objects.equals(existing.blockEntityNbt(), mobNbt)) {
                            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.mob_variant_already_in_cell"), ChatFormatting.YELLOW);
                            return;
                        }
                    }
                    mutated.add(mobVariant);
                    dirty = true;
                } else if (held.getItem() == Items.ARMOR_STAND) {
                    // An armour stand is added as a mob row; a loot prefab id on the item links
                    // the row to that prefab.
                    ResourceLocation standId = BuiltInRegistries.ENTITY_TYPE
                        .getKey(net.minecraft.world.entity.EntityType.ARMOR_STAND);
                    // Only a non-empty string under dt_loot_prefab_id counts; a missing key, a
                    // non-string tag or an empty string leaves the row unlinked.
                    String standPrefabId = null;
                    CustomData standCustom = held.get(DataComponents.CUSTOM_DATA);
                    if (standCustom != null) {
                        CompoundTag customTag = standCustom.copyTag();
                        if (customTag.contains("dt_loot_prefab_id", Tag.TAG_STRING)) {
                            String id = customTag.getString("dt_loot_prefab_id");
                            if (!id.isEmpty()) {
                                standPrefabId = id;
                            }
                        }
                    }
                    if (wasEmpty) {
                        mutated.add(VariantState.of(CarriageVariantBlocks.emptyPlaceholder()));
                    }
                    VariantState standVariant = VariantState.ofMob(
                        standId, null, 1, VariantRotation.NONE)
                        .withLinkedLootPrefabId(standPrefabId);
                    if (mutated.size() >= MAX_ENTRIES) {
                        actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.variant_cell_full", MAX_ENTRIES), ChatFormatting.YELLOW);
                        return;
                    }
                    // Armour-stand duplicates compare entity id and linked prefab only, so a cell
                    // can hold one unlinked stand row plus one row per distinct prefab.
                    for (VariantState existing : mutated) {
                        if (existing.isMob()
                                && standId.equals(existing.entityId())
                                && Objects.equals(existing.linkedLootPrefabId(), standPrefabId)) {
                            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.armor_stand_variant_already_in_cell"), ChatFormatting.YELLOW);
                            return;
                        }
                    }
                    mutated.add(standVariant);
                    dirty = true;
                } else {
                // Empty hand adds the empty placeholder; a bucket adds its liquid source; a
                // painting adds a painting state with the item's artwork; any other block item
                // adds its default state.
                String linkedPrefabId = null;
                VariantPainting addedPainting = VariantPainting.NONE;
                // The bucket lookup runs for every held item. The chain below tries empty hand,
                // bucket, painting, then block item, and the painting branch is taken only when a
                // north-facing painting state exists.
                BlockState bucketSource = VariantLiquids.sourceStateFrom(held);
                BlockState capturedState;
                CompoundTag itemBeNbt;
                if (held.isEmpty()) {
                    capturedState = CarriageVariantBlocks.emptyPlaceholder();
                    itemBeNbt = null;
                } else if (bucketSource != null) {
                    capturedState = bucketSource;
                    itemBeNbt = null;
                } else if (held.is(Items.PAINTING)
                        && PaintingPass.paintingState(Direction.NORTH) != null) {
                    capturedState = PaintingPass.paintingState(Direction.NORTH);
                    itemBeNbt = null;
                    addedPainting = PaintingPass.fromItem(held, level.registryAccess());
                } else if (held.getItem() instanceof BlockItem blockItem) {
                    capturedState = blockItem.getBlock().defaultBlockState();
                    // The held stack's block-entity data is captured with the variant.
                    CustomData heldData = held.get(DataComponents.BLOCK_ENTITY_DATA);
                    itemBeNbt = (heldData == null) ? null : heldData.copyTag();
                    // A loot prefab id on the item links the variant to that prefab.
                    CustomData custom = held.get(DataComponents.CUSTOM_DATA);
                    if (custom != null) {
                        CompoundTag customTag = custom.copyTag();
                        if (customTag.contains("dt_loot_prefab_id", Tag.TAG_STRING)) {
                            String id = customTag.getString("dt_loot_prefab_id");
                            if (!id.isEmpty()) {
                                linkedPrefabId = id;
                            }
                        }
                    }
                } else {
                    actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.hold_to_add_variant"), ChatFormatting.YELLOW);
                    return;
                }
                // The first add to an empty cell also captures the block already in the world as the base row.
                if (wasEmpty && !seedEmptyCellFromWorld(player, level, plot, localPos, mutated)) {
                    return;
                }
                // The new state is turned to match the rows before it, then passed through
                // HeadAim.aim with the cell and footprint. Both steps run after seeding, so the
                // freshly captured base row counts as a predecessor.
                RotationApplier.OrientedState oriented =
                    RotationApplier.orientToPredecessors(capturedState, mutated);
                VariantState newVariant = HeadAim.aim(new VariantState(
                    oriented.state(), itemBeNbt, 1, oriented.rotation(), linkedPrefabId)
                    .withPainting(addedPainting), localPos, plot.footprint());
                if (mutated.size() >= MAX_ENTRIES) {
                    actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.variant_cell_full", MAX_ENTRIES), ChatFormatting.YELLOW);
                    return;
                }
                // A row is a duplicate when state, block-entity NBT, prefab link, entity id and
                // painting all match; group-ref rows are skipped. So one painting block with two
                // different artworks, or one chest with two different NBT payloads, can share a
                // cell.
                for (VariantState existing : mutated) {
                    if (!existing.isGroupRef()
                            && existing.state().equals(newVariant.state())
                            && Objects.equals(existing.blockEntityNbt(), newVariant.blockEntityNbt())
                            && Objects.equals(existing.linkedLootPrefabId(), newVariant.linkedLootPrefabId())
                            && Objects.equals(existing.entityId(), newVariant.entityId())
                            && existing.painting().equals(newVariant.painting())) {
                        actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.variant_already_in_cell"), ChatFormatting.YELLOW);
                        return;
                    }
                }
                mutated.add(newVariant);
                dirty = true;
                }
            }
            // Out-of-range indices are ignored silently. A cell must keep at least two rows, so
            // removing from a two-row cell sets dropCell and removes the whole cell. For example,
            // rows [stone, dirt] minus index 1 drops the cell instead of leaving [stone].
            case REMOVE -> {
                if (wasEmpty) {
                    return;
                }
                int idx = packet.entryIndex();
                if (idx < 0 || idx >= mutated.size()) {
                    return;
                }
                mutated.remove(idx);
                if (mutated.size() < 2) {
                    dropCell = true;
                }
                dirty = true;
            }
            // Drops the cell outright; the copied rows are never written back.
            case CLEAR -> {
                if (wasEmpty) {
                    return;
                }
                dropCell = true;
                dirty = true;
            }
            case REPLACE_WITH_HELD -> {
                // Replaces row N in place with the held item, keeping its weight.
                if (wasEmpty) {
                    return;
                }
                int idx = packet.entryIndex();
                if (idx < 0 || idx >= mutated.size()) {
                    return;
                }
                // replaceWithHeld reports its own refusals and returns null. On success the
                // replacement takes the same index, so row order is kept.
                VariantState replacement = replaceWithHeld(player, plot, localPos, mutated, idx);
                if (replacement == null) {
                    return;
                }
                mutated.set(idx, replacement);
                dirty = true;
            }
            // Weight never falls below 1: weight 3 with delta -5 gives max(1, -2) = 1.
            case BUMP_WEIGHT -> {
                if (wasEmpty) {
                    return;
                }
                int idx = packet.entryIndex();
                if (idx < 0 || idx >= mutated.size()) {
                    return;
                }
                int newWeight = Math.max(1, mutated.get(idx).weight() + packet.delta());
                mutated.set(idx, mutated.get(idx).withWeight(newWeight));
                dirty = true;
            }
            case SET_WEIGHT -> {
                // Typed weight: an exact value, not a delta.
                if (wasEmpty) {
                    return;
                }
                int idx = packet.entryIndex();
                if (idx < 0 || idx >= mutated.size()) {
                    return;
                }
                // Zero or negative typed values become 1. An unchanged weight returns before dirty
                // is set, so nothing is saved or resynced.
                int newWeight = Math.max(1, packet.delta());
                if (newWeight == mutated.get(idx).weight()) {
                    return;
                }
                mutated.set(idx, mutated.get(idx).withWeight(newWeight));
                dirty = true;
            }
            case SET_ROTATION_MODE -> {
                if (wasEmpty) {
                    return;
                }
                int idx = packet.entryIndex();
                if (idx < 0 || idx >= mutated.size()) {
                    return;
                }
                // delta carries the mode's ordinal, and anything outside the enum is ignored.
                int ord = packet.delta();
                VariantRotation.Mode[] modes = VariantRotation.Mode.values();
                if (ord < 0 || ord >= modes.length) {
                    return;
                }
                // A saved direction mask is kept when switching modes, and only a zero mask gets
                // seeded. With a valid mask of 0b1010, LOCK seeds 0b0010 and OPTIONS seeds 0b1010.
                VariantRotation prev = mutated.get(idx).rotation();
                int seedMask = prev.dirMask();
                int validMask = RotationApplier.validDirMask(mutated.get(idx).state());
                if (modes[ord] == VariantRotation.Mode.LOCK && seedMask == 0) {
                    // Lock to the lowest valid direction; an empty validMask leaves seedMask at 0.
                    seedMask = Integer.lowestOneBit(validMask);
                } else if (modes[ord] == VariantRotation.Mode.OPTIONS && seedMask == 0) {
                    // With no saved directions, OPTIONS starts with every valid direction.
                    seedMask = validMask;
                }
                VariantRotation next = new VariantRotation(modes[ord], seedMask);
                mutated.set(idx, mutated.get(idx).withRotation(next));
                // Pin the edited row in the preview.
                VariantEditorPreviewState.setPinned(plot.key(), localPos, idx);
                dirty = true;
            }
            case SET_ROTATION_DIRS -> {
                if (wasEmpty) {
                    return;
                }
                int idx = packet.entryIndex();
                if (idx < 0 || idx >= mutated.size()) {
                    return;
                }
                // Only the low 8 bits of delta form the new mask, and the row's mode stays as it
                // was.
                int newMask = packet.delta() & 0xFF;
                VariantRotation prev = mutated.get(idx).rotation();
                VariantRotation next = new VariantRotation(prev.mode(), newMask);
                mutated.set(idx, mutated.get(idx).withRotation(next));
                VariantEditorPreviewState.setPinned(plot.key(), localPos, idx);
                dirty = true;
            }
            case SET_HALF_MODE -> {
                if (wasEmpty) {
                    return;
                }
                int idx = packet.entryIndex();
                if (idx < 0 || idx >= mutated.size()) {
                    return;
                }
                // Same ordinal-in-delta scheme as the rotation mode; an out-of-range ordinal
                // leaves the row unchanged.
                int ord = packet.delta();
                VariantHalf.Mode[] modes = VariantHalf.Mode.values();
                if (ord < 0 || ord >= modes.length) {
                    return;
                }
                VariantHalf next = new VariantHalf(modes[ord]);
                mutated.set(idx, mutated.get(idx).withHalf(next));
                VariantEditorPreviewState.setPinned(plot.key(), localPos, idx);
                dirty = true;
            }
            case SET_ACTIVE_MODE -> {
                if (wasEmpty) {
                    return;
                }
                int idx = packet.entryIndex();
                if (idx < 0 || idx >= mutated.size()) {
                    return;
                }
                // Same ordinal-in-delta scheme again, here for the active mode.
                int ord = packet.delta();
                VariantActive.Mode[] modes = VariantActive.Mode.values();
                if (ord < 0 || ord >= modes.length) {
                    return;
                }
                VariantActive next = new VariantActive(modes[ord]);
                mutated.set(idx, mutated.get(idx).withActive(next));
                VariantEditorPreviewState.setPinned(plot.key(), localPos, idx);
                dirty = true;
            }
            case SET_CONNECT_MODE -> {
                if (wasEmpty) {
                    return;
                }
                int idx = packet.entryIndex();
                if (idx < 0 || idx >= mutated.size()) {
                    return;
                }
                // Re-checked server-side: only connectable blocks take a connect mode.
                if (!VariantConnect.canConnect(mutated.get(idx).state())) {
                    return;
                }
                int ord = packet.delta();
                if (ord < 0 || ord >= VariantConnect.Mode.values().length) {
                    return;
                }
                mutated.set(idx, mutated.get(idx).withConnect(VariantConnect.Mode.fromOrdinal(ord)));
                VariantEditorPreviewState.setPinned(plot.key(), localPos, idx);
                dirty = true;
            }
            case SET_CONNECT_ARMS -> {
                // Forces the row's connection arms to the given 4-bit mask.
                if (wasEmpty) {
                    return;
                }
                int idx = packet.entryIndex();
                if (idx < 0 || idx >= mutated.size()) {
                    return;
                }
                VariantState entry = mutated.get(idx);
                if (!VariantConnect.canConnect(entry.state())) {
                    return;
                }
                // Only the low four bits of delta are kept, so delta 0x13 gives arms 0b0011. The
                // row's block-entity NBT is carried over unchanged while the state is forced.
                int arms = packet.delta() & 0xF;
                mutated.set(idx, entry.withState(
                    VariantConnect.force(entry.state(), arms), entry.blockEntityNbt()));
                VariantEditorPreviewState.setPinned(plot.key(), localPos, idx);
                dirty = true;
            }
            case SET_GROWTH -> {
                // Only block rows whose state can grow; mob and group-ref rows are refused.
                if (wasEmpty) {
                    return;
                }
                // Plots without growth support reject the op before the row is looked at.
                if (!plot.supportsGrowth()) {
                    return;
                }
                int idx = packet.entryIndex();
                if (idx < 0 || idx >= mutated.size()) {
                    return;
                }
                VariantState entry = mutated.get(idx);
                if (entry.isMob() || entry.isGroupRef() || !GrowthShapes.canGrow(entry.state())) {
                    return;
                }
                // delta holds the packed growth value. A one-way shape stores its effective
                // direction, and a result equal to the default is stored as NONE.
                VariantGrowth next = VariantGrowth.fromInt(packet.delta());
                // Shapes that grow only one way store their effective direction.
                if (!GrowthShapes.growsBothWays(entry.state())) {
                    next = next.withDir(GrowthShapes.effectiveDir(entry.state(), next.dir()));
                }
                mutated.set(idx, entry.withGrowth(next.isDefault() ? VariantGrowth.NONE : next));
                VariantEditorPreviewState.setPinned(plot.key(), localPos, idx);
                dirty = true;
            }
            case SET_PAINTING -> {
                // Only painting rows carry a painting.
                if (wasEmpty) {
                    return;
                }
                int idx = packet.entryIndex();
                if (idx < 0 || idx >= mutated.size()) {
                    return;
                }
                VariantState entry = mutated.get(idx);
                if (entry.isMob() || entry.isGroupRef() || !PaintingPass.isPainting(entry.state())) {
                    return;
                }
                // The painting id arrives in stateString. An unparsable value leaves the row
                // unchanged; a parsed one is normalised against the level's registries before it
                // is stored.
                VariantPainting next = VariantPainting.parse(packet.stateString());
                if (next == null) {
                    return;
                }
                mutated.set(idx, entry.withPainting(
                    PaintingPass.normalise(next, level.registryAccess())));
                VariantEditorPreviewState.setPinned(plot.key(), localPos, idx);
                dirty = true;
            }
            case BUMP_DIFF_MIN -> {
                if (wasEmpty) {
                    return;
                }
                int idx = packet.entryIndex();
                if (idx < 0 || idx >= mutated.size()) {
                    return;
                }
                // Difficulty bands apply only to mob rows; block and group-ref rows ignore all
                // four difficulty ops.
                VariantState entry = mutated.get(idx);
                if (!entry.isMob()) {
                    return;
                }
                VariantDifficulty band = entry.difficulty();
                int cur = band.min();
                // The min stays within 0..max, where an unbounded max (-1) counts as 1000.
                int upperBound = (band.max() == -1) ? 1000 : band.max();
                // With max unbounded the range is 0..1000: min 0 stepping down wraps to 1000, min
                // 1000 stepping up wraps to 0, and min 5 with delta +3 becomes 8. With max 10, min
                // 8 and delta +5 clamps to 10.
                int nextValue;
                if (packet.delta() < 0 && cur <= 0) {
                    // Wraps around at either end.
                    nextValue = upperBound;
                } else if (packet.delta() > 0 && cur >= upperBound) {
                    nextValue = 0;
                } else {
                    nextValue = Math.max(0, Math.min(upperBound, cur + packet.delta()));
                }
                mutated.set(idx, entry.withDifficulty(band.withMin(nextValue)));
                VariantEditorPreviewState.setPinned(plot.key(), localPos, idx);
                dirty = true;
            }
            case SET_DIFF_MIN -> {
                // Typed min, clamped to 0..max.
                if (wasEmpty) {
                    return;
                }
                int idx = packet.entryIndex();
                if (idx < 0 || idx >= mutated.size()) {
                    return;
                }
                VariantState entry = mutated.get(idx);
                if (!entry.isMob()) {
                    return;
                }
                VariantDifficulty band = entry.difficulty();
                int upperBound = (band.max() == -1) ? 1000 : band.max();
                // With max 20, a typed 35 stores 20 and a typed -4 stores 0; a value equal to the
                // current min returns without saving.
                int nextValue = Math.max(0, Math.min(upperBound, packet.delta()));
                if (nextValue == band.min()) {
                    return;
                }
                mutated.set(idx, entry.withDifficulty(band.withMin(nextValue)));
                VariantEditorPreviewState.setPinned(plot.key(), localPos, idx);
                dirty = true;
            }
            case SET_DIFF_MAX -> {
                // Typed max; a negative value means unbounded, and a min above the new max
                // clamps down with it.
                if (wasEmpty) {
                    return;
                }
                int idx = packet.entryIndex();
                if (idx < 0 || idx >= mutated.size()) {
                    return;
                }
                VariantState entry = mutated.get(idx);
                if (!entry.isMob()) {
                    return;
                }
                VariantDifficulty band = entry.difficulty();
                // A typed 1500 becomes 1000, and a typed -7 becomes unbounded. Lowering max to 5
                // while min is 8 stores (5, 5); an unbounded max never changes min.
                int nextValue = packet.delta() < 0 ? -1 : Math.min(1000, packet.delta());
                if (nextValue == band.max()) {
                    return;
                }
                int newMin = band.min();
                if (nextValue != -1 && newMin > nextValue) {
                    newMin = nextValue;
                }
                mutated.set(idx, entry.withDifficulty(new VariantDifficulty(newMin, nextValue)));
                VariantEditorPreviewState.setPinned(plot.key(), localPos, idx);
                dirty = true;
            }
            case BUMP_DIFF_MAX -> {
                if (wasEmpty) {
                    return;
                }
                int idx = packet.entryIndex();
                if (idx < 0 || idx >= mutated.size()) {
                    return;
                }
                VariantState entry = mutated.get(idx);
                if (!entry.isMob()) {
                    return;
                }
                VariantDifficulty band = entry.difficulty();
                int cur = band.max();
                // Stepping up past 1000 wraps to unbounded (-1); stepping down from unbounded
                // goes to 1000, and from 0 to unbounded.
                int nextValue;
                // Any delta that isn't positive steps down. Traces: 999 up gives 1000; 1000 up
                // gives 1001, which wraps to unbounded; unbounded up gives 0; 0 down gives
                // unbounded; unbounded down gives 1000.
                if (packet.delta() > 0) {
                    nextValue = (cur == -1) ? 0 : cur + 1;
                    if (nextValue > 1000) {
                        nextValue = -1;
                    }
                } else {
                    nextValue = (cur == -1) ? 1000 : (cur == 0) ? -1 : cur - 1;
                }
                // Pull the min down if max crossed it; otherwise leave min alone (raising
                // max shouldn't implicitly raise min).
                int newMin = band.min();
                if (nextValue != -1 && newMin > nextValue) {
                    newMin = nextValue;
                }
                mutated.set(idx, entry.withDifficulty(new VariantDifficulty(newMin, nextValue)));
                VariantEditorPreviewState.setPinned(plot.key(), localPos, idx);
                dirty = true;
            }

            case ADD_COND_VALUE -> {
                // Adds the held item's value to the row's condition.
                if (wasEmpty) {
                    return;
                }
                int idx = packet.entryIndex();
                if (idx < 0 || idx >= mutated.size()) {
                    return;
                }
                // The row's condition first gets the cell's variant sides filled in as defaults,
                // then the held item is added. A null condition means refusal: a refusal key is
                // shown in the action bar when present, otherwise the op fails silently.
                var sides = VariantConditionEdits.variantSides(plot, localPos);
                var held = VariantConditionEdits.addHeld(
                    VariantConditionEdits.withDefaultSides(mutated.get(idx).condition(), sides),
                    player.getMainHandItem());
                if (held.condition() == null) {
                    if (held.refusalKey() != null) {
                        actionBar(player, Component.translatable(held.refusalKey()), ChatFormatting.YELLOW);
                    }
                    return;
                }
                mutated.set(idx, mutated.get(idx).withCondition(held.condition()));
                VariantEditorPreviewState.setPinned(plot.key(), localPos, idx);
                dirty = true;
            }
            case REMOVE_COND_VALUE -> {
                if (wasEmpty) {
                    return;
                }
                int idx = packet.entryIndex();
                if (idx < 0 || idx >= mutated.size()) {
                    return;
                }
                // delta is passed straight to withValueRemoved, and a null result leaves the row
                // unchanged.
                VariantCondition removed = mutated.get(idx).condition().withValueRemoved(packet.delta());
                if (removed == null) {
                    return;
                }
                mutated.set(idx, mutated.get(idx).withCondition(removed));
                VariantEditorPreviewState.setPinned(plot.key(), localPos, idx);
                dirty = true;
            }
            case TOGGLE_COND_VALUE -> {
                // Adds the named value to the condition, or removes it if already present.
                if (wasEmpty) {
                    return;
                }
                int idx = packet.entryIndex();
                if (idx < 0 || idx >= mutated.size()) {
                    return;
                }
                // The value to toggle arrives as text in stateString; sides are defaulted first,
                // as for ADD_COND_VALUE.
                var sides = VariantConditionEdits.variantSides(plot, localPos);
                var toggled = VariantConditionEdits.toggleValue(
                    VariantConditionEdits.withDefaultSides(mutated.get(idx).condition(), sides),
                    packet.stateString());
                if (toggled.condition() == null) {
                    if (toggled.refusalKey() != null) {
                        actionBar(player, Component.translatable(toggled.refusalKey()), ChatFormatting.YELLOW);
                    }
                    return;
                }
                mutated.set(idx, mutated.get(idx).withCondition(toggled.condition()));
                VariantEditorPreviewState.setPinned(plot.key(), localPos, idx);
                dirty = true;
            }
            case SET_COND_TARGET -> {
                // Retargets the row's condition; refusals are reported in the action bar.
                if (wasEmpty) {
                    return;
                }
                int idx = packet.entryIndex();
                if (idx < 0 || idx >= mutated.size()) {
                    return;
                }
                // The new target comes from stateString. setTarget also receives the plot's lock
                // ids in use, this cell's lock id and its sides, and a null condition in its
                // result means refusal.
                var result = VariantConditionEdits.setTarget(
                    mutated.get(idx).condition(), packet.stateString(),
                    plot.groupRefs().lockIdsInUse(), plot.lockIdAt(localPos),
                    VariantConditionEdits.variantSides(plot, localPos));
                if (result.condition() == null) {
                    if (result.refusalKey() != null) {
                        actionBar(player, Component.translatable(result.refusalKey()), ChatFormatting.YELLOW);
                    }
                    return;
                }
                mutated.set(idx, mutated.get(idx).withCondition(result.condition()));
                VariantEditorPreviewState.setPinned(plot.key(), localPos, idx);
                dirty = true;
            }
            case CLEAR_COND -> {
                if (wasEmpty) {
                    return;
                }
                int idx = packet.entryIndex();
                if (idx < 0 || idx >= mutated.size()) {
                    return;
                }
                // Resets to VariantCondition.NONE unconditionally, so it marks dirty and saves
                // even when the row had no condition.
                mutated.set(idx,
                    mutated.get(idx).withCondition(VariantCondition.NONE));
                VariantEditorPreviewState.setPinned(plot.key(), localPos, idx);
                dirty = true;
            }
            // Any op without a case here changes nothing.
            default -> {
                return;
            }
        }

        // Only ops that set dirty reach the shared write-back below.
        if (!dirty) {
            return;
        }

        // An edit applies to every cell sharing the cell's lock id; an unlocked cell is its own group.
        int lockId = plot.lockIdAt(localPos);
        // A locked cell writes the same rows to every cell sharing its lock id, so the whole group
        // stays identical. An empty lookup falls back to the edited cell alone.
        Set<BlockPos> targets = (lockId > 0)
                ? plot.positionsWithLockId(lockId)
                : Set.of(localPos);
        if (targets.isEmpty()) {
            targets = Set.of(localPos);
        }
        for (BlockPos target : targets) {
            // Removal also clears any pinned preview row for each cell. A row list shorter than
            // two is never written; REMOVE and CLEAR turn that case into a drop instead.
            if (dropCell) {
                plot.remove(target);
                VariantEditorPreviewState.clearPinned(plot.key(), target);
            } else if (mutated.size() >= 2) {
                plot.put(target, mutated);
            }
        }
        // A failed save is logged and shown in red but does not stop what follows: the advancement
        // still fires and the menu still resyncs from the in-memory plot.
        try {
            plot.save();
        } catch (IOException e) {
            LOGGER.error("[DungeonTrain] BlockVariantMenu save failed for {}: {}",
                plot.key(), e.toString());
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.save_failed", e.getClass().getSimpleName()), ChatFormatting.RED);
        }
        // Fires for every applied row edit, even when the save above failed.
        games.brennan.dungeontrain.advancement.ModAdvancementTriggers.EDITOR_ACTION.get()
                .trigger(player, "used_block_variant");

        // A dropped cell changes the lock-id overlay: push a fresh snapshot.
        if (dropCell) {
            VariantOverlayRenderer.pushLockIdSnapshot(player);
        }

        // With the cell gone there is nothing to show, so the stored menu is forgotten and the
        // client gets the empty sync that closes it.
        if (dropCell) {
            OPEN.remove(player.getUUID());
            DungeonTrainNet.sendTo(player, BlockVariantSyncPacket.empty());
        } else {
            // Re-sync with the same anchor, face and up so the menu doesn't move on every edit.
            resyncSameFace(player, plot, localPos);
        }
    }

    /**
     * Redraws the menu for localPos, reusing the stored placement only when the open menu is for
     * this same plot and cell. A floating menu is resent with its stored anchor and axes, and a
     * block menu with its stored face, up and anchor block. If the player's menu is elsewhere or
     * absent, the menu is drawn on the cell's UP face with up taken from the player's look.
     */
    private static void resyncSameFace(ServerPlayer player, BlockVariantPlot plot, BlockPos localPos) {
        OpenMenu open = OPEN.get(player.getUUID());
        boolean sameMenu = open != null
                && open.variantId().equals(plot.key())
                && open.localPos().equals(localPos);
        // A floating menu keeps its stored anchor and axes.
        if (sameMenu && open.isFloating()) {
            List<VariantState> states = plot.statesAt(localPos);
            DungeonTrainNet.sendTo(player, buildSyncPacket(plot, localPos,
                    states == null ? List.of() : states, plot.lockIdAt(localPos),
                    open.anchor(), open.right(), open.up()));
            return;
        }
        Direction face;
        Vec3 up;
        if (sameMenu) {
            face = open.face();
            up = open.up();
        } else {
            face = Direction.UP;
            up = computeUp(face, player);
        }
        // A menu opened by toggle anchors at the looked-at block, which can differ from the owner
        // cell being edited.
        BlockPos worldPos = (sameMenu && open.anchorWorld() != null)
                ? open.anchorWorld() : plot.origin().offset(localPos);
        sendSync(player, plot, localPos, worldPos, face, up);
    }

    /**
     * Toggles the cell's lock id: an unlocked cell takes the plot's next free lock id, a locked
     * cell is unlocked (0).
     */
    private static void cycleLockId(ServerPlayer player, BlockVariantPlot plot, BlockPos localPos) {
        // Only cells that already hold rows can be locked. Only this cell's id changes here; cells
        // that shared its old id keep it.
        if (plot.statesAt(localPos) == null) {
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.add_variant_before_locking"), ChatFormatting.YELLOW);
            return;
        }
        int current = plot.lockIdAt(localPos);
        // A cell at 0 takes nextFreeLockId, and a cell at 3 goes back to 0, so a locked cell never
        // moves straight to another id.
        int next = (current > 0) ? 0 : plot.nextFreeLockId();
        plot.setLockId(localPos, next);
        // Retarget conditions around the cell after its lock id changed.
        VariantConditionRetarget.around(plot, localPos);
        try {
            plot.save();
        } catch (IOException e) {
            LOGGER.error("[DungeonTrain] BlockVariantMenu lock save failed for {}: {}",
                    plot.key(), e.toString());
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.save_failed", e.getClass().getSimpleName()), ChatFormatting.RED);
        }
        // Push a fresh lock-id overlay snapshot so the change shows immediately.
        VariantOverlayRenderer.pushLockIdSnapshot(player);
        resyncSameFace(player, plot, localPos);
    }

    /**
     * Cycles the cell's copy roll: DEFAULT → EXACT → VARY. The new value is applied to every cell
     * sharing the cell's lock id.
     */
    private static void cycleCopyRoll(ServerPlayer player, BlockVariantPlot plot, BlockPos localPos) {
        // Needs a plot that supports copy settings and a cell that already has rows.
        if (!plot.supportsCopySettings()) {
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.copy_roll_needs_dimensional_room"), ChatFormatting.YELLOW);
            return;
        }
        if (plot.statesAt(localPos) == null) {
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.add_variant_first"), ChatFormatting.YELLOW);
            return;
        }
        VariantCopyRoll next = plot.copyRollAt(localPos).next();
        plot.setCopyRoll(localPos, next);
        // The new roll is mirrored onto every other cell with the same lock id, so all cells of a
        // lock group hold the same roll.
        int lockId = plot.lockIdAt(localPos);
        if (lockId > 0) {
            for (BlockPos sibling : plot.positionsWithLockId(lockId)) {
                if (!sibling.equals(localPos)) {
                    plot.setCopyRoll(sibling, next);
                }
            }
        }
        try {
            plot.save();
        } catch (IOException e) {
            LOGGER.error("[DungeonTrain] BlockVariantMenu copy-roll save failed for {}: {}",
                    plot.key(), e.toString());
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.save_failed",
                    e.getClass().getSimpleName()), ChatFormatting.RED);
        }
        // The switch is exhaustive over the enum with no default, so a new roll value won't
        // compile here until it gets a label.
        Component label = switch (next) {
            case DEFAULT -> Component.translatable("chat.dungeontrain.editor_bar.variant_menu.copy_roll_default");
            case EXACT -> Component.translatable("chat.dungeontrain.editor_bar.variant_menu.copy_roll_exact");
            case VARY -> Component.translatable("chat.dungeontrain.editor_bar.variant_menu.copy_roll_vary");
        };
        actionBar(player, label, ChatFormatting.AQUA);
        resyncSameFace(player, plot, localPos);
    }

    /** Cycles the cell's copy scope: BOTH → COPIES → NOT_COPIES. */
    private static void cycleCopyScope(ServerPlayer player, BlockVariantPlot plot, BlockPos localPos) {
        if (!plot.supportsCopySettings()) {
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.copy_scope_needs_dimensional_room"), ChatFormatting.YELLOW);
            return;
        }
        if (plot.statesAt(localPos) == null) {
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.add_variant_first"), ChatFormatting.YELLOW);
            return;
        }
        // The scope is set on this cell only; cells sharing its lock id keep their own scopes.
        VariantCopyScope next = plot.copyScopeAt(localPos).next();
        plot.setCopyScope(localPos, next);
        try {
            plot.save();
        } catch (IOException e) {
            LOGGER.error("[DungeonTrain] BlockVariantMenu copy-scope save failed for {}: {}",
                    plot.key(), e.toString());
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.save_failed",
                    e.getClass().getSimpleName()), ChatFormatting.RED);
        }
        Component label = switch (next) {
            case BOTH -> Component.translatable("chat.dungeontrain.editor_bar.variant_menu.copy_scope_both");
            case COPIES -> Component.translatable("chat.dungeontrain.editor_bar.variant_menu.copy_scope_copies");
            case NOT_COPIES -> Component.translatable("chat.dungeontrain.editor_bar.variant_menu.copy_scope_not_copies");
        };
        actionBar(player, label, ChatFormatting.AQUA);
        resyncSameFace(player, plot, localPos);
    }

    /** Sets the span of a multi-block cell (tall plants excluded). */
    private static void setSpan(ServerPlayer player, BlockVariantPlot plot, BlockPos localPos, int packed) {
        // Spans apply only to cells whose rows form a multi-block footprint and aren't tall
        // plants. The packed value is decoded with VariantSpan.fromByte, and a default span
        // returns without saving, messaging or resyncing.
        List<VariantState> states = plot.statesAt(localPos);
        if (states == null || MultiBlockFootprint.cellFootprint(states) == null
                || MultiBlockFootprint.cellIsTallPlant(states)) {
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.span_needs_multiblock"), ChatFormatting.YELLOW);
            return;
        }
        VariantSpan next = VariantSpan.fromByte(packed);
        if (next.isDefault()) {
            return;
        }
        plot.setSpan(localPos, next);
        try {
            plot.save();
        } catch (IOException e) {
            LOGGER.error("[DungeonTrain] BlockVariantMenu span save failed for {}: {}",
                    plot.key(), e.toString());
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.save_failed",
                    e.getClass().getSimpleName()), ChatFormatting.RED);
        }
        actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.span", describe(next)), ChatFormatting.AQUA);
        resyncSameFace(player, plot, localPos);
    }

    /**
     * Builds the action-bar text from three parts. Position and fill become empty components when
     * the span doesn't use them, so the description key always receives three arguments.
     */
    private static net.minecraft.network.chat.Component describe(VariantSpan s) {
        net.minecraft.network.chat.Component count = switch (s.count()) {
            case ONE -> Component.translatable("chat.dungeontrain.editor_bar.variant_menu.span_count_one");
            case TWO -> Component.translatable("chat.dungeontrain.editor_bar.variant_menu.span_count_two");
            case RANDOM -> Component.translatable("chat.dungeontrain.editor_bar.variant_menu.span_count_random");
        };
        net.minecraft.network.chat.Component position = !s.usesPosition()
                ? Component.empty()
                : switch (s.position()) {
            case FIRST -> Component.translatable("chat.dungeontrain.editor_bar.variant_menu.span_position_first");
            case SECOND -> Component.translatable("chat.dungeontrain.editor_bar.variant_menu.span_position_second");
            case RANDOM -> Component.translatable("chat.dungeontrain.editor_bar.variant_menu.span_position_random");
        };
        net.minecraft.network.chat.Component fill = !s.usesFill()
                ? Component.empty()
                : (s.fill() == VariantSpan.Fill.SAME
                        ? Component.translatable("chat.dungeontrain.editor_bar.variant_menu.span_fill_same")
                        : Component.translatable("chat.dungeontrain.editor_bar.variant_menu.span_fill_random"));
        return Component.translatable("chat.dungeontrain.editor_bar.variant_menu.span_description", count, position, fill);
    }

    /** Places an entry's state and block-entity data into the world at the cell, silently. */
    private static void previewEntry(ServerLevel level, BlockVariantPlot plot, BlockPos localPos, int entryIndex) {
        // Changes only the world blocks, not the stored rows, and sends nothing to the player. An
        // invalid index or an unresolvable group reference does nothing.
        List<VariantState> current = plot.statesAt(localPos);
        if (current == null || entryIndex < 0 || entryIndex >= current.size()) {
            return;
        }
        VariantState picked = current.get(entryIndex);
        // A group-ref row previews the entry it resolves to.
        if (picked.isGroupRef()) {
            // Group references are followed through the plot's group graph using the level seed
            // and a fixed final argument of 0.
            VariantState followed = VariantGroupRefs.follow(
                    picked, plot.groupRefs(), plot.groupRefs().graph(), level.getSeed(), 0);
            if (followed == null) {
                return;
            }
            picked = followed;
        }
        // A locked cell previews in every cell sharing its lock id.
        int lockId = plot.lockIdAt(localPos);
        Set<BlockPos> targets = (lockId > 0)
                ? plot.positionsWithLockId(lockId)
                : Set.of(localPos);
        if (targets.isEmpty()) {
            targets = Set.of(localPos);
        }
        final VariantState shown = picked;
        final Set<BlockPos> cells = targets;
        // All placements run inside CarriageStampGuard.run, and each uses setBlockSilentNoCascade
        // with the entry's block-entity NBT. For a locked cell, every sibling cell shows the same
        // entry.
        CarriageStampGuard.run(() -> {
            for (BlockPos target : cells) {
                BlockPos worldPos = plot.origin().offset(target);
                SilentBlockOps.setBlockSilentNoCascade(level, worldPos, shown.state(), shown.blockEntityNbt());
            }
        });
    }

    /**
     * Previews the entry, links the cell to the entry's loot prefab and switches to the container
     * contents menu for the cell.
     */
    private static void openLinkedContainer(
            ServerPlayer player, ServerLevel level, BlockVariantPlot plot, BlockPos localPos, int entryIndex
    ) {
        // Only rows whose linked loot prefab LootPrefabStore can load get past the checks. The
        // cell is previewed with that row, and the link is saved to the plot's container store
        // only when it differs. The variant menu is then closed and the container menu opened with
        // the same face and up.
        List<VariantState> current = plot.statesAt(localPos);
        if (current == null || entryIndex < 0 || entryIndex >= current.size()) {
            return;
        }
        VariantState picked = current.get(entryIndex);
        String prefabId = picked.linkedLootPrefabId();
        if (prefabId == null) {
            return;
        }
        if (LootPrefabStore.load(prefabId).isEmpty()) {
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.loot_template_missing", prefabId), ChatFormatting.YELLOW);
            return;
        }
        previewEntry(level, plot, localPos, entryIndex);
        ContainerContentsStore store = ContainerContentsStore.loadFor(plot.key());
        String existing = store.linkAt(localPos);
        if (!Objects.equals(existing, prefabId)) {
            store.setLink(localPos, prefabId);
            try {
                store.save();
            } catch (IOException e) {
                // A failed link save stops the hand-off, leaving the variant menu open and the
                // preview in the world.
                LOGGER.error("[DungeonTrain] OpenLinkedContainer link save failed for {}: {}",
                        plot.key(), e.toString());
                actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.save_failed", e.getClass().getSimpleName()), ChatFormatting.RED);
                return;
            }
        }
        // Face and up are read before the OPEN entry is removed; with no entry, UP and a
        // look-based up are used.
        OpenMenu open = OPEN.get(player.getUUID());
        Direction face = open != null ? open.face() : Direction.UP;
        Vec3 up = open != null ? open.up() : computeUp(face, player);
        OPEN.remove(player.getUUID());
        DungeonTrainNet.sendTo(player, BlockVariantSyncPacket.empty());
        ContainerContentsMenuController.openAt(player, plot, localPos, face, up);
    }

    /** Gives the player a Variant Clipboard snapshotting this cell. */
    private static void handleCopy(ServerPlayer player, BlockVariantPlot plot, BlockPos localPos) {
        // Copies the packet's cell directly; buildClipboardStack tells the player when there is
        // nothing to copy.
        Clipboard clip = buildClipboardStack(player, plot, localPos);
        if (clip == null) {
            return;
        }
        giveToHotbar(player, clip);
    }

    /**
     * Gives the player a clipboard holding the options of the group referenced by row {@code idx}.
     * Uses the group's current states, falling back to the row's stored states.
     */
    private static void copyGroupEntry(ServerPlayer player, BlockVariantPlot plot, BlockPos localPos, int idx) {
        // Only group-ref rows can be copied this way. If no cell currently uses the group, the
        // row's stored snapshot supplies the options; if that is empty too, the player is told no
        // cell uses the lock id. The clipboard is encoded with the group as its lock id, so ADD
        // with it creates a reference to that group.
        List<VariantState> rows = plot.statesAt(localPos);
        if (rows == null || idx < 0 || idx >= rows.size() || !rows.get(idx).isGroupRef()) {
            return;
        }
        VariantState row = rows.get(idx);
        int group = row.groupRef();
        List<VariantState> options = plot.groupRefs().statesForLockId(group);
        if (options == null || options.isEmpty()) {
            options = row.groupStates();
        }
        if (options.isEmpty()) {
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.no_cell_uses_lock_id", group), ChatFormatting.YELLOW);
            return;
        }
        net.minecraft.world.item.ItemStack stack = new net.minecraft.world.item.ItemStack(
                games.brennan.dungeontrain.registry.ModItems.VARIANT_CLIPBOARD.get());
        VariantClipboardItem.writeClipboardTag(stack,
                VariantClipboardItem.encodeStates(plot.groupRefs().refreshed(options, group), group));
        giveToHotbar(player, new Clipboard(stack,
                Component.translatable("chat.dungeontrain.editor_bar.clipboard.summary", options.size(), Component.translatable("chat.dungeontrain.editor_bar.clipboard.lock_suffix", group), Component.empty(), Component.empty(), Component.empty())));
    }

    /**
     * The cell to copy for a looked-at cell: a painting maps to its anchor cell, and a block of a
     * multi-block footprint maps to its owner cell.
     */
    static BlockPos copyCell(ServerLevel level, BlockVariantPlot plot, BlockPos local) {
        // Painting first, then owner: a block covered by a painting maps to the painting's anchor
        // cell, and that cell is then mapped to its multi-block owner. toggle applies the same two
        // steps when it opens the menu.
        return MultiBlockFootprint.ownerCell(plot, paintingCell(level, plot, local));
    }

    /**
     * Pairs the clipboard item with the summary shown when it is handed over.
     */
    private record Clipboard(ItemStack stack, Component summary) {}

    /** Copies the variant cell under the crosshair to a clipboard in the player's hotbar. */
    public static void copyAtCrosshair(ServerPlayer player) {
        // Uses the strict bounds check with no clamping, unlike toggle, so a hit past the
        // footprint is refused rather than pulled in.
        if (!player.hasPermissions(2)) {
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.copy_requires_op"), ChatFormatting.RED);
            return;
        }
        ServerLevel level = player.serverLevel();
        CarriageDims dims = DungeonTrainWorldData.get(level).dims();
        HitResult hit = player.pick(TOGGLE_REACH, 1.0F, false);
        if (!(hit instanceof BlockHitResult bhit) || hit.getType() == HitResult.Type.MISS) {
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.look_at_block_to_copy"), ChatFormatting.YELLOW);
            return;
        }
        BlockVariantPlot plot = BlockVariantPlot.resolveAtPos(level, bhit.getBlockPos(), dims);
        if (plot == null) {
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.not_in_variant_plot"), ChatFormatting.YELLOW);
            return;
        }
        BlockPos localPos = bhit.getBlockPos().subtract(plot.origin());
        if (!plot.inBounds(localPos)) {
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.block_outside_plot"), ChatFormatting.YELLOW);
            return;
        }
        localPos = copyCell(level, plot, localPos);
        Clipboard clip = buildClipboardStack(player, plot, localPos);
        if (clip == null) {
            return;
        }
        giveToHotbar(player, clip);
    }

    /** A Variant Clipboard snapshotting this cell, or null (with an action-bar note) if the cell has fewer than two entries. */
    @Nullable
    private static Clipboard buildClipboardStack(ServerPlayer player, BlockVariantPlot plot, BlockPos localPos) {
        // Snapshots the rows, lock id, copy roll, copy scope and span, plus the container pool
        // when it holds anything beyond the defaults. The summary shows the row count and a suffix
        // for each captured non-default part.
        List<VariantState> current = plot.statesAt(localPos);
        // A cell with fewer than two rows offers no choice to copy; the 2 fills that number into
        // the message.
        if (current == null || current.size() < 2) {
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.nothing_to_copy", 2), ChatFormatting.YELLOW);
            return null;
        }
        int lockId = plot.lockIdAt(localPos);
        // The cell's contents pool is only captured when it isn't empty with the default range.
        ContainerContentsPool pool = ContainerContentsStore.loadFor(plot.key()).poolAt(localPos);
        // A pool is captured when it has entries or a non-default range; an empty pool with the
        // default range is encoded as null.
        boolean poolCaptured = !pool.isEmpty() || !pool.isDefaultRange();
        VariantCopyRoll roll = plot.copyRollAt(localPos);
        VariantCopyScope scope = plot.copyScopeAt(localPos);
        ItemStack stack = new ItemStack(ModItems.VARIANT_CLIPBOARD.get());
        CompoundTag tag = VariantClipboardItem.encodeStates(current, lockId,
                poolCaptured ? pool : null, roll, scope);
        tag = VariantClipboardItem.withSpan(tag, plot.spanAt(localPos));
        VariantClipboardItem.writeClipboardTag(stack, tag);
        Component lockSuffix = (lockId > 0)
                ? Component.translatable("chat.dungeontrain.editor_bar.clipboard.lock_suffix", lockId) : Component.empty();
        Component poolSuffix = poolCaptured
                ? Component.translatable("chat.dungeontrain.editor_bar.clipboard.pool_suffix", pool.size()) : Component.empty();
        Component rollSuffix = roll.isDefault()
                ? Component.empty()
                : Component.translatable("chat.dungeontrain.editor_bar.clipboard.roll_suffix", rollName(roll));
        Component scopeSuffix = scope.isDefault()
                ? Component.empty()
                : Component.translatable("chat.dungeontrain.editor_bar.clipboard.scope_suffix", scopeName(scope));
        return new Clipboard(stack, Component.translatable(
                "chat.dungeontrain.editor_bar.clipboard.summary", current.size(), lockSuffix, poolSuffix, rollSuffix, scopeSuffix));
    }

    private static Component rollName(VariantCopyRoll r) {
        return switch (r) {
            case DEFAULT -> Component.translatable("chat.dungeontrain.editor_bar.variant_menu.roll.default");
            case EXACT -> Component.translatable("chat.dungeontrain.editor_bar.variant_menu.roll.exact");
            case VARY -> Component.translatable("chat.dungeontrain.editor_bar.variant_menu.roll.vary");
        };
    }

    private static Component scopeName(VariantCopyScope s) {
        return switch (s) {
            case BOTH -> Component.translatable("chat.dungeontrain.editor_bar.variant_menu.scope.both");
            case COPIES -> Component.translatable("chat.dungeontrain.editor_bar.variant_menu.scope.copies");
            case NOT_COPIES -> Component.translatable("chat.dungeontrain.editor_bar.variant_menu.scope.not_copies");
        };
    }

    /** Puts a clipboard into the hotbar and selects it, or selects an identical one already there. */
    private static void giveToHotbar(ServerPlayer player, Clipboard clip) {
        // An identical clipboard (same item and components) already in the hotbar is selected
        // instead of duplicated. Otherwise the clipboard goes into the slot getSuitableHotbarSlot
        // picks, and whatever was there moves into the inventory or is dropped when it won't fit.
        Inventory inv = player.getInventory();
        int existing = findInHotbar(inv, clip.stack());
        if (existing >= 0) {
            selectSlot(player, inv, existing);
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.switched_to_clipboard", clip.summary()), ChatFormatting.GREEN);
            return;
        }
        int slot = inv.getSuitableHotbarSlot();
        ItemStack displaced = inv.getItem(slot);
        inv.setItem(slot, clip.stack());
        selectSlot(player, inv, slot);
        if (!displaced.isEmpty() && !inv.add(displaced)) {
            player.drop(displaced, false);
        }
        // Sends the inventory change to the client after the direct setItem calls.
        player.inventoryMenu.broadcastChanges();
        actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.copied", clip.summary()), ChatFormatting.GREEN);
    }

    /**
     * Scans slots 0 to getSelectionSize()-1, the hotbar, and returns the first exact match or -1.
     */
    private static int findInHotbar(Inventory inv, ItemStack stack) {
        for (int i = 0; i < Inventory.getSelectionSize(); i++) {
            if (ItemStack.isSameItemSameComponents(inv.getItem(i), stack)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets the selected slot on the server and sends ClientboundSetCarriedItemPacket so the
     * client's held slot matches.
     */
    private static void selectSlot(ServerPlayer player, Inventory inv, int slot) {
        inv.selected = slot;
        player.connection.send(new ClientboundSetCarriedItemPacket(slot));
    }

    /**
     * Adds the base row for the first add to an empty cell, captured from the block (or armour
     * stand) currently at the cell. Returns {@code false}, with an action-bar note, when there is
     * nothing to capture.
     */
    private static boolean seedEmptyCellFromWorld(ServerPlayer player, ServerLevel level,
            BlockVariantPlot plot, BlockPos localPos, List<VariantState> mutated) {
        // Appends to the caller's list in place. Any non-air block becomes the base row through
        // captureBaseVariant and HeadAim; with air, an armour stand in that block space is used;
        // with neither, the add is refused.
        BlockPos worldPos = plot.origin().offset(localPos);
        BlockState baseState = level.getBlockState(worldPos);
        if (baseState.isAir()) {
            // No block at the cell: an armour stand standing there becomes the base row instead.
            VariantState standBase = captureArmorStandBaseVariant(level, worldPos);
            if (standBase == null) {
                actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.place_base_first"), ChatFormatting.YELLOW);
                return false;
            }
            mutated.add(standBase);
            return true;
        }
        mutated.add(HeadAim.aim(captureBaseVariant(level, worldPos, baseState), localPos, plot.footprint()));
        return true;
    }

    /**
     * A base variant capturing {@code clicked}'s existing block and any block-entity NBT, with its
     * rotation locked to the current state. Null for air.
     */
    @Nullable
    private static VariantState captureBaseVariant(ServerLevel level, BlockPos clicked, BlockState rawBaseState) {
        if (rawBaseState.isAir()) {
            return null;
        }
        // Liquids are captured as their source state.
        BlockState baseState = VariantLiquids.toSource(rawBaseState);
        CompoundTag beNbt = null;
        // Block-entity data is saved only when the state has a block entity and one is actually
        // present at the position.
        if (baseState.hasBlockEntity()) {
            BlockEntity be = level.getBlockEntity(clicked);
            if (be != null) {
                beNbt = be.saveWithoutMetadata(level.registryAccess());
            }
        }
        // The base row gets weight 1 and a rotation locked to the block's current state, then
        // passes through withWholePainting for the clicked position.
        VariantState base = new VariantState(baseState, beNbt, 1, RotationApplier.lockToCurrent(baseState));
        return VariantBlockInteractions.withWholePainting(level, clicked, base);
    }

    /** The cell holding the anchor of the painting at {@code local}, if it lies in the plot. */
    private static BlockPos paintingCell(ServerLevel level, BlockVariantPlot plot, BlockPos local) {
        // Falls back to the given cell when no painting is found or the painting's anchor lies
        // outside the plot.
        PaintingPass.Whole whole = PaintingPass.whole(level, plot.origin().offset(local));
        if (whole == null) {
            return local;
        }
        BlockPos anchor = whole.anchor().subtract(plot.origin());
        return plot.inBounds(anchor) ? anchor : local;
    }

    /**
     * A mob row snapshotting the first armour stand at {@code worldPos}, without position, motion
     * and similar per-entity data. Null when there is no stand.
     */
    @Nullable
    private static VariantState captureArmorStandBaseVariant(ServerLevel level, BlockPos worldPos) {
        // Searches only the unit box of that block position and takes the first stand in the
        // returned list.
        java.util.List<net.minecraft.world.entity.decoration.ArmorStand> stands =
                level.getEntitiesOfClass(net.minecraft.world.entity.decoration.ArmorStand.class,
                        new net.minecraft.world.phys.AABB(worldPos));
        if (stands.isEmpty()) {
            return null;
        }
        net.minecraft.nbt.CompoundTag snapshot = new net.minecraft.nbt.CompoundTag();
        stands.get(0).saveWithoutId(snapshot);
        for (String key : new String[] {"Pos", "Motion", "Rotation", "UUID", "FallDistance",
                "OnGround", "Air", "Fire", "PortalCooldown"}) {
            snapshot.remove(key);
        }
        net.minecraft.resources.ResourceLocation standId =
                BuiltInRegistries.ENTITY_TYPE.getKey(net.minecraft.world.entity.EntityType.ARMOR_STAND);
        return VariantState.ofMob(standId, snapshot, 1,
                VariantRotation.NONE);
    }

    /**
     * Replaces row {@code idx} with the held item: a block item, a bucket (its liquid source), the
     * empty hand (the empty placeholder), or a clipboard (a group reference). Returns the
     * replacement row, or null after telling the player why the swap was refused.
     */
    private static VariantState replaceWithHeld(ServerPlayer player, BlockVariantPlot plot,
            BlockPos localPos, List<VariantState> rows, int idx) {
        // A clipboard is handled before the row-type check, so a group-ref row can be swapped for
        // another reference.
        VariantState old = rows.get(idx);
        ItemStack held = player.getMainHandItem();

        if (held.getItem() instanceof VariantClipboardItem) {
            return replaceWithClipboard(player, plot, localPos, rows, idx, held);
        }

        // Only block rows can be replaced with a held block.
        if (old.isMob() || old.isGroupRef()) {
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.replace_only_block_rows"), ChatFormatting.YELLOW);
            return null;
        }

        CompoundTag newBeNbt = null;
        String linkedPrefabId = null;
        BlockState bucketSource = VariantLiquids.sourceStateFrom(held);
        BlockState newState;
        if (held.isEmpty()) {
            newState = CarriageVariantBlocks.emptyPlaceholder();
        } else if (bucketSource != null) {
            newState = bucketSource;
        } else if (held.getItem() instanceof BlockItem blockItem) {
            // Carry matching properties of the old state over to the new block.
            newState = TemplateBlocksMenuController.transferProperties(
                    old.state(), blockItem.getBlock());
            CustomData heldData = held.get(DataComponents.BLOCK_ENTITY_DATA);
            newBeNbt = (heldData == null) ? null : heldData.copyTag();
            CustomData custom = held.get(DataComponents.CUSTOM_DATA);
            if (custom != null) {
                CompoundTag customTag = custom.copyTag();
                if (customTag.contains("dt_loot_prefab_id", Tag.TAG_STRING)) {
                    String id = customTag.getString("dt_loot_prefab_id");
                    if (!id.isEmpty()) {
                        linkedPrefabId = id;
                    }
                }
            }
        } else {
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.hold_to_replace_variant"), ChatFormatting.YELLOW);
            return null;
        }

        // Built from the old row with withState, then given the held item's prefab link, which is
        // null for the empty hand, buckets and unlinked blocks.
        VariantState replacement = old.withState(newState, newBeNbt)
                .withLinkedLootPrefabId(linkedPrefabId);
        // Duplicates are judged with sameCandidate, which compares neither painting nor weight.
        // The old row is checked first, so an unchanged swap gets its own message.
        if (sameCandidate(old, replacement)) {
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.row_already_this_block"), ChatFormatting.YELLOW);
            return null;
        }
        for (int i = 0; i < rows.size(); i++) {
            VariantState other = rows.get(i);
            if (i != idx && !other.isGroupRef() && sameCandidate(other, replacement)) {
                actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.variant_already_in_cell"), ChatFormatting.YELLOW);
                return null;
            }
        }
        actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.replaced_block", blockName(old.state()), blockName(newState)), ChatFormatting.GREEN);
        return replacement;
    }

    /**
     * Replaces row {@code idx} with a group reference to the held clipboard's lock id, keeping its
     * weight. Refusals mirror ADD's group branch.
     */
    private static VariantState replaceWithClipboard(ServerPlayer player, BlockVariantPlot plot,
            BlockPos localPos, List<VariantState> rows, int idx, ItemStack held) {
        // Mob rows can't become references, but block and group-ref rows can. The checks follow
        // ADD's clipboard branch except the cap, since this replaces a row rather than adding one.
        VariantState old = rows.get(idx);
        if (old.isMob()) {
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.cannot_replace_mob_row"), ChatFormatting.YELLOW);
            return null;
        }
        int refGroup = VariantClipboardItem.decodeLockId(
                VariantClipboardItem.readClipboardTag(held));
        if (refGroup <= 0) {
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.clipboard_unlocked_source"), ChatFormatting.YELLOW);
            return null;
        }
        int cellLock = plot.lockIdAt(localPos);
        if (refGroup == cellLock) {
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.cannot_reference_own_group", refGroup), ChatFormatting.YELLOW);
            return null;
        }
        List<VariantState> targetStates = groupOptionsFor(plot, refGroup, held);
        if (targetStates == null) {
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.no_cell_uses_lock_id", refGroup), ChatFormatting.YELLOW);
            return null;
        }
        if (wouldLoop(plot, targetStates, cellLock)) {
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.group_would_loop", refGroup, cellLock), ChatFormatting.YELLOW);
            return null;
        }
        // One reference per group per cell.
        if (old.isGroupRef() && old.groupRef() == refGroup) {
            actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.row_already_references_group", refGroup), ChatFormatting.YELLOW);
            return null;
        }
        // Another row already pointing at the group blocks the swap; the row being replaced is
        // skipped because it was checked just above.
        for (int i = 0; i < rows.size(); i++) {
            if (i != idx && rows.get(i).groupRef() == refGroup) {
                actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.common.cell_already_references_group", refGroup), ChatFormatting.YELLOW);
                return null;
            }
        }
        VariantState replacement = VariantState.ofGroupRef(refGroup, targetStates)
                .withWeight(old.weight());
        actionBar(player, Component.translatable("chat.dungeontrain.editor_bar.variant_menu.replaced_with_group_reference", rowName(old), refGroup), ChatFormatting.GREEN);
        return replacement;
    }

    /**
     * The options of group {@code refGroup}: the plot's known states for that lock id, else the
     * states stored on the clipboard, refreshed against this plot. Null when there are none.
     */
    @Nullable
    private static List<VariantState> groupOptionsFor(BlockVariantPlot plot, int refGroup, ItemStack held) {
        // The plot's current states for the lock id win over the clipboard's snapshot, and either
        // list goes through refreshed with the group id. When both sources are empty, null is
        // returned.
        List<VariantState> known = plot.groupRefs().statesForLockId(refGroup);
        List<VariantState> options = (known != null && !known.isEmpty())
                ? known
                : VariantClipboardItem.decodeStates(VariantClipboardItem.readClipboardTag(held));
        if (options.isEmpty()) {
            return null;
        }
        return plot.groupRefs().refreshed(options, refGroup);
    }

    /**
     * True when any group-ref option reaches {@code cellLock}, so referencing it from this cell
     * would create a loop. An unlocked cell can't be part of a loop.
     */
    private static boolean wouldLoop(BlockVariantPlot plot, List<VariantState> options, int cellLock) {
        // Only group-ref options are followed. With this cell locked as 4 and an option
        // referencing group 7, a chain from 7 back to 4 through the plot's references returns
        // true.
        if (cellLock <= 0) {
            return false;
        }
        for (VariantState s : options) {
            if (!s.isGroupRef()) {
                continue;
            }
            if (VariantGroupRefs.reaches(plot.groupRefs(), s.groupRef(), cellLock)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Group rows are named by group number, other rows by their block name.
     */
    private static Component rowName(VariantState row) {
        return row.isGroupRef()
                ? Component.translatable("chat.dungeontrain.editor_bar.variant_menu.group_row", row.groupRef()) : blockName(row.state());
    }

    /** Row dedup key: same state, block-entity NBT, linked loot prefab and entity id. */
    private static boolean sameCandidate(VariantState a, VariantState b) {
        // Painting and weight are not compared, unlike ADD's inline duplicate test, which also
        // checks painting.
        return a.state().equals(b.state())
                && Objects.equals(a.blockEntityNbt(), b.blockEntityNbt())
                && Objects.equals(a.linkedLootPrefabId(), b.linkedLootPrefabId())
                && Objects.equals(a.entityId(), b.entityId());
    }

    private static Component blockName(BlockState state) {
        // The empty placeholder gets its own label instead of its block's name.
        return CarriageVariantBlocks.isEmptyPlaceholder(state)
                ? Component.translatable("chat.dungeontrain.editor_bar.variant_menu.empty_block")
                : state.getBlock().getName();
    }

    private static void actionBar(ServerPlayer player, Component text, ChatFormatting colour) {
        // Passing true to displayClientMessage shows the text above the hotbar instead of in chat;
        // styling a copy leaves the caller's component unchanged.
        player.displayClientMessage(text.copy().withStyle(colour), true);
    }
}
