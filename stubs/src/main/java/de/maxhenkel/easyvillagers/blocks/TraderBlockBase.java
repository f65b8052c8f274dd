// Stand-in for Easy Villagers' TraderBlockBase: a block holding a villager item and a workstation.
package de.maxhenkel.easyvillagers.blocks;

import de.maxhenkel.easyvillagers.blocks.tileentity.TraderTileentityBase;
import de.maxhenkel.easyvillagers.items.VillagerItem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public abstract class TraderBlockBase extends Block implements EntityBlock {
    protected TraderBlockBase(Properties properties) {
        super(properties);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof TraderTileentityBase trader)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!trader.hasVillager() && stack.getItem() instanceof VillagerItem) {
            trader.setVillager(stack.copyWithCount(1));
            stack.consume(1, player);
            return ItemInteractionResult.SUCCESS;
        }
        if (!trader.hasWorkstation() && stack.getItem() instanceof BlockItem blockItem
                && TraderTileentityBase.professionOf(blockItem.getBlock()) != null) {
            trader.setWorkstation(blockItem.getBlock());
            stack.consume(1, player);
            return ItemInteractionResult.SUCCESS;
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (level.getBlockEntity(pos) instanceof TraderTileentityBase trader && openGUI(trader, player, level, pos)) {
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    protected abstract boolean openGUI(TraderTileentityBase trader, Player player, Level level, BlockPos pos);
}
