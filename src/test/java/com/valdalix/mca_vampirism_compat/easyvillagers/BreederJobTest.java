/*
 * Exercises the Easy Villagers breeder and the stored-villager inventory with MCA villagers turned
 * into item stacks by CompatLogic. The first test stores two werewolf-trait villagers as parents,
 * gives the breeder two loaves and ticks one breed interval, then reads the baby's WEREWOLF
 * faction from its payload. It places the baby through a player's use-on-block and checks that the
 * spawned baby is werewolf-converted. It then stores the father again with the infertile trait and
 * expects the next interval to produce nothing. The second test checks that a hunter's weapon
 * stays in the main hand through storage and inventory edits.
 */
package com.valdalix.mca_vampirism_compat.easyvillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.JobTestSupport;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.inheritance.McaBabyInheritancePayload;
import com.valdalix.mca_vampirism_compat.inheritance.McaVampireInheritanceHandler.InheritedFaction;
import com.valdalix.mcaevcompat.CompatLogic;
import com.valdalix.mcaevcompat.inventory.McaStoredInventory;

import de.maxhenkel.easyvillagers.EasyVillagersMod;
import de.maxhenkel.easyvillagers.blocks.tileentity.BreederTileentity;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.Traits;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The Easy Villagers breeder with two stored MCA werewolf parents. */
class BreederJobTest {
    @Test
    void breederWritesTheBabysInheritanceAndAnInfertileParentCancelsBreeding() throws Exception {
        ServerLevel level = JobTestSupport.level();
        VillagerEntityMCA mother = werewolf();
        VillagerEntityMCA father = werewolf();
        // The breeder goes three blocks along z from the mother.
        BlockPos pos = mother.blockPosition().offset(0, 0, 3);
        // Flag 3 both notifies neighbours and sends the change to clients, so the block entity
        // exists for the next line's cast.
        level.setBlock(pos, EasyVillagersMod.BREEDER.get().defaultBlockState(), 3);
        BreederTileentity breeder = (BreederTileentity) level.getBlockEntity(pos);
        // Parents are stored as item stacks stamped with the current game time.
        breeder.setVillager1(CompatLogic.createMcaVillagerStack(mother, level.getGameTime()));
        breeder.setVillager2(CompatLogic.createMcaVillagerStack(father, level.getGameTime()));
        breeder.getFoodInventory().set(0, new ItemStack(Items.BREAD, 2));

        // Ticking one BREED_INTERVAL lets the breeder reach its breeding step with both parents
        // and food present.
        JobTestSupport.tick(BreederTileentity.BREED_INTERVAL);
        ItemStack baby = breeder.getOutputInventory().getFirst();
        assertEquals(EasyVillagersMod.VILLAGER.get(), baby.getItem());
        // orElseThrow fails the test if the baby stack carries no inheritance payload.
        assertEquals(InheritedFaction.WEREWOLF, McaBabyInheritancePayload.read(baby).orElseThrow());

        // The player stands one block above the breeder, facing the block the baby is used on.
        ServerPlayer player = JobTestSupport.joinPlayer("BreederKeeper", pos.getX(), pos.getY() + 1, pos.getZ());
        // The player gets a copy, so using it up when placing leaves the output slot's stack as it
        // was.
        player.setItemInHand(InteractionHand.MAIN_HAND, baby.copy());
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        // The baby is looked for in the block space above the breeder; getFirst throws if nothing
        // was placed there.
        VillagerEntityMCA placed = level.getEntitiesOfClass(VillagerEntityMCA.class, new AABB(pos.above())).getFirst();
        assertTrue(placed.isBaby());
        assertTrue(ModCapabilities.get(placed).orElseThrow().isWerewolfConverted());

        father.getTraits().addTrait(Traits.INFERTILE);
        // The father's stack is built again so the stored parent carries the newly added infertile
        // trait.
        breeder.setVillager2(CompatLogic.createMcaVillagerStack(father, level.getGameTime()));
        // The output slot is emptied first, so an empty slot after the next interval means nothing
        // was bred.
        breeder.getOutputInventory().set(0, ItemStack.EMPTY);
        JobTestSupport.tick(BreederTileentity.BREED_INTERVAL);
        assertTrue(breeder.getOutputInventory().getFirst().isEmpty());
        // Starting from two loaves, the food slot must still hold exactly one after the cancelled
        // breed.
        assertEquals(1, breeder.getFoodInventory().getFirst().getCount());
    }

    @Test
    void storedHunterKeepsItsWeaponInTheStoredInventory() throws Exception {
        ServerLevel level = JobTestSupport.level();
        VillagerEntityMCA hunter = JobTestSupport.spawnVillager();
        hunter.getTraits().addTrait(Traits.get(ResourceLocation.parse("vampirism_mca_compat:hunter")).orElseThrow());
        // Ticks 100 so the hunter has a weapon in hand before it is read; the next assertion
        // requires that.
        JobTestSupport.tick(100);
        ItemStack weapon = hunter.getMainHandItem().copy();
        assertFalse(weapon.isEmpty());

        ItemStack stack = CompatLogic.createMcaVillagerStack(hunter, level.getGameTime());
        // Rebuilds an entity from the stored stack; the inventory below wraps this rebuilt
        // villager, not the living one.
        VillagerEntityMCA stored = (VillagerEntityMCA) CompatLogic.createStoredMcaVillagerEntity(level, stack);
        // The change callback does nothing here, since only slot contents are checked.
        McaStoredInventory inventory = new McaStoredInventory(stored, () -> { });
        // The index past the ordinary inventory that this test treats as the main-hand slot.
        int mainHand = McaStoredInventory.INVENTORY_SIZE + 4;
        // Taking from the main-hand slot yields nothing, so the weapon cannot be removed this way.
        assertTrue(inventory.removeItem(mainHand, 1).isEmpty());
        inventory.setItem(mainHand, new ItemStack(Items.BREAD));
        inventory.clearContent();
        // Syncing the main hand from a freshly spawned villager must not replace the stored
        // hunter's weapon either.
        CompatLogic.syncEquipmentSlot(JobTestSupport.spawnVillager(), stored, EquipmentSlot.MAINHAND);
        assertEquals(weapon.getItem(), inventory.getItem(mainHand).getItem());
        assertEquals(weapon.getItem(), stored.getMainHandItem().getItem());
    }

    /**
     * Spawns a villager and gives it the werewolf trait; Traits.get throws through orElseThrow if
     * that trait is not registered.
     */
    private static VillagerEntityMCA werewolf() throws Exception {
        VillagerEntityMCA villager = JobTestSupport.spawnVillager();
        villager.getTraits().addTrait(Traits.get(ResourceLocation.parse("vampirism_mca_compat:werewolf")).orElseThrow());
        return villager;
    }
}
