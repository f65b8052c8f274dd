// Stand-in for Vampirism's mod class: the loader constructs it and it registers Vampirism's content.
package de.teamlapen.vampirism;

import de.teamlapen.vampirism.core.ModRegistries;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(VampirismMod.MODID)
public class VampirismMod {
    public static final String MODID = "vampirism";

    public VampirismMod(IEventBus modBus) {
        ModRegistries.init(modBus);
    }
}
