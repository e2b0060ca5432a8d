// Stand-in for NeoForge's AdvancementEvent: fired as a player's advancement criteria are granted or revoked.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.world.entity.player.Player;

public abstract class AdvancementEvent extends PlayerEvent {
    private final AdvancementHolder advancement;

    protected AdvancementEvent(Player player, AdvancementHolder advancement) {
        super(player);
        this.advancement = advancement;
    }

    public AdvancementHolder getAdvancement() { return advancement; }

    public static final class AdvancementEarnEvent extends AdvancementEvent {
        public AdvancementEarnEvent(Player player, AdvancementHolder advancement) { super(player, advancement); }
    }

    public static final class AdvancementProgressEvent extends AdvancementEvent {
        public enum ProgressType { GRANT, REVOKE }

        /**
         * The progress is stored, but unlike NeoForge's event, which returns it from
         * getAdvancementProgress, this stub gives no way to read it.
         */
        private final AdvancementProgress progress;
        private final String criterionName;
        private final ProgressType progressType;

        public AdvancementProgressEvent(Player player, AdvancementHolder advancement, AdvancementProgress progress,
                                        String criterionName, ProgressType progressType) {
            super(player, advancement);
            this.progress = progress;
            this.criterionName = criterionName;
            this.progressType = progressType;
        }

        public String getCriterionName() { return criterionName; }

        public ProgressType getProgressType() { return progressType; }
    }
}
