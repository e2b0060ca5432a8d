package games.brennan.dungeontrain.event;

import com.mojang.authlib.properties.PropertyMap;
import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.narrative.NoteKind;
import games.brennan.dungeontrain.train.HeadProfiles;
import games.brennan.playermob.entity.PlayerMobEntity;
import games.brennan.playermob.player.SourceProfileSkin;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;

import org.slf4j.Logger;

/**
 * Drops a player head for a DEATH echo, carrying the author's identity taken
 * from the echo's skin profile ref or a fallback name. The head's face is
 * resolved in the background.
 */
public final class DeathNoteEchoHead {

    private DeathNoteEchoHead() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    record Identity(String name, Optional<UUID> uuid) {}

    /** Only for a DEATH note, and only when the killer is the note's target. */
    static boolean shouldDrop(NoteKind kind, UUID killer, String targetUuid) {
        return kind == NoteKind.DEATH && killer != null && killer.toString().equals(targetUuid);
    }

    /** The decoded profile ref when its name is a valid player name, else the
     *  fallback name if valid; nothing at all → no head. */
    static Optional<Identity> identityFor(String skinRef, String fallbackName) {
        Optional<SourceProfileSkin.Ref> ref = SourceProfileSkin.decode(skinRef);
        if (ref.isPresent() && HeadProfiles.isPlayerName(ref.get().name())) {
            return Optional.of(new Identity(ref.get().name(), Optional.of(ref.get().uuid())));
        }
        if (HeadProfiles.isPlayerName(fallbackName)) {
            return Optional.of(new Identity(fallbackName, Optional.empty()));
        }
        return Optional.empty();
    }

    /** Drops the head at the echo and starts resolving its face. */
    static void drop(PlayerMobEntity echo, String fallbackName) {
        Optional<Identity> identity = identityFor(echo.getSkinTextureUrl(), fallbackName);
        if (identity.isEmpty()) {
            LOGGER.debug("[DungeonTrain] DeathNote: echo has no usable author identity, no head dropped");
            return;
        }
        // The head carries name + uuid; textures are filled in by the resolve below.
        ResolvableProfile profile = new ResolvableProfile(
            Optional.of(identity.get().name()), identity.get().uuid(), new PropertyMap());
        ItemStack head = new ItemStack(Items.PLAYER_HEAD);
        head.set(DataComponents.PROFILE, profile);
        ItemEntity drop = new ItemEntity(
            echo.level(), echo.getX(), echo.getY() + 0.5, echo.getZ(), head);
        drop.setDefaultPickUpDelay();
        echo.level().addFreshEntity(drop);
        resolveFace(echo.level().getServer(), drop, head, profile);
    }

    /** Async face lookup via {@link ResolvableProfile#resolve}; the result is
     *  applied on the server thread. */
    private static void resolveFace(MinecraftServer server, ItemEntity drop, ItemStack head,
                                    ResolvableProfile profile) {
        if (server == null) {
            return;
        }
        try {
            profile.resolve().whenComplete((resolved, error) -> {
                if (error != null || resolved == null || !resolved.isResolved()) {
                    LOGGER.debug("[DungeonTrain] DeathNote: head face lookup failed: {}", error == null
                        ? "no profile" : error.toString());
                    return;
                }
                server.execute(() -> {
                    if (drop.isAlive()) {
                        ItemStack faced = drop.getItem().copy();
                        faced.set(DataComponents.PROFILE, resolved);
                        drop.setItem(faced);
                    } else {
                        // the drop is gone: update the original head stack instead
                        head.set(DataComponents.PROFILE, resolved);
                    }
                });
            });
        } catch (RuntimeException e) {
            // a failed lookup costs only the face, never the drop
            LOGGER.debug("[DungeonTrain] DeathNote: head face lookup unavailable: {}", e.toString());
        }
    }
}
