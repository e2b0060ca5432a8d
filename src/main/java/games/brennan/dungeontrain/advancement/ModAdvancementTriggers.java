package games.brennan.dungeontrain.advancement;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's criterion triggers, registered on the mod bus. */
public final class ModAdvancementTriggers {

    private static final DeferredRegister<CriterionTrigger<?>> TRIGGERS =
        DeferredRegister.create(Registries.TRIGGER_TYPE, "dungeontrain");

    /** A gameplay action: completes every criterion of this trigger named after the action. */
    public static final DeferredHolder<CriterionTrigger<?>, ActionTrigger> GAMEPLAY_ACTION =
        TRIGGERS.register("gameplay_action", ActionTrigger::new);

    /** An editor action: completes the criterion named after the action in every advancement that uses this trigger. */
    public static final DeferredHolder<CriterionTrigger<?>, ActionTrigger> EDITOR_ACTION =
        TRIGGERS.register("editor_action", ActionTrigger::new);

    private ModAdvancementTriggers() {}

    public static void register(IEventBus modEventBus) {
        TRIGGERS.register(modEventBus);
    }

    /** A trigger whose criteria are named after the actions that complete them. */
    public static final class ActionTrigger implements CriterionTrigger<Object> {

        public void trigger(ServerPlayer player, String action) {
            for (AdvancementHolder holder : player.server.getAdvancements().getAllAdvancements()) {
                var criterion = holder.value().criteria().get(action);
                if (criterion != null && criterion.trigger() == this) player.getAdvancements().award(holder, action);
            }
        }
    }
}
