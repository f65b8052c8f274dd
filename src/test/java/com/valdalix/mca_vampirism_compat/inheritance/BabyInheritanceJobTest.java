/*
 * Checks that a baby whose two parents are both vampires becomes a vampire, by both routes a birth
 * can take: MCA's baby item, and the game's breeding event. Each test makes two vampire parents
 * with `vampireParent` and places players relative to the mother. After the birth it checks the
 * child's vampire state through `McaVampireStateService` and the inherited-baby advancement
 * through `hasInheritedBabyAdvancement`. Each test removes its players at the end.
 */
package com.valdalix.mca_vampirism_compat.inheritance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.JobTestSupport;
import com.valdalix.mca_vampirism_compat.advancement.McaCompatAdvancements;
import com.valdalix.mca_vampirism_compat.service.McaVampireStateService;

import de.teamlapen.vampirism.entity.ExtendedCreature;

import java.util.List;
import java.util.Optional;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.conczin.mca.item.BabyItem;
import net.conczin.mca.registry.EntitiesMCA;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;

import org.junit.jupiter.api.Test;

/** A baby of two vampire parents is born a vampire; who sees the birth gets the inherited-baby advancement. */
class BabyInheritanceJobTest {

    /**
     * Spawns an MCA villager and makes it a vampire through Vampirism's creature data.
     */
    private static VillagerEntityMCA vampireParent() throws Exception {
        VillagerEntityMCA parent = JobTestSupport.spawnVillager();
        ExtendedCreature.get(parent).makeVampire();
        return parent;
    }

    /**
     * Looks up the inherited-baby advancement on the server and reports whether the player has
     * completed it.
     */
    private static boolean hasInheritedBabyAdvancement(ServerPlayer player) {
        return player.getAdvancements()
                .getOrStartProgress(player.server.getAdvancements().get(McaCompatAdvancements.INHERITED_BABY)).isDone();
    }

    @Test
    void babyItemOfVampireParentsIsBornAVampire() throws Exception {
        ServerLevel level = JobTestSupport.level();
        VillagerEntityMCA mother = vampireParent();
        VillagerEntityMCA father = vampireParent();
        // The carrier stands 2 blocks from the mother, and the newborn is searched for around the
        // carrier.
        ServerPlayer parent = JobTestSupport.joinPlayer("BabyCarrier", mother.getX(), mother.getY(), mother.getZ() + 2);

        // MCA makes the baby item when the couple procreates; the player uses it to give birth.
        ItemStack baby = BabyItem.createItem(mother, father, 42L);
        parent.setItemInHand(InteractionHand.MAIN_HAND, baby);
        // The use call is made directly, so the birth happens on the server at once without a
        // tick.
        baby.getItem().use(level, parent, InteractionHand.MAIN_HAND);

        // Only baby-age MCA villagers within 1 block of the carrier's box count, so the parents
        // are never matched; exactly one must be found.
        List<VillagerEntityMCA> born = level.getEntitiesOfClass(VillagerEntityMCA.class, parent.getBoundingBox().inflate(1),
                villager -> villager.getAgeState() == AgeState.BABY);
        assertEquals(1, born.size());
        assertTrue(McaVampireStateService.isVampire(born.getFirst()));
        assertTrue(hasInheritedBabyAdvancement(parent));
        // The player is removed so that it does not linger into later tests.
        level.getServer().getPlayerList().remove(parent);
    }

    @Test
    void naturalBirthOfVampireParentsIsWitnessed() throws Exception {
        ServerLevel level = JobTestSupport.level();
        VillagerEntityMCA mother = vampireParent();
        VillagerEntityMCA father = vampireParent();
        // The witness stands 4 blocks from the birth and the other player 30 blocks away; only the
        // near one may get the advancement.
        ServerPlayer witness = JobTestSupport.joinPlayer("BirthWitness", mother.getX() + 4, mother.getY(), mother.getZ());
        ServerPlayer farAway = JobTestSupport.joinPlayer("FarFromBirth", mother.getX() + 30, mother.getY(), mother.getZ());

        // The game's breeding: the child is made, BabyEntitySpawnEvent fires, then the child joins the level.
        VillagerEntityMCA child = EntitiesMCA.FEMALE_VILLAGER.create(level);
        child.setAgeState(AgeState.BABY);
        child.moveTo(mother.getX(), mother.getY(), mother.getZ());
        // The event must not be cancelled. The child from the event is the one added, so any
        // listener that changed it is respected.
        BabyEntitySpawnEvent event = NeoForge.EVENT_BUS.post(new BabyEntitySpawnEvent(mother, father, child));
        assertFalse(event.isCanceled());
        level.addFreshEntity(event.getChild());

        // By the time the child has joined the level it is already a vampire.
        assertTrue(McaVampireStateService.isVampire(child));
        assertTrue(hasInheritedBabyAdvancement(witness));
        assertFalse(hasInheritedBabyAdvancement(farAway));
        level.getServer().getPlayerList().remove(witness);
        level.getServer().getPlayerList().remove(farAway);
    }
}
