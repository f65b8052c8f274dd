// Stand-in for Minecraft's BlockState: a block in one state (these blocks have no properties, so one state each).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block owner;

    public BlockState(Block owner) {
        this.owner = owner;
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean isAir() {
        return owner.isAir;
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    public boolean canOcclude() {
        return owner.canOcclude;
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        // Any block with collision gets the full cube here, whereas in Minecraft the shape comes
        // from the block's own collision shape and can be smaller than a cube.
        return owner.hasCollision ? Shapes.block() : Shapes.empty();
    }

    /** A face is sturdy when the block's collision shape is the full cube. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return getCollisionShape(level, pos) == Shapes.block();
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand,
            BlockHitResult hitResult) {
        return owner.useItemOn(stack, this, level, hitResult.getBlockPos(), player, hand, hitResult);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
        return owner.useWithoutItem(this, level, hitResult.getBlockPos(), player, hitResult);
    }

    @Override
    public String toString() {
        return "Block{" + owner + "}";
    }
}
