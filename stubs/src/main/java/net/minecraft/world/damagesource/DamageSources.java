// Stand-in for Minecraft's DamageSources: builds the damage sources the mod and the stand-ins use.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final Holder<DamageType> mobAttack = Holder.direct(new DamageType("mob"));
    private final Holder<DamageType> playerAttack = Holder.direct(new DamageType("player"));
    private final Holder<DamageType> onFire = Holder.direct(new DamageType("onFire"));
    private final DamageSource onFireSource = new DamageSource(onFire);
    private final DamageSource magic = new DamageSource(Holder.direct(new DamageType("magic")));

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(mobAttack, mob);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(playerAttack, player);
    }

    public DamageSource onFire() {
        return onFireSource;
    }

    public DamageSource magic() {
        return magic;
    }
}
