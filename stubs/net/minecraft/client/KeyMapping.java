// Stand-in for Minecraft's KeyMapping: a key binding that is down or up and counts its presses.
package net.minecraft.client;

public final class KeyMapping {
    /** The GLFW key code it is bound to (-1: none). */
    private final int key;

    public KeyMapping() {
        this(-1);
    }

    public KeyMapping(int key) {
        this.key = key;
    }

    public boolean matches(int keyCode, int scanCode) { return keyCode == key; }

    private boolean down;
    private int clicks;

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
