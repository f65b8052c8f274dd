// Stand-in for Bloodlines' Bloodknight: vampires who feed on other vampires' blood.
package com.thedrofdoctoring.bloodlines.capabilities.bloodlines.vamp;

import com.thedrofdoctoring.bloodlines.Bloodlines;
import com.thedrofdoctoring.bloodlines.capabilities.bloodlines.BloodlineManager;
import com.thedrofdoctoring.bloodlines.capabilities.bloodlines.IBloodline;
import com.thedrofdoctoring.bloodlines.config.CommonConfig;
import com.thedrofdoctoring.bloodlines.skills.BloodlineSkills;

import de.teamlapen.vampirism.api.event.BloodDrinkEvent;
import de.teamlapen.vampirism.entity.player.vampire.VampirePlayer;
import de.teamlapen.vampirism.util.Helper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public class BloodlineBloodknight implements IBloodline {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(Bloodlines.MODID, "bloodknight");
    private static final int FRENZY_TICKS = 200;

    @Override
    public ResourceLocation getBloodlineId() {
        return ID;
    }

    /** A ranked Bloodknight may feed on a vampire whose health is at or below the configured share. */
    public static boolean canFeedOnVampire(VampirePlayer vampire, LivingEntity target) {
        BloodlineManager manager = BloodlineManager.get(vampire.asEntity());
        if (!(manager.getBloodline() instanceof BloodlineBloodknight) || manager.getRank() <= 0
                || target.getMaxHealth() <= 0.0F) {
            return false;
        }
        boolean feignedMercy = vampire.getSkillHandler().isSkillEnabled(BloodlineSkills.BLOODKNIGHT_FEIGNED_MERCY.get());
        double limit = feignedMercy ? CommonConfig.bloodknightFeignedVampireMaxHealthFeedingAmount.get()
                : CommonConfig.bloodknightVampireMinHealthFeedingPercentage.get();
        return target.getHealth() / target.getMaxHealth() <= limit;
    }

    /** Vampire blood nourishes a Bloodknight more with each rank (+50% per rank); Feeding Frenzy adds Blood Frenzy. */
    public void onEntityBloodDrink(LivingEntity target, VampirePlayer vampire, int rank,
            BloodDrinkEvent.PlayerDrinkBloodEvent event) {
        if (rank <= 0 || !Helper.isVampire(target)) {
            return;
        }
        float multiplier = 1.0F + 0.5F * rank;
        event.setAmount(Math.round(event.getAmount() * multiplier));
        event.setSaturationModifier(event.getSaturation() * multiplier);
        if (vampire.getSkillHandler().isSkillEnabled(BloodlineSkills.BLOODKNIGHT_FEEDING_FRENZY_1.get())) {
            vampire.asEntity().addEffect(new MobEffectInstance(Bloodlines.BLOOD_FRENZY, FRENZY_TICKS));
        }
    }
}
