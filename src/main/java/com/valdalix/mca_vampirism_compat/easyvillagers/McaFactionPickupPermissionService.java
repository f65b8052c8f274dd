/*
 * Decides whether a player may pick up an MCA villager through the Easy Villagers integration, and
 * tells the player why when it is refused. getBlockReason checks three config and bridge switches,
 * classifies the villager, settles curing and infected villagers first, and otherwise compares the
 * player's base faction with the villager's faction. denyPickupIfNeeded wraps that decision for
 * pickup hooks with debug logging and a throttled action-bar message.
 * reportAllowedPickupFailureIfNeeded runs after an allowed attempt: it awards an advancement if
 * the villager was removed, or explains the failure if it was not. Both message paths share one
 * static cooldown map.
 */
package com.valdalix.mca_vampirism_compat.easyvillagers;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.advancement.McaAdvancementService;
import com.valdalix.mca_vampirism_compat.advancement.McaCompatAdvancements;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;
import com.valdalix.mca_vampirism_compat.faction.PlayerFactionContext;
import com.valdalix.mca_vampirism_compat.service.McaSpecialVillagerClassifier;
import com.valdalix.mca_vampirism_compat.service.McaSpecialVillagerType;
import com.valdalix.mca_vampirism_compat.service.McaVampireFactionService;

import java.util.HashMap;
import java.util.Map;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

public final class McaFactionPickupPermissionService {
   /**
    * Minimum gap, in game ticks, between two identical messages; at the standard 20 ticks per
    * second this is two seconds.
    */
   private static final long MESSAGE_COOLDOWN_TICKS = 40L;
   private static final int MAX_TRACKED_MESSAGE_COOLDOWNS = 512;
   /**
    * Maps "playerUUID|villagerUUID|NAME" to the game tick of the last message shown for that key.
    * Block reasons and failures share this map, but their enum names never overlap, so their keys
    * cannot collide.
    */
   private static final Map<String, Long> LAST_MESSAGE_TICKS = new HashMap<>();

   private McaFactionPickupPermissionService() {
   }

   /**
    * True only when getBlockReason yields NONE, so every disabled gate or missing argument also
    * counts as allowed.
    */
   public static boolean canPickup(Player player, VillagerEntityMCA villager) {
      return getBlockReason(player, villager) == McaFactionPickupPermissionService.PickupBlockReason.NONE;
   }

   public static PickupBlockReason getBlockReason(Player player, VillagerEntityMCA villager) {
      // A null player, a null villager or a client-side level returns NONE, so refusals are only
      // ever decided on the server.
      if (player != null && villager != null && !villager.level().isClientSide) {
         // Each of the three gates returns NONE when switched off, which turns the faction rules
         // off entirely rather than blocking every pickup.
         if (!McaVampirismCompatConfig.enableEasyVillagersFactionRules()) {
            return McaFactionPickupPermissionService.PickupBlockReason.NONE;
         } else if (!McaVampirismCompatConfig.enableEasyVillagersFactionPickupRules()) {
            return McaFactionPickupPermissionService.PickupBlockReason.NONE;
         } else if (!McaEvCompatBridge.isDelegatedPickupHandledByMcaEvCompat()) {
            return McaFactionPickupPermissionService.PickupBlockReason.NONE;
         } else {
            McaSpecialVillagerType villagerType = McaSpecialVillagerClassifier.classify(villager);
            // Curing is checked before everything else, so a curing villager is never compared by
            // faction; it is blocked only when the config asks for that.
            if (isCuring(villagerType)) {
               return McaVampirismCompatConfig.easyVillagersBlockPickupOfCuringVillagers() ? McaFactionPickupPermissionService.PickupBlockReason.CURING : McaFactionPickupPermissionService.PickupBlockReason.NONE;
            } else if (villagerType == McaSpecialVillagerType.HUMAN_INFECTED && !McaVampirismCompatConfig.allowPickupOfInfectedHumanVillagers()) {
               return McaFactionPickupPermissionService.PickupBlockReason.PROTECTED;
            } else {
               PlayerFaction playerFaction = pickupPlayerFaction(player);
               PickupVillagerFaction villagerFaction = pickupVillagerFaction(villagerType);
               // Example: a vampire player facing a HUNTER or DEFENSIVE villager maps to VAMPIRE
               // against HUNTER, which does not match, so the result is ENEMY_FACTION.
               return isPickupAllowed(playerFaction, villagerFaction) ? McaFactionPickupPermissionService.PickupBlockReason.NONE : McaFactionPickupPermissionService.PickupBlockReason.ENEMY_FACTION;
            }
         }
      } else {
         return McaFactionPickupPermissionService.PickupBlockReason.NONE;
      }
   }

