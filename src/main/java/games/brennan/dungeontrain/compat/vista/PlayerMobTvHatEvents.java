package games.brennan.dungeontrain.compat.vista;

import games.brennan.playermob.entity.PlayerMobEntity;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/** Equips a spawning Player Mob: it may wear a TV as a helmet ({@link PlayerMobTvHat}). */
@EventBusSubscriber(modid = "dungeontrain")
public final class PlayerMobTvHatEvents {

    private PlayerMobTvHatEvents() {}

    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        if (event.getEntity() instanceof PlayerMobEntity mob) PlayerMobTvHat.maybeWear(mob, mob.getRandom());
    }
}
