/*
 * Shortens the infection to 40 ticks and makes every bite convert, then bites a fresh MCA villager
 * as a vampire player and expects the infection advancement at once. The player is removed before
 * the villager turns, and a new ServerPlayer with the same profile then logs in and must receive
 * the conversion advancement during login. Both config values are restored in finally, so later
 * tests see the file as it was.
 */
package com.valdalix.mca_vampirism_compat.advancement;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.JobTestSupport;
import com.valdalix.mca_vampirism_compat.service.McaVampireStateService;

import de.teamlapen.vampirism.entity.player.vampire.VampirePlayer;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** An advancement earned while online is awarded at once; one earned while offline waits for the login. */
class AdvancementJobTest {

    /**
     * getOrStartProgress creates an empty progress entry when none exists, so an advancement that
     * was never touched reads as not done.
     */
    private static boolean done(ServerPlayer player, ResourceLocation id) {
        return player.getAdvancements().getOrStartProgress(player.server.getAdvancements().get(id)).isDone();
    }

    @Test
    void conversionWhileOfflineIsGrantedAtLogin() throws Exception {
        Object oldDuration = JobTestSupport.setConfig("vampire.playerSanguinareDurationTicks", 40);
        // A chance of 1.0 makes the conversion certain, so the test does not depend on chance.
        Object oldChance = JobTestSupport.setConfig("vampire.conversionChanceOnBite", 1.0);
        try {
            VillagerEntityMCA villager = JobTestSupport.spawnVillager();
            ServerPlayer biter = JobTestSupport.joinPlayer("OfflineSire", villager.getX() + 1, villager.getY(), villager.getZ());
            JobTestSupport.setFaction(biter, "vampirism:vampire");
            VampirePlayer.get(biter).biteEntity(villager);
            assertTrue(done(biter, McaCompatAdvancements.VAMPIRE_INFECTION));

            // The biter leaves; the villager turns while they are away.
            biter.server.getPlayerList().remove(biter);
            // 60 ticks leaves 20 ticks of margin beyond the 40-tick sanguinare duration.
            JobTestSupport.tick(60);
            assertTrue(McaVampireStateService.isVampire(villager));

            // The same GameProfile, and with it the same UUID, lets the login be matched to the
            // earlier biter.
            ServerPlayer back = new ServerPlayer(biter.server, biter.serverLevel(), biter.getGameProfile(),
                    ClientInformation.createDefault());
            back.moveTo(villager.getX() + 1, villager.getY(), villager.getZ());
            biter.server.getPlayerList().placeNewPlayer(back);
            // Checked right after placeNewPlayer without any tick, so the grant must happen during
            // login itself.
            assertTrue(done(back, McaCompatAdvancements.VAMPIRE_CONVERSION));
            // Logged out again so that the player does not remain on the shared host.
            biter.server.getPlayerList().remove(back);
        } finally {
            JobTestSupport.setConfig("vampire.playerSanguinareDurationTicks", oldDuration);
            JobTestSupport.setConfig("vampire.conversionChanceOnBite", oldChance);
        }
    }
}