   public static boolean denyPickupIfNeeded(Villager villager, Player player) {
      // Uses "UNKNOWN" as the source label, which appears only in debug logs.
      return denyPickupIfNeeded(villager, player, "UNKNOWN");
   }

   /**
    * Returns true when the caller should cancel the pickup. Villagers that are not MCA villagers
    * are left alone and return false.
    */
   public static boolean denyPickupIfNeeded(Villager villager, Player player, String source) {
      if (!(villager instanceof VillagerEntityMCA mcaVillager)) {
         return false;
      } else {
         McaEvCompatBridge.logDelegationStatusOnce();
         PickupBlockReason reason = getBlockReason(player, mcaVillager);
         // The classification and factions here are recomputed only for the log lines. They are
         // logged even when a disabled gate made the reason NONE.
         McaSpecialVillagerType villagerType = McaSpecialVillagerClassifier.classify(mcaVillager);
         PlayerFaction playerFaction = pickupPlayerFaction(player);
         PickupVillagerFaction villagerFaction = pickupVillagerFaction(villagerType);
         McaVampirismCompat.debugLog("[PICKUP-HOOK] {} reached player={} villager={}", new Object[]{source, player == null ? null : player.getName().getString(), mcaVillager.getUUID()});
         McaVampirismCompat.debugLog("[PICKUP-HOOK] {} decision allowed={} reason={}", new Object[]{source, reason == McaFactionPickupPermissionService.PickupBlockReason.NONE, reason});
         if (reason == McaFactionPickupPermissionService.PickupBlockReason.NONE) {
            McaVampirismCompat.debugLog("[PICKUP] allowed source={} playerFaction={} villagerFaction={}", new Object[]{source, playerFaction, villagerFaction});
            return false;
         } else {
            // A message is sent only on denial, and it is subject to the shared cooldown.
            maybeSendBlockedMessage(player, mcaVillager, reason);
            McaVampirismCompat.debugLog("[PICKUP] denied source={} playerFaction={} villagerFaction={} reason={}", new Object[]{source, playerFaction, villagerFaction, reason});
            return true;
         }
      }
   }

   /**
    * The null, client-side and config checks mirror getBlockReason, so nothing is reported while
    * the faction rules are inactive.
    */
   public static void reportAllowedPickupFailureIfNeeded(Villager villager, Player player, String source) {
      if (villager instanceof VillagerEntityMCA mcaVillager) {
         if (player == null || player.level().isClientSide) {
            return;
         }

         if (!McaVampirismCompatConfig.enableEasyVillagersFactionRules()) {
            return;
         }

         if (!McaVampirismCompatConfig.enableEasyVillagersFactionPickupRules()) {
            return;
         }

         if (!McaEvCompatBridge.isDelegatedPickupHandledByMcaEvCompat()) {
            return;
         }

         // A removed villager means the pickup actually succeeded
         if (mcaVillager.isRemoved()) {
            // The advancement needs a ServerPlayer and any villager faction except HUMAN or
            // UNKNOWN, so infected and curing villagers also qualify.
            if (player instanceof ServerPlayer serverPlayer) {
               McaSpecialVillagerType villagerType = McaSpecialVillagerClassifier.classify(mcaVillager);
               PickupVillagerFaction villagerFaction = pickupVillagerFaction(villagerType);
               if (villagerFaction != PickupVillagerFaction.HUMAN && villagerFaction != PickupVillagerFaction.UNKNOWN) {
                  McaAdvancementService.award(serverPlayer, McaCompatAdvancements.FACTION_PICKUP);
               }
            }
            return;
         }

         // The villager is still in the world here, so the attempt was allowed but did not capture
         // it, and the likely cause is diagnosed.
         PickupFailure failure = pickupFailure(mcaVillager, player);
         maybeSendPickupFailureMessage(player, mcaVillager, failure);
         McaVampirismCompat.debugLog("[PICKUP] allowed capture failed source={} player={} villager={} reason={}", new Object[]{source, player.getName().getString(), mcaVillager.getUUID(), failure});
      }
   }

