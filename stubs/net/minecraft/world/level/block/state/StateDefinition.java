// Stand-in for Minecraft's StateDefinition: the properties a block's states hold, gathered by its builder.
package net.minecraft.world.level.block.state;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    private StateDefinition() {}

    public static final class Builder<O, S> {
        private final Set<String> names = new HashSet<>();

        public Builder(O owner) {}

        public Builder<O, S> add(Property<?>... properties) {
            // A repeated name merges; Minecraft throws instead.
            for (Property<?> property : properties) names.add(property.getName());
            return this;
        }

        /** The names of the properties added. */
        public Set<String> names() { return Set.copyOf(names); }
    }
}
