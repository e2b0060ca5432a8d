// Stand-in for Minecraft's User: the signed-in player's name and profile id.
package net.minecraft.client;

import java.util.UUID;

public record User(String name, UUID profileId) {
    public String getName() { return name; }

    public UUID getProfileId() { return profileId; }
}