   private static boolean isPickupAllowed(PlayerFaction playerFaction, PickupVillagerFaction villagerFaction) {
      // UNKNOWN, HUMAN and HUMAN_INFECTED villagers are open to every player. Otherwise the
      // player's base faction must equal the villager's faction. CURING matches no player faction,
      // so it is always refused here.
      if (villagerFaction == PickupVillagerFaction.UNKNOWN) {
         return true;
      } else if (villagerFaction == PickupVillagerFaction.HUMAN || villagerFaction == PickupVillagerFaction.HUMAN_INFECTED) {
         return true;
      } else {
         // Applying the mapping a second time leaves an already mapped faction unchanged. For
         // example, WEREWOLF stays WEREWOLF.
         PlayerFaction mappedFaction = pickupPlayerFaction(playerFaction);
         boolean allowed;
         switch (mappedFaction) {
            // Players without a pickup faction, including UNKNOWN ones such as a null player, can
            // never take faction villagers.
            case HUMAN:
            case UNKNOWN:
            case HUMAN_DISGUISED:
            case TRANSFORMED_WEREWOLF:
               allowed = false;
               break;
            case HUNTER:
               allowed = villagerFaction == PickupVillagerFaction.HUNTER;
               break;
            case VAMPIRE:
               allowed = villagerFaction == PickupVillagerFaction.VAMPIRE;
               break;
            case WEREWOLF:
               allowed = villagerFaction == PickupVillagerFaction.WEREWOLF;
               break;
            default:
               // Any enum constant not listed above throws instead of returning a value.
               throw new MatchException(null, null);
         }

         return allowed;
      }
   }

   private static PlayerFaction pickupPlayerFaction(Player player) {
      // A null player becomes UNKNOWN, which isPickupAllowed refuses for every faction villager.
      if (player == null) {
         return PlayerFaction.UNKNOWN;
      } else {
         PlayerFactionContext context = McaVampireFactionService.classifyPlayerContext(player);
         // Uses the context's realFaction, so a disguise does not change which villagers the
         // player may take.
         return pickupPlayerFaction(context.realFaction());
      }
   }

   // Collapses disguised and transformed states into their base faction
   private static PlayerFaction pickupPlayerFaction(PlayerFaction faction) {
      PlayerFaction mappedFaction;
      switch (faction) {
         case HUMAN:
         case HUMAN_DISGUISED:
            mappedFaction = PlayerFaction.HUMAN;
            break;
         case VAMPIRE:
            mappedFaction = PlayerFaction.VAMPIRE;
            break;
         case WEREWOLF:
         case TRANSFORMED_WEREWOLF:
            mappedFaction = PlayerFaction.WEREWOLF;
            break;
         case HUNTER:
            mappedFaction = PlayerFaction.HUNTER;
            break;
         case UNKNOWN:
            mappedFaction = PlayerFaction.UNKNOWN;
            break;
         default:
            throw new MatchException(null, null);
      }

      return mappedFaction;
   }

   /**
    * DEFENSIVE villagers count as hunters and children count as humans. Both curing types merge
    * into CURING.
    */
   private static PickupVillagerFaction pickupVillagerFaction(McaSpecialVillagerType type) {
      PickupVillagerFaction faction;
      switch (type) {
         case VAMPIRE:
            faction = PickupVillagerFaction.VAMPIRE;
            break;
         case HUNTER:
         case DEFENSIVE:
            faction = PickupVillagerFaction.HUNTER;
            break;
         case WEREWOLF:
            faction = PickupVillagerFaction.WEREWOLF;
            break;
         case HUMAN_INFECTED:
            faction = PickupVillagerFaction.HUMAN_INFECTED;
            break;
         case HUMAN_NORMAL:
         case CHILD:
            faction = PickupVillagerFaction.HUMAN;
            break;
         case CURING_VAMPIRE:
         case CURING_WEREWOLF:
            faction = PickupVillagerFaction.CURING;
            break;
         case UNKNOWN:
            faction = PickupVillagerFaction.UNKNOWN;
            break;
         default:
            throw new MatchException(null, null);
      }

      return faction;
   }

   private static boolean isCuring(McaSpecialVillagerType type) {
      return type == McaSpecialVillagerType.CURING_VAMPIRE || type == McaSpecialVillagerType.CURING_WEREWOLF;
   }

   private static void maybeSendBlockedMessage(Player player, VillagerEntityMCA villager, PickupBlockReason reason) {
      // A null player gets no message. Otherwise the message is suppressed when the config hides
      // it or when the key is still cooling down.
      if (player != null) {
         if (!McaVampirismCompatConfig.showPickupBlockedMessage()) {
            return;
         }

         // Cooldowns are measured in the villager's level game time, so every tick in the map
         // comes from the same kind of clock.
         long gameTime = villager.level().getGameTime();
         // Pruning runs before the lookup, so a clear can let a message through before its
         // cooldown ends.
         pruneMessageCooldowns(gameTime);
         String key = String.valueOf(player.getUUID()) + "|" + String.valueOf(villager.getUUID()) + "|" + reason.name();
         Long lastTick = LAST_MESSAGE_TICKS.get(key);
         if (lastTick != null && gameTime - lastTick < MESSAGE_COOLDOWN_TICKS) {
            return;
         }

         // The tick is stored only when a message is shown, so suppressed attempts do not extend
         // the window. Example: shown at 1000, an attempt at 1039 is suppressed and one at 1040 is
         // shown.
         LAST_MESSAGE_TICKS.put(key, gameTime);
         // Passing true shows the translated text in the action bar rather than in chat.
         player.displayClientMessage(Component.translatable(messageKey(reason)), true);
      }
   }

