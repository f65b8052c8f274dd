/*
 * Awards this mod's advancements to players, using the single criterion that every compat
 * advancement shares. awardOrQueue awards at once when the player is online and otherwise queues
 * the id in saved data on the overworld. grantPending later drains that queue for a player through
 * award. awardFactionTrade awards a trade advancement only when the player's faction matches the
 * trade kind and the matching discount setting is above zero.
 */
package com.valdalix.mca_vampirism_compat.advancement;

import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;
import com.valdalix.mca_vampirism_compat.trade.McaFactionTradePriceOverlay;

import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Grants compatibility advancements, queuing them for players who are offline. */
public final class McaAdvancementService {
    private McaAdvancementService() {}

    /**
     * Returns quietly when there is no player, when called on a client level, or when the id has
     * no loaded advancement.
     */
    public static void award(ServerPlayer player, ResourceLocation id) {
        if (player == null || player.serverLevel().isClientSide) {
            return;
        }
        AdvancementHolder advancement = player.server.getAdvancements().get(id);
        if (advancement != null) {
            player.getAdvancements().award(advancement, McaCompatAdvancements.CRITERION);
        }
    }

    public static void awardOrQueue(MinecraftServer server, UUID playerId, ResourceLocation id) {
        // Ids with no loaded advancement are dropped here, so they are never queued for an offline
        // player.
        if (server == null || playerId == null || server.getAdvancements().get(id) == null) {
            return;
        }
        ServerPlayer online = server.getPlayerList().getPlayer(playerId);
        if (online != null) {
            award(online, id);
        } else {
            credits(server).add(playerId, id);
        }
    }

    public static void grantPending(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // take removes the player's credits before they are awarded, so each queued credit is
        // granted on one join only.
        for (ResourceLocation id : credits(player.server).take(player.getUUID())) {
            award(player, id);
        }
    }

    public static void awardFactionTrade(
            ServerPlayer player,
            PlayerFaction playerFaction,
            McaFactionTradePriceOverlay.TradeKind tradeKind
    ) {
        if (player == null || playerFaction == null || tradeKind == null) {
            return;
        }
        // Each case needs both a matching faction and a discount above zero. Example: a hunter
        // trading with a vampire-kind villager falls into VAMPIRE but fails the faction check, so
        // nothing is awarded. A transformed werewolf counts the same as a werewolf.
        switch (tradeKind) {
            case VAMPIRE -> {
                if (playerFaction == PlayerFaction.VAMPIRE
                        && McaVampirismCompatConfig.vampirePlayerTradeDiscount() > 0.0D) {
                    award(player, McaCompatAdvancements.VAMPIRE_TRADE);
                }
            }
            case HUNTER -> {
                if (playerFaction == PlayerFaction.HUNTER
                        && McaVampirismCompatConfig.hunterVillagerHunterDiscount() > 0.0D) {
                    award(player, McaCompatAdvancements.HUNTER_TRADE);
                }
            }
            case WEREWOLF -> {
                if ((playerFaction == PlayerFaction.WEREWOLF || playerFaction == PlayerFaction.TRANSFORMED_WEREWOLF)
                        && McaVampirismCompatConfig.werewolfVillagerWerewolfDiscount() > 0.0D) {
                    award(player, McaCompatAdvancements.WEREWOLF_TRADE);
                }
            }
            default -> {
            }
        }
    }

    private static McaAdvancementCreditSavedData credits(MinecraftServer server) {
        // Credits live in the overworld's data storage, so one shared queue serves players in
        // every dimension.
        return server.overworld().getDataStorage().computeIfAbsent(
                McaAdvancementCreditSavedData.FACTORY,
                McaAdvancementCreditSavedData.ID);
    }
}
