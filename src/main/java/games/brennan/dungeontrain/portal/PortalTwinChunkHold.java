package games.brennan.dungeontrain.portal;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.config.DungeonTrainCommonConfig;
import games.brennan.dungeontrain.train.CarriageDims;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.slf4j.Logger;

/**
 * Keeps the twin-space chunks around players loaded with region tickets.
 *
 * <p>While {@link DungeonTrainCommonConfig#isTwinSpaceRoomOnlyChunks()} is on, each
 * player inside a twin space gets a region ticket centred on their chunk, sized to
 * their room. While anyone is held, the chunks of every room that play may spread
 * into (tiled rooms, exit copies and occupied rooms) are kept loaded as well, one
 * ticket per chunk.
 *
 * <p>Tickets are re-added every {@value #REFRESH_TICKS} ticks with a lifetime of
 * {@value #TICKET_LIFETIME} ticks, so they lapse on their own once no longer
 * refreshed.
 */
public final class PortalTwinChunkHold {

	private static final Logger LOGGER = LogUtils.getLogger();

	/** Ticket lifetime in ticks; longer than the refresh interval so a held ticket never lapses. */
	private static final int TICKET_LIFETIME = 60;

	/**
	 * Must stay below TICKET_LIFETIME, or tickets lapse between refreshes and chunks unload while
	 * held.
	 */
	private static final int REFRESH_TICKS = 20;

	/**
	 * Ticket keyed and ordered by the packed chunk position, so re-adding at the same chunk reuses
	 * one ticket.
	 */
	private static final TicketType<ChunkPos> ROOM_TICKET = TicketType.create(
			"dungeontrain_twin_room", Comparator.comparingLong(ChunkPos::toLong), TICKET_LIFETIME);

	/**
	 * Chunk, radius and game time of the last ticket placed for a player.
	 */
	private static final class HeldKey {
		final ChunkPos chunk;
		final int radius;
		final long at;
		HeldKey(ChunkPos chunk, int radius, long at) {
			this.chunk = chunk;
			this.radius = radius;
			this.at = at;
		}
	}

	/**
	 * Separate type so resident chunk tickets are kept apart from per-player room tickets.
	 */
	private static final TicketType<ChunkPos> RESIDENT_TICKET = TicketType.create(
			"dungeontrain_twin_resident", Comparator.comparingLong(ChunkPos::toLong), TICKET_LIFETIME);

	/** Players currently held, with the dimension they were held in. */
	private static final java.util.Map<UUID, ResourceKey<Level>> HELD =
			new java.util.concurrent.ConcurrentHashMap<>();

	/**
	 * Last hold placed per player — re-placed only when the player's chunk or the
	 * radius changes, or every {@link #REFRESH_TICKS} ticks before the ticket lapses.
	 */
	private static final java.util.Map<UUID, HeldKey> PLACED = new java.util.HashMap<>();

	/** Last gameTime residents were re-held, per dimension. */
	private static final java.util.Map<ResourceKey<Level>, Long> RESIDENT_AT = new java.util.HashMap<>();

	private PortalTwinChunkHold() {}

	/**
	 * True iff {@code player} is in the dimension they were held in AND still inside
	 * that dimension's twin space.
	 */
	public static boolean isHeld(ServerPlayer player) {
		// Cheap exit while nobody is held anywhere.
		if (HELD.isEmpty()) {
			return false;
		}
		ResourceKey<Level> dim = HELD.get(player.getUUID());
		return dim != null
				&& dim.equals(player.level().dimension())
				&& PortalTwinSpace.isInside(player.serverLevel(), player.getBlockX(), player.getY());
	}

	/**
	 * Chunk radius that reaches one room of {@code structure}, bounded by the
	 * server's view distance.
	 */
	public static int roomRadius(ServerLevel level, CarriageDims dims, PortalStructure structure) {
		int viewChunks = level.getServer().getPlayerList().getViewDistance();
		int reachBlocks = PortalTwinChunkReach.reachBlocks(structure.mode().tiles(),
				structure.roomLength(), structure.roomWidth(), structure.tileBudget(1),
				structure.spanX(dims));
		// Reach in blocks is turned into chunks, capped by the view distance.
		return PortalTwinChunkReach.chunkRadius(reachBlocks, viewChunks);
	}

	/**
	 * Releases every player held in this level's dimension and resets its resident
	 * refresh clock.
	 */
	public static void releaseLevel(ServerLevel level) {
		releaseAll(level, level.dimension());
	}

