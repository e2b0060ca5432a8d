// Stand-in for the Player Mob mod's PlayerMobEntity: a mob that looks and acts like a player (playermob:player_mob),
// wearing a skin, and hunts the nearest player it sees.
package games.brennan.playermob.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.resources.ResourceLocation;

public class PlayerMobEntity extends Mob {
    public static final EntityType<PlayerMobEntity> TYPE =
        EntityType.register(ResourceLocation.fromNamespaceAndPath("playermob", "player_mob"), PlayerMobEntity::new);

    private String skinTextureUrl = "";

    public PlayerMobEntity(EntityType<? extends PlayerMobEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** The skin: a texture URL, or a SourceProfileSkin reference to a player's profile. */
    public String getSkinTextureUrl() { return skinTextureUrl; }

    public void setSkinTextureUrl(String skin) { skinTextureUrl = skin; }
}
