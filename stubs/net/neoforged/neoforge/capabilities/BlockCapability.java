// Stand-in for NeoForge's BlockCapability: a kind of access a block offers; here a block entity offers it by implementing its type.
package net.neoforged.neoforge.capabilities;

public record BlockCapability<T, C>(Class<T> typeClass) {
}
