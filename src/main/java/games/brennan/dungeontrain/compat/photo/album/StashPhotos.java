package games.brennan.dungeontrain.compat.photo.album;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.compat.photo.PhotoPngCodec;

import io.github.mortuusars.exposure.Exposure;
import io.github.mortuusars.exposure.ExposureServer;
import io.github.mortuusars.exposure.world.camera.frame.Frame;
import io.github.mortuusars.exposure.world.item.component.StackedPhotographs;
import io.github.mortuusars.exposure.world.level.storage.ExposureData;
import io.github.mortuusars.exposure.world.level.storage.ExposureIdentifier;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;

/**
 * Keeps the pictures of photos stored in a player's Ender Chest, so they
 * still render in another world.
 *
 * <p>Each photo found in the chest (also inside bundles, containers and
 * photo stacks) has its pixels stored in the global {@link StashPhotoStore},
 * is re-pointed at its canonical {@link AlbumImageHash#exposureId id}, and
 * the pixels are {@link AlbumWorldBridge lent} to the running world. Photos
 * already pointing at a known hash are only lent again.
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class StashPhotos {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Exposure ids already searched for in other worlds on disk; each id
     * is searched once per server run.
     */
    private static final Set<String> searched = ConcurrentHashMap.newKeySet();

    /** How many nested containers deep photos are looked for. */
    private static final int MAX_DEPTH = 4;

    private StashPhotos() {}

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) settle(player);
    }

    @SubscribeEvent
    public static void onOpen(PlayerContainerEvent.Open event) {
        if (event.getEntity() instanceof ServerPlayer player
            && isEnderChest(player, event.getContainer())) settle(player);
    }

    @SubscribeEvent
    public static void onClose(PlayerContainerEvent.Close event) {
        if (event.getEntity() instanceof ServerPlayer player
            && isEnderChest(player, event.getContainer())) settle(player);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onSave(PlayerEvent.SaveToFile event) {
        if (event.getEntity() instanceof ServerPlayer player) settle(player);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) settle(player);
    }

    /** Forgets the searched ids when the server stops. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Clearing the set lets the next server run search again, for example after the player
        // opens another world in the same session.
        searched.clear();
    }

    private static boolean isEnderChest(ServerPlayer player, Object menu) {
        // The container is compared by identity, so only this player's own Ender Chest counts, not
        // other chests that also open a ChestMenu.
        return menu instanceof ChestMenu chest
            && chest.getContainer() == player.getEnderChestInventory();
    }

    /**
     * Settle every photo in the player's Ender Chest, including the ones
     * inside nested containers. Does nothing when the player has no server.
     */
    static void settle(ServerPlayer player) {
        final MinecraftServer server = player.getServer();
        if (server == null) return;
        final PlayerEnderChestContainer chest = player.getEnderChestInventory();
        // A RuntimeException stops the remaining slots. Slots already written keep their settled
        // stacks.
        try {
            for (int slot = 0; slot < chest.getContainerSize(); slot++) {
                final ItemStack stack = chest.getItem(slot);
                if (stack.isEmpty()) continue;
                final ItemStack settled = settleStack(server, stack, 0);
                // settleStack returns the very same instance when nothing changed, so the slot is
                // only written when there is a new stack.
                if (settled != stack) chest.setItem(slot, settled);
            }
        } catch (RuntimeException e) {
            LOGGER.warn("[DungeonTrain] Ender Chest photos of {} not kept: {}",
                player.getGameProfile().getName(), e.toString());
        }
    }

    /**
     * Settle one stack: its bundle and container contents, its stacked
     * photographs, or the stack itself when it is a photograph. Returns
     * {@code stack} itself when nothing changed; past {@link #MAX_DEPTH}
     * the stack is returned unread.
     */
    private static ItemStack settleStack(MinecraftServer server, ItemStack stack, int depth) {
        // Depth 0 is an item sitting directly in a chest slot. With MAX_DEPTH at 4, stacks at
        // depths 0 through 4 are settled, which is the slot item plus four levels of nesting.
        // Anything deeper comes back unread.
        if (stack.isEmpty() || depth > MAX_DEPTH) return stack;
        // The bundle contents are settled first and the container contents after. A stack is
        // treated as changed when the returned instance is not the one passed in.
        final ItemStack boxed = settleBox(server, settleBundle(server, stack, depth), depth);
        // When the contents changed, the stack returns here. Its own stacked photographs or frame
        // are then left for a later settle.
        if (boxed != stack) return boxed;

        final StackedPhotographs stacked = stack.get(Exposure.DataComponents.STACKED_PHOTOGRAPHS);
        if (stacked != null && !stacked.isEmpty()) {
            final List<ItemStack> in = stacked.photographs();
            final List<ItemStack> out = new ArrayList<>(in.size());
            boolean changed = false;
            for (ItemStack photo : in) {
                final ItemStack settled = settlePhoto(server, photo);
                changed |= settled != photo;
                out.add(settled);
            }
            if (!changed) return stack;

            // The original stack is never modified; a changed copy is returned for the caller to
            // store.
            final ItemStack copy = stack.copy();
            copy.set(Exposure.DataComponents.STACKED_PHOTOGRAPHS, new StackedPhotographs(out));
            return copy;
        }

        return stack.has(Exposure.DataComponents.PHOTOGRAPH_FRAME)
            ? settlePhoto(server, stack)
            : stack;
    }

    /**
     * Settle every stack in a container item and return a copy with the
     * rebuilt {@code CONTAINER} component, or {@code stack} unchanged when
     * nothing needed work.
     */
    private static ItemStack settleBox(MinecraftServer server, ItemStack stack, int depth) {
        final ItemContainerContents box = stack.get(DataComponents.CONTAINER);
        if (box == null) return stack;

        final List<ItemStack> out = new ArrayList<>();
        boolean changed = false;
        for (ItemStack inside : box.stream().toList()) {
            final ItemStack settled = settleStack(server, inside, depth + 1);
            changed |= settled != inside;
            // Unchanged stacks are copied so the rebuilt contents hold no stack shared with the
            // original component.
            out.add(settled == inside ? inside.copy() : settled);
        }
        if (!changed) return stack;

        final ItemStack copy = stack.copy();
        copy.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(out));
        return copy;
    }

    /**
     * Visit every stack a bundle holds and return a rebuilt bundle whose
     * contents are whatever the visits produced. Returns {@code stack}
     * unchanged when not one stack needed work.
     */
    private static ItemStack settleBundle(MinecraftServer server, ItemStack stack, int depth) {
        final BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle == null) return stack;
        final List<ItemStack> out = new ArrayList<>();
        boolean changed = false;
        for (ItemStack inside : bundle.items()) {
            final ItemStack settled = settleStack(server, inside, depth + 1);
            changed |= settled != inside;
            out.add(settled == inside ? inside.copy() : settled);
        }
        if (!changed) return stack;

        final ItemStack copy = stack.copy();
        copy.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(out));
        return copy;
    }

    /**
     * Recover one photo. Returns the photo to store: unchanged when its
     * pixels are local or irrecoverable here, re-pointed at a {@code
     * dungeontrain:} id when they were found and lent to the live world.
     */
    private static ItemStack settlePhoto(MinecraftServer server, ItemStack photo) {
        // A photo that already points at a hash id needs only lending.
        final Optional<String> known = AlbumPageImages.knownHash(photo);
        if (known.isPresent()) {
            // Already re-pointed: only make sure this world can render it.
            lend(server, known.get());
            return photo;
        }

        final String id = AlbumPageImages.exposureId(photo);
        // With an empty id there is nothing to look up.
        if (id.isEmpty()) return photo;
        // Set.add is true only the first time, so recovery runs once per id per server run, even
        // when it found nothing.
        if (searched.add(id)) recover(server, id);

        // This read comes after recover, so a record just saved from another world can be found.
        final Optional<AlbumPageImages.Picture> found = AlbumPageImages.read(server, photo);
        if (found.isEmpty()) return photo;

        final AlbumPageImages.Picture picture = found.get();
        final String hash = picture.hash();
        // Re-pointing only happens once the pixels are held in the global store. This means a
        // re-pointed photo always has stored pixels behind it.
        if (!keep(hash, picture)) return photo;

        // Lend the pixels already read rather than decoding the stored PNG.
        final PhotoPngCodec.Decoded decoded = new PhotoPngCodec.Decoded(
            picture.width(), picture.height(), picture.pixels());
        AlbumPictureCache.get().put(hash, decoded);
        // When lending fails, the photo keeps its old id. knownHash stays empty, so a later settle
        // retries.
        if (!AlbumWorldBridge.lend(server, hash, () -> Optional.of(decoded))) return photo;
        return repointed(photo, hash);
    }

    /**
     * Store a photo's pixels in the {@link StashPhotoStore} under its hash.
     *
     * @return {@code true} when the hash is now held, either already or
     *         newly written.
     */
    private static boolean keep(String hash, AlbumPageImages.Picture picture) {
        final StashPhotoStore store = StashPhotoStore.get();
        if (store.has(hash)) return true;
        try {
            return store.put(hash, picture.png());
        } catch (IOException e) {
            LOGGER.warn("[DungeonTrain] Stashed photo {} not encoded: {}", hash, e.toString());
            return false;
        }
    }

    /**
     * Copy of the photo whose frame points at the canonical id for
     * {@code hash}; every other frame property stays as it was.
     */
    private static ItemStack repointed(ItemStack photo, String hash) {
        final ItemStack copy = photo.copy();
        // Frame.EMPTY stands in when the copy has no frame component.
        final Frame frame = copy.getOrDefault(Exposure.DataComponents.PHOTOGRAPH_FRAME, Frame.EMPTY);
        final Frame repointedFrame = frame.toMutable().setIdentifier(ExposureIdentifier.id(AlbumImageHash.exposureId(hash))).toImmutable();
        copy.set(Exposure.DataComponents.PHOTOGRAPH_FRAME, repointedFrame);
        // The type is copied from the new frame so both components agree.
        copy.set(Exposure.DataComponents.PHOTOGRAPH_TYPE, repointedFrame.type());
        return copy;
    }

    /**
     * Lend a known hash's pixels to the live world, taken from the picture
     * cache or else decoded from the stash or album store.
     */
    private static void lend(MinecraftServer server, String hash) {
        // Pixels are looked for in this order: the picture cache, then the stash store, then the
        // album store. Decoded PNGs are cached so the next lend skips decoding. A PNG that fails
        // to decode gives nothing to lend.
        AlbumWorldBridge.lend(server, hash, () -> AlbumPictureCache.get().picture(hash)
            .or(() -> StashPhotoStore.get().image(hash).or(() -> AlbumStore.get().image(hash))
                .flatMap(png -> {
                    try {
                        final PhotoPngCodec.Decoded decoded = PhotoPngCodec.decode(png);
                        AlbumPictureCache.get().put(hash, decoded);
                        return Optional.of(decoded);
                    } catch (IOException e) {
                        LOGGER.warn("[DungeonTrain] Stashed photo {} unreadable: {}", hash, e.toString());
                        return Optional.empty();
                    }
                })));
    }

    /**
     * Rebuild a missing exposure record from another local world in the
     * same saves folder that still holds it, saving it into this world.
     * Skipped on dedicated servers.
     */
    private static void recover(MinecraftServer server, String id) {
        // Only an integrated server's world sits in a saves folder beside other worlds.
        if (server.isDedicatedServer()) return;

        // The root path can end in "." (for example saves/World/.), which normalizes to
        // saves/World. After that, getParent gives the saves folder and the self-comparison below
        // matches.
        final Path world = server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize();
        // A record this world already holds needs no recovery.
        if (Files.exists(exposureFile(world, id))) return;

        final Path saves = world.getParent();
        if (saves == null || !Files.isDirectory(saves)) return;

        try (Stream<Path> worlds = Files.list(saves)) {
            // The first matching world in listing order wins, and Files.list gives no particular
            // order.
            final Optional<Path> found = worlds
                .filter(Files::isDirectory)
                .filter(dir -> !dir.toAbsolutePath().normalize().equals(world))
                .map(dir -> exposureFile(dir, id))
                .filter(Files::isRegularFile)
                .findFirst();
            if (found.isEmpty()) return;

            // The read has no size cap, and the exposure record sits under the "data" key.
            final CompoundTag root = NbtIo.readCompressed(found.get(), NbtAccounter.unlimitedHeap());
            final ExposureData data = ExposureData.load(root.getCompound("data"), server.registryAccess());
            ExposureServer.exposureRepository().save(id, data);

            // The path is saves/World/data/exposures/id.dat, so three getParent calls give the
            // World folder.
            LOGGER.info("[DungeonTrain] Recovered stashed photo {} from {}",
                id, found.get().getParent().getParent().getParent());
        } catch (IOException | RuntimeException e) {
            // A broken file in another world is only logged, and the photo stays as it was.
            LOGGER.warn("[DungeonTrain] Stashed photo {} not recovered: {}", id, e.toString());
        }
    }

    private static Path exposureFile(Path world, String id) {
        return world.resolve("data").resolve("exposures").resolve(id + ".dat");
    }
}
