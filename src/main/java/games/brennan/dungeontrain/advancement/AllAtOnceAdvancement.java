package games.brennan.dungeontrain.advancement;

import games.brennan.dungeontrain.cheat.RunIntegrity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * The Challenge: everything at once, in one honest run. A run that broke a rule of the
 * challenge (went Free Play) can no longer earn it.
 */
public final class AllAtOnceAdvancement {

    public static final ResourceLocation THE_CHALLENGE =
            ResourceLocation.fromNamespaceAndPath("dungeontrain", "the_challenge");

    private AllAtOnceAdvancement() {}

    public static boolean anyRuleBroken(ServerPlayer player) {
        return RunIntegrity.isCheated(player);
    }
}
