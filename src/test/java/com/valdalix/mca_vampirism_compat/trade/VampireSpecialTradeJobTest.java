/*
 * Checks that turning an MCA villager into a vampire with Vampirism's ExtendedCreature adds a
 * special trade at most once per conversion. The check counts the villager's offers whose result
 * is a human heart or a blood bottle. Each round converts the villager, reads the count several
 * times to show it stays fixed, and then clears the traits through MCA's editor load. That must
 * leave only the villager's own offer. Rounds repeat until both outcomes of the roll have been
 * seen.
 */
package com.valdalix.mca_vampirism_compat.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.JobTestSupport;
import com.valdalix.mca_vampirism_compat.service.McaVampireStateService;

import de.teamlapen.vampirism.core.ModItems;
import de.teamlapen.vampirism.entity.ExtendedCreature;

import java.util.List;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

import org.junit.jupiter.api.Test;

/** A converted MCA vampire rolls Vampirism's special trade once; it goes when the villager stops being a vampire. */
class VampireSpecialTradeJobTest {

    @Test
    void specialTradeRolledOncePerConversionAndRemovedOnReturn() throws Exception {
        VillagerEntityMCA villager = JobTestSupport.spawnVillager();
        MerchantOffer own = new MerchantOffer(new ItemCost(Items.EMERALD, 5), new ItemStack(Items.BREAD), 12, 1, 0.05F);
        villager.getOffers().add(own);
        boolean sawWith = false;
        boolean sawWithout = false;
        // Each conversion rolls one in three; convert and turn back until both outcomes were seen.
        for (int round = 0; round < 60 && !(sawWith && sawWithout); round++) {
            ExtendedCreature.get(villager).makeVampire();
            assertTrue(McaVampireStateService.isVampire(villager));
            long special = specialOffers(villager);
            // A conversion may add no special offer or one, never more.
            assertTrue(special <= 1);
            for (int read = 0; read < 5; read++) {
                assertEquals(special, specialOffers(villager), "rolled once, not on every read");
            }
            // A count of 1 marks a round with the special trade and 0 a round without.
            sawWith |= special == 1;
            sawWithout |= special == 0;

            // MCA's editor saves the villager without the vampire trait.
            CompoundTag edit = new CompoundTag();
            // An empty Traits compound read through the editor path leaves the villager with no
            // traits, so the vampire state must be gone.
            edit.put("Traits", new CompoundTag());
            villager.readAdditionalSaveDataForEditor(edit);
            assertFalse(McaVampireStateService.isVampire(villager));
            assertEquals(0, specialOffers(villager), "removed when no longer a vampire");
            // Only the villager's own offer remains, as the same object.
            assertEquals(List.of(own), List.copyOf(villager.getOffers()));
        }
        assertTrue(sawWith && sawWithout);
        villager.discard();
    }

    /**
     * Counts offers whose result is a human heart or a blood bottle.
     */
    private static long specialOffers(VillagerEntityMCA villager) {
        return villager.getOffers().stream().filter(offer -> offer.getResult().is(ModItems.HUMAN_HEART.get())
                || offer.getResult().is(ModItems.BLOOD_BOTTLE.get())).count();
    }
}
