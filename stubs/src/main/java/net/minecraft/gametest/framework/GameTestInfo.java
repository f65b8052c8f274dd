// Stand-in for Minecraft's GameTestInfo: one running game test, its level, structure origin, tick and outcome.
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class GameTestInfo {
    private final String testName;
    private final ServerLevel level;
    private final BlockPos origin;
    private final int timeoutTicks;
    private long tickCount;
    private boolean done;
    private Throwable error;

    public GameTestInfo(String testName, ServerLevel level, BlockPos origin, int timeoutTicks) {
        this.testName = testName;
        this.level = level;
        this.origin = origin;
        this.timeoutTicks = timeoutTicks;
    }

    public String getTestName() {
        return testName;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos getStructureBlockPos() {
        return origin;
    }

    public long getTick() {
        return tickCount;
    }

    /** Called once per server tick while the test runs; a test still running at its time limit fails. */
    public void tick() {
        if (done) {
            return;
        }
        tickCount++;
        if (tickCount >= timeoutTicks) {
            fail(new GameTestAssertException("Test timed out after " + timeoutTicks + " ticks without succeeding"));
        }
    }

    public void succeed() {
        if (error == null) {
            done = true;
        }
    }

    public void fail(Throwable error) {
        this.error = error;
        this.done = true;
    }

    public boolean isDone() {
        return done;
    }

    public boolean hasSucceeded() {
        return done && error == null;
    }

    public Throwable getError() {
        return error;
    }
}
