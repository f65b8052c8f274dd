// Stand-in for mca-ev-compat's CompatLogic: stores MCA villagers in Easy Villagers items and brings them back.
package com.valdalix.mcaevcompat;

import de.maxhenkel.easyvillagers.EasyVillagersMod;
import de.maxhenkel.easyvillagers.items.VillagerItem;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public final class CompatLogic {
    /** Root key of mca-ev-compat's own data in the item's custom data. */
    public static final String COMPAT_TAG = "mca_easy_villagers_compat";
    private static final String ENTITY_TYPE = "EntityType";
    private static final String DATA = "Data";
    private static final String SAVED_AT = "SavedAt";
    // Live-world state that must not travel with a stored villager.
    private static final String[] TRANSIENT_KEYS = {"Pos", "Motion", "Rotation", "Brain", "Leash", "Passengers",
            "FallDistance", "Fire", "OnGround", "PortalCooldown", "HurtTime", "DeathTime"};

    private CompatLogic() {
    }

    public static String getStoredMcaEntityTypeId(ItemStack stack) {
        return compatTag(stack).getString(ENTITY_TYPE);
    }

    /** A copy of the full MCA villager data stored in the stack, or null when it holds none. */
    public static CompoundTag copyStoredMcaVillagerData(ItemStack stack) {
        CompoundTag compat = compatTag(stack);
        return compat.contains(DATA) ? compat.getCompound(DATA).copy() : null;
    }

    public static boolean saveMcaVillagerToStack(ItemStack stack, Villager villager, long gameTime) {
        if (!(villager instanceof VillagerEntityMCA) || stack.isEmpty()) {
            return false;
        }
        CompoundTag data = new CompoundTag();
        villager.saveWithoutId(data);
        data.putString("id", EntityType.getKey(villager.getType()).toString());
        CompoundTag compat = new CompoundTag();
        compat.putLong(SAVED_AT, gameTime);
        writeStack(stack, data, compat);
        return true;
    }

    /** Picks an MCA villager up into a villager item for the player, as Easy Villagers does for vanilla ones. */
    public static void captureMcaVillager(Villager villager, Player player) {
        ItemStack stack = createMcaVillagerStack(villager, villager.level().getGameTime());
        if (stack.isEmpty()) {
            return;
        }
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
        villager.discard();
    }

    public static ItemStack createMcaVillagerStack(Villager villager, long gameTime) {
        ItemStack stack = new ItemStack(EasyVillagersMod.VILLAGER.get());
        return saveMcaVillagerToStack(stack, villager, gameTime) ? stack : ItemStack.EMPTY;
    }

    /** A villager item from saved villager data (with its "id") and extra compat data. */
    public static ItemStack createMcaVillagerStack(CompoundTag villagerData, CompoundTag compatData) {
        if (!villagerData.contains("id")) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = new ItemStack(EasyVillagersMod.VILLAGER.get());
        writeStack(stack, villagerData.copy(), compatData.copy());
        return stack;
    }

    public static Villager createStoredMcaVillagerEntity(Level level, ItemStack stack) {
        CompoundTag data = copyStoredMcaVillagerData(stack);
        if (data == null) {
            return null;
        }
        return EntityType.create(prepareMcaHydrationData(data, getStoredMcaEntityTypeId(stack)), level)
                .filter(entity -> entity instanceof Villager)
                .map(entity -> (Villager) entity)
                .orElse(null);
    }

    public static boolean spawnStoredMcaVillager(ServerLevel level, ItemStack stack, BlockPos pos, float yaw,
            String action) {
        Villager villager = createStoredMcaVillagerEntity(level, stack);
        if (villager == null) {
            return false;
        }
        villager.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, yaw, 0.0F);
        return level.addFreshEntity(villager);
    }

    public static void syncEquipmentSlot(LivingEntity source, VillagerEntityMCA target, EquipmentSlot slot) {
        target.setItemSlot(slot, source.getItemBySlot(slot).copy());
    }

    /** A copy of stored villager data without the live-world state. */
    public static CompoundTag sanitizeStoredVillagerData(CompoundTag data) {
        CompoundTag copy = data.copy();
        for (String key : TRANSIENT_KEYS) {
            copy.remove(key);
        }
        return copy;
    }

    /** Sanitized data carrying the entity type id that an entity is created from. */
    public static CompoundTag prepareMcaHydrationData(CompoundTag data, String entityType) {
        CompoundTag prepared = sanitizeStoredVillagerData(data);
        if (entityType != null && !entityType.isEmpty()) {
            prepared.putString("id", entityType);
        }
        return prepared;
    }

    /** A copy of the stack whose stored villager data is sanitized. */
    public static ItemStack sanitizeStoredMcaVillagerStack(ItemStack stack) {
        ItemStack copy = stack.copy();
        CompoundTag data = copyStoredMcaVillagerData(copy);
        if (data != null) {
            writeStack(copy, data, compatTag(copy));
        }
        return copy;
    }

    private static CompoundTag compatTag(ItemStack stack) {
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return root.getCompound(COMPAT_TAG);
    }

    // Easy Villagers' own "villager" entry and mca-ev-compat's entry both get the sanitized data.
    private static void writeStack(ItemStack stack, CompoundTag villagerData, CompoundTag compat) {
        CompoundTag data = sanitizeStoredVillagerData(villagerData);
        compat.putString(ENTITY_TYPE, data.getString("id"));
        compat.put(DATA, data);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, root -> {
            root.put(VillagerItem.VILLAGER_TAG, data.copy());
            root.put(COMPAT_TAG, compat);
        });
    }
}
