/*
 * Runs favor missions that occult-faction villagers of a Vampirism village totem give to a player,
 * driven by MCA dialogue, gifts, milk treatment, combat events and periodic ticks. Each record is
 * stored per player UUID and MissionKey (dimension plus totem position) in one saved-data instance
 * on the overworld. A record moves from a pending offer with no deadline, to an accepted mission
 * with a deadline, and then to a cleared record that keeps a cooldown tick. Almost every entry
 * point checks expiry first and then revalidates totem, faction, area and target, abandoning with
 * a cooldown when these fail. A journal view pages accepted missions to the client, and tracking
 * drives a target highlight.
 */
package com.valdalix.mca_vampirism_compat.mission;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.advancement.McaAdvancementService;
import com.valdalix.mca_vampirism_compat.advancement.McaCompatAdvancements;
import com.valdalix.mca_vampirism_compat.book.OccultVillageFactionPolicy;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;
import com.valdalix.mca_vampirism_compat.faction.PlayerFactionContext;
import com.valdalix.mca_vampirism_compat.item.OccultArtsBookItem;
import com.valdalix.mca_vampirism_compat.mission.OccultVillageMissionSavedData.MissionKey;
import com.valdalix.mca_vampirism_compat.mission.OccultVillageMissionSavedData.MissionRecord;
import com.valdalix.mca_vampirism_compat.network.MissionDialogueClosePayload;
import com.valdalix.mca_vampirism_compat.network.MissionDialogueSpeechPayload;
import com.valdalix.mca_vampirism_compat.network.MissionHighlightPayload;
import com.valdalix.mca_vampirism_compat.network.MissionJournalPayload;
import com.valdalix.mca_vampirism_compat.network.MissionJournalRequest;
import com.valdalix.mca_vampirism_compat.service.McaHunterAlignmentService;
import com.valdalix.mca_vampirism_compat.service.McaVampireFactionService;
import com.valdalix.mca_vampirism_compat.service.McaVampireStateService;
import com.valdalix.mca_vampirism_compat.service.McaVillageEffectBoundsService;
import com.valdalix.mca_vampirism_compat.service.McaWerewolfStateService;
import com.valdalix.mca_vampirism_compat.util.VampirismEffectCompat;
import com.valdalix.mca_vampirism_compat.util.VampirismUtil;

import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.core.ModDataComponents;
import de.teamlapen.vampirism.items.component.BottleBlood;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.conczin.mca.network.Network;
import net.conczin.mca.network.s2c.InteractionDialogueResponse;
import net.conczin.mca.resources.Dialogues;
import net.conczin.mca.resources.data.dialogue.Question;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;

public final class OccultVillageMissionService {
    public static final int HEART_REWARD = 5;
    /**
     * Player checks run only when the player's own tickCount is a multiple of 40, so each player
     * is checked at most once every 40 ticks.
     */
    private static final int CHECK_INTERVAL_TICKS = 40;
    /**
     * The main question is MCA's top-level menu, where the offer and status answers are injected;
     * the pending and active question ids are opened by showDialogue, and their accept, decline,
     * progress and cancel answers are routed in handleDialogueAnswer.
     */
    private static final String MAIN_DIALOGUE = "main";
    private static final String OFFER_ANSWER = "occult_favor_offer";
    private static final String STATUS_ANSWER = "occult_favor_status";
    private static final String PENDING_DIALOGUE = "occult_favor_pending";
    private static final String ACTIVE_DIALOGUE = "occult_favor_active";
    private static final String ACCEPT_ANSWER = "accept";
    private static final String DECLINE_ANSWER = "decline";
    private static final String PROGRESS_ANSWER = "progress";
    private static final String CANCEL_ANSWER = "cancel";
    /**
     * One journal session per player; a weak map lets an entry go once the ServerPlayer object is
     * no longer referenced, and opening the journal again replaces the session and its token.
     */
    private static final Map<ServerPlayer, JournalSession> JOURNALS = new WeakHashMap<>();
    /**
     * Tokens come from SecureRandom, and a journal request must echo the current session's token
     * to be served.
     */
    private static final java.security.SecureRandom JOURNAL_RANDOM = new java.security.SecureRandom();

    /**
     * A new session always replaces the old one, so page requests still carrying the previous
     * token are ignored; page 0 is sent with the open flag set.
     */
    public static void openJournalBook(ServerPlayer player) {
        JournalSession session = new JournalSession();
        JOURNALS.put(player, session);
        sendJournalPage(player, session, 0, true);
    }

    public static void journalRequest(ServerPlayer player, MissionJournalRequest request) {
        JournalSession session = JOURNALS.get(player);
        long now = player.server.overworld().getGameTime();
        // Drops a request with a stale or missing session, a dead player, any open menu other than
        // the player's own inventory, a page outside 0..100000, or no Occult Arts book in the main
        // hand.
        if (session == null || session.token != request.session() || !player.isAlive()
                || player.containerMenu != player.inventoryMenu
                || request.page() < 0 || request.page() > 100_000
                || !(player.getMainHandItem().getItem() instanceof OccultArtsBookItem)) {
            return;
        }
        // Throttle: a select request needs 4 game ticks since the last served request, a plain
        // page turn needs 20. Example: lastRequest 990, now 1000 gives 10, so a select passes and
        // a page turn is dropped.
        if (now - session.lastRequest < (request.select() ? 4 : 20)) {
            return;
        }
        // The time is stored before selecting, so a select also counts against the throttle of the
        // next request.
        session.lastRequest = now;
        if (request.select()) {
            // selectTrackedMission ignores a target that does not match an accepted mission, but
            // the page is still sent.
            selectTrackedMission(player, request.target());
        }
        sendJournalPage(player, session, request.page(), false);
    }

