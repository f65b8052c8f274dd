// Stand-in for Minecraft's AgeableMob: an age that counts up to adulthood; negative age is a baby.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    public static final int BABY_START_AGE = -24000;

    protected int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        // Stores the value only, unlike Minecraft, which also updates the synced baby flag and
        // calls ageBoundaryReached when the age crosses zero.
        this.age = age;
    }

    @Override
    public boolean isBaby() {
        return age < 0;
    }

    public void setBaby(boolean baby) {
        setAge(baby ? BABY_START_AGE : 0);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && isAlive()) {
            if (age < 0) {
                setAge(age + 1);
            } else if (age > 0) {
                setAge(age - 1);
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Age", age);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setAge(tag.getInt("Age"));
    }
}
