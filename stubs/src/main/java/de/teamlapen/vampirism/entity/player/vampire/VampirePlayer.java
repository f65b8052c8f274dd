// Stand-in for Vampirism's VampirePlayer: a player's vampire side, its blood and its bites.
package de.teamlapen.vampirism.entity.player.vampire;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import de.teamlapen.vampirism.api.entity.factions.IPlayableFaction;
import de.teamlapen.vampirism.api.entity.player.vampire.IVampirePlayer;
import de.teamlapen.vampirism.api.entity.vampire.IDrinkBloodContext;
import de.teamlapen.vampirism.api.entity.vampire.IVampire;
import de.teamlapen.vampirism.api.event.BloodDrinkEvent;
import de.teamlapen.vampirism.core.ModFactions;
import de.teamlapen.vampirism.entity.ExtendedCreature;
import de.teamlapen.vampirism.entity.player.FactionBasePlayer;
import de.teamlapen.vampirism.entity.vampire.DrinkBloodContext;
import de.teamlapen.vampirism.util.Helper;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;

public class VampirePlayer extends FactionBasePlayer<IVampirePlayer> implements IVampirePlayer {
    public static final int MAX_BLOOD = 20;
    /**
     * Like the hunter side, this is kept only in memory per player here, while Vampirism saves it
     * with the player.
     */
    private static final Map<Player, VampirePlayer> PLAYERS = Collections.synchronizedMap(new WeakHashMap<>());

    private int bloodLevel = MAX_BLOOD;

    private VampirePlayer(Player player) {
        super(player);
    }

    public static VampirePlayer get(Player player) {
        return PLAYERS.computeIfAbsent(player, VampirePlayer::new);
    }

    @Override
    public IPlayableFaction<IVampirePlayer> getFaction() {
        return ModFactions.VAMPIRE;
    }

    @Override
    public LivingEntity getRepresentingEntity() {
        return player;
    }

    @Override
    public int getBloodLevel() {
        return bloodLevel;
    }

    @Override
    public BITE_TYPE determineBiteType(LivingEntity target) {
        if (target == null || !target.isAlive() || target == player) {
            return BITE_TYPE.NONE;
        }
        if (target instanceof PathfinderMob creature) {
            boolean biteable = ExtendedCreature.getSafe(creature).map(c -> c.canBeBitten(this)).orElse(false);
            return biteable ? BITE_TYPE.SUCK_BLOOD_CREATURE : BITE_TYPE.ATTACK;
        }
        if (target instanceof Player other) {
            if (!get(other).canBeBitten(this)) {
                return BITE_TYPE.ATTACK;
            }
            return Helper.isHunter(other) ? BITE_TYPE.SUCK_BLOOD_HUNTER_PLAYER : BITE_TYPE.SUCK_BLOOD_PLAYER;
        }
        return BITE_TYPE.ATTACK;
    }

    /** Bites the target as the bite key does: drains a biteable target and drinks its blood. Returns the blood drunk. */
    public int biteEntity(LivingEntity target) {
        return switch (determineBiteType(target)) {
            case SUCK_BLOOD_CREATURE -> ExtendedCreature.getSafe(target)
                    .map(creature -> drinkBlood(creature.onBite(this), 1.0F, false, new DrinkBloodContext(target)))
                    .orElse(0);
            case SUCK_BLOOD_PLAYER, SUCK_BLOOD_HUNTER_PLAYER ->
                    drinkBlood(get((Player) target).onBite(this), 1.0F, false, new DrinkBloodContext(target));
            case ATTACK, NONE -> 0;
        };
    }

    /** Fires {@link BloodDrinkEvent.PlayerDrinkBloodEvent}, then fills the blood bar by the amount the listeners left. */
    public int drinkBlood(int amount, float saturationModifier, boolean useRemaining, IDrinkBloodContext context) {
        if (amount <= 0) {
            return 0;
        }
        BloodDrinkEvent.PlayerDrinkBloodEvent event =
                new BloodDrinkEvent.PlayerDrinkBloodEvent(this, amount, saturationModifier, useRemaining, context);
        NeoForge.EVENT_BUS.post(event);
        // The saturation modifier and useRemaining reach listeners but change nothing here: only a
        // bare blood count grows, capped at MAX_BLOOD, whereas Vampirism's blood stats also track
        // saturation; for example, drinking 5 at level 18 adds only 2.
        int taken = Math.max(0, Math.min(event.getAmount(), MAX_BLOOD - bloodLevel));
        bloodLevel += taken;
        return taken;
    }

    /** Only living, non-vampire players can be bitten. */
    @Override
    public boolean canBeBitten(IVampire biter) {
        return player.isAlive() && !player.isSpectator() && getLevel() == 0;
    }

    @Override
    public int onBite(IVampire biter) {
        return canBeBitten(biter) ? 1 : 0;
    }
}
