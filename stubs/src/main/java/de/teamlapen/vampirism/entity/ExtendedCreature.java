// Stand-in for Vampirism's ExtendedCreature: blood, bite, infection and conversion of a creature.
package de.teamlapen.vampirism.entity;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Function;

import de.teamlapen.vampirism.api.VampirismAPI;
import de.teamlapen.vampirism.api.datamaps.IEntityBlood;
import de.teamlapen.vampirism.api.entity.IExtendedCreatureVampirism;
import de.teamlapen.vampirism.api.entity.convertible.IConvertedCreature;
import de.teamlapen.vampirism.api.entity.vampire.IVampire;
import de.teamlapen.vampirism.core.ModEffects;
import de.teamlapen.vampirism.effects.SanguinareEffect;
import de.teamlapen.vampirism.util.Helper;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PathfinderMob;

public class ExtendedCreature implements IExtendedCreatureVampirism {
    private static final Map<PathfinderMob, ExtendedCreature> CREATURES = Collections.synchronizedMap(new WeakHashMap<>());

    private final PathfinderMob entity;
    private final boolean canBecomeVampire;
    private int blood;
    private int maxBlood;

    public ExtendedCreature(PathfinderMob entity) {
        this.entity = entity;
        IEntityBlood entry = VampirismAPI.entityRegistry().getEntry(entity);
        // -1 marks a creature without blood data: it cannot be bitten until a value is set.
        this.maxBlood = entry == null ? -1 : entry.blood();
        this.blood = this.maxBlood;
        this.canBecomeVampire = VampirismAPI.entityRegistry().getConverter(entity) != null;
    }

    public static Optional<ExtendedCreature> getSafe(Entity entity) {
        return entity instanceof PathfinderMob mob ? Optional.of(get(mob)) : Optional.empty();
    }

    public static ExtendedCreature get(PathfinderMob mob) {
        return CREATURES.computeIfAbsent(mob, ExtendedCreature::new);
    }

    @Override
    public PathfinderMob getEntity() {
        return entity;
    }

    @Override
    public int getBlood() {
        return blood;
    }

    @Override
    public int getMaxBlood() {
        return maxBlood;
    }

    @Override
    public void setBlood(int blood) {
        this.blood = Math.min(blood, maxBlood);
    }

    @Override
    public boolean canBecomeVampire() {
        return canBecomeVampire;
    }

    @Override
    public boolean canBeBitten(IVampire biter) {
        return entity.isAlive() && blood > 0 && !Helper.isVampire(entity);
    }

    /** Takes a third of the max blood (at least 1) and returns what was taken. */
    @Override
    public int onBite(IVampire biter) {
        if (!canBeBitten(biter)) {
            return 0;
        }
        int amount = Math.min(blood, Math.max(1, maxBlood / 3));
        blood -= amount;
        return amount;
    }

    @Override
    public boolean canBeInfected(IVampire vampire) {
        return canBecomeVampire && entity.isAlive() && !Helper.isVampire(entity) && !entity.hasEffect(ModEffects.SANGUINARE);
    }

    @Override
    public boolean tryInfect(IVampire vampire) {
        if (!canBeInfected(vampire)) {
            return false;
        }
        SanguinareEffect.addRandom(entity, false);
        return true;
    }

    /** Replaces the creature by its converted vampire form in the same place; null if it has none. */
    @Override
    public IConvertedCreature<?> makeVampire() {
        Function<PathfinderMob, IConvertedCreature<?>> converter = VampirismAPI.entityRegistry().getConverter(entity);
        if (converter == null || entity.isRemoved()) {
            return null;
        }
        IConvertedCreature<?> converted = converter.apply(entity);
        if (converted instanceof Entity convertedEntity) {
            convertedEntity.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
            entity.discard();
            entity.level().addFreshEntity(convertedEntity);
        }
        return converted;
    }
}
