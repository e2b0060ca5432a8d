// Stand-in for NeoForge's ClientHooks: the GUI's far clipping plane.
package net.neoforged.neoforge.client;

public final class ClientHooks {
    private ClientHooks() {}

    public static float getGuiFarPlane() { return 11000f; }
}
