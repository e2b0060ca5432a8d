// Stand-in for NeoForge's InputEvent: fired when the use or attack key triggers an interaction, and for each key press and release.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    public static final class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final boolean useItem;
        private final InteractionHand hand;
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(boolean useItem, InteractionHand hand) {
            this.useItem = useItem;
            this.hand = hand;
        }

        public boolean isUseItem() { return useItem; }

        public InteractionHand getHand() { return hand; }

        public void setSwingHand(boolean swing) { swingHand = swing; }
    }

    public static final class Key extends InputEvent {
        /**
         * The scan code and modifiers are stored, but unlike NeoForge's InputEvent.Key this stub
         * has no getters for them.
         */
        private final int key, scanCode, action, modifiers;

        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getKey() { return key; }

        public int getAction() { return action; }
    }
}
