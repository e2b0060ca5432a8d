// Stand-in for Minecraft's KeyMapping: a key binding that is down or up and counts its presses.
package net.minecraft.client;

public final class KeyMapping {
    /** Every named key binding, by name, as the options screen lists them. */
    private static final java.util.Map<String, KeyMapping> ALL = new java.util.concurrent.ConcurrentHashMap<>();

    private String name = "";

    /** The GLFW key code it is bound to (-1: none). */
    private final int key;

    private boolean down;
    private int clicks;

    public KeyMapping() {
        this(-1);
    }

    public KeyMapping(int key) {
        this.key = key;
    }

    public KeyMapping(String name, int keyCode, String category) {
        this(keyCode);
        this.name = name;
    }

    /** The options take in a mod's key binding. */
    public static void register(KeyMapping key) { ALL.put(key.name, key); }

    public static KeyMapping byName(String name) { return ALL.get(name); }

    public boolean matches(int keyCode, int scanCode) { return keyCode == key; }

    public boolean isDown() { return down; }

    /** One queued press, consumed by the code that handles the key. */
    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /** The host presses or releases the key. */
    public void setDown(boolean down) {
        if (down && !this.down) clicks++;
        this.down = down;
    }
}
