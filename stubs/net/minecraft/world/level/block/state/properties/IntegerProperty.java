// Stand-in for Minecraft's IntegerProperty: a block-state property holding a number in a range.
package net.minecraft.world.level.block.state.properties;

public final class IntegerProperty extends Property<Integer> {
    private IntegerProperty(String name) {
        super(name);
    }

    public static IntegerProperty create(String name, int min, int max) { return new IntegerProperty(name); }
}
