// Stand-in for Minecraft's GameTestHelper: a game test's view of its level, with positions relative to the
// test structure's origin, block access, mock players and the assert/succeed/fail calls.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class GameTestHelper {
    private final GameTestInfo testInfo;

    public GameTestHelper(GameTestInfo testInfo) {
        this.testInfo = testInfo;
    }

    public ServerLevel getLevel() {
        return testInfo.getLevel();
    }

    /**
     * Only shifts by the structure origin, while Minecraft also applies the test's rotation, so
     * positions in rotated tests map differently here.
     */
    public BlockPos absolutePos(BlockPos relative) {
        return testInfo.getStructureBlockPos().offset(relative.getX(), relative.getY(), relative.getZ());
    }

    /**
     * Like absolutePos, this applies no rotation, unlike Minecraft.
     */
    public Vec3 absoluteVec(Vec3 relative) {
        return relative.add(Vec3.atLowerCornerOf(testInfo.getStructureBlockPos()));
    }

    public void setBlock(BlockPos relative, Block block) {
        setBlock(relative, block.defaultBlockState());
    }

    public void setBlock(BlockPos relative, BlockState state) {
        getLevel().setBlock(absolutePos(relative), state, 3);
    }

    public BlockState getBlockState(BlockPos relative) {
        return getLevel().getBlockState(absolutePos(relative));
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T getBlockEntity(BlockPos relative) {
        BlockEntity blockEntity = getLevel().getBlockEntity(absolutePos(relative));
        if (blockEntity == null) {
            throw new GameTestAssertException("Missing block entity at " + relative);
        }
        return (T) blockEntity;
    }

    /** A player that is not connected or added to the level, in the given game mode. */
    public Player makeMockPlayer(GameType gameType) {
        return new Player(getLevel(), BlockPos.ZERO, 0.0F, new GameProfile(UUID.randomUUID(), "test-mock-player")) {
            @Override
            public boolean isSpectator() {
                return gameType == GameType.SPECTATOR;
            }

            @Override
            public boolean isCreative() {
                return gameType.isCreative();
            }
        };
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new GameTestAssertException(message);
        }
    }

    public void fail(String message) {
        throw new GameTestAssertException(message);
    }

    public void succeed() {
        testInfo.succeed();
    }

}
