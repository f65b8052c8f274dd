package com.valdalix.mca_vampirism_compat.service;

import de.teamlapen.vampirism.api.VampirismAPI;
import de.teamlapen.vampirism.api.entity.player.vampire.IVampirePlayer;
import de.teamlapen.vampirism.api.entity.vampire.IVampire;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Reads Vampirism's vampire skills and capabilities for the compat services, never throwing.
 */
public final class VampireSkillIntegrationService {

    private VampireSkillIntegrationService() {
    }

    /**
     * The living entity behind a vampire (the player for a vampire player); null when unknown.
     */
    public static LivingEntity representingEntity(IVampire vampire) {
        if (vampire == null) {
            return null;
        }
        // LinkageError is caught too, so a mismatched Vampirism API at runtime yields null instead
        // of crashing.
        try {
            return vampire.getRepresentingEntity();
        } catch (RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * Whether the player's Vampirism disguise is active; any failure counts as not disguised.
     */
    public static boolean isVampireDisguised(Player player) {
        if (player == null) {
            return false;
        }
        try {
            // A player with no vampire data reads as not disguised.
            return VampirismAPI.getVampirePlayer(player).map(IVampirePlayer::isDisguised).orElse(false);
        } catch (RuntimeException | LinkageError ignored) {
            return false;
        }
    }
}
