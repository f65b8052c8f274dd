// Stand-in for Easy Villagers' BreederBlock: a block holding two villagers that breed babies from food.
package de.maxhenkel.easyvillagers.blocks;

import de.maxhenkel.easyvillagers.EasyVillagersMod;
import de.maxhenkel.easyvillagers.blocks.tileentity.BreederTileentity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class BreederBlock extends Block implements EntityBlock {
    public BreederBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BreederTileentity(EasyVillagersMod.BREEDER_TILE.get(), pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide() || type != EasyVillagersMod.BREEDER_TILE.get()) {
            return null;
        }
        return (BlockEntityTicker<T>) (BlockEntityTicker<BreederTileentity>) (tickLevel, pos, tickState, breeder) -> breeder.tick();
    }
}
