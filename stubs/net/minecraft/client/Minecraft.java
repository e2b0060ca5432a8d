// Stand-in for Minecraft's client: its player, what the crosshair is on, the open screen and the key bindings.
package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.HitResult;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public HitResult hitResult = new HitResult(HitResult.Type.MISS);
    public Object screen;
    public final Options options = new Options();

    private Minecraft() {}

    public static Minecraft getInstance() { return INSTANCE; }
}
