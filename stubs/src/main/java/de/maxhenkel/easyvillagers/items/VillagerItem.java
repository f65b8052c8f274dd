// Stand-in for Easy Villagers' VillagerItem: an item holding a villager's saved data under "villager".
package de.maxhenkel.easyvillagers.items;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class VillagerItem extends Item {
    public static final String VILLAGER_TAG = "villager";

    public VillagerItem(Properties properties) {
        super(properties);
    }

    public static void setVillager(ItemStack stack, Villager villager) {
        CompoundTag data = new CompoundTag();
        villager.saveWithoutId(data);
        data.putString("id", EntityType.getKey(villager.getType()).toString());
        CustomData.update(DataComponents.CUSTOM_DATA, stack, root -> root.put(VILLAGER_TAG, data));
    }

    /** Places the stored villager on the clicked face (inside the block when it has no collision). */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = context.getItemInHand();
        BlockPos pos = context.getClickedPos();
        if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
            pos = pos.relative(context.getClickedFace());
        }
        Villager villager = getVillager(level, stack);
        if (villager == null) {
            return InteractionResult.FAIL;
        }
        villager.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, context.getRotation(), 0.0F);
        if (level.addFreshEntity(villager)) {
            stack.shrink(1);
        }
        return InteractionResult.CONSUME;
    }

    /** A new villager loaded from the stack's data, or null when the stack holds none. */
    public static Villager getVillager(Level level, ItemStack stack) {
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!root.contains(VILLAGER_TAG)) {
            return null;
        }
        return EntityType.create(root.getCompound(VILLAGER_TAG), level)
                .filter(entity -> entity instanceof Villager)
                .map(entity -> (Villager) entity)
                .orElse(null);
    }
}
