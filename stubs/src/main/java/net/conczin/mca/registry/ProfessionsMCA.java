// Stand-in for MCA's ProfessionsMCA: MCA's own villager professions, registered as mca:<name>.
package net.conczin.mca.registry;

import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.VillagerProfession;

public final class ProfessionsMCA {
    public static final VillagerProfession GUARD = Registry.register(BuiltInRegistries.VILLAGER_PROFESSION,
            ResourceLocation.fromNamespaceAndPath("mca", "guard"),
            new VillagerProfession("guard", poi -> false, poi -> false, Set.of(), Set.of(), null));

    private ProfessionsMCA() {
    }

    /** Loads this class so its professions are registered. */
    public static void bootstrap() {
    }
}
