// Stand-in for Minecraft's ResolvableProfile: a player head's profile, by name and/or id, completed when resolved.
// No profile service is reached: a name alone resolves to the id an offline server gives that name.
package net.minecraft.world.item.component;

import com.mojang.authlib.properties.PropertyMap;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public record ResolvableProfile(Optional<String> name, Optional<UUID> id, PropertyMap properties) {
    public boolean isResolved() { return name.isPresent() && id.isPresent(); }

    public CompletableFuture<ResolvableProfile> resolve() {
        if (isResolved()) return CompletableFuture.completedFuture(this);
        if (name.isEmpty()) return CompletableFuture.failedFuture(new IllegalStateException("no name to resolve"));
        // Gives the offline id; Minecraft looks the name up online.
        UUID offline = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name.get()).getBytes(StandardCharsets.UTF_8));
        return CompletableFuture.completedFuture(new ResolvableProfile(name, Optional.of(offline), properties));
    }
}
