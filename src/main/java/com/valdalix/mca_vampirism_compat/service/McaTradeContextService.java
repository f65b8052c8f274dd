/*
 * Records short-lived per-player trade contexts of two kinds: an MCA trade keyed by player and
 * villager UUID, and a Trader block trade keyed by player and block position. A mark call stores
 * an expiry time of now plus 40 game ticks. A query returns true until that tick passes, and clear
 * calls drop an entry early. Expired entries are purged lazily on every mark and query, with no
 * timer. Both maps are static and shared by all players; every method except clearContext first
 * skips client-side levels.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public final class McaTradeContextService {
    /**
     * Lifetime in game ticks, which is two seconds at 20 ticks per second. For example, a mark at
     * tick 1000 stores 1040: a query at 1040 is true, while at 1041 the entry is purged.
     */
    private static final long CONTEXT_TTL_TICKS = 40L;
    /**
     * The key is a record, so equal UUID pairs find the same entry.
     */
    private static final Map<TradeContextKey, Long> MCA_TRADE_CONTEXTS = new HashMap<>();
    private static final Map<BlockTradeContextKey, Long> EASY_VILLAGERS_BLOCK_TRADE_CONTEXTS = new HashMap<>();

    private McaTradeContextService() {
    }

    public static void markMcaTradeAttempt(Player player, VillagerEntityMCA villager) {
        if (player == null || villager == null || villager.level().isClientSide) {
            return;
        }

        long now = villager.level().getGameTime();
        purgeExpired(now);
        // Marking again for the same pair overwrites the entry and extends its expiry.
        MCA_TRADE_CONTEXTS.put(new TradeContextKey(player.getUUID(), villager.getUUID()), now + CONTEXT_TTL_TICKS);
        McaVampirismCompat.debugLog("[TRADE-CONTEXT] MCA_TRADE_OPTION player={} villager={} expiresAt={}", player.getName().getString(), villager.getUUID(), now + CONTEXT_TTL_TICKS);
    }

    public static void markEasyVillagersBlockTrade(Player player, BlockPos blockPos) {
        if (player == null || blockPos == null || player.level().isClientSide) {
            return;
        }

        long now = player.level().getGameTime();
        purgeExpired(now);
        EASY_VILLAGERS_BLOCK_TRADE_CONTEXTS.put(
                new BlockTradeContextKey(player.getUUID(), blockPos.immutable()),
                now + CONTEXT_TTL_TICKS
        );
        McaVampirismCompat.debugLog("[TRADE-CONTEXT] EASY_VILLAGERS_BLOCK_TRADE player={} pos={} expiresAt={}", player.getName().getString(), blockPos, now + CONTEXT_TTL_TICKS);
    }

    public static boolean isMcaTradeContext(Player player, VillagerEntityMCA villager) {
        return isRecentMcaTradeContext(player, villager);
    }

    /**
     * Purging first means that only unexpired entries remain. The inclusive >= keeps an entry
     * valid on its exact expiry tick.
     */
    public static boolean isRecentMcaTradeContext(Player player, VillagerEntityMCA villager) {
        if (player == null || villager == null || villager.level().isClientSide) {
            return false;
        }

        long now = villager.level().getGameTime();
        purgeExpired(now);
        Long expiresAt = MCA_TRADE_CONTEXTS.get(new TradeContextKey(player.getUUID(), villager.getUUID()));
        return expiresAt != null && expiresAt >= now;
    }

    public static boolean isEasyVillagersBlockTradeContext(Player player, BlockPos blockPos) {
        if (player == null || blockPos == null || player.level().isClientSide) {
            return false;
        }

        long now = player.level().getGameTime();
        purgeExpired(now);
        Long expiresAt = EASY_VILLAGERS_BLOCK_TRADE_CONTEXTS.get(
                new BlockTradeContextKey(player.getUUID(), blockPos.immutable())
        );
        return expiresAt != null && expiresAt >= now;
    }

    public static void clearMcaTradeContext(Player player, VillagerEntityMCA villager) {
        if (player == null || villager == null || villager.level().isClientSide) {
            return;
        }
        // Removal doesn't purge and reports whether an entry existed, which only feeds the debug
        // log.
        boolean removed = MCA_TRADE_CONTEXTS.remove(new TradeContextKey(player.getUUID(), villager.getUUID())) != null;
        McaVampirismCompat.debugLog("[MCA-INTERACTION] trade context clear player={} villager={} removed={}", player.getName().getString(), villager.getUUID(), removed);
    }

    public static void clearEasyVillagersBlockTradeContext(Player player, BlockPos blockPos) {
        if (player == null || blockPos == null || player.level().isClientSide) {
            return;
        }
        boolean removed = EASY_VILLAGERS_BLOCK_TRADE_CONTEXTS.remove(new BlockTradeContextKey(player.getUUID(), blockPos.immutable())) != null;
        McaVampirismCompat.debugLog("[TRADE-CONTEXT] easy villagers block trade context clear player={} pos={} removed={}", player.getName().getString(), blockPos, removed);
    }

    /**
     * Drops every context of this player in both maps, whatever villager or block it refers to.
     * Unlike the other methods, it has no client-side check.
     */
    public static void clearContext(Player player) {
        if (player == null) {
            return;
        }

        UUID playerUuid = player.getUUID();
        MCA_TRADE_CONTEXTS.keySet().removeIf(key -> key.playerUuid().equals(playerUuid));
        EASY_VILLAGERS_BLOCK_TRADE_CONTEXTS.keySet().removeIf(key -> key.playerUuid().equals(playerUuid));
    }

    /**
     * The comparison is strict (<), so an entry expiring exactly at now survives this purge.
     */
    private static void purgeExpired(long now) {
        MCA_TRADE_CONTEXTS.entrySet().removeIf(entry -> entry.getValue() < now);
        EASY_VILLAGERS_BLOCK_TRADE_CONTEXTS.entrySet().removeIf(entry -> entry.getValue() < now);
    }

    private record TradeContextKey(UUID playerUuid, UUID villagerUuid) {
    }

    private record BlockTradeContextKey(UUID playerUuid, BlockPos blockPos) {
    }
}
