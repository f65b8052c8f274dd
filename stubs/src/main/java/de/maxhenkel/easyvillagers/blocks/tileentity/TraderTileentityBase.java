// Stand-in for Easy Villagers' trader block entity: a villager item, its live villager and a workstation.
package de.maxhenkel.easyvillagers.blocks.tileentity;

import de.maxhenkel.easyvillagers.items.VillagerItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class TraderTileentityBase extends BlockEntity {
    private ItemStack villager = ItemStack.EMPTY;
    private Villager villagerEntity;
    private Block workstation = Blocks.AIR;

    public TraderTileentityBase(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The profession whose job site is this block's POI, or null when the block is no workstation. */
    public static VillagerProfession professionOf(Block block) {
        return PoiTypes.forState(block.defaultBlockState())
                .flatMap(poi -> BuiltInRegistries.VILLAGER_PROFESSION.stream()
                        .filter(profession -> profession.heldJobSite().test(poi))
                        .findFirst())
                .orElse(null);
    }

    public ItemStack getVillager() {
        if (villagerEntity != null) {
            VillagerItem.setVillager(villager, villagerEntity);
        }
        return villager;
    }

    public boolean hasVillager() {
        return !villager.isEmpty();
    }

    public Villager getVillagerEntity() {
        if (villagerEntity == null && hasVillager() && level != null) {
            villagerEntity = VillagerItem.getVillager(level, villager);
            applyWorkstation();
        }
        return villagerEntity;
    }

    public void setVillager(ItemStack villager) {
        this.villager = villager;
        villagerEntity = null;
        getVillagerEntity();
        setChanged();
        sync();
    }

    public Block getWorkstation() {
        return workstation;
    }

    public boolean hasWorkstation() {
        return workstation != Blocks.AIR;
    }

    public void setWorkstation(Block workstation) {
        this.workstation = workstation;
        applyWorkstation();
        setChanged();
        sync();
    }

    public VillagerProfession getWorkstationProfession() {
        VillagerProfession profession = professionOf(workstation);
        return profession == null ? VillagerProfession.NONE : profession;
    }

    public boolean openTradingGUI(Player player) {
        Villager entity = getVillagerEntity();
        if (entity == null || entity.isBaby() || entity.getVillagerData().getProfession() == VillagerProfession.NONE
                || entity.getTradingPlayer() != null) {
            return false;
        }
        entity.setTradingPlayer(player);
        entity.openTradingScreen(player, entity.getDisplayName(), entity.getVillagerData().getLevel());
        return true;
    }

    public void sync() {
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    // A villager without a profession takes the one of the trader's workstation, as at a job site.
    private void applyWorkstation() {
        if (villagerEntity != null && hasWorkstation()
                && villagerEntity.getVillagerData().getProfession() == VillagerProfession.NONE) {
            villagerEntity.setVillagerData(villagerEntity.getVillagerData().setProfession(getWorkstationProfession()));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (hasVillager()) {
            tag.put("Villager", getVillager().save(registries));
        }
        tag.putString("Workstation", BuiltInRegistries.BLOCK.getKey(workstation).toString());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        villager = ItemStack.parseOptional(registries, tag.getCompound("Villager"));
        villagerEntity = null;
        workstation = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(tag.getString("Workstation")));
    }
}
