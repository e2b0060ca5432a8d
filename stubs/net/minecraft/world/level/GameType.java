// Stand-in for Minecraft's GameType: a player's game mode.
package net.minecraft.world.level;

import net.minecraft.network.chat.Component;

public enum GameType {
    SURVIVAL(0, "survival", "Survival"),
    CREATIVE(1, "creative", "Creative"),
    ADVENTURE(2, "adventure", "Adventure"),
    SPECTATOR(3, "spectator", "Spectator");

    private final int id;
    private final String name;
    private final String displayName;

    GameType(int id, String name, String displayName) {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
    }

    public int getId() { return id; }

    public String getName() { return name; }

    public String getSerializedName() { return name; }

    /**
     * Both display names are literal English text here, where Minecraft returns translatable
     * components.
     */
    public Component getShortDisplayName() { return Component.literal(displayName); }

    public Component getLongDisplayName() { return Component.literal(displayName + " Mode"); }

    public boolean isCreative() { return this == CREATIVE; }

    public static GameType byId(int id) {
        for (GameType type : values()) if (type.id == id) return type;
        return SURVIVAL;
    }
}
