/*
 * Covers picking MCA villagers up by sneak-right-click through Easy Villagers and mca-ev-compat,
 * and placing them back. A hunter-trait villager is refused to a vampire player with a message,
 * then taken by a hunter player, who earns the faction pickup advancement; the carried stack
 * records the hunter faction and shows one tooltip line. Placing it on a totem base block brings
 * back the same villager with its trait. A human villager goes to a vampire player without the
 * advancement, while a villager under a vampire cure is refused. A legacy stored stack with empty
 * item entries is sanitized so those entries disappear.
 */
package com.valdalix.mca_vampirism_compat.easyvillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.JobTestSupport;
import com.valdalix.mca_vampirism_compat.advancement.McaCompatAdvancements;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;
import com.valdalix.mcaevcompat.CompatLogic;
import com.valdalix.mcaevcompat.api.StoredVillagerInfoApi;

import de.teamlapen.vampirism.core.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.Traits;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Picking MCA faction villagers up with Easy Villagers / mca-ev-compat and placing them back. */
class PickupJobTest {
    @Test
    void factionVillagerIsCarriedOnlyByItsFactionAndComesBackWithItsState() throws Exception {
        ServerLevel level = JobTestSupport.level();
        VillagerEntityMCA villager = JobTestSupport.spawnVillager();
        villager.getTraits().addTrait(Traits.get(ResourceLocation.parse("vampirism_mca_compat:hunter")).orElseThrow());

        // The vampire player stands one block from the villager along z, within reach for the
        // interaction.
        ServerPlayer vampire = JobTestSupport.joinPlayer("PickupVampire", villager.getX(), villager.getY(), villager.getZ() + 1);
        JobTestSupport.setFaction(vampire, "vampirism:vampire");
        sneakClick(vampire, villager);
        assertFalse(villager.isRemoved());
        // A refused pickup must leave both the villager in the world and the player's inventory
        // untouched.
        assertTrue(vampire.getInventory().isEmpty());
        assertEquals(Component.translatable("mca_vamp_compat.pickup.blocked.enemy_faction").getString(),
                vampire.getReceivedMessages().getLast().getString());

        ServerPlayer hunter = JobTestSupport.joinPlayer("PickupHunter", villager.getX(), villager.getY(), villager.getZ() - 1);
        JobTestSupport.setFaction(hunter, "vampirism:hunter");
        sneakClick(hunter, villager);
        // Removal from the world is how a successful pickup shows on the villager side.
        assertTrue(villager.isRemoved());
        assertTrue(hunter.getAdvancements().getOrStartProgress(
                hunter.server.getAdvancements().get(McaCompatAdvancements.FACTION_PICKUP)).isDone());
        ItemStack carried = hunter.getInventory().getItem(0);
        // The carried stack must hold a faction payload, and that faction must be hunter.
        assertTrue(McaEvStatePayload.readFaction(carried).orElseThrow().hunter());
        List<Component> tooltip = new ArrayList<>();
        // appendInfo must add exactly one line, the hunter faction text, to an empty tooltip.
        StoredVillagerInfoApi.appendInfo(carried, tooltip);
        assertEquals(List.of(Component.translatable("mca_vamp_compat.stored.faction.hunter").getString()),
                tooltip.stream().map(Component::getString).toList());

        // Three blocks along x and one below the villager's feet, so the villager is placed on top
        // of the block.
        BlockPos ground = villager.blockPosition().offset(3, -1, 0);
        level.setBlock(ground, ModBlocks.TOTEM_BASE.get().defaultBlockState(), 3);
        hunter.setItemInHand(InteractionHand.MAIN_HAND, carried);
        hunter.gameMode.useItemOn(hunter, level, carried, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false));
        // The hand holds the very stack object from the inventory, so placing uses it up to empty.
        assertTrue(carried.isEmpty());
        List<VillagerEntityMCA> placed = level.getEntitiesOfClass(VillagerEntityMCA.class, new AABB(ground.above()));
        assertEquals(1, placed.size());
        // The same UUID shows the stored villager came back, not a newly created one.
        assertEquals(villager.getUUID(), placed.getFirst().getUUID());
        assertTrue(McaTraitBridge.hasHunterTrait(placed.getFirst()));
    }

    @Test
    void humansGoToAnyoneWithoutTheAdvancementAndCuringVillagersToNoOne() throws Exception {
        VillagerEntityMCA human = JobTestSupport.spawnVillager();
        VillagerEntityMCA curing = JobTestSupport.spawnVillager();
        ServerPlayer vampire = JobTestSupport.joinPlayer("PickupRulesVampire", human.getX(), human.getY(), human.getZ() + 1);
        JobTestSupport.setFaction(vampire, "vampirism:vampire");
        // Starts a cure at the current game time lasting 1200 ticks, credited to the vampire
        // player.
        ModCapabilities.get(curing).orElseThrow().startVampireCure(curing.level().getGameTime(), 1200L, vampire.getUUID());

        sneakClick(vampire, human);
        assertTrue(human.isRemoved());
        assertFalse(vampire.getAdvancements().getOrStartProgress(
                vampire.server.getAdvancements().get(McaCompatAdvancements.FACTION_PICKUP)).isDone());
        ServerPlayer hunter = JobTestSupport.joinPlayer("PickupRulesHunter", curing.getX(), curing.getY(), curing.getZ() + 1);
        JobTestSupport.setFaction(hunter, "vampirism:hunter");
        sneakClick(hunter, curing);
        // The curing villager stays in the world and the hunter gets the curing refusal message.
        assertFalse(curing.isRemoved());
        assertEquals(Component.translatable("mca_vamp_compat.pickup.blocked.curing").getString(),
                hunter.getReceivedMessages().getLast().getString());
    }

    @Test
    void legacyEmptyItemEntriesAreDroppedFromStoredVillagers() throws Exception {
        VillagerEntityMCA villager = JobTestSupport.spawnVillager();
        // A stored stack stamped with game time 0, edited below into a legacy shape.
        ItemStack legacy = CompatLogic.createMcaVillagerStack(villager, 0L);
        // A real item entry with an id and a slot, used to show that non-empty entries survive.
        CompoundTag bread = new CompoundTag();
        bread.putString("id", "minecraft:bread");
        bread.putByte("Slot", (byte) 1);
        CustomData.update(DataComponents.CUSTOM_DATA, legacy, root -> {
            CompoundTag data = root.getCompound(CompatLogic.COMPAT_TAG).getCompound("Data");
            ListTag inventory = new ListTag();
            // An empty compound ahead of the bread is the legacy empty entry that sanitizing has
            // to drop.
            inventory.add(new CompoundTag());
            inventory.add(bread);
            data.put("Inventory", inventory);
            // An empty OriginalMainHandItem in the state payload, which must be removed too.
            root.getCompound(McaEvStatePayload.PAYLOAD_KEY).getCompound("State").put("OriginalMainHandItem", new CompoundTag());
        });

        ItemStack sanitized = CompatLogic.sanitizeStoredMcaVillagerStack(legacy);
        // Only the bread entry may be left in the sanitized inventory list.
        assertEquals(List.of(bread), CompatLogic.copyStoredMcaVillagerData(sanitized).getList("Inventory", Tag.TAG_COMPOUND));
        CompoundTag root = sanitized.get(DataComponents.CUSTOM_DATA).copyTag();
        assertFalse(root.getCompound(McaEvStatePayload.PAYLOAD_KEY).getCompound("State").contains("OriginalMainHandItem"));
    }

    /**
     * Holds sneak only for this one interaction and releases it after, so later clicks in the same
     * test are not sneaking.
     */
    private static void sneakClick(ServerPlayer player, VillagerEntityMCA villager) {
        player.setShiftKeyDown(true);
        player.interactOn(villager, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
    }
}
