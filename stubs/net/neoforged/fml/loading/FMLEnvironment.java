// Stand-in for FML's FMLEnvironment: whether the game runs as a released (production) install.
package net.neoforged.fml.loading;

/**
 * Always true here, while FML derives it from how the game was launched.
 */
public final class FMLEnvironment {
    private FMLEnvironment() {}

    /** The launcher runs the mod as a player's installed game does. */
    public static boolean production = true;
}
