// Stand-in for Bloodlines' BloodlineManager: a player's bloodline and rank.
package com.thedrofdoctoring.bloodlines.capabilities.bloodlines;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class BloodlineManager {
    private static final Map<Player, BloodlineManager> MANAGERS = Collections.synchronizedMap(new WeakHashMap<>());

    private IBloodline bloodline;
    private int rank;

    public static BloodlineManager get(Player player) {
        return MANAGERS.computeIfAbsent(player, ignored -> new BloodlineManager());
    }

    public IBloodline getBloodline() {
        return bloodline;
    }

    public ResourceLocation getBloodlineId() {
        return bloodline == null ? null : bloodline.getBloodlineId();
    }

    public int getRank() {
        return rank;
    }

    public void setBloodline(IBloodline bloodline) {
        this.bloodline = bloodline;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
