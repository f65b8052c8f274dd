// Stand-in for NeoForge's LivingDamageEvent: Post is fired after damage was applied to an entity's health.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

public abstract class LivingDamageEvent extends LivingEvent {
    protected LivingDamageEvent(LivingEntity entity) {
        super(entity);
    }

    public static class Post extends LivingDamageEvent {
        private final DamageSource source;
        private final float originalDamage;
        private final float newDamage;

        /**
         * Only the source and the original and final damage are kept here; NeoForge's Post also
         * reports blocked damage, shield damage and reductions.
         */
        public Post(LivingEntity entity, DamageContainer container) {
            super(entity);
            this.source = container.getSource();
            this.originalDamage = container.getOriginalDamage();
            this.newDamage = container.getNewDamage();
        }

        public DamageSource getSource() {
            return source;
        }

        public float getOriginalDamage() {
            return originalDamage;
        }

        public float getNewDamage() {
            return newDamage;
        }
    }
}
