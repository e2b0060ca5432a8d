// Stand-in for the Vista mod's IntAnimationState: the screen's switch-on animation bounds.
package net.mehvahdjukaar.vista.common.tv;

public final class IntAnimationState {
    public static final int NO_ANIM = 0;
    public static final int MAX_ANIM = 10;

    private IntAnimationState() {}
}
