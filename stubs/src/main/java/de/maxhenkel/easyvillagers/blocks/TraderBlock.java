// Stand-in for Easy Villagers' TraderBlock: right-click opens the stored villager's trading screen.
package de.maxhenkel.easyvillagers.blocks;

import de.maxhenkel.easyvillagers.EasyVillagersMod;
import de.maxhenkel.easyvillagers.blocks.tileentity.TraderTileentityBase;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class TraderBlock extends TraderBlockBase {
    public TraderBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TraderTileentityBase(EasyVillagersMod.TRADER_TILE.get(), pos, state);
    }

    @Override
    protected boolean openGUI(TraderTileentityBase trader, Player player, Level level, BlockPos pos) {
        return !level.isClientSide() && trader.openTradingGUI(player);
    }
}
