// Stand-in for Vampirism Integrations' mod class: registers its MCA village handler.
package de.teamlapen.vampirism_integrations;

import de.teamlapen.vampirism_integrations.mca.MCAEventHandler;

import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

@Mod(VampirismIntegrationsMod.MODID)
public class VampirismIntegrationsMod {
    public static final String MODID = "vampirism_integrations";

    public VampirismIntegrationsMod() {
        NeoForge.EVENT_BUS.register(new MCAEventHandler());
    }
}
