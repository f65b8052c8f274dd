// Stand-in for Minecraft's Mob: goals, navigation, look control, target (with LivingChangeTargetEvent), equipment, melee attack, home restriction.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected final LookControl lookControl;
    protected PathNavigation navigation;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity target;
    private boolean aggressive;
    private BlockPos restrictCenter = BlockPos.ZERO;
    private float restrictRadius = -1.0F;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.navigation = createNavigation(level);
        if (level != null && !level.isClientSide) {
            registerGoals();
        }
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        LivingChangeTargetEvent event = NeoForge.EVENT_BUS.post(
                new LivingChangeTargetEvent(this, target, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET));
        if (!event.isCanceled()) {
            this.target = event.getNewAboutToBeSetTarget();
        }
    }

    public boolean isAggressive() {
        return aggressive;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public void restrictTo(BlockPos center, int radius) {
        restrictCenter = center;
        restrictRadius = radius;
    }

    public BlockPos getRestrictCenter() {
        return restrictCenter;
    }

    public boolean hasRestriction() {
        return restrictRadius != -1.0F;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        // Compares squared distance with reach = 2 × own width + target width. For example, widths
        // 0.6 and 0.6 give 1.8, a limit of 3.24. Minecraft tests attack boxes instead.
        double reach = getBbWidth() * 2.0F + target.getBbWidth();
        return distanceToSqr(target) <= reach * reach;
    }

    /**
     * Uses the bare ATTACK_DAMAGE value, with no enchantment bonus, knockback or fire as in
     * Minecraft.
     */
    public boolean doHurtTarget(Entity target) {
        ItemStack weapon = getMainHandItem();
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        DamageSource source = damageSources().mobAttack(this);
        boolean hurt = target.hurt(source, damage);
        if (hurt && !weapon.isEmpty() && target instanceof LivingEntity living) {
            weapon.getItem().hurtEnemy(weapon, living, this);
        }
        return hurt;
    }

    /**
     * Goes straight to mobInteract, skipping the built-in item checks that Minecraft runs first.
     */
    public final InteractionResult interact(Player player, InteractionHand hand) {
        if (!isAlive()) {
            return InteractionResult.PASS;
        }
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("HandItems", saveItems(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND));
        tag.put("ArmorItems", saveItems(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        loadItems(tag.getList("HandItems", Tag.TAG_COMPOUND), EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND);
        loadItems(tag.getList("ArmorItems", Tag.TAG_COMPOUND), EquipmentSlot.FEET, EquipmentSlot.LEGS,
                EquipmentSlot.CHEST, EquipmentSlot.HEAD);
    }

    private ListTag saveItems(EquipmentSlot... slots) {
        ListTag list = new ListTag();
        for (EquipmentSlot slot : slots) {
            ItemStack stack = getItemBySlot(slot);
            list.add(stack.isEmpty() ? new CompoundTag() : stack.save(level().registryAccess()));
        }
        return list;
    }

    private void loadItems(ListTag list, EquipmentSlot... slots) {
        for (int i = 0; i < slots.length && i < list.size(); i++) {
            equipment.put(slots[i], ItemStack.parseOptional(level().registryAccess(), list.getCompound(i)));
        }
    }

    protected void customServerAiStep() {
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && isAlive()) {
            targetSelector.tick();
            goalSelector.tick();
            navigation.tick();
            // There is no move-control or jump-control step here, unlike Minecraft.
            customServerAiStep();
            lookControl.tick();
        }
    }
}