	/** Drops all state. */
	public static void clear() {
		HELD.clear();
		PLACED.clear();
		RESIDENT_AT.clear();
	}

	private static void releaseAll(ServerLevel level, ResourceKey<Level> dim) {
		if (!HELD.isEmpty()) {
			releaseUnseen(level, dim, Set.of());
		}
		// Clears the clock so residents are re-held on the next tick that holds anyone.
		RESIDENT_AT.remove(dim);
	}

	/**
	 * Places or refreshes holds for players inside the twin space, releases players
	 * that left, and re-holds resident chunks every {@link #REFRESH_TICKS} ticks
	 * while anyone is held.
	 *
	 * @param roomRadii   player id → room radius; a missing entry keeps the last radius
	 * @param structures  every twin space on this dimension
	 * @param occupied    structures that are currently occupied
	 */
	public static void tick(ServerLevel level,
			CarriageDims dims,
			List<ServerPlayer> players,
			Map<UUID, Integer> roomRadii,
			Collection<PortalStructure> structures,
			Collection<PortalStructure> occupied) {
		ResourceKey<Level> dim = level.dimension();
		// Feature off: let go of anything still held.
		if (!DungeonTrainCommonConfig.isTwinSpaceRoomOnlyChunks()) {
			releaseAll(level, dim);
			return;
		}

		long now = level.getGameTime();
		Set<UUID> seen = new HashSet<>();

		for (ServerPlayer player : players) {
			if (player.isSpectator() || player.isRemoved()) {
				continue;
			}

			if (!PortalTwinSpace.isInside(level, player.getBlockX(), player.getY())) {
				continue;
			}

			UUID id = player.getUUID();
			seen.add(id);

			hold(level, player, radiusFor(id, roomRadii.get(id)), now);
		}

		releaseUnseen(level, dim, seen);
		// Residents are held only while someone in this dimension is held. On the first tick the
		// refresh clock reads far in the past, so they are held at once.
		if (!seen.isEmpty() && now - lastResidentRefresh(dim) >= REFRESH_TICKS) {
			holdResidents(level, dims, structures, occupied);
			RESIDENT_AT.put(dim, now);
		}
	}

	/**
	 * The given radius wins; a missing entry inherits the last one placed, or 2 if
	 * none was placed yet.
	 */
	private static int radiusFor(UUID id, Integer roomRadius) {
		if (roomRadius != null) {
			return roomRadius;
		}

		HeldKey last = PLACED.get(id);
		// Fallback radius of 2 chunks for a player never placed before.
		return last != null ? last.radius : 2;
	}

	private static void hold(ServerLevel level, ServerPlayer player, int radius, long now) {
		UUID id = player.getUUID();
		ChunkPos chunk = player.chunkPosition();
		HeldKey last = PLACED.get(id);
		// Chunks are compared by packed long. Any change of chunk or radius re-places immediately
		// rather than waiting for the interval.
		boolean refresh = last == null
				|| last.chunk.toLong() != chunk.toLong()
				|| last.radius != radius
				|| now - last.at >= REFRESH_TICKS;

		if (refresh) {
			level.getChunkSource().addRegionTicket(ROOM_TICKET, chunk, radius, chunk);

			PLACED.put(id, new HeldKey(chunk, radius, now));
		}

		// put returns the previous dimension, so move runs only when the player had no hold entry
		// at all.
		if (HELD.put(id, level.dimension()) == null) {
			// First hold for this player in this dimension: re-sync chunk tracking.
			LOGGER.debug("[DT-TwinChunks] {} held at chunk {} radius {} (view distance {})",
					player.getGameProfile().getName(), chunk, radius,
					level.getServer().getPlayerList().getViewDistance());
			// Forces the chunk map to re-evaluate this player's tracked chunks under the new
			// ticket.
			level.getChunkSource().move(player);
		}
	}

	private static void releaseUnseen(ServerLevel level, ResourceKey<Level> dim, Set<UUID> seen) {
		HELD.entrySet().removeIf(entry -> {
			// Entries of other dimensions, and players seen this tick, stay held.
			if (!entry.getValue().equals(dim) || seen.contains(entry.getKey())) {
				return false;
			}
			// Dropping PLACED makes the next hold place a fresh ticket at once, whatever the
			// refresh clock says.
			PLACED.remove(entry.getKey());
			ServerPlayer player = level.getServer().getPlayerList().getPlayer(entry.getKey());
			// The player may be offline or in another level; move is called only for one in this
			// level.
			if (player != null && player.level() == level) {
				LOGGER.debug("[DT-TwinChunks] {} released", player.getGameProfile().getName());
				// Re-sync chunk tracking now that the hold is gone.
				level.getChunkSource().move(player);
			}
			// Tickets are not removed here; released ones lapse within TICKET_LIFETIME ticks.
			return true;
		});
	}

