// Stand-in for Minecraft's Options: the key bindings, chat visibility, particles, the language the mod reads and whether the GUI is hidden.
package net.minecraft.client;

import net.minecraft.world.entity.player.ChatVisiblity;
import org.lwjgl.glfw.GLFW;

public final class Options {
    /**
     * Both unbound here; the game binds use to the right mouse button and swap to F.
     */
    public final KeyMapping keyUse = new KeyMapping();
    public final KeyMapping keySwapOffhand = new KeyMapping();
    public final KeyMapping keyChat = new KeyMapping(GLFW.GLFW_KEY_T);
    public final KeyMapping keyCommand = new KeyMapping(GLFW.GLFW_KEY_SLASH);
    private final OptionInstance<ChatVisiblity> chatVisibility = new OptionInstance<>(ChatVisiblity.FULL);
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>("options.particles", OptionInstance.noTooltip(),
        (caption, value) -> null, new OptionInstance.ValueSet<>() {}, ParticleStatus.ALL, value -> {});
    /** The client language, as a game language code. */
    public String languageCode = "en_us";
    public boolean hideGui;

    public OptionInstance<ChatVisiblity> chatVisibility() { return chatVisibility; }

    public OptionInstance<ParticleStatus> particles() { return particles; }

    /** The text background colour: the given one, as the default opacity leaves it. */
    public int getBackgroundColor(int fallback) { return fallback; }
}
