// Stand-in for Werewolves' mod class: the loader constructs it; it adds the werewolf faction and registers content.
package de.teamlapen.werewolves;

import de.teamlapen.vampirism.api.VampirismAPI;
import de.teamlapen.werewolves.core.ModFactions;
import de.teamlapen.werewolves.core.ModRegistries;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(WerewolvesMod.MODID)
public class WerewolvesMod {
    public static final String MODID = "werewolves";

    public WerewolvesMod(IEventBus modBus) {
        VampirismAPI.factionRegistry().registerFaction(ModFactions.WEREWOLF);
        ModRegistries.init(modBus);
    }
}