   private static PickupFailure pickupFailure(VillagerEntityMCA villager, Player player) {
      // Sleeping takes priority. INVENTORY_FULL needs both a non-empty main hand and no free slot
      // (a negative getFreeSlot). Every other case falls back to SNAPSHOT.
      if (villager.isSleeping()) {
         return McaFactionPickupPermissionService.PickupFailure.SLEEPING;
      } else {
         return !player.getMainHandItem().isEmpty() && player.getInventory().getFreeSlot() < 0 ? McaFactionPickupPermissionService.PickupFailure.INVENTORY_FULL : McaFactionPickupPermissionService.PickupFailure.SNAPSHOT;
      }
   }

   private static void maybeSendPickupFailureMessage(Player player, VillagerEntityMCA villager, PickupFailure failure) {
      // There is no null check on the player here; the only caller returns earlier when the player
      // is null.
      if (!McaVampirismCompatConfig.showPickupBlockedMessage()) {
         return;
      }

      long gameTime = villager.level().getGameTime();
      pruneMessageCooldowns(gameTime);
      // Uses the same key format as block messages but with the failure name, so the two kinds of
      // message are throttled separately.
      String key = String.valueOf(player.getUUID()) + "|" + String.valueOf(villager.getUUID()) + "|" + failure.name();
      Long lastTick = LAST_MESSAGE_TICKS.get(key);
      if (lastTick != null && gameTime - lastTick < MESSAGE_COOLDOWN_TICKS) {
         return;
      }

      LAST_MESSAGE_TICKS.put(key, gameTime);
      player.displayClientMessage(Component.translatable(messageKey(failure)), true);
   }

   // Drops expired cooldowns once the map grows large; clears it entirely if still too big
   private static void pruneMessageCooldowns(long gameTime) {
      // Below 512 entries nothing is pruned, so stale keys can remain until then.
      if (LAST_MESSAGE_TICKS.size() < 512) {
         return;
      }

      // Only entries at least 40 ticks old are removed. They would no longer suppress a message,
      // so removing them changes no outcome.
      LAST_MESSAGE_TICKS.entrySet().removeIf((entry) -> {
         return gameTime - entry.getValue() >= MESSAGE_COOLDOWN_TICKS;
      });
      // If every remaining entry is recent, the whole map is dropped so it stays bounded. This
      // resets all active cooldowns.
      if (LAST_MESSAGE_TICKS.size() >= 512) {
         LAST_MESSAGE_TICKS.clear();
      }

   }

   private static String messageKey(PickupBlockReason reason) {
      String key;
      switch (reason) {
         // NONE shares the protected text, although maybeSendBlockedMessage is only reached with a
         // reason other than NONE.
         case NONE:
            key = "mca_vamp_compat.pickup.blocked.protected";
            break;
         case CURING:
            key = "mca_vamp_compat.pickup.blocked.curing";
            break;
         case ENEMY_FACTION:
            key = "mca_vamp_compat.pickup.blocked.enemy_faction";
            break;
         case PROTECTED:
            key = "mca_vamp_compat.pickup.blocked.protected";
            break;
         default:
            throw new MatchException(null, null);
      }

      return key;
   }

   private static String messageKey(PickupFailure failure) {
      String key;
      switch (failure) {
         case INVENTORY_FULL:
            key = "mca_vamp_compat.pickup.failed.inventory_full";
            break;
         case SLEEPING:
            key = "mca_vamp_compat.pickup.failed.sleeping";
            break;
         case SNAPSHOT:
            key = "mca_vamp_compat.pickup.failed.snapshot";
            break;
         default:
            throw new MatchException(null, null);
      }

      return key;
   }

   /**
    * NONE means the pickup is allowed. The other values name why it was refused and each selects
    * its own message key.
    */
   public static enum PickupBlockReason {
      NONE,
      CURING,
      ENEMY_FACTION,
      PROTECTED;
   }

   /**
    * Explains why an allowed pickup left the villager in the world. SNAPSHOT is the fallback when
    * neither other cause applies.
    */
   private static enum PickupFailure {
      INVENTORY_FULL,
      SLEEPING,
      SNAPSHOT;
   }

   /**
    * The villager's side for pickup purposes. HUMAN_INFECTED and CURING stay separate from HUMAN
    * so that config rules and advancements can treat them differently.
    */
   private static enum PickupVillagerFaction {
      HUMAN,
      HUMAN_INFECTED,
      VAMPIRE,
      HUNTER,
      WEREWOLF,
      CURING,
      UNKNOWN;
   }
}
