// Stand-in for Minecraft's LivingEntity: health, attributes, effects, damage and death with NeoForge's events, hands and item use.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    protected Brain<?> brain;
    private float health;
    protected boolean dead;
    private BlockPos sleepingPos;
    public int deathTime;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    public boolean swinging;
    public InteractionHand swingingArm;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.brain = makeBrain();
        this.health = getMaxHealth();
    }

    protected Brain<?> makeBrain() {
        return new Brain<>(List.of());
    }

    public Brain<?> getBrain() {
        return brain;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute.value(), value -> new AttributeInstance(attribute));
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    /**
     * Posts no heal event, unlike NeoForge, which fires LivingHealEvent first.
     */
    public void heal(float amount) {
        if (getHealth() > 0.0F) {
            setHealth(getHealth() + amount);
        }
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    public boolean isBaby() {
        return false;
    }

    public boolean isSleeping() {
        return sleepingPos != null;
    }

    public void startSleeping(BlockPos pos) {
        sleepingPos = pos;
    }

    public void stopSleeping() {
        sleepingPos = null;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isDeadOrDying() || isRemoved()) {
            return false;
        }
        DamageContainer container = new DamageContainer(source, amount);
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container));
        if (incoming.isCanceled()) {
            return false;
        }
        float damage = container.getNewDamage();
        brain.setMemory(MemoryModuleType.HURT_BY, source);
        if (source.getEntity() instanceof LivingEntity attacker) {
            brain.setMemory(MemoryModuleType.HURT_BY_ENTITY, attacker);
        }
        if (damage > 0.0F) {
            setHealth(getHealth() - damage);
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /**
     * Only sets the dead flag. Unlike Minecraft, no loot drops and the killer is not credited.
     */
    public void die(DamageSource source) {
        if (dead || isRemoved()) {
            return;
        }
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        dead = true;
    }

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    /**
     * Replaces the old instance unless the old amplifier is higher. There is no duration merge and
     * none of the effect events that NeoForge posts.
     */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        MobEffectInstance previous = activeEffects.get(effect.getEffect().value());
        if (previous != null && previous.getAmplifier() > effect.getAmplifier()) {
            return false;
        }
        activeEffects.put(effect.getEffect().value(), effect);
        onEffectAdded(effect, source);
        return true;
    }

    protected void onEffectAdded(MobEffectInstance effect, Entity source) {
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    /**
     * Removes the effect without posting an effect-removal event.
     */
    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect.value()) != null;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return Collections.unmodifiableCollection(activeEffects.values());
    }

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(getSlotForHand(hand), stack);
    }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    /** The stand-in has no wearable items, so every item goes to the main hand. */
    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        return EquipmentSlot.MAINHAND;
    }

    /** Marches from eye to eye through the level's blocks; any non-air block blocks the view. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) {
            return false;
        }
        double fromY = getY() + getBbHeight() * 0.85;
        double toY = other.getY() + other.getBbHeight() * 0.85;
        double dx = other.getX() - getX();
        double dy = toY - fromY;
        double dz = other.getZ() - getZ();
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length > 128.0) {
            return false;
        }
        BlockPos start = BlockPos.containing(getX(), fromY, getZ());
        BlockPos end = BlockPos.containing(other.getX(), toY, other.getZ());
        for (double t = 0.0; t <= length; t += 0.25) {
            BlockPos pos = BlockPos.containing(getX() + dx * t / length, fromY + dy * t / length, getZ() + dz * t / length);
            if (!pos.equals(start) && !pos.equals(end) && !level().getBlockState(pos).isAir()) {
                return false;
            }
        }
        return true;
    }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingingArm = hand;
    }

    /**
     * Only food gets a use time here. Other items get zero and finish on the next tick, whereas
     * Minecraft asks the stack for its use duration.
     */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) {
            return;
        }
        useItem = stack;
        usedItemHand = hand;
        FoodProperties food = stack.get(DataComponents.FOOD);
        useItemRemaining = food == null ? 0 : food.eatDurationTicks();
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    /**
     * Non-food items just stop. The item's own finish-using hook is not called, unlike Minecraft.
     */
    protected void completeUsingItem() {
        if (isUsingItem()) {
            FoodProperties food = useItem.get(DataComponents.FOOD);
            if (food != null) {
                eat(level(), useItem, food);
            }
            stopUsingItem();
        }
    }

    /**
     * Only shrinks the stack. There is no eating sound and no food effects as in Minecraft.
     */
    public ItemStack eat(Level level, ItemStack food, FoodProperties properties) {
        if (!(this instanceof Player player && player.getAbilities().instabuild)) {
            food.shrink(1);
        }
        return food;
    }

    @Override
    public void tick() {
        super.tick();
        if (isUsingItem() && --useItemRemaining <= 0) {
            completeUsingItem();
        }
        if (!level().isClientSide) {
            List.copyOf(activeEffects.values()).stream().filter(effect -> !effect.tick(this))
                    .forEach(effect -> activeEffects.remove(effect.getEffect().value(), effect));
        }
        if (isDeadOrDying() && ++deathTime >= 20 && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
        ListTag effects = new ListTag();
        for (MobEffectInstance effect : activeEffects.values()) {
            ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value());
            if (id != null) {
                CompoundTag saved = new CompoundTag();
                saved.putString("id", id.toString());
                saved.putInt("duration", effect.getDuration());
                saved.putInt("amplifier", effect.getAmplifier());
                saved.putBoolean("ambient", effect.isAmbient());
                saved.putBoolean("show_particles", effect.isVisible());
                saved.putBoolean("show_icon", effect.showIcon());
                effects.add(saved);
            }
        }
        if (!effects.isEmpty()) {
            tag.put("active_effects", effects);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) {
            health = tag.getFloat("Health");
        }
        ListTag effects = tag.getList("active_effects", Tag.TAG_COMPOUND);
        for (int i = 0; i < effects.size(); i++) {
            CompoundTag saved = effects.getCompound(i);
            BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(saved.getString("id"))).ifPresent(effect ->
                    activeEffects.put(effect.value(), new MobEffectInstance(effect, saved.getInt("duration"), saved.getInt("amplifier"),
                            saved.getBoolean("ambient"), saved.getBoolean("show_particles"), saved.getBoolean("show_icon"))));
        }
    }
}
