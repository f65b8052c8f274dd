// Stand-in for MCA's BabyItem: a baby carried as an item that remembers its parents and is born as a child villager.
package net.conczin.mca.item;

import java.util.UUID;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.conczin.mca.registry.ItemsMCA;
import net.conczin.mca.server.world.data.FamilyTree;
import net.conczin.mca.server.world.data.FamilyTreeNode;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public class BabyItem extends Item {
    private static final String BABY_KEY = "mca_baby";

    private final Gender gender;

    public BabyItem(Gender gender, Item.Properties properties) {
        super(properties);
        this.gender = gender;
    }

    public Gender getGender() {
        return gender;
    }

    /** A baby boy or girl (chosen by the seed) that remembers both parents. */
    public static ItemStack createItem(Entity mother, Entity father, long seed) {
        ItemStack stack = new ItemStack(RandomSource.create(seed).nextBoolean() ? ItemsMCA.BABY_BOY : ItemsMCA.BABY_GIRL);
        CompoundTag baby = new CompoundTag();
        baby.putUUID("mother", mother.getUUID());
        baby.putUUID("father", father.getUUID());
        baby.putLong("seed", seed);
        CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        data.put(BABY_KEY, baby);
        CustomData.set(DataComponents.CUSTOM_DATA, stack, data);
        return stack;
    }

    /** Using the baby gives birth to it next to the player. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer) {
            // In this stub, using the baby always gives birth to it at once, whereas in MCA a baby
            // must first grow for a configured time and be named.
            birthChild(stack, serverLevel, serverPlayer);
            stack.shrink(1);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /** Spawns the child at the player, with genes mixed from living parents, and enters it in the family tree; the stack is left to the caller. */
    public VillagerEntityMCA birthChild(ItemStack stack, ServerLevel level, ServerPlayer player) {
        CompoundTag baby = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getCompound(BABY_KEY);
        VillagerEntityMCA child = gender.getVillagerType().create(level);
        child.moveTo(player.getX(), player.getY(), player.getZ());
        child.setAgeState(AgeState.BABY);

        UUID motherId = baby.hasUUID("mother") ? baby.getUUID("mother") : null;
        UUID fatherId = baby.hasUUID("father") ? baby.getUUID("father") : null;
        if (motherId != null && fatherId != null
                && level.getEntity(motherId) instanceof VillagerEntityMCA mother
                && level.getEntity(fatherId) instanceof VillagerEntityMCA father) {
            child.getGenetics().combine(mother.getGenetics(), father.getGenetics(), RandomSource.create(baby.getLong("seed")));
        }
        FamilyTree tree = FamilyTree.get(level);
        FamilyTreeNode motherNode = motherId == null ? null : tree.getOrCreate(motherId);
        FamilyTreeNode fatherNode = fatherId == null ? null : tree.getOrCreate(fatherId);
        tree.getOrCreate(child.getUUID()).assignParents(motherNode, fatherNode);

        level.addFreshEntity(child);
        return child;
    }
}
