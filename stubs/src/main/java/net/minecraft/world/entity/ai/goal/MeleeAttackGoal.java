package net.minecraft.world.entity.ai.goal;

public class MeleeAttackGoal {
}