    private static void sendJournalPage(ServerPlayer player, JournalSession session, int requestedPage, boolean open) {
        OccultVillageMissionSavedData data = data(player.server);
        long now = player.server.overworld().getGameTime();
        // Expiring first keeps missions whose deadline has passed off the page and sends their
        // expiry message.
        expirePastMissions(player, data, now);
        // Only accepted missions are listed, ordered by creation tick, then dimension id string,
        // then packed totem position, so page numbers stay stable between requests.
        java.util.List<OccultVillageMissionSavedData.MissionEntry> missions = data.activeMissions(player.getUUID()).stream()
                .filter(entry -> entry.record().isAccepted())
                .sorted(java.util.Comparator.comparingLong((OccultVillageMissionSavedData.MissionEntry entry) -> entry.record().createdTick())
                        .thenComparing(entry -> entry.key().dimension().toString())
                        .thenComparingLong(entry -> entry.key().totemPosition().asLong()))
                .toList();
        // Clamps the page into range. Example: page 7 with 3 missions becomes 2; with no missions
        // min gives -1 and max lifts it to 0, and the empty branch below is used.
        int page = Math.max(0, Math.min(requestedPage, missions.size() - 1));
        java.util.List<Component> lines = new java.util.ArrayList<>();
        UUID targetId = null;
        if (!missions.isEmpty()) {
            OccultVillageMissionSavedData.MissionEntry entry = missions.get(page);
            OccultVillageMissionSavedData.MissionRecord mission = entry.record();
            targetId = mission.target();
            // The target is looked up in the mission's own dimension; a missing level or unloaded
            // entity gives null, and the stored name or an unknown label is shown instead, plus an
            // unavailable line.
            net.minecraft.server.level.ServerLevel level = player.server.getLevel(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, entry.key().dimension()));
            Entity villager = level == null ? null : level.getEntity(mission.target());
            Component name = villager == null
                    ? (mission.targetName().isBlank() ? Component.translatable("mca_vamp_compat.journal.unknown")
                    : Component.literal(mission.targetName()))
                    : villager.getName();
            lines.add(Component.translatable("mca_vamp_compat.journal.requester", name));
            if (villager == null) {
                lines.add(Component.translatable("mca_vamp_compat.journal.unavailable"));
            }
            BlockPos totem = entry.key().totemPosition();
            lines.add(Component.translatable("mca_vamp_compat.journal.location", totem.getX(), totem.getY(), totem.getZ()));
            if (!mission.villageName().isBlank()) {
                lines.add(Component.literal(mission.villageName()));
            }
            lines.add(Component.translatable("mca_vamp_compat.journal.dimension", entry.key().dimension().toString()));
            // Urgent aid missions show a treatment line; other types show the required count and
            // item name.
            lines.add(mission.type().isUrgentAid()
                    ? Component.translatable("mca_vamp_compat.journal.treatment")
                    : Component.translatable("mca_vamp_compat.journal.delivery", mission.requiredCount(), requiredItemName(mission.type(), item(mission.type()))));
            lines.add(Component.translatable("mca_vamp_compat.village_mission.reward", mission.reward()));
            // Remaining minutes round up, with 1200 ticks per minute. Example: 1201 ticks left
            // gives (1201 + 1199) / 1200 = 2; 1200 gives 1; a past deadline gives 0 through
            // integer division or the max.
            lines.add(Component.translatable("mca_vamp_compat.journal.deadline", mission.hasDeadline()
                    ? Component.translatable("mca_vamp_compat.journal.minutes",
                    Math.max(0, (mission.expiresAtTick() - now + 1199) / 1200L))
                    : Component.translatable("mca_vamp_compat.village_mission.time.none")));
        } else {
            lines.add(Component.translatable("mca_vamp_compat.journal.empty"));
        }
        // The payload carries the session token, open flag, clamped page, page count, target id,
        // whether that target is the tracked one, and an immutable copy of the lines.
        PacketDistributor.sendToPlayer(player, new MissionJournalPayload(
                session.token, open, page, missions.size(), targetId,
                targetId != null && targetId.equals(data.tracked(player.getUUID())),
                java.util.List.copyOf(lines)));
    }

    /**
     * Per-player journal state; lastRequest starts at Long.MIN_VALUE / 2 so the first throttle
     * check passes and now - lastRequest cannot overflow.
     */
    private static final class JournalSession {
        final long token = JOURNAL_RANDOM.nextLong();
        long lastRequest = Long.MIN_VALUE / 2;
    }

    private OccultVillageMissionService() {
    }

    /**
     * Every 40 ticks, expires the player's missions, then revalidates only the mission of the
     * totem whose area holds the player, abandoning it if invalid and resending the highlight if
     * it is the tracked one.
     */
    public static void onPlayerTick(ServerPlayer player) {
        if (player == null || player.isSpectator() || player.tickCount % CHECK_INTERVAL_TICKS != 0
                || !McaVampirismCompatConfig.enableOccultVillageMissions()
                || !(player.level() instanceof ServerLevel level))
            return;

        OccultVillageMissionSavedData data = data(player.server);
        long now = level.getGameTime();
        expirePastMissions(player, data, now);

        Optional<TotemBlockEntity> totem = McaVillageEffectBoundsService.findActiveTotemAt(level, player.blockPosition());
        if (totem.isEmpty())
            return;
        MissionKey key = key(level, totem.get().getBlockPos());
        // Only the record for this player and this totem is considered here; records elsewhere
        // were already handled by expirePastMissions.
        Optional<MissionRecord> active = data.get(player.getUUID(), key).filter(MissionRecord::isActive);
        if (active.isEmpty())
            return;
        // Expiry is checked before validity so an overdue mission ends with the expired message
        // rather than a silent abandon.
        if (expireMissionIfNeeded(player, data, key, active.get(), now)) {
            return;
        }
        // Passing true also requires a loaded target to still qualify as a candidate for the
        // mission type.
        if (!isMissionValid(player, level, totem.get(), active.get(), true)) {
            abandon(data, player, key, active.get(), now, "invalid during village check");
            return;
        }
        // The highlight is sent again on each check while the accepted mission is the tracked one.
        if (active.get().isAccepted() && active.get().target().equals(data.tracked(player.getUUID()))) {
            syncHighlight(player, active.get().target(), true);
        }
    }

    /**
     * Returns true when the gift was handled as mission delivery, including the not-enough-items
     * message, and false when no accepted supply mission for this villager applies or it was just
     * expired or abandoned.
     */
    public static boolean handleGiftCommand(ServerPlayer player, VillagerEntityMCA villager) {
        if (player == null || villager == null || !McaVampirismCompatConfig.enableOccultVillageMissions()
                || !(player.level() instanceof ServerLevel level))
            return false;

        // The totem is resolved from the villager's position; isMissionValid then also requires
        // the player to stand inside that totem's area.
        Optional<TotemBlockEntity> totem = McaVillageEffectBoundsService.findActiveTotemAt(level, villager.blockPosition());
        if (totem.isEmpty())
            return false;
        MissionKey key = key(level, totem.get().getBlockPos());
        OccultVillageMissionSavedData data = data(player.server);
        Optional<MissionRecord> active = data.get(player.getUUID(), key).filter(MissionRecord::isActive);
        // Only the mission's own target villager can receive the delivery.
        if (active.isEmpty() || !villager.getUUID().equals(active.get().target()))
            return false;

        MissionRecord mission = active.get();
        if (expireMissionIfNeeded(player, data, key, mission, level.getGameTime())) {
            return false;
        }
        if (!isMissionValid(player, level, totem.get(), mission, true)) {
            abandon(data, player, key, mission, level.getGameTime(), "invalid during gift");
            return false;
        }

        // A pending offer must be accepted through dialogue before items can be delivered.
        if (!mission.isAccepted())
            return false;
        if (mission.type().isUrgentAid())
            return false; // Urgent aid is fulfilled by milk treatment, not by gifts.
        ItemStack stack = player.getMainHandItem();
        Item required = item(mission.type());
        // The main hand must hold the required item type; an unregistered item resolves to null
        // and the gift is not handled.
        if (required == null || !stack.is(required))
            return false;
        // Items are counted across the whole inventory, not only the held stack; for full-blood
        // types only bottles holding enough blood count. Example: 5 required, 3 in the hand and 2
        // in another slot is enough.
        if (countRequiredItems(player, mission.type(), required) < mission.requiredCount()) {
            player.displayClientMessage(Component.translatable(
                    "mca_vamp_compat.village_mission.not_enough",
                    highlightedQuantity(mission.requiredCount()),
                    requiredItemName(mission.type(), required)), true);
            return true;
        }
        consumeRequiredItems(player, mission.type(), required, mission.requiredCount());
        // Stacks were shrunk in place, so the inventory is marked changed.
        player.getInventory().setChanged();

        completeSupplyMission(player, villager, key, mission);
        return true;
    }

    /**
     * Completes an accepted urgent aid mission when this player treats the target villager with
     * milk, awarding the mission's hearts and an extra advancement.
     */
    public static void onMilkTreatment(ServerPlayer player, VillagerEntityMCA villager) {
        if (player == null || villager == null || !McaVampirismCompatConfig.enableOccultVillageMissions()
                || !(player.level() instanceof ServerLevel level))
            return;

        Optional<TotemBlockEntity> totem = McaVillageEffectBoundsService.findActiveTotemAt(level, villager.blockPosition());
        if (totem.isEmpty())
            return;
        MissionKey key = key(level, totem.get().getBlockPos());
        OccultVillageMissionSavedData data = data(player.server);
        // Only an active, accepted urgent aid mission targeting this villager qualifies.
        Optional<MissionRecord> mission = data.get(player.getUUID(), key)
                .filter(record -> record.isActive() && record.type().isUrgentAid() && record.isAccepted()
                        && villager.getUUID().equals(record.target()));
        if (mission.isEmpty())
            return;
        // Passing false skips the candidate check, so the villager need not still show sanguinare
        // or infection here; a failure leaves the record as it is and gives no reward.
        if (expireMissionIfNeeded(player, data, key, mission.get(), level.getGameTime())
                || !isMissionValid(player, level, totem.get(), mission.get(), false))
            return;
        rewardAndComplete(player, villager, key, mission.get());
        // Given on top of the type advancement that rewardAndComplete already grants.
        McaAdvancementService.award(player, McaCompatAdvancements.URGENT_HUNTER_AID);
    }

    /**
     * Filters MCA's main menu: both injected answers are removed first, then status is added for
     * the villager's active mission, offer for a legacy offer another villager can take over, or
     * offer when a new type can be picked for this villager. Building the context may itself
     * expire or abandon a mission.
     */
    public static List<String> filterDialogueAnswers(String question, List<String> answers,
            ServerPlayer player, VillagerEntityMCA villager) {
        if (!MAIN_DIALOGUE.equals(question) || answers == null)
            return answers;
        List<String> filtered = new ArrayList<>(answers);
        filtered.remove(OFFER_ANSWER);
        filtered.remove(STATUS_ANSWER);
        dialogueContext(player, villager).ifPresent(context -> {
            if (context.record() != null && context.record().isActive()) {
                filtered.add(context.legacyPendingProxy() ? OFFER_ANSWER : STATUS_ANSWER);
            } else if (context.offerType() != null) {
                filtered.add(OFFER_ANSWER);
            }
        });
        return filtered;
    }

    /**
     * Returns true when the question belongs to the mission flow, so unknown answers to the
     * pending or active questions are still consumed; other questions return false.
     */
    public static boolean handleDialogueAnswer(ServerPlayer player, VillagerEntityMCA villager,
            String question, String answer) {
        if (player == null || villager == null || question == null || answer == null)
            return false;
        if (MAIN_DIALOGUE.equals(question) && (OFFER_ANSWER.equals(answer) || STATUS_ANSWER.equals(answer))) {
            // The offer answer may create a new offer, while the status answer only shows an
            // existing mission.
            return openMissionDialogue(player, villager, OFFER_ANSWER.equals(answer));
        }
        if (PENDING_DIALOGUE.equals(question)) {
            return switch (answer) {
                case ACCEPT_ANSWER -> acceptFromDialogue(player, villager);
                case DECLINE_ANSWER -> declineFromDialogue(player, villager);
                default -> true;
            };
        }
        if (ACTIVE_DIALOGUE.equals(question)) {
            return switch (answer) {
                case PROGRESS_ANSWER -> showActiveDialogue(player, villager);
                case CANCEL_ANSWER -> cancelFromDialogue(player, villager);
                default -> true;
            };
        }
        return false;
    }

    /**
     * Shows an existing mission or creates a new pending offer; always returns true so the answer
     * counts as handled, even when nothing is shown.
     */
    private static boolean openMissionDialogue(ServerPlayer player, VillagerEntityMCA villager, boolean creatingOffer) {
        Optional<DialogueContext> optionalContext = dialogueContext(player, villager);
        if (optionalContext.isEmpty())
            return true;
        DialogueContext context = optionalContext.get();
        if (context.record() != null && context.record().isActive()) {
            MissionRecord mission = context.record();
            if (context.legacyPendingProxy()) {
                // A legacy pending offer is first moved to this villager, so the dialogue below
                // refers to the record now stored.
                mission = reassignLegacyPendingOffer(player, context, villager);
            }
            // A pending offer opens the accept or decline question; an accepted mission gets its
            // progress line and the dialogue closes.
            if (mission.isPending()) {
                showDialogue(player, villager, PENDING_DIALOGUE, offerNarration(mission));
            } else {
                showActiveDialogue(player, villager);
            }
            return true;
        }
        // Nothing is created for the status answer, or when no type could be selected for this
        // villager.
        if (!creatingOffer || context.offerType() == null)
            return true;

        long now = context.level().getGameTime();
        // New offer: created now, next offer allowed after the configured cooldown, not accepted,
        // a random required count, no deadline (-1), the configured reward, and the villager's
        // current name with an empty village name.
        MissionRecord offer = new MissionRecord(context.offerType(), villager.getUUID(), now,
                now + McaVampirismCompatConfig.occultVillageMissionCooldownTicks(), false,
                context.offerType().randomRequiredCount(player.getRandom()), -1L,
                McaVampirismCompatConfig.missionReward(context.offerType()), villager.getName().getString(), "");
        data(player.server).put(player.getUUID(), context.key(), offer);
        showDialogue(player, villager, PENDING_DIALOGUE, offerNarration(offer));
        McaVampirismCompat.debugLog("[VILLAGE-MISSION] offered by conversation player={} totem={} type={} target={}", player.getUUID(), context.totem().getBlockPos(), offer.type(), villager.getUUID());
        return true;
    }

    private static boolean acceptFromDialogue(ServerPlayer player, VillagerEntityMCA villager) {
        // Acceptance needs a pending record for this villager; otherwise the answer is consumed
        // with no change.
        Optional<DialogueContext> optionalContext = dialogueContext(player, villager).filter(context -> context.record() != null && context.record().isPending());
        if (optionalContext.isEmpty())
            return true;
        DialogueContext context = optionalContext.get();
        long now = context.level().getGameTime();
        // Copies the offer with accepted set and a deadline of now plus the configured deadline
        // ticks, keeping creation and cooldown ticks and refreshing the stored villager name.
        MissionRecord mission = new MissionRecord(context.record().type(), context.record().target(),
                context.record().createdTick(), context.record().nextAvailableTick(), true,
                context.record().requiredCount(), now + McaVampirismCompatConfig.occultVillageMissionDeadlineTicks(),
                context.record().reward(), villager.getName().getString(), context.record().villageName());
        data(player.server).put(player.getUUID(), context.key(), mission);
        // The accepted mission becomes the tracked one, which also sends its highlight.
        selectTrackedMission(player, villager.getUUID());
        sendChatAndClose(player, villager, acceptedNarration(mission, now));
        return true;
    }

    private static boolean declineFromDialogue(ServerPlayer player, VillagerEntityMCA villager) {
        Optional<DialogueContext> optionalContext = dialogueContext(player, villager).filter(context -> context.record() != null && context.record().isPending());
        if (optionalContext.isEmpty())
            return true;
        DialogueContext context = optionalContext.get();
        // Declining clears the offer and starts a cooldown through abandon.
        abandon(data(player.server), player, context.key(), context.record(), context.level().getGameTime(), "declined in dialogue");
        sendChatAndClose(player, villager, Component.translatable("mca_vamp_compat.village_mission.dialogue.declined"));
        return true;
    }

    private static boolean showActiveDialogue(ServerPlayer player, VillagerEntityMCA villager) {
        // Only an accepted mission has a progress report; in any other state the answer is
        // consumed silently.
        Optional<DialogueContext> optionalContext = dialogueContext(player, villager).filter(context -> context.record() != null && context.record().isAccepted());
        if (optionalContext.isEmpty())
            return true;
        DialogueContext context = optionalContext.get();
        // An overdue mission is abandoned and the player is told it expired instead of getting a
        // progress line.
        if (expireMissionIfNeeded(player, data(player.server), context.key(), context.record(), context.level().getGameTime())) {
            sendChatAndClose(player, villager, Component.translatable("mca_vamp_compat.village_mission.expired"));
            return true;
        }
        sendChatAndClose(player, villager, activeNarration(context.record(), context.level().getGameTime()));
        return true;
    }

    private static boolean cancelFromDialogue(ServerPlayer player, VillagerEntityMCA villager) {
        // Cancellation applies only to accepted missions; abandon then sets the cooldown.
        Optional<DialogueContext> optionalContext = dialogueContext(player, villager).filter(context -> context.record() != null && context.record().isAccepted());
        if (optionalContext.isEmpty())
            return true;
        DialogueContext context = optionalContext.get();
        abandon(data(player.server), player, context.key(), context.record(), context.level().getGameTime(), "canceled in dialogue");
        sendChatAndClose(player, villager, Component.translatable("mca_vamp_compat.village_mission.dialogue.canceled"));
        return true;
    }

    private static void completeSupplyMission(ServerPlayer player, VillagerEntityMCA villager, MissionKey key, MissionRecord mission) {
        rewardAndComplete(player, villager, key, mission);
    }

    /**
     * Replaces the record with a cleared one that keeps the offer's cooldown tick, then awards the
     * reward as MCA hearts, removes the highlight, grants the type's advancement and shows the
     * completion message.
     */
    private static void rewardAndComplete(
            ServerPlayer player, VillagerEntityMCA villager, MissionKey key, MissionRecord mission) {
        OccultVillageMissionSavedData data = data(player.server);
        // No new cooldown is started on success; the next offer waits only for the tick set when
        // the offer was made.
        data.put(player.getUUID(), key, new MissionRecord(null, null, mission.createdTick(), mission.nextAvailableTick(), false, 0));
        villager.getVillagerBrain().rewardHearts(player, mission.reward());
        syncHighlight(player, villager.getUUID(), false);
        McaAdvancementService.award(player, mission.type().advancementId());
        player.displayClientMessage(Component.translatable("mca_vamp_compat.village_mission.completed", mission.reward()), true);
        McaVampirismCompat.debugLog("[VILLAGE-MISSION] completed player={} totem={} type={} target={} hearts={}", player.getUUID(), key.totemPosition(), mission.type(), villager.getUUID(), mission.reward());
    }

    /**
     * Clears the record while keeping its creation tick, sets the cooldown from
     * nextAvailableAfterCancellation and removes the target highlight; the reason appears only in
     * the debug log.
     */
    private static void abandon(OccultVillageMissionSavedData data, ServerPlayer player, MissionKey key, MissionRecord mission, long now, String reason) {
        long nextAvailable = nextAvailableAfterCancellation(mission, now);
        data.put(player.getUUID(), key, new MissionRecord(null, null, mission.createdTick(), nextAvailable, false, 0));
        syncHighlight(player, mission.target(), false);
        McaVampirismCompat.debugLog("[VILLAGE-MISSION] canceled player={} totem={} type={} target={} reason={}", player.getUUID(), key.totemPosition(), mission.type(), mission.target(), reason);
    }

    /**
     * Checks every active mission of the player, in any dimension, against the current time.
     */
    private static void expirePastMissions(ServerPlayer player, OccultVillageMissionSavedData data, long now) {
        for (OccultVillageMissionSavedData.MissionEntry entry : data.activeMissions(player.getUUID())) {
            expireMissionIfNeeded(player, data, entry.key(), entry.record(), now);
        }
    }

    /**
     * Only accepted missions can expire, since pending offers carry no deadline; returns true when
     * the mission was abandoned and the expired message was shown.
     */
    private static boolean expireMissionIfNeeded(
            ServerPlayer player, OccultVillageMissionSavedData data, MissionKey key,
            MissionRecord mission, long now) {
        if (!mission.isAccepted() || !mission.isExpired(now)) {
            return false;
        }
        abandon(data, player, key, mission, now, "deadline elapsed");
        player.displayClientMessage(Component.translatable("mca_vamp_compat.village_mission.expired"), true);
        return true;
    }

    private static long nextAvailableAfterCancellation(MissionRecord mission, long now) {
        // Keeps an existing later cooldown; otherwise starts a fresh cooldown from now.
        return Math.max(
                mission.nextAvailableTick(),
                now + McaVampirismCompatConfig.occultVillageMissionCooldownTicks());
    }

    /*
     * Selection itself does not store anything; the offer is persisted only when
     * the conversation opens it.
     */
    private static Optional<OccultVillageMissionType> selectTypeForVillager(
            ServerPlayer player, ServerLevel level, TotemBlockEntity totem, VillagerEntityMCA villager) {
        String villageFaction = McaVillageEffectBoundsService.factionId(totem);
        // The villager must stand inside the totem's effective area, and the totem must pass the
        // player and faction checks.
        if (villager == null || !isEligibleTotem(level, player, totem)
                || !contains(McaVillageEffectBoundsService.getEffectiveArea(totem), villager.blockPosition()))
            return Optional.empty();

        List<OccultVillageMissionType> candidates = new ArrayList<>();
        for (OccultVillageMissionType type : OccultVillageMissionType.values()) {
            // A type qualifies when it matches the village faction, its mod and item exist, the
            // villager is a candidate, and, for after-attack types, this totem was attacked
            // recently.
            if (!villageFaction.equals(type.villageFactionId()) || !isTypeAvailable(type)
                    || !isCandidate(villager, type)
                    || (type.isAfterAttack()
                    && !data(player.server).attackedRecently(key(level, totem.getBlockPos()), level.getGameTime())))
                continue;
            candidates.add(type);
        }
        if (candidates.isEmpty())
            return Optional.empty();
        // Only the highest priority among the qualifying types is kept, then one is picked
        // uniformly. Example: priorities 2, 1, 2 keep the two types of priority 2, each with a
        // one-in-two chance.
        int bestPriority = candidates.stream().mapToInt(OccultVillageMissionType::priority).max().orElse(0);
        candidates.removeIf(type -> type.priority() != bestPriority);
        return Optional.of(candidates.get(player.getRandom().nextInt(candidates.size())));
    }

    /**
     * Resolves the totem under the villager and returns the player's existing mission with this
     * villager, a legacy offer this villager may take over, or a new type to offer; empty when the
     * villager is in another level, the totem is not eligible or the cooldown has not passed.
     */
    private static Optional<DialogueContext> dialogueContext(ServerPlayer player, VillagerEntityMCA villager) {
        if (player == null || villager == null || !McaVampirismCompatConfig.enableOccultVillageMissions()
                || !(player.level() instanceof ServerLevel level)
                || villager.level() != level)
            return Optional.empty();
        return McaVillageEffectBoundsService.findActiveTotemAt(level, villager.blockPosition()).flatMap(totem -> {
            if (!isEligibleTotem(level, player, totem))
                return Optional.empty();
            MissionKey key = key(level, totem.getBlockPos());
            MissionRecord existing = data(player.server).get(player.getUUID(), key).orElse(null);
            long now = level.getGameTime();
            if (existing != null && existing.isActive()) {
                // A player has at most one record per totem, so an active mission with another
                // villager blocks this one, unless it is a legacy pending offer this villager
                // qualifies for.
                if (!existing.target().equals(villager.getUUID())) {
                    // A legacy pending offer may be taken over by another eligible villager
                    // of the same village.
                    if (existing.isLegacyPending() && isCandidate(villager, existing.type())) {
                        return Optional.of(new DialogueContext(level, totem, key, existing, null, true));
                    }
                    return Optional.empty();
                }
                // Expiry and validity are enforced here too, so answer filtering and handlers
                // never act on a stale mission.
                if (expireMissionIfNeeded(player, data(player.server), key, existing, now)) {
                    return Optional.empty();
                }
                if (!isMissionValid(player, level, totem, existing, true)) {
                    abandon(data(player.server), player, key, existing, now, "invalid during dialogue");
                    return Optional.empty();
                }
                return Optional.of(new DialogueContext(level, totem, key, existing, null, false));
            }
            // A cleared record keeps its next available tick, and no new offer is made before it.
            if (existing != null && now < existing.nextAvailableTick())
                return Optional.empty();
            return selectTypeForVillager(player, level, totem, villager)
                    .map(type -> new DialogueContext(level, totem, key, null, type, false));
        });
    }

    private static MissionRecord reassignLegacyPendingOffer(ServerPlayer player, DialogueContext context, VillagerEntityMCA villager) {
        // The totem/player key stays the same; the offer moves to this villager without a deadline.
        MissionRecord mission = new MissionRecord(context.record().type(), villager.getUUID(),
                context.record().createdTick(), context.record().nextAvailableTick(), false,
                context.record().requiredCount(), -1L, context.record().reward(),
                villager.getName().getString(), context.record().villageName());
        // The reassigned offer overwrites the record under the same key, so the previous villager
        // loses it.
        data(player.server).put(player.getUUID(), context.key(), mission);
        McaVampirismCompat.debugLog("[VILLAGE-MISSION] reassigned legacy pending offer player={} totem={} type={} from={} to={}",
                player.getUUID(), context.totem().getBlockPos(), mission.type(), context.record().target(), villager.getUUID());
        return mission;
    }

    /**
     * A mission stays valid while its type is available, the totem is eligible and of the
     * mission's faction, and the player is inside the area; an unloaded target is accepted, while
     * a loaded one must be an alive MCA villager inside the area.
     */
    private static boolean isMissionValid(ServerPlayer player, ServerLevel level, TotemBlockEntity totem, MissionRecord mission, boolean requireCurrentTargetState) {
        if (!mission.isActive() || !isTypeAvailable(mission.type()) || !isEligibleTotem(level, player, totem)
                || !mission.type().villageFactionId().equals(McaVillageEffectBoundsService.factionId(totem)))
            return false;
        AABB area = McaVillageEffectBoundsService.getEffectiveArea(totem);
        if (area == null || !contains(area, player.blockPosition()))
            return false;
        Entity entity = level.getEntity(mission.target());
        if (entity == null)
            return true; // A target that is not loaded does not invalidate the mission.
        if (!(entity instanceof VillagerEntityMCA target) || !target.isAlive() || target.isRemoved()
                || !contains(area, target.blockPosition()))
            return false;
        // With requireCurrentTargetState set, the loaded target must also still meet isCandidate
        // for the type.
        return !requireCurrentTargetState || isCandidate(target, mission.type());
    }

    /**
     * Candidates are alive adult villagers whose state fits the mission type; specialist types
     * also need the faction's expert profession.
     */
    private static boolean isCandidate(VillagerEntityMCA villager, OccultVillageMissionType type) {
        if (villager == null || villager.isRemoved() || !villager.isAlive() || villager.getAgeState() != AgeState.ADULT)
            return false;
        if (type.isSpecialist()) {
            // The expert profession id is built from the faction id. Example: "vampirism:vampire"
            // becomes "vampirism:vampire_expert", and "werewolves:werewolf" becomes
            // "werewolves:werewolf_expert".
            String expected = type.villageFactionId().replace(":vampire", ":vampire_expert")
                    .replace(":hunter", ":hunter_expert").replace(":werewolf", ":werewolf_expert");
            String actual = BuiltInRegistries.VILLAGER_PROFESSION.getKey(villager.getVillagerData().getProfession()).toString();
            if (!expected.equals(actual))
                return false;
        }
        // The switch covers the enum without a default, so any new mission type fails to compile
        // until it gets a case here.
        return switch (type) {
            case VAMPIRE_BLOOD, VAMPIRE_FANG, VAMPIRE_AFTER_ATTACK, VAMPIRE_SPECIALIST -> McaVampireStateService.isVampire(villager);
            case HUNTER_GARLIC, HUNTER_GARLIC_INJECTION, HUNTER_AFTER_ATTACK, HUNTER_SPECIALIST -> McaHunterAlignmentService.isMcaHunterVillager(villager);
            case WEREWOLF_MUTTON, WEREWOLF_AFTER_ATTACK, WEREWOLF_SPECIALIST -> McaWerewolfStateService.isWerewolf(villager);
            // Urgent aid targets a villager who is neither vampire, werewolf nor
            // werewolf-infected, but has sanguinare or an infected flag in this mod's capability.
            case HUNTER_URGENT_AID -> !McaVampireStateService.isVampire(villager) && !McaWerewolfStateService.isWerewolf(villager)
                    && !McaWerewolfStateService.isWerewolfInfected(villager)
                    && (villager.hasEffect(VampirismEffectCompat.sanguinare())
                    || ModCapabilities.get(villager).map(state -> state.isInfected()).orElse(false));
        };
    }

    /**
     * A totem is eligible when it is live in this level, an active village totem of a supported
     * faction, the player may work for that faction, and its area is non-empty and contains the
     * player.
     */
    private static boolean isEligibleTotem(ServerLevel level, ServerPlayer player, TotemBlockEntity totem) {
        if (totem == null || totem.isRemoved() || totem.getLevel() != level || !McaVillageEffectBoundsService.isActiveVillageTotem(totem))
            return false;
        String faction = McaVillageEffectBoundsService.factionId(totem);
        if (!OccultVillageFactionPolicy.isSupportedFactionId(faction) || !isPlayerEligible(player, faction))
            return false;
        AABB area = McaVillageEffectBoundsService.getEffectiveArea(totem);
        return area != null && area.getSize() > 0.0D && contains(area, player.blockPosition());
    }

    /**
     * Members of the village's faction and human players, including disguised ones, qualify; a
     * transformed werewolf counts as werewolf, and any unknown faction id yields false.
     */
    private static boolean isPlayerEligible(ServerPlayer player, String villageFaction) {
        PlayerFactionContext context = McaVampireFactionService.classifyPlayerContext(player);
        PlayerFaction faction = context.effectiveFaction();
        return switch (villageFaction) {
            case "vampirism:vampire" -> faction == PlayerFaction.VAMPIRE || isHuman(faction);
            case "vampirism:hunter" -> faction == PlayerFaction.HUNTER || isHuman(faction);
            case "werewolves:werewolf" -> faction == PlayerFaction.WEREWOLF || faction == PlayerFaction.TRANSFORMED_WEREWOLF || isHuman(faction);
            default -> false;
        };
    }

    private static boolean isHuman(PlayerFaction faction) {
        return faction == PlayerFaction.HUMAN || faction == PlayerFaction.HUMAN_DISGUISED;
    }

    private static boolean isTypeAvailable(OccultVillageMissionType type) {
        // Types that need the werewolves mod are off when it is not loaded.
        if (type.requiresWerewolves() && !ModList.get().isLoaded("werewolves"))
            return false;
        // A type with no required item passes; otherwise its item id must be in the item registry.
        return type.requiredItem() == null || BuiltInRegistries.ITEM.containsKey(type.requiredItem());
    }

    /**
     * Returns null when the type has no item or the id is not registered, which callers treat as
     * not deliverable.
     */
    private static Item item(OccultVillageMissionType type) {
        return type.requiredItem() == null ? null : BuiltInRegistries.ITEM.getOptional(type.requiredItem()).orElse(null);
    }

    /**
     * Builds the offer line from the type's ".request" key with quantity and item name (empty for
     * urgent aid), followed by the reward line.
     */
    private static Component offerNarration(MissionRecord mission) {
        Item requiredItem = item(mission.type());
        Component item = mission.type().isUrgentAid() || requiredItem == null
                ? Component.empty() : requiredItemName(mission.type(), requiredItem);
        return Component.translatable(
                mission.type().translationKey() + ".request",
                highlightedQuantity(mission.requiredCount()), item)
                .append(Component.literal(" "))
                .append(Component.translatable("mca_vamp_compat.village_mission.reward", mission.reward()));
    }

    private static Component acceptedNarration(MissionRecord mission, long now) {
        return missionNarration(mission, now, ".accepted");
    }

    private static Component activeNarration(MissionRecord mission, long now) {
        return missionNarration(mission, now, ".active");
    }

    /**
     * Urgent aid keys get only the remaining time; other keys get quantity, item name and
     * remaining time, in that order.
     */
    private static Component missionNarration(MissionRecord mission, long now, String suffix) {
        Item requiredItem = item(mission.type());
        Component remainingTime = mission.hasDeadline()
                ? Component.translatable("mca_vamp_compat.village_mission.time.remaining",
                formattedRemainingTime(Math.max(0, mission.expiresAtTick() - now)))
                : Component.translatable("mca_vamp_compat.village_mission.time.unlimited");
        if (mission.type().isUrgentAid()) {
            return Component.translatable(mission.type().translationKey() + suffix, remainingTime);
        }
        Component item = requiredItem == null ? Component.empty() : requiredItemName(mission.type(), requiredItem);
        return Component.translatable(
                mission.type().translationKey() + suffix,
                highlightedQuantity(mission.requiredCount()), item, remainingTime);
    }

    /**
     * Picks days from 24000 ticks on, minutes below, and rounds up with a floor of 1. Example:
     * 30000 ticks gives 2 days; 23999 gives 20 minutes; 0 or a negative value gives 1 minute.
     */
    static Component formattedRemainingTime(long remainingTicks) {
        boolean useDays = remainingTicks >= 24_000L;
        long ticksPerUnit = useDays ? 24_000L : 1_200L;
        long ticks = Math.max(0L, remainingTicks);
        long amount = Math.max(1L, ticks / ticksPerUnit + (ticks % ticksPerUnit == 0L ? 0L : 1L));
        String unit = useDays
                ? (amount == 1L ? "day" : "days")
                : (amount == 1L ? "minute" : "minutes");
        return Component.translatable(
                "mca_vamp_compat.village_mission.time." + unit, highlightedQuantity(amount));
    }

    /**
     * Opens an MCA dialogue question on the client and sends the villager's speech line; if the
     * question id is unknown only a warning is logged and nothing is sent.
     */
    private static void showDialogue(ServerPlayer player, VillagerEntityMCA villager, String questionId, Component phrase) {
        Question question = Dialogues.getInstance().getQuestion(questionId);
        if (question == null) {
            McaVampirismCompat.LOGGER.warn("[VILLAGE-MISSION] Missing MCA dialogue question {}", questionId);
            return;
        }
        Network.sendToPlayer(new InteractionDialogueResponse(question, player, villager), player);
        sendChatPhrase(player, villager, phrase);
    }

    /**
     * Sends the speech line, then tells the client to close the dialogue with this villager.
     */
    private static void sendChatAndClose(ServerPlayer player, VillagerEntityMCA villager, Component phrase) {
        if (player == null || villager == null) {
            return;
        }
        sendChatPhrase(player, villager, phrase);
        PacketDistributor.sendToPlayer(player,
                new MissionDialogueClosePayload(villager.getUUID()));
    }

    private static void sendChatPhrase(ServerPlayer player, VillagerEntityMCA villager, Component phrase) {
        if (player == null || villager == null || phrase == null) {
            return;
        }
        PacketDistributor.sendToPlayer(player,
                new MissionDialogueSpeechPayload(villager.getUUID(), phrase));
    }

    /**
     * Quantities are shown as bold white numbers inside translated lines.
     */
    private static Component highlightedQuantity(long quantity) {
        return Component.literal(Long.toString(quantity))
                .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD);
    }

    /**
     * Full-blood types show a fixed translated name instead of the item's hover name.
     */
    private static Component requiredItemName(OccultVillageMissionType type, Item requiredItem) {
        if (type.requiresFullBlood()) {
            return Component.translatable("mca_vamp_compat.village_mission.vampire_blood.item");
        }
        return requiredItem == null ? Component.empty() : new ItemStack(requiredItem).getHoverName();
    }

    /**
     * Sums stack sizes over every slot of the player's inventory container, using the same
     * matching rule as consumption.
     */
    private static int countRequiredItems(ServerPlayer player, OccultVillageMissionType type, Item requiredItem) {
        int count = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (isRequiredItem(type, requiredItem, stack)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Removes items in slot order until the count is met; callers check the total first. Example:
     * 5 needed, slot 0 holds 3 and slot 4 holds 4, so slot 0 is emptied and slot 4 keeps 2.
     */
    private static void consumeRequiredItems(
            ServerPlayer player, OccultVillageMissionType type, Item requiredItem, int requiredCount) {
        int remaining = requiredCount;
        for (int slot = 0; slot < player.getInventory().getContainerSize() && remaining > 0; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!isRequiredItem(type, requiredItem, stack)) {
                continue;
            }
            int consumed = Math.min(remaining, stack.getCount());
            stack.shrink(consumed);
            remaining -= consumed;
        }
    }

    private static boolean isRequiredItem(
            OccultVillageMissionType type, Item requiredItem, ItemStack stack) {
        if (stack == null || !stack.is(requiredItem)) {
            return false;
        }
        if (!type.requiresFullBlood()) {
            return true;
        }
        // A stack without a blood component reads as BottleBlood.EMPTY and is then judged by its
        // blood amount.
        BottleBlood blood = stack.getOrDefault(ModDataComponents.BOTTLE_BLOOD.get(), BottleBlood.EMPTY);
        return hasRequiredBloodAmount(blood.blood());
    }

    /**
     * A bottle counts only with at least 9 blood; 8 fails and 9 passes.
     */
    static boolean hasRequiredBloodAmount(int bloodAmount) {
        return bloodAmount >= 9;
    }

    /**
     * A null target clears tracking; a non-null target must belong to an accepted mission, or
     * nothing changes. The old highlight is removed before the new one is stored and sent, so
     * reselecting the same target sends off, then on.
     */
    public static void selectTrackedMission(ServerPlayer player, UUID target) {
        OccultVillageMissionSavedData data = data(player.server);
        if (target != null && data.activeMissions(player.getUUID()).stream().noneMatch(entry ->
                entry.record().isAccepted() && target.equals(entry.record().target())))
            return;
        UUID previous = data.tracked(player.getUUID());
        if (previous != null)
            syncHighlight(player, previous, false);
        data.track(player.getUUID(), target);
        if (target != null)
            syncHighlight(player, target, true);
    }

    /**
     * Every 200 overworld ticks, prunes the saved data and checks a batch of owners, ending
     * missions that are past their deadline or whose totem, when its chunk is loaded, is gone,
     * inactive or of another faction.
     */
    public static void serverTick(MinecraftServer server) {
        long now = server.overworld().getGameTime();
        if (now % 200L != 0L)
            return;
        OccultVillageMissionSavedData data = data(server);
        data.prune(now, 64);
        for (OccultVillageMissionSavedData.OwnerKey owner : data.validationBatch(32)) {
            MissionRecord mission = data.get(owner.player(), owner.key()).orElse(null);
            if (mission == null || !mission.isActive())
                continue;
            net.minecraft.server.level.ServerLevel level = server.getLevel(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, owner.key().dimension()));
            boolean terminate = mission.isExpired(now);
            // An unloaded chunk or missing level is not proof of a lost totem, so only the
            // deadline counts then.
            if (!terminate && level != null && level.hasChunkAt(owner.key().totemPosition())) {
                net.minecraft.world.level.block.entity.BlockEntity entity = level.getBlockEntity(owner.key().totemPosition());
                if (!(entity instanceof TotemBlockEntity totem) || !McaVillageEffectBoundsService.isActiveVillageTotem(totem)
                        || !mission.type().villageFactionId().equals(McaVillageEffectBoundsService.factionId(totem)))
                    terminate = true;
            }
            if (terminate)
                terminate(server, data, owner, mission, now);
        }
    }

    /**
     * Clears the record with a cooldown without needing the player online; the highlight is
     * removed only when the player is connected, and no message is shown.
     */
    private static void terminate(MinecraftServer server, OccultVillageMissionSavedData data, OccultVillageMissionSavedData.OwnerKey owner, MissionRecord mission, long now) {
        data.put(owner.player(), owner.key(), new MissionRecord(null, null, mission.createdTick(), nextAvailableAfterCancellation(mission, now), false));
        ServerPlayer player = server.getPlayerList().getPlayer(owner.player());
        if (player != null)
            syncHighlight(player, mission.target(), false);
    }

    /**
     * When a villager's death is confirmed, every player's record that targets it is cleared with
     * a cooldown.
     */
    public static void confirmedDeath(VillagerEntityMCA villager) {
        if (!(villager.level() instanceof ServerLevel level))
            return;
        OccultVillageMissionSavedData data = data(level.getServer());
        for (OccultVillageMissionSavedData.OwnerKey owner : data.missionsFor(villager.getUUID())) {
            data.get(owner.player(), owner.key()).ifPresent(mission -> terminate(level.getServer(), data, owner, mission, level.getGameTime()));
        }
    }

    /**
     * Stamps the totem's key with the current game time; after-attack offers later need
     * attackedRecently to be true.
     */
    public static void recordAttack(ServerLevel level, BlockPos totemPosition) {
        data(level.getServer()).recordAttack(key(level, totemPosition), level.getGameTime());
    }

    /**
     * Damage by players is ignored; a hit from an NPC of a known faction marks the village as
     * attacked only when the village faction is supported and differs from the attacker's.
     */
    public static void confirmedDamage(VillagerEntityMCA resident, LivingEntity attacker) {
        if (!(resident.level() instanceof ServerLevel level) || attacker instanceof net.minecraft.world.entity.player.Player)
            return;
        String attacker_faction = npcFaction(attacker);
        if (attacker_faction.isEmpty()) {
            return;
        }
        McaVillageEffectBoundsService.findActiveTotemAt(level, resident.blockPosition()).ifPresent(totem -> {
            String villageFaction = McaVillageEffectBoundsService.factionId(totem);
            if (OccultVillageFactionPolicy.isSupportedFactionId(villageFaction) && !villageFaction.equals(attacker_faction)) {
                recordAttack(level, totem.getBlockPos());
            }
        });
    }

    /**
     * Checks run in order, so an entity that matches several factions counts as vampire first,
     * then hunter; no match gives an empty string.
     */
    private static String npcFaction(LivingEntity entity) {
        if (VampirismUtil.isVampiric(entity)) return "vampirism:vampire";
        if (McaVampireFactionService.isHunter(entity)) return "vampirism:hunter";
        if (McaVampireFactionService.isWerewolf(entity)) return "werewolves:werewolf";
        return "";
    }

    /**
     * A null player or target sends nothing.
     */
    private static void syncHighlight(ServerPlayer player, UUID target, boolean enabled) {
        if (player != null && target != null)
            PacketDistributor.sendToPlayer(player, new MissionHighlightPayload(target, enabled));
    }

    private static boolean contains(AABB area, BlockPos position) {
        // Tests the block's center point against the box. Example: block (10, 64, 10) is tested as
        // (10.5, 64.5, 10.5).
        return area != null && position != null && area.contains(position.getX() + 0.5D, position.getY() + 0.5D, position.getZ() + 0.5D);
    }

    private static MissionKey key(ServerLevel level, BlockPos totemPosition) {
        // The position is made immutable so a mutable BlockPos passed in cannot change a stored
        // key later.
        return new MissionKey(level.dimension().location(), totemPosition.immutable());
    }

    /**
     * All dimensions share one saved-data instance on the overworld, created on first access.
     */
    private static OccultVillageMissionSavedData data(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(OccultVillageMissionSavedData.FACTORY,
                "mca_vamp_compat_village_missions");
    }

    /**
     * Either record is set (an existing mission, owned by another villager when legacyPendingProxy
     * is true) or offerType is set for a new offer.
     */
    private record DialogueContext(ServerLevel level, TotemBlockEntity totem, MissionKey key, MissionRecord record,
                                   OccultVillageMissionType offerType, boolean legacyPendingProxy) {
    }
}
