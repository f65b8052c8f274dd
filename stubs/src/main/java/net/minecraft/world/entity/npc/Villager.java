// Stand-in for Minecraft's Villager: villager data, trade xp, offers from a trade table, trading with special prices, a brain with schedule and job-site claiming (no other behaviours).
package net.minecraft.world.entity.npc;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.entity.schedule.Schedule;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private static final List<MemoryModuleType<?>> MEMORY_TYPES = List.of(MemoryModuleType.HOME,
            MemoryModuleType.JOB_SITE, MemoryModuleType.WALK_TARGET, MemoryModuleType.HURT_BY,
            MemoryModuleType.HURT_BY_ENTITY, MemoryModuleType.NEAREST_HOSTILE);

    private VillagerData villagerData;
    private int villagerXp;

    public Villager(EntityType<? extends Villager> type, Level level) {
        this(type, level, VillagerType.PLAINS);
    }

    public Villager(EntityType<? extends Villager> type, Level level, VillagerType villagerType) {
        super(type, level);
        this.villagerData = new VillagerData(villagerType, VillagerProfession.NONE, 1);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.5);
        getAttribute(Attributes.FOLLOW_RANGE).setBaseValue(48.0);
    }

    @Override
    protected Brain<?> makeBrain() {
        // No sensors or behaviours are registered, unlike the game's brain, so memories change
        // only through claimJobSite or direct setMemory calls.
        Brain<Villager> brain = new Brain<>(MEMORY_TYPES);
        brain.setCoreActivities(Set.of(Activity.CORE));
        brain.setSchedule(isBaby() ? Schedule.VILLAGER_BABY : Schedule.VILLAGER_DEFAULT);
        return brain;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Brain<Villager> getBrain() {
        return (Brain<Villager>) super.getBrain();
    }

    public void refreshBrain(ServerLevel level) {
        // A fresh brain drops every memory, job site and home included; the game stops the
        // behaviours, then copies the brain with its memories kept.
        brain = makeBrain();
    }

    @Override
    protected void customServerAiStep() {
        // Only the schedule activity and the job-site claim run; the game ticks the whole brain
        // here and handles pending level-ups and trade restocks.
        getBrain().updateActivityFromSchedule(level().getDayTime(), level().getGameTime());
        if (tickCount % 20 == 0 && level() instanceof ServerLevel serverLevel) {
            claimJobSite(serverLevel);
        }
    }

    /**
     * Vanilla's job-site behaviours in short: an adult without a profession or job site takes a ticket of the
     * nearest free workstation within 48 blocks that a profession can acquire, remembers it as its job site,
     * then takes the profession that holds that workstation.
     */
    private void claimJobSite(ServerLevel level) {
        if (isBaby() || villagerData.getProfession() != VillagerProfession.NONE
                || getBrain().getMemory(MemoryModuleType.JOB_SITE).isPresent()) {
            return;
        }
        Optional<PoiRecord> workstation = level.getPoiManager()
                .getInRange(type -> BuiltInRegistries.VILLAGER_PROFESSION.stream().anyMatch(p -> p.acquirableJobSite().test(type)),
                        blockPosition(), 48, PoiManager.Occupancy.HAS_SPACE)
                .min(Comparator.comparingDouble(poi -> poi.getPos().distSqr(blockPosition())));
        if (workstation.isEmpty() || !workstation.get().acquireTicket()) {
            return;
        }
        PoiRecord poi = workstation.get();
        getBrain().setMemory(MemoryModuleType.JOB_SITE, GlobalPos.of(level.dimension(), poi.getPos()));
        BuiltInRegistries.VILLAGER_PROFESSION.stream().filter(p -> p.heldJobSite().test(poi.getPoiType())).findFirst()
                .ifPresent(profession -> setVillagerData(getVillagerData().setProfession(profession)));
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    public void setVillagerData(VillagerData data) {
        villagerData = data;
    }

    public int getVillagerXp() {
        return villagerXp;
    }

    public void setVillagerXp(int xp) {
        villagerXp = xp;
    }

    public boolean showProgressBar() {
        return true;
    }

    public boolean canRestock() {
        return true;
    }

    @Override
    protected void rewardTradeXp(MerchantOffer offer) {
        villagerXp += offer.getXp();
    }

    /** Two random listings of the profession's table (see VillagerTrades) for each level up to the villager's. */
    @Override
    protected void updateTrades() {
        Map<Integer, VillagerTrades.ItemListing[]> table =
                VillagerTrades.TRADES.get(BuiltInRegistries.VILLAGER_PROFESSION.getKey(villagerData.getProfession()));
        for (int level = 1; table != null && level <= villagerData.getLevel(); level++) {
            List<VillagerTrades.ItemListing> listings = new ArrayList<>(List.of(table.getOrDefault(level, new VillagerTrades.ItemListing[0])));
            for (int added = 0; added < 2 && !listings.isEmpty(); added++) {
                offers.add(listings.remove(random.nextInt(listings.size())).getOffer(this, random));
            }
        }
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!isAlive() || isTrading() || isSleeping()) {
            return super.mobInteract(player, hand);
        }
        // Unlike the game, a baby or a villager without offers does not shake its head, and no
        // talked-to-villager stat is awarded.
        if (!isBaby() && !level().isClientSide) {
            if (getOffers().isEmpty()) {
                return InteractionResult.CONSUME;
            }
            startTrading(player);
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    private void startTrading(Player player) {
        updateSpecialPrices(player);
        setTradingPlayer(player);
        openTradingScreen(player, getDisplayName(), getVillagerData().getLevel());
    }

    @Override
    public void setTradingPlayer(Player player) {
        boolean stopping = getTradingPlayer() != null && player == null;
        super.setTradingPlayer(player);
        if (stopping) {
            stopTrading();
        }
    }

    @Override
    protected void stopTrading() {
        super.stopTrading();
        resetSpecialPrices();
    }

    private void resetSpecialPrices() {
        if (!level().isClientSide) {
            for (MerchantOffer offer : getOffers()) {
                offer.resetSpecialPriceDiff();
            }
        }
    }

    /** No gossip in the stand-in, so reputation adds nothing; Hero of the Village discounts as in the game. */
    private void updateSpecialPrices(Player player) {
        MobEffectInstance hero = player.getEffect(MobEffects.HERO_OF_THE_VILLAGE);
        if (hero == null) {
            return;
        }
        double share = 0.3 + 0.0625 * hero.getAmplifier();
        for (MerchantOffer offer : getOffers()) {
            int discount = (int) Math.floor(share * offer.getBaseCostA().getCount());
            offer.addToSpecialPriceDiff(-Math.max(discount, 1));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only villager data and xp are saved; the game also stores gossip, food level and restock
        // counters, which a reload here does not bring back.
        CompoundTag data = new CompoundTag();
        data.putString("profession", BuiltInRegistries.VILLAGER_PROFESSION.getKey(villagerData.getProfession()).toString());
        data.putString("type", villagerData.getType().toString());
        data.putInt("level", villagerData.getLevel());
        tag.put("VillagerData", data);
        tag.putInt("Xp", villagerXp);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("VillagerData")) {
            CompoundTag data = tag.getCompound("VillagerData");
            VillagerProfession profession = BuiltInRegistries.VILLAGER_PROFESSION.get(ResourceLocation.parse(data.getString("profession")));
            villagerData = new VillagerData(new VillagerType(data.getString("type")), profession, data.getInt("level"));
        }
        if (tag.contains("Xp")) {
            villagerXp = tag.getInt("Xp");
        }
    }
}
