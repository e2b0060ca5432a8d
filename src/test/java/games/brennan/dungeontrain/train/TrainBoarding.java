package games.brennan.dungeontrain.train;

import net.minecraft.server.level.ServerPlayer;

/** Puts a player in the middle of the first carriage group of the world's train, wherever it went. */
public final class TrainBoarding {

    private TrainBoarding() {}

    public static void board(ServerPlayer player) {
        // The saved train is read on every call, so the position follows where the group has
        // moved. The player is set one block above the train's start.
        Trains.Train train = Trains.Saved.get(player.serverLevel()).trains.get(0);
        player.setPos(train.groupWorldX(0) + train.groupLength() / 2.0, train.start.getY() + 1,
            train.start.getZ() + train.dims.width() / 2.0);
    }
}
