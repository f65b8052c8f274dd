/*
 * Intercepts server-side main-hand right-clicks on Easy Villagers trader blocks that hold a stored
 * villager, and decides whether that villager's faction refuses the player or whether a
 * faction-aware trading screen replaces the block's own one. The event handler and
 * tryOpenDirectTrader run the same sequence: bridge check, direct-trader check, read-only
 * resolution of the stored villager, choice of vampire, hunter or werewolf rules, then refusal or
 * a merchant session. A refusal shows a translated action-bar message and logs the decision. An
 * accepted trade marks the player's trade context at the block position before the screen opens.
 */
package com.valdalix.mca_vampirism_compat.easyvillagers;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.easyvillagers.readonly.StoredMcaFactionResolver;
import com.valdalix.mca_vampirism_compat.easyvillagers.readonly.StoredMcaVillagerInfo;
import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;
import com.valdalix.mca_vampirism_compat.service.McaHunterTradeService;
import com.valdalix.mca_vampirism_compat.service.McaTradeContextService;
import com.valdalix.mca_vampirism_compat.service.McaVampireFactionService;
import com.valdalix.mca_vampirism_compat.service.McaWerewolfTradeService;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class EasyVillagersBlockTradeService {
    private EasyVillagersBlockTradeService() {
    }

    /**
     * Returns early, leaving the event untouched, on the client or for the off-hand, so each click
     * is handled once on the server.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        Player player = event.getEntity();
        BlockPos pos = event.getPos();
        BlockEntity blockEntity = event.getLevel().getBlockEntity(pos);
        // The status is logged before the gate below, so the log line appears even when faction
        // rules cannot be applied.
        McaEvCompatBridge.logDelegationStatusOnce();
        if (!McaEvCompatBridge.canApplyFactionRulesToStoredVillager()) {
            return;
        }
        if (!StoredMcaFactionResolver.isEasyVillagersDirectTrader(blockEntity)) {
            return;
        }

        ItemStack heldStack = player.getItemInHand(event.getHand());
        // Block items and the Easy Villagers villager item pass through, so the block's own
        // handling of them runs unchanged.
        if (shouldLetEasyVillagersHandleHeldItem(heldStack)) {
            McaVampirismCompat.debugLog("[EASY-VILLAGERS] block interaction passed through for held item item={} player={} pos={}",
                heldStack.getItem(), player.getName().getString(), pos);
            return;
        }

        // Sneaking also leaves the event uncancelled, so the block's own sneak behaviour is kept.
        if (player.isShiftKeyDown() || player.isCrouching()) {
            McaVampirismCompat.debugLog("[EASY-VILLAGERS] block pickup/removal ignored because player is sneaking player={} block={} pos={}",
                player.getName().getString(), blockEntity.getClass().getName(), pos);
            return;
        }

        McaVampirismCompat.debugLog("[EASY-VILLAGERS] block trade attempt block={} pos={} player={}",
            blockEntity.getClass().getName(), pos, player.getName().getString());

        StoredMcaVillagerInfo villager = StoredMcaFactionResolver.resolve(blockEntity);
        // A stored villager that cannot be read is left to the block's default trading.
        if (!villager.resolved()) {
            McaVampirismCompat.debugLog("[EASY-VILLAGERS] skipped reason=UNRESOLVED_STORED_VILLAGER");
            return;
        }

        McaVampirismCompat.debugLog("[EASY-VILLAGERS] stored villager faction resolved readOnly=true stackSource={} type={} isMca={} isVampire={} isHunter={} isWerewolf={} vampireSource={} hunterSource={} werewolfSource={}",
            villager.stackSource(), villager.entityType(), villager.isMca(), villager.isVampire(),
            villager.isHunter(), villager.isWerewolf(), villager.vampireSource(), villager.hunterSource(),
            villager.werewolfSource());

        // Continues only when the villager is MCA, hunter or werewolf and also has at least one of
        // the vampire, hunter or werewolf flags; for example a non-MCA villager flagged only as
        // vampire fails the first half and falls through to the block's own trade.
        if (!(villager.isMca() || villager.isHunter() || villager.isWerewolf()) || (!villager.isVampire() && !villager.isHunter() && !villager.isWerewolf())) {
            return;
        }

        // Vampire takes priority over hunter, and hunter over werewolf: a villager flagged vampire
        // and hunter is traded under vampire rules, and one flagged hunter and werewolf under
        // hunter rules.
        boolean hunterTrade = !villager.isVampire() && villager.isHunter();
        boolean werewolfTrade = !villager.isVampire() && !hunterTrade && villager.isWerewolf();
        // The player's faction comes from the service that matches the chosen rules.
        PlayerFaction faction = hunterTrade
            ? McaHunterTradeService.tradeFaction(player)
            : werewolfTrade
                ? McaWerewolfTradeService.tradeFaction(player)
                : McaVampireFactionService.tradeFaction(player);
        McaVampireFactionService.debugClassification(player, faction, "EASY_VILLAGERS_BLOCK_TRADE");

        // A refusal cancels the event with SUCCESS, so the block's own interaction does not run
        // and the click still counts as handled.
        if (shouldBlockTrade(player, faction, hunterTrade, werewolfTrade)) {
            player.displayClientMessage(refusalMessage(player, faction, hunterTrade, werewolfTrade), true);
            logBlockedTrade(player, faction, hunterTrade, werewolfTrade);
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }

        // With no offers the event stays uncancelled and the block handles the click itself.
        if (villager.offers().isEmpty()) {
            McaVampirismCompat.debugLog("[EASY-VILLAGERS] wrapper skipped reason=NO_OFFERS player={} pos={}",
                player.getName().getString(), pos);
            return;
        }

        // Only a ServerPlayer can open the merchant; any other Player leaves the event
        // uncancelled.
        if (player instanceof ServerPlayer serverPlayer) {
            // The context is marked before the screen opens; EasyVillagersFactionMerchant clears
            // it when its trading player is set to null.
            McaTradeContextService.markEasyVillagersBlockTrade(serverPlayer, pos);
            EasyVillagersFactionMerchantSession session = hunterTrade
                ? EasyVillagersFactionMerchantSession.createForHunter(serverPlayer, villager, faction)
                : werewolfTrade
                    ? EasyVillagersFactionMerchantSession.createForWerewolf(serverPlayer, villager, faction)
                    : EasyVillagersFactionMerchantSession.create(serverPlayer, villager, faction);
            new EasyVillagersFactionMerchant(session).open();
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    /**
     * Null-safe; closes any session held under the player's UUID, with a logout reason.
     */
    public static void closeSession(Player player) {
        if (player != null) {
            EasyVillagersFactionMerchantSession.closeForPlayer(player.getUUID(), "player logout");
        }
    }

    /**
     * Same decision sequence as the event handler, but without the hand, held-item and sneak
     * checks. Returns true when the call was handled: refused, screen opened, or the end was
     * reached by a non-server player. Returns false on the client, when rules can't be applied,
     * for a block that is not a direct trader, for an unresolved or factionless villager, or when
     * there are no offers.
     */
    public static boolean tryOpenDirectTrader(BlockEntity blockEntity, Player player) {
        if (blockEntity == null || player == null || player.level().isClientSide) {
            return false;
        }
        if (!McaEvCompatBridge.canApplyFactionRulesToStoredVillager()) {
            return false;
        }
        if (!StoredMcaFactionResolver.isEasyVillagersDirectTrader(blockEntity)) {
            return false;
        }

        StoredMcaVillagerInfo villager = StoredMcaFactionResolver.resolve(blockEntity);
        // Unlike the event path there is no isMca requirement; any one vampire, hunter or werewolf
        // flag is enough.
        if (!villager.resolved() || (!villager.isVampire() && !villager.isHunter() && !villager.isWerewolf())) {
            return false;
        }

        McaVampirismCompat.debugLog("[EASY-VILLAGERS] direct trader faction stackSource={} isMca={} vampire={} hunter={} werewolf={} vampireSource={} hunterSource={} werewolfSource={}",
            villager.stackSource(), villager.isMca(), villager.isVampire(), villager.isHunter(),
            villager.isWerewolf(), villager.vampireSource(), villager.hunterSource(), villager.werewolfSource());
        boolean hunterTrade = !villager.isVampire() && villager.isHunter();
        boolean werewolfTrade = !villager.isVampire() && !hunterTrade && villager.isWerewolf();
        PlayerFaction faction = hunterTrade
            ? McaHunterTradeService.tradeFaction(player)
            : werewolfTrade
                ? McaWerewolfTradeService.tradeFaction(player)
                : McaVampireFactionService.tradeFaction(player);
        McaVampireFactionService.debugClassification(player, faction, "EASY_VILLAGERS_DIRECT_TRADER");

        if (shouldBlockTrade(player, faction, hunterTrade, werewolfTrade)) {
            player.displayClientMessage(refusalMessage(player, faction, hunterTrade, werewolfTrade), true);
            logBlockedTrade(player, faction, hunterTrade, werewolfTrade);
            return true;
        }

        if (villager.offers().isEmpty()) {
            McaVampirismCompat.debugLog("[EASY-VILLAGERS] direct wrapper skipped reason=NO_OFFERS player={} pos={} storedFaction={}",
                player.getName().getString(), blockEntity.getBlockPos(), hunterTrade ? "HUNTER" : werewolfTrade ? "WEREWOLF" : "VAMPIRE");
            return false;
        }

        // A player that is not a ServerPlayer still reaches the true return below, though no
        // screen opens.
        if (player instanceof ServerPlayer serverPlayer) {
            McaTradeContextService.markEasyVillagersBlockTrade(serverPlayer, blockEntity.getBlockPos());
            EasyVillagersFactionMerchantSession session = hunterTrade
                ? EasyVillagersFactionMerchantSession.createForHunter(serverPlayer, villager, faction)
                : werewolfTrade
                    ? EasyVillagersFactionMerchantSession.createForWerewolf(serverPlayer, villager, faction)
                    : EasyVillagersFactionMerchantSession.create(serverPlayer, villager, faction);
            new EasyVillagersFactionMerchant(session).open();
            McaVampirismCompat.debugLog("[EASY-VILLAGERS] original trader GUI replaced player={} pos={} storedFaction={}",
                player.getName().getString(), blockEntity.getBlockPos(), hunterTrade ? "HUNTER" : werewolfTrade ? "WEREWOLF" : "VAMPIRE");
        }
        return true;
    }

    /**
     * Hunter and werewolf villagers defer wholly to their services. For vampire villagers the
     * only-vampires option refuses every faction other than VAMPIRE first; otherwise only HUNTER
     * and TRANSFORMED_WEREWOLF are refused, each behind its own toggle. Example: only-vampires off
     * and blockHunterTrading on gives true for HUNTER and false for WEREWOLF.
     */
    private static boolean shouldBlockTrade(Player player, PlayerFaction faction, boolean hunterTrade, boolean werewolfTrade) {
        if (hunterTrade) {
            return McaHunterTradeService.shouldBlockTrade(player);
        }
        if (werewolfTrade) {
            return McaWerewolfTradeService.shouldBlockTrade(player);
        }
        if (McaVampirismCompatConfig.vampireVillagersTradeOnlyWithVampires() && faction != PlayerFaction.VAMPIRE) {
            return true;
        }
        return faction == PlayerFaction.HUNTER && McaVampirismCompatConfig.blockHunterTrading()
            || faction == PlayerFaction.TRANSFORMED_WEREWOLF && McaVampirismCompatConfig.blockWerewolfTrading();
    }

    /**
     * Follows the same branch order as shouldBlockTrade, so the translation key matches the reason
     * for the refusal.
     */
    private static String messageFor(Player player, PlayerFaction faction, boolean hunterTrade, boolean werewolfTrade) {
        if (hunterTrade) {
            return McaHunterTradeService.messageFor(player);
        }
        if (werewolfTrade) {
            return McaWerewolfTradeService.messageFor(player);
        }
        if (McaVampirismCompatConfig.vampireVillagersTradeOnlyWithVampires() && faction != PlayerFaction.VAMPIRE) {
            return "mca_vamp_compat.trade.only_vampires";
        }
        // This switch has no default, so a new PlayerFaction constant stops compilation here until
        // it is mapped.
        return switch (faction) {
            case HUNTER -> "mca_vamp_compat.trade.hunter_blocked";
            case TRANSFORMED_WEREWOLF -> "mca_vamp_compat.trade.werewolf_blocked";
            case VAMPIRE, WEREWOLF, HUMAN, HUMAN_DISGUISED, UNKNOWN -> "mca_vamp_compat.trade.human_markup_active";
        };
    }

    private static Component refusalMessage(Player player, PlayerFaction faction, boolean hunterTrade, boolean werewolfTrade) {
        return Component.translatable(messageFor(player, faction, hunterTrade, werewolfTrade));
    }

    private static void logBlockedTrade(Player player, PlayerFaction faction, boolean hunterTrade, boolean werewolfTrade) {
        if (hunterTrade) {
            // The decision is computed again here only to log its price faction and reason.
            McaHunterTradeService.TradeDecision decision = McaHunterTradeService.decide(player);
            McaVampirismCompat.debugLog("[HUNTER-TRADE] trade blocked faction={} reason=HUNTER_VILLAGER_REFUSES_{}", decision.priceFaction(), decision.reason());
        } else if (werewolfTrade) {
            McaWerewolfTradeService.TradeDecision decision = McaWerewolfTradeService.decide(player);
            McaVampirismCompat.debugLog("[WEREWOLF-TRADE] trade blocked faction={} reason=WEREWOLF_VILLAGER_REFUSES_{}", decision.priceFaction(), decision.reason());
        } else {
            McaVampirismCompat.debugLog("[TRADE] blocked reason={}", faction);
        }
    }

    /**
     * An empty hand returns false. Comparing the class name as a string means no Easy Villagers
     * class is needed at compile time.
     */
    private static boolean shouldLetEasyVillagersHandleHeldItem(ItemStack heldStack) {
        if (heldStack.isEmpty()) {
            return false;
        }
        if (heldStack.getItem() instanceof BlockItem) {
            return true;
        }
        return heldStack.getItem().getClass().getName().equals("de.maxhenkel.easyvillagers.items.VillagerItem");
    }
}
