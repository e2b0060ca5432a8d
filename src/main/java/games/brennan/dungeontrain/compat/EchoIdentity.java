package games.brennan.dungeontrain.compat;

import games.brennan.playermob.entity.PlayerMobEntity;
import games.brennan.playermob.player.SourceProfileSkin;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.Mob;

/** Whether a mob echoes a player: a Player Mob whose skin is taken from that player's profile. */
public final class EchoIdentity {

    private EchoIdentity() {}

    /** The UUID of the player {@code mob} echoes, if any. */
    public static Optional<UUID> sourcePlayer(Mob mob) {
        if (!(mob instanceof PlayerMobEntity echo)) return Optional.empty();
        return SourceProfileSkin.decode(echo.getSkinTextureUrl()).map(SourceProfileSkin.Ref::uuid);
    }
}