	private static long lastResidentRefresh(ResourceKey<Level> dim) {
		Long at = RESIDENT_AT.get(dim);
		// Far in the past, yet safe to subtract from the game time without overflow.
		return at == null ? Long.MIN_VALUE / 2 : at;
	}

	/**
	 * Holds the chunks of every room play may spread into: rooms tiled beyond the
	 * base, rooms with exit copies, and occupied rooms.
	 */
	private static void holdResidents(ServerLevel level, CarriageDims dims,
			Collection<PortalStructure> structures, Collection<PortalStructure> occupied) {
		// A set so overlapping tiles, copies and spans yield one ticket per chunk.
		LongOpenHashSet chunks = new LongOpenHashSet();
		for (PortalStructure structure : structures) {
			// A base-only room without exit copies is held only while occupied.
			boolean spreadElsewhere = !structure.tiling().isBaseOnly() || !structure.exitCopies().isEmpty();
			if (!spreadElsewhere && !occupied.contains(structure)) {
				continue;
			}
			addResidentChunks(dims, structure, chunks);
		}

		// One ticket per chunk, since the covered area is not a rectangle.
		LongIterator it = chunks.iterator();
		while (it.hasNext()) {
			long packed = it.next();
			ChunkPos c = new ChunkPos(packed);
			// Radius 0 covers chunk c alone; the set already merged chunks shared by several
			// rooms.
			level.getChunkSource().addRegionTicket(RESIDENT_TICKET, c, 0, c);
		}
	}

	private static void addResidentChunks(CarriageDims dims, PortalStructure structure, LongSet out) {
		PortalCarriageLayout layout = PortalCarriageBuilder.layoutFor(dims, structure.kind());
		Vec3i room = structure.roomSize();

		for (PortalRoomTiling.Tile tile : structure.tiling().tiles()) {
			BlockPos origin = structure.tileOrigin(dims, layout, tile);
			// Room bounds are inclusive, hence the -1. For example, origin X 10 with room X 16
			// ends at block 25, covering chunks 0 and 1.
			addChunks(origin.getX(), origin.getZ(),
					origin.getX() + room.getX() - 1, origin.getZ() + room.getZ() - 1, out);
		}

		for (PortalExitSites.Site site : structure.exitCopies().sites()) {
			BoundingBox box = PortalExitCopyTiler.copyBox(structure, dims, site);
			if (box != null) {
				addChunks(box.minX(), box.minZ(), box.maxX(), box.maxZ(), out);
			}
		}

		// The portal span widened by the plug depth, covering both the portal and the room in Z.
		BlockPos origin = structure.origin();
		BlockPos roomOrigin = structure.roomOrigin(dims, layout);
		int plug = PortalCarriageBuilder.plugDepth();
		// Z starts one block before the nearer of portal and room, and X runs one block past span
		// plus plug, because the max is not reduced by 1.
		addChunks(origin.getX() - plug, Math.min(origin.getZ(), roomOrigin.getZ()) - 1,
				origin.getX() + structure.spanX(dims) + plug,
				Math.max(origin.getZ() + dims.width(), roomOrigin.getZ() + room.getZ()), out);
	}

	private static void addChunks(int minX, int minZ, int maxX, int maxZ, LongSet out) {
		// Block to chunk is a floor shift by 4, so negative blocks land in negative chunks. For
		// example, minX -1 and maxX 16 give chunks -1 to 1.
		int cx0 = SectionPos.blockToSectionCoord(minX);
		int cx1 = SectionPos.blockToSectionCoord(maxX);
		int cz0 = SectionPos.blockToSectionCoord(minZ);
		int cz1 = SectionPos.blockToSectionCoord(maxZ);
		// Both bounds are inclusive; if a min exceeds its max, nothing is added.
		for (int cx = cx0; cx <= cx1; cx++) {
			for (int cz = cz0; cz <= cz1; cz++) {
				out.add(ChunkPos.asLong(cx, cz));
			}
		}
	}
}
