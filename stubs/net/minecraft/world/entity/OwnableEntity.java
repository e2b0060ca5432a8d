// Stand-in for Minecraft's OwnableEntity: an entity that may belong to a player.
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    UUID getOwnerUUID();
}
