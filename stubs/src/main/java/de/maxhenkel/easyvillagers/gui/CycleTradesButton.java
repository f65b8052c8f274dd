// Stand-in for Easy Villagers' cycle-trades button: only its rule for when trades may be rerolled.
package de.maxhenkel.easyvillagers.gui;

import net.minecraft.world.inventory.MerchantMenu;

public class CycleTradesButton {
    /** A villager with a profession that has not traded yet (no experience) may reroll its offers. */
    public static boolean canCycle(MerchantMenu menu) {
        return menu.showProgressBar() && menu.getTraderXp() <= 0;
    }
}
