/*
 * Awards the inherited-baby advancement in three ways: to players holding a baby item that carries
 * vampire or werewolf inheritance, to players near a naturally born vampire or werewolf child when
 * it joins the world, and through a direct baby-item birth hook. recordNaturalBirth must run
 * before onVillagerJoined for the same child, since the join only acts on UUIDs recorded earlier.
 * observeBabyItems is meant to run every server tick: it expires stale records and scans
 * inventories at most once per 20 ticks. resetTransientState clears the shared static state.
 */
package com.valdalix.mca_vampirism_compat.advancement;

import com.valdalix.mca_vampirism_compat.inheritance.McaBabyInheritancePayload;
import com.valdalix.mca_vampirism_compat.inheritance.McaVampireInheritanceHandler;
import com.valdalix.mca_vampirism_compat.service.McaVampireStateService;
import com.valdalix.mca_vampirism_compat.service.McaWerewolfStateService;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Detects hereditary births in both modes implemented by the inheritance system:
 * instant derivative-baby items and delayed natural pregnancy.
 */
public final class McaInheritanceAdvancementService {
    /**
     * 16 × 16 = 256, so a witness must stand within 16 blocks of the child.
     */
    private static final double WITNESS_DISTANCE_SQUARED = 16.0D * 16.0D;
    /**
     * 20 × 60 = 1200 ticks, which is one minute at 20 ticks per second.
     */
    private static final long PENDING_NATURAL_BIRTH_TTL_TICKS = 20L * 60L;
    /**
     * Maps a child's UUID to the game time when its natural birth was recorded. It is concurrent
     * because it is static and touched from several entry points.
     */
    private static final Map<UUID, Long> PENDING_NATURAL_BIRTHS = new ConcurrentHashMap<>();
    /**
     * Long.MIN_VALUE is a sentinel meaning "never scanned", so the first call to observeBabyItems
     * always scans.
     */
    private static long lastInventoryCheckTick = Long.MIN_VALUE;

    private McaInheritanceAdvancementService() {}

    public static void recordNaturalBirth(VillagerEntityMCA child) {
        if (isInherited(child)) {
            PENDING_NATURAL_BIRTHS.put(child.getUUID(), child.level().getGameTime());
        }
    }

    public static void onVillagerJoined(VillagerEntityMCA child) {
        // remove makes the check one-shot: a second join of the same child finds no record and
        // awards nothing.
        if (PENDING_NATURAL_BIRTHS.remove(child.getUUID()) == null || child.level().isClientSide) {
            return;
        }
        for (ServerPlayer player : child.level().getEntitiesOfClass(
                ServerPlayer.class,
                child.getBoundingBox().inflate(16.0D))) {
            // The inflated box is a cube, so the squared-distance test trims its corners down to a
            // 16-block sphere. Line of sight is also required.
            if (player.distanceToSqr(child) <= WITNESS_DISTANCE_SQUARED && player.hasLineOfSight(child)) {
                McaAdvancementService.award(player, McaCompatAdvancements.INHERITED_BABY);
            }
        }
    }

    public static void onBabyItemBirth(ServerPlayer player, VillagerEntityMCA child) {
        if (isInherited(child)) {
            McaAdvancementService.award(player, McaCompatAdvancements.INHERITED_BABY);
        }
    }

    public static void observeBabyItems(MinecraftServer server) {
        long gameTime = server.overworld().getGameTime();
        // Records older than the TTL are dropped. Example: a birth recorded at tick 1000 survives
        // through tick 2200 and is removed at 2201, since 2201 − 1000 = 1201 > 1200.
        PENDING_NATURAL_BIRTHS.entrySet().removeIf(entry -> gameTime - entry.getValue() > PENDING_NATURAL_BIRTH_TTL_TICKS);
        // Throttles the scan. Example: after a scan at tick 100, calls at ticks 101 to 119 return
        // early, and tick 120 scans again.
        if (lastInventoryCheckTick != Long.MIN_VALUE && gameTime - lastInventoryCheckTick < 20L) {
            return;
        }
        lastInventoryCheckTick = gameTime;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (hasInheritedBabyItem(player)) {
                McaAdvancementService.award(player, McaCompatAdvancements.INHERITED_BABY);
            }
        }
    }

    public static void resetTransientState() {
        PENDING_NATURAL_BIRTHS.clear();
        lastInventoryCheckTick = Long.MIN_VALUE;
    }

    private static boolean hasInheritedBabyItem(Player player) {
        // Checks every slot the inventory reports and stops at the first baby item whose inherited
        // faction is vampire or werewolf.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (McaBabyInheritancePayload.read(stack)
                    .filter(faction -> faction == McaVampireInheritanceHandler.InheritedFaction.VAMPIRE
                            || faction == McaVampireInheritanceHandler.InheritedFaction.WEREWOLF)
                    .isPresent()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInherited(VillagerEntityMCA child) {
        // A null child counts as not inherited.
        return child != null && (McaVampireStateService.isVampire(child) || McaWerewolfStateService.isWerewolf(child));
    }
}
