// Stand-in for MCA's VillagerBrain: memories of players (hearts), move state, assigned chore and the panic flag.
package net.conczin.mca.entity.ai.brain;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.Chore;
import net.conczin.mca.entity.ai.Memories;
import net.conczin.mca.entity.ai.MoveState;
import net.conczin.mca.util.network.datasync.CDataParameter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;

/**
 * Unlike MCA's brain, this stub keeps no mood or personality; it tracks only hearts, move state,
 * the assigned chore and the panic flag.
 */
public class VillagerBrain {
    public static final CDataParameter<Boolean> PANICKING = CDataParameter.create("panicking", false);

    protected final VillagerEntityMCA entity;
    private final Map<UUID, Memories> memories = new HashMap<>();
    private MoveState moveState = MoveState.MOVE;
    private UUID moveStatePlayer;
    private Chore currentJob = Chore.NONE;

    public VillagerBrain(VillagerEntityMCA entity) {
        this.entity = entity;
    }

    /**
     * Server tick: the villager panics while it remembers being hurt or sees a hostile; a staying
     * villager stands still and a following one walks after its player.
     */
    public void think() {
        if (moveState == MoveState.STAY) {
            entity.getNavigation().stop();
        } else if (moveState == MoveState.FOLLOW && moveStatePlayer != null) {
            entity.level().players().stream()
                    .filter(p -> p.getUUID().equals(moveStatePlayer) && entity.distanceToSqr(p) > 9.0)
                    .findFirst()
                    .ifPresent(p -> entity.getNavigation().moveTo(p, 0.6));
        }
        boolean panicking = entity.getBrain().getMemory(MemoryModuleType.HURT_BY).isPresent()
                || entity.getBrain().getMemory(MemoryModuleType.NEAREST_HOSTILE).isPresent();
        if (panicking && !isPanicking()) {
            entity.playSurprisedSound();
        }
        entity.setTrackedValue(PANICKING, panicking);
    }

    public boolean isPanicking() {
        return entity.getTrackedValue(PANICKING);
    }

    public Map<UUID, Memories> getMemories() {
        return memories;
    }

    public Memories getMemoriesForPlayer(Player player) {
        return memories.computeIfAbsent(player.getUUID(), Memories::new);
    }

    public void rewardHearts(Player player, int hearts) {
        getMemoriesForPlayer(player).modHearts(hearts);
    }

    public MoveState getMoveState() {
        return moveState;
    }

    /** The player is the one to follow (or who gave the order); null for none. */
    public void setMoveState(MoveState state, Player player) {
        moveState = state;
        moveStatePlayer = player == null ? null : player.getUUID();
    }

    public Chore getCurrentJob() {
        return currentJob;
    }

    public void assignJob(Chore job) {
        currentJob = job;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        memories.values().forEach(m -> list.add(m.save()));
        tag.put("memories", list);
        tag.putString("moveState", moveState.name());
        if (moveStatePlayer != null) {
            tag.putUUID("moveStatePlayer", moveStatePlayer);
        }
        tag.putString("currentJob", currentJob.name());
        return tag;
    }

    public void load(CompoundTag tag) {
        memories.clear();
        for (Tag entry : tag.getList("memories", Tag.TAG_COMPOUND)) {
            Memories m = Memories.load((CompoundTag) entry);
            memories.put(m.getPlayerUUID(), m);
        }
        if (tag.contains("moveState")) {
            moveState = MoveState.valueOf(tag.getString("moveState"));
        }
        moveStatePlayer = tag.hasUUID("moveStatePlayer") ? tag.getUUID("moveStatePlayer") : null;
        if (tag.contains("currentJob")) {
            currentJob = Chore.valueOf(tag.getString("currentJob"));
        }
    }
}
