package games.brennan.dungeontrain.ship;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import games.brennan.dungeontrain.ship.sable.SableManagedShip;
import games.brennan.dungeontrain.train.Trains;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/** Plain version of the mod's train: a level's shipyard, where the ships' plots are. */
public final class Shipyards {

    private final ServerLevel level;

    private Shipyards(ServerLevel level) {
        this.level = level;
    }

    public static Shipyards of(ServerLevel level) {
        return new Shipyards(level);
    }

    /** The ship whose plot holds {@code pos}, or {@code null}. */
    public @Nullable ManagedShip findAt(BlockPos pos) {
        for (Trains.Carriage c : Trains.allCarriages(level)) {
            ServerSubLevel sub = ((SableManagedShip) c.ship()).subLevel();
            if (sub != null && sub.getPlot().contains(pos)) return c.ship();
        }
        return null;
    }
}
