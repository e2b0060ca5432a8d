// Stand-in for Minecraft's Options: the key bindings and settings the mod reads.
package net.minecraft.client;

public final class Options {
    public final KeyMapping keyUse = new KeyMapping();
    public final KeyMapping keySwapOffhand = new KeyMapping();
    public boolean hideGui;
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>("options.particles", OptionInstance.noTooltip(),
        (caption, value) -> null, new OptionInstance.ValueSet<>() {}, ParticleStatus.ALL, value -> {});

    public OptionInstance<ParticleStatus> particles() { return particles; }
}
