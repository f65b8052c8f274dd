// Stand-in for Bloodlines' BloodlineSkills: the Bloodknight skills (kept in a registry of Bloodlines' own).
package com.thedrofdoctoring.bloodlines.skills;

import com.thedrofdoctoring.bloodlines.Bloodlines;

import de.teamlapen.vampirism.api.entity.player.skills.ISkill;
import de.teamlapen.vampirism.api.entity.player.vampire.IVampirePlayer;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class BloodlineSkills {
    public static final ResourceKey<Registry<ISkill<?>>> SKILL_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath(Bloodlines.MODID, "skills"));
    public static final Registry<ISkill<?>> SKILL_REGISTRY = Bloodlines.createRegistry(SKILL_KEY);
    public static final DeferredRegister<ISkill<?>> SKILLS = DeferredRegister.create(SKILL_KEY, Bloodlines.MODID);

    /** Lets a Bloodknight feed on vampires with more health left (see canFeedOnVampire). */
    public static final DeferredHolder<ISkill<?>, Skill> BLOODKNIGHT_FEIGNED_MERCY =
            SKILLS.register("bloodknight_feigned_mercy", Skill::new);
    /** Drinking vampire blood gives Blood Frenzy. */
    public static final DeferredHolder<ISkill<?>, Skill> BLOODKNIGHT_FEEDING_FRENZY_1 =
            SKILLS.register("bloodknight_feeding_frenzy_1", Skill::new);

    public static class Skill implements ISkill<IVampirePlayer> {
    }
}
