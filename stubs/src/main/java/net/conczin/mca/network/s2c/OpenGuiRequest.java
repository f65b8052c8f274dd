// Stand-in for MCA's OpenGuiRequest: tells a player's client to open the interaction screen of a villager.
package net.conczin.mca.network.s2c;

import net.conczin.mca.client.gui.InteractScreen;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.network.Message;
import net.minecraft.client.Minecraft;

public class OpenGuiRequest implements Message {
    private final VillagerEntityMCA villager;

    public OpenGuiRequest(VillagerEntityMCA villager) {
        this.villager = villager;
    }

    @Override
    public void receive() {
        Minecraft.getInstance().setScreen(new InteractScreen(villager));
    }
}
