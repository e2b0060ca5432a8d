// Stand-in for Minecraft's KeyMapping: a key binding that is down or up and counts its presses.
package net.minecraft.client;

public final class KeyMapping {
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
