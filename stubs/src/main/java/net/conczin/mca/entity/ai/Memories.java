// Stand-in for MCA's Memories: what a villager remembers of one player, here the hearts (affection).
package net.conczin.mca.entity.ai;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;

public class Memories {
    private final UUID playerUUID;
    private int hearts;

    public Memories(UUID playerUUID) {
        this.playerUUID = playerUUID;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    public int getHearts() {
        return hearts;
    }

    public void modHearts(int delta) {
        hearts += delta;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("player", playerUUID);
        tag.putInt("hearts", hearts);
        return tag;
    }

    public static Memories load(CompoundTag tag) {
        Memories memories = new Memories(tag.getUUID("player"));
        memories.hearts = tag.getInt("hearts");
        return memories;
    }
}
