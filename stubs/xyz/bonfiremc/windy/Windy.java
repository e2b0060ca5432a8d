// Stand-in for the Windy mod's client wind: each client tick, while its directional wind is on, it spawns wind streaks
// around the camera at its own strength, rate and velocity; mixins may supply others and see each streak added.
package xyz.bonfiremc.windy;

import java.util.Random;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.MixinCallbacks;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import xyz.bonfiremc.windy.particle.WindParticle;

public final class Windy {
    /** Windy's setting: the directional wind streaks. */
    public static boolean directionalWind = true;
    private static final Random RANDOM = new Random();

    static {
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> tick());
    }

    private Windy() {}

    public static float strength() { return hooked("strength", 0.3F); }

    /** Spawn attempts per client tick. */
    public static double spawnRate() { return hooked("spawnRate", (double) strength()); }

    public static double velocityX(boolean strong) { return hooked("velocityX", 0.15 * (strong ? 1.3 : 1.0), strong); }

    public static double velocityZ(boolean strong) { return hooked("velocityZ", 0.0, strong); }

    /** A streak joins the particle engine. */
    public static void addStreak(WindParticle streak) {
        MixinCallbacks.inject(Windy.class, "addStreak", "HEAD", null, new CallbackInfo("addStreak", false), streak);
        Minecraft.getInstance().particleEngine.add(streak);
    }

    private static <T> T hooked(String method, T own, Object... args) {
        CallbackInfoReturnable<T> cir = new CallbackInfoReturnable<>(method, true);
        MixinCallbacks.inject(Windy.class, method, "HEAD", null, cir, args);
        return cir.isCancelled() ? cir.getReturnValue() : own;
    }

    private static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (!directionalWind || mc.level == null || mc.player == null || strength() <= 0.0F) return;
        double rate = spawnRate();
        int n = (int) rate + (RANDOM.nextDouble() < rate - Math.floor(rate) ? 1 : 0);
        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        for (int i = 0; i < n; i++) {
            boolean strong = RANDOM.nextBoolean();
            addStreak(new WindParticle(mc.level, cam.x + RANDOM.nextDouble() * 32 - 16, cam.y + RANDOM.nextDouble() * 8 - 2,
                cam.z + RANDOM.nextDouble() * 32 - 16, velocityX(strong), velocityZ(strong)));
        }
    }
}
