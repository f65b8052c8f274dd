// Stand-in for MCA Reborn's VillagerEntityMCA: a villager with genes, traits, an MCA brain, its own
// inventory, a dominant hand, recovery eating and MCA's interaction menu, all saved in its NBT.
package net.conczin.mca.entity;

import java.util.HashMap;
import java.util.Map;
import net.conczin.mca.entity.ai.Genetics;
import net.conczin.mca.entity.ai.Traits;
import net.conczin.mca.entity.ai.brain.VillagerBrain;
import net.conczin.mca.entity.ai.brain.tasks.EquipmentTask;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.conczin.mca.entity.interaction.VillagerCommandHandler;
import net.conczin.mca.network.Network;
import net.conczin.mca.network.s2c.OpenGuiRequest;
import net.conczin.mca.registry.ProfessionsMCA;
import net.conczin.mca.util.network.datasync.CDataParameter;
import net.conczin.mca.util.network.datasync.CTrackedEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class VillagerEntityMCA extends Villager implements VillagerLike<VillagerEntityMCA>, CTrackedEntity {
    /** Whether the villager has offers to trade (server side: reading offers on the client throws). */
    public boolean hasTradeOffers() {
        return !getOffers().isEmpty();
    }

    private static final SoundEvent SURPRISED_SOUND =
            SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("mca", "villager.surprise"));

    private final Map<CDataParameter<?>, Object> trackedValues = new HashMap<>();
    private final Genetics genetics = new Genetics();
    private final Traits traits = new Traits();
    private final VillagerBrain villagerBrain = new VillagerBrain(this);
    private final VillagerCommandHandler interactions = new VillagerCommandHandler(this);
    private final SimpleContainer inventory = new SimpleContainer(27);
    private final EquipmentTask guardEquipment = new EquipmentTask(v -> true, v -> EquipmentSet.GUARD_0);
    private String skin = "";
    private int eyeDye = -1;
    private int eyeLeftDye = -1;
    private int skinDye = 0xFF000000;

    private boolean recoveryFoodUseActive;
    private FoodProperties recoveryFood;
    private boolean recoveryFromInventory;
    private ItemStack recoveryPreviousItem = ItemStack.EMPTY;

    public VillagerEntityMCA(EntityType<VillagerEntityMCA> type, Level level, Gender gender) {
        super(type, level);
        genetics.setGender(gender);
        genetics.randomize(getRandom());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getTrackedValue(CDataParameter<T> parameter) {
        return (T) trackedValues.getOrDefault(parameter, parameter.getDefaultValue());
    }

    @Override
    public <T> void setTrackedValue(CDataParameter<T> parameter, T value) {
        trackedValues.put(parameter, value);
    }

    @Override
    public Genetics getGenetics() {
        return genetics;
    }

    @Override
    public Traits getTraits() {
        return traits;
    }

    @Override
    public VillagerBrain getVillagerBrain() {
        return villagerBrain;
    }

    public VillagerCommandHandler getInteractions() {
        return interactions;
    }

    /** The stage follows the vanilla age counter, so growing up moves it on. */
    @Override
    public AgeState getAgeState() {
        return AgeState.byCurrentAge(getAge());
    }

    public void setAgeState(AgeState state) {
        setAge(state.toAge());
    }

    public InteractionHand getDominantHand() {
        return traits.hasTrait(Traits.LEFT_HANDED) ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }

    public InteractionHand getOpposingHand() {
        return getDominantHand() == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }

    public EquipmentSlot getDominantSlot() {
        return getDominantHand() == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    @Override
    public SimpleContainer getInventory() {
        return inventory;
    }

    public boolean isGuard() {
        return getVillagerData().getProfession() == ProfessionsMCA.GUARD;
    }

    public String getSkin() {
        return skin;
    }

    public void setSkin(String skin) {
        this.skin = skin == null ? "" : skin;
    }

    public int getEyeDye() {
        return eyeDye;
    }

    public void setEyeDye(int eyeDye) {
        this.eyeDye = eyeDye;
    }

    public int getEyeLeftDye() {
        return eyeLeftDye;
    }

    public void setEyeLeftDye(int eyeLeftDye) {
        this.eyeLeftDye = eyeLeftDye;
    }

    public int getSkinDye() {
        return skinDye;
    }

    public void setSkinDye(int skinDye) {
        this.skinDye = skinDye;
    }

    public void moveTowards(BlockPos pos, float speed, int closeEnoughDist) {
        getNavigation().moveTo(getNavigation().createPath(pos, closeEnoughDist), speed);
    }

    public void playSurprisedSound() {
        playSound(SURPRISED_SOUND, 1.0F, 1.0F);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && isAlive()) {
            villagerBrain.think();
            if (isGuard() && level() instanceof ServerLevel serverLevel) {
                guardEquipment.tryStart(serverLevel, this, serverLevel.getGameTime());
            }
            if (tickCount % 20 == 0 && getHealth() < getMaxHealth()) {
                startRecoveryFoodUse();
            }
        }
    }

    // getOffers and setVillagerData are declared here, as in MCA, so hooks on this class can reach them.
    @Override
    public MerchantOffers getOffers() {
        return super.getOffers();
    }

    @Override
    public void setVillagerData(VillagerData data) {
        super.setVillagerData(data);
    }

    /** A right click opens MCA's interaction menu instead of the trade screen. */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND || isSleeping()) {
            return super.mobInteract(player, hand);
        }
        if (player instanceof ServerPlayer serverPlayer) {
            interactions.startInteracting(player);
            Network.sendToPlayer(new OpenGuiRequest(this), serverPlayer);
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    /** Opens the vanilla trade screen (MCA's "trade" command). */
    public InteractionResult openTrading(Player player) {
        return super.mobInteract(player, InteractionHand.MAIN_HAND);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        ItemStack weapon = getMainHandItem();
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hurt = target.hurt(damageSources().mobAttack(this), damage);
        if (hurt && !weapon.isEmpty() && target instanceof LivingEntity living) {
            weapon.getItem().hurtEnemy(weapon, living, this);
        }
        return hurt;
    }

    /** Eats food from the dominant hand or, failing that, from the inventory to heal. */
    public boolean startRecoveryFoodUse() {
        if (recoveryFoodUseActive || isUsingItem()) {
            return false;
        }
        InteractionHand hand = getDominantHand();
        ItemStack held = getItemInHand(hand);
        if (canEat(held)) {
            return startRecoveryFoodUse(held.get(DataComponents.FOOD), false, ItemStack.EMPTY);
        }
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (canEat(inventory.getItem(slot))) {
                ItemStack previous = held.copy();
                ItemStack food = inventory.removeItem(slot, 1);
                setItemInHand(hand, food);
                return startRecoveryFoodUse(food.get(DataComponents.FOOD), true, previous);
            }
        }
        return false;
    }

    private static boolean canEat(ItemStack stack) {
        return !stack.isEmpty() && stack.has(DataComponents.FOOD);
    }

    /** Starts using the item in the dominant hand; with fromInventory, previous goes back to the hand afterwards. */
    private boolean startRecoveryFoodUse(FoodProperties food, boolean fromInventory, ItemStack previous) {
        InteractionHand hand = getDominantHand();
        if (food == null || isUsingItem() || getItemInHand(hand).isEmpty()) {
            return false;
        }
        recoveryFood = food;
        recoveryFromInventory = fromInventory;
        recoveryPreviousItem = previous;
        recoveryFoodUseActive = true;
        startUsingItem(hand);
        return true;
    }

    @Override
    protected void completeUsingItem() {
        if (!recoveryFoodUseActive || recoveryFood == null) {
            super.completeUsingItem();
            return;
        }
        heal(recoveryFood.nutrition());
        getItemInHand(getDominantHand()).shrink(1);
        stopUsingItem();
    }

    @Override
    public void stopUsingItem() {
        super.stopUsingItem();
        if (!recoveryFoodUseActive) {
            return;
        }
        recoveryFoodUseActive = false;
        if (recoveryFromInventory) {
            InteractionHand hand = getDominantHand();
            ItemStack rest = getItemInHand(hand);
            if (!rest.isEmpty()) {
                ItemStack overflow = inventory.addItem(rest);
                if (!overflow.isEmpty()) {
                    spawnAtLocation(overflow);
                }
            }
            setItemInHand(hand, recoveryPreviousItem);
        }
        recoveryFood = null;
        recoveryPreviousItem = ItemStack.EMPTY;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Genetics", genetics.save());
        tag.put("Traits", traits.save());
        tag.put("VillagerBrain", villagerBrain.save());
        tag.putString("CustomSkin", skin);
        tag.putInt("EyeDye", eyeDye);
        tag.putInt("EyeLeftDye", eyeLeftDye);
        tag.putInt("SkinDye", skinDye);
        ListTag items = new ListTag();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty()) {
                CompoundTag item = (CompoundTag) stack.save(level().registryAccess());
                item.putByte("Slot", (byte) slot);
                items.add(item);
            }
        }
        tag.put("Inventory", items);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        readMcaData(tag);
    }

    /** Applies villager data sent by MCA's editor: the MCA part may sit at the top or under "MCAData". */
    public void readAdditionalSaveDataForEditor(CompoundTag data) {
        readMcaData(data.contains("MCAData", Tag.TAG_COMPOUND) ? data.getCompound("MCAData") : data);
    }

    private void readMcaData(CompoundTag tag) {
        if (tag.contains("Genetics", Tag.TAG_COMPOUND)) {
            genetics.load(tag.getCompound("Genetics"));
        }
        if (tag.contains("Traits", Tag.TAG_COMPOUND)) {
            traits.load(tag.getCompound("Traits"));
        }
        if (tag.contains("VillagerBrain", Tag.TAG_COMPOUND)) {
            villagerBrain.load(tag.getCompound("VillagerBrain"));
        }
        if (tag.contains("CustomSkin")) {
            setSkin(tag.getString("CustomSkin"));
        }
        if (tag.contains("EyeDye")) {
            eyeDye = tag.getInt("EyeDye");
        }
        if (tag.contains("EyeLeftDye")) {
            eyeLeftDye = tag.getInt("EyeLeftDye");
        }
        if (tag.contains("SkinDye")) {
            skinDye = tag.getInt("SkinDye");
        }
        if (tag.contains("Inventory", Tag.TAG_LIST)) {
            inventory.clearContent();
            ListTag items = tag.getList("Inventory", Tag.TAG_COMPOUND);
            for (int i = 0; i < items.size(); i++) {
                CompoundTag item = items.getCompound(i);
                int slot = item.getByte("Slot") & 255;
                if (slot < inventory.getContainerSize()) {
                    inventory.setItem(slot, ItemStack.parseOptional(level().registryAccess(), item));
                }
            }
        }
    }
}
