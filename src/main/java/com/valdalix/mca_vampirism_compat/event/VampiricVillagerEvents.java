/*
 * Connects NeoForge and Vampirism events to the compat services for MCA villagers, vampires,
 * hunters, trading, village capture and occult missions. Almost every handler returns early on the
 * client or on the wrong entity type, then delegates to a service, so the rules live in those
 * services rather than here. The only state kept here is the once-per-process flag for the config
 * dump. Several handlers share one event type (three on LivingIncomingDamageEvent, two on
 * LivingChangeTargetEvent). None of them sets receiveCanceled, so once one of them cancels the
 * event, listeners that run after it skip it.
 */
package com.valdalix.mca_vampirism_compat.event;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.advancement.McaAdvancementService;
import com.valdalix.mca_vampirism_compat.advancement.McaInheritanceAdvancementService;
import com.valdalix.mca_vampirism_compat.ai.McaVampireAi;
import com.valdalix.mca_vampirism_compat.attribute.McaVampireAttributeHandler;
import com.valdalix.mca_vampirism_compat.book.OccultVillageBookDeliveryService;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.command.McaVampCompatCommands;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.easyvillagers.EasyVillagersBlockTradeService;
import com.valdalix.mca_vampirism_compat.easyvillagers.McaEvCompatBridge;
import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;
import com.valdalix.mca_vampirism_compat.growth.McaVampireGrowthHandler;
import com.valdalix.mca_vampirism_compat.inheritance.McaVampireInheritanceHandler;
import com.valdalix.mca_vampirism_compat.mission.OccultVillageMissionService;
import com.valdalix.mca_vampirism_compat.monster.McaSpecialVillagerMonsterIgnoreService;
import com.valdalix.mca_vampirism_compat.service.McaAggressiveVillagerProtectionService;
import com.valdalix.mca_vampirism_compat.service.McaCommandRespectService;
import com.valdalix.mca_vampirism_compat.service.McaDefensiveVillagerService;
import com.valdalix.mca_vampirism_compat.service.McaHunterAlignmentService;
import com.valdalix.mca_vampirism_compat.service.McaHunterBloodService;
import com.valdalix.mca_vampirism_compat.service.McaRelationshipCombatPolicy;
import com.valdalix.mca_vampirism_compat.service.McaSpecialVillagerCombatService;
import com.valdalix.mca_vampirism_compat.service.McaSpecialVillagerRuntimeService;
import com.valdalix.mca_vampirism_compat.service.McaTradeContextService;
import com.valdalix.mca_vampirism_compat.service.McaVampireBiteService;
import com.valdalix.mca_vampirism_compat.service.McaVampireCureService;
import com.valdalix.mca_vampirism_compat.service.McaVampireFactionService;
import com.valdalix.mca_vampirism_compat.service.McaVampireFeedProtection;
import com.valdalix.mca_vampirism_compat.service.McaVampireSunlightHandler;
import com.valdalix.mca_vampirism_compat.service.McaVillageCaptureIntegrationService;
import com.valdalix.mca_vampirism_compat.service.McaVillageEffectBoundsService;
import com.valdalix.mca_vampirism_compat.service.McaVillageOutlineService;
import com.valdalix.mca_vampirism_compat.service.McaWerewolfConversionService;
import com.valdalix.mca_vampirism_compat.trade.McaFactionTradeService;
import com.valdalix.mca_vampirism_compat.trade.McaFactionTradeSession;
import com.valdalix.mca_vampirism_compat.trade.McaNativeTradeCycleSession;
import com.valdalix.mca_vampirism_compat.trade.TradeCycleEligibility;
import com.valdalix.mca_vampirism_compat.util.McaCompatMessages;
import com.valdalix.mca_vampirism_compat.util.McaHunterTargetUtil;
import com.valdalix.mca_vampirism_compat.util.McaVampireTargetUtil;
import com.valdalix.mca_vampirism_compat.util.McaVillagerUtil;

import de.teamlapen.vampirism.api.event.BloodDrinkEvent;
import de.teamlapen.vampirism.api.event.VampirismVillageEvent;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Listeners do compat entre MCA e Vampirism.
 * Cuida de bites, sangue, crescimento em vampiros, sol, capturas dos totens, villager-mon aggros e etc.
 */
public final class VampiricVillagerEvents {

    /**
     * Static, so it survives a server stop and restart in the same process, such as a singleplayer
     * world reopened. The config dump below is therefore written once per process, not once per
     * server start.
     */
    private static boolean configProbeLogged;

    /**
     * Every member is static, so no instance is ever created.
     */
    private VampiricVillagerEvents() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Runs each time the event fires, so commands are added again to each new dispatcher.
        McaVampCompatCommands.register(event.getDispatcher());
    }

    /**
     * Roda a cada tick do server: avança as missões das vilas ocultas, atualiza os contornos de vila e observa itens de bebê pros advancements de herança.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Post phase, so these services see the state left after the tick's world updates.
        OccultVillageMissionService.serverTick(event.getServer());
        McaVillageOutlineService.tick(event.getServer());
        McaInheritanceAdvancementService.observeBabyItems(event.getServer());
    }

    /**
     * Per-player work on the server: the occult book delivery and the player's missions.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // PlayerTickEvent fires on both sides; this type check keeps book delivery and missions
        // server-only.
        if (event.getEntity() instanceof ServerPlayer player) {
            OccultVillageBookDeliveryService.onPlayerTick(player);
            OccultVillageMissionService.onPlayerTick(player);
        }
    }

    /**
     * Limpa estado transitório e, uma vez só, loga as configs efetivas, os mods detectados e o status da ponte com Easy Villagers.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Clears state before the one-time log, so a world reopened in the same process starts
        // from empty outline and inheritance state.
        McaVillageOutlineService.clearAll();
        McaInheritanceAdvancementService.resetTransientState();
        // The flag is set before logging, so later server starts skip the whole block, including
        // the mod and Easy Villagers status logs.
        if (!configProbeLogged) {
            configProbeLogged = true;
            // Placeholders and arguments pair by position, 27 of each, so a new config value must
            // be added to both lists at the same spot.
            McaVampirismCompat.debugLog(
                    "[CONFIG] active gameplay values: conversionChance={} playerSanguinareDuration={} villagerSanguinareDuration={} nightAttackChance={} vampireDiscount={} humanTradeMultiplier={} hunterBlocked={} werewolfBlocked={} nightSchedule={} avoidSun={} burnInSun={} biteCooldown={} recentTargetCooldown={} monstersIgnoreMcaVampires={} cancelMonsterDamage={} suppressZombiePanic={} suppressFearDialogue={} protectAggressiveMcaVampires={} protectAllMcaFromAggressive={} defenseEnabled={} temporaryDefenseEnabled={} defenseOnlyHunterVillages={} defenseDuration={} threatRadius={} threatThreshold={} mcaVillageBounds={} mcaVillageFogMargin={}",
                    McaVampirismCompatConfig.conversionChanceOnBite(),
                    McaVampirismCompatConfig.playerSanguinareDurationTicks(),
                    McaVampirismCompatConfig.vampireVillagerSanguinareDurationTicks(),
                    McaVampirismCompatConfig.nightAttackChance(),
                    McaVampirismCompatConfig.vampirePlayerTradeDiscount(),
                    McaVampirismCompatConfig.humanTradePriceMultiplier(),
                    McaVampirismCompatConfig.blockHunterTrading(),
                    McaVampirismCompatConfig.blockWerewolfTrading(),
                    McaVampirismCompatConfig.vampireVillagersUseNightSchedule(),
                    McaVampirismCompatConfig.vampireVillagersAvoidSun(),
                    McaVampirismCompatConfig.vampireVillagersBurnInSun(),
                    McaVampirismCompatConfig.biteCooldownTicks(),
                    McaVampirismCompatConfig.recentlyBittenTargetCooldownTicks(),
                    McaVampirismCompatConfig.monstersIgnoreMcaVampireVillagers(),
                    McaVampirismCompatConfig.cancelMonsterDamageToMcaVampireVillagers(),
                    McaVampirismCompatConfig.suppressMcaVampireVillagerZombiePanic(),
				McaVampirismCompatConfig.suppressMcaVampireVillagerFearDialogue(),
				McaVampirismCompatConfig.preventAggressiveVillagerReplacementForMcaVampires(),
				McaVampirismCompatConfig.preventAggressiveVillagerReplacementForAllMcaVillagers(),
				McaVampirismCompatConfig.enableMcaVillagerDefenseAgainstVampires(),
				McaVampirismCompatConfig.enableTemporaryDefensiveMode(),
				McaVampirismCompatConfig.defensiveModeOnlyInHunterVillages(),
                    McaVampirismCompatConfig.defensiveModeDurationTicks(),
                    McaVampirismCompatConfig.vampireThreatAlertRadius(),
                    McaVampirismCompatConfig.vampireThreatCountToTriggerDefense(),
                    McaVampirismCompatConfig.mcaVillageEffectsFollowMcaBounds(),
                    McaVampirismCompatConfig.mcaVillageFogBorderMarginBlocks()
            );
            // Both status logs sit under the same flag, so they run only on the first start.
            McaAggressiveVillagerProtectionService.logDetectedMods();
            McaEvCompatBridge.logDelegationStatusOnce();
        }
    }

    /**
     * Limpa os estados transitórios do servidor.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Effect-bounds state is cleared only here, not in onServerStarted.
        McaVillageOutlineService.clearAll();
        McaVillageEffectBoundsService.clearTransientState();
        McaInheritanceAdvancementService.resetTransientState();
    }

    /**
     * Deixa a integração de captura tratar primeiro; se não tratar, cancela a troca por aldeão agressivo quando o serviço de proteção pedir.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onVampirismMakeAggressive(VampirismVillageEvent.MakeAggressive event) {
        // HIGHEST priority lets capture integration and protection decide before other listeners.
        // A true return means the integration handled the event, and the protection check is
        // skipped.
        if (McaVillageCaptureIntegrationService.onMakeAggressive(event)) {
            return;
        }
        // Cancelling here at top priority means lower-priority listeners without receiveCanceled
        // never see the event.
        if (McaAggressiveVillagerProtectionService.shouldCancelMakeAggressive(event.getOldVillager())) {
            event.setCanceled(true);
        }
    }

    /**
     * Delega o início da captura pra integração de vilas.
     */
    @SubscribeEvent
    public static void onVampirismInitiateCapture(VampirismVillageEvent.InitiateCapture event) {
        // Pure delegation; any cancel or change to the event is made inside the integration
        // service.
        McaVillageCaptureIntegrationService.onInitiateCapture(event);
    }

    /**
     * Delega a definição da força do raid pra integração de vilas.
     */
    @SubscribeEvent
    public static void onVampirismDefineRaidStrength(VampirismVillageEvent.DefineRaidStrength event) {
        McaVillageCaptureIntegrationService.onDefineRaidStrength(event);
    }

    /**
     * No servidor, inicializa aldeões MCA; as outras entidades vivas recebem goals e atributos de vampiro quando precisarem.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Filters out client copies and non-living entities, such as items or projectiles, before
        // any service runs.
        if (event.getLevel().isClientSide || !(event.getEntity() instanceof LivingEntity living)) {
            return;
        }
        // MCA villagers return here, so the generic vampire goals and attributes below are never
        // applied to them.
        if (living instanceof VillagerEntityMCA villager) {
            McaSpecialVillagerRuntimeService.onJoin(villager);
            McaInheritanceAdvancementService.onVillagerJoined(villager);
            return;
        }
        // Runs every time a non-MCA entity joins a level, including when its chunk loads again,
        // not only on first spawn.
        McaVampireAi.registerGoalsIfNeeded(living);
        McaVampireAttributeHandler.applyVampireAttributes(living);
    }

    /**
     * Quando um bebê nasce, deixa a herança decidir se o filho será vampiro (ver McaVampireInheritanceHandler) e registra nascimentos MCA. Só roda server side.
     */
    @SubscribeEvent
    public static void onBabySpawn(BabyEntitySpawnEvent event) {
        // Checks the child for null before reading its level. Client-side spawns are skipped, so
        // inheritance is decided once, on the server.
        if (event.getChild() == null || event.getChild().level().isClientSide) {
            return;
        }
        // Inheritance runs for children of any type, not only MCA villagers; only the birth record
        // below is limited to MCA children.
        McaVampireInheritanceHandler.applyInheritance(event.getChild(), event.getParentA(), event.getParentB());
        if (event.getChild() instanceof VillagerEntityMCA child) {
            McaInheritanceAdvancementService.recordNaturalBirth(child);
        }
    }

    /**
     * Delega o pré-fim da captura de aldeões pra integração de vilas.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onVillagerCaptureFinishPre(VampirismVillageEvent.VillagerCaptureFinish.Pre event) {
        // HIGHEST priority gives the integration the first look at the event before the capture
        // result is final.
        McaVillageCaptureIntegrationService.onCaptureFinishPre(event);
    }

    /**
     * Registra ataque nas missões ocultas se a captura (não forçada) veio de facção rival e delega o pós-captura pra integração de vilas.
     */
    @SubscribeEvent
    public static void onVillagerCaptureFinish(VampirismVillageEvent.VillagerCaptureFinish.Post event) {
        // An attack is recorded only for an unforced capture where both factions exist and differ,
        // and the totem is a Vampirism totem on a server level. For example, one faction taking a
        // totem held by another records an attack at the totem position. A forced capture, a null
        // faction or the same faction on both sides records nothing.
        if (!event.isForced() && event.getCapturingFaction() != null && event.getControllingFaction() != null
                && !event.getCapturingFaction().equals(event.getControllingFaction())
                && event.getTotem() instanceof de.teamlapen.vampirism.blockentity.TotemBlockEntity totem
                && totem.getLevel() instanceof ServerLevel level) {
            OccultVillageMissionService.recordAttack(level, totem.getBlockPos());
        }
        // Runs whether or not an attack was recorded.
        McaVillageCaptureIntegrationService.onCaptureFinishPost(event);
    }

    /**
     * Interação com aldeões: cura, aviso de relação protegida, trade por facção e mensagem de facção ao tocar num vampiro MCA.
     */
    @SubscribeEvent
    public static void onMcaVampireInteract(PlayerInteractEvent.EntityInteract event) {
        // When the cure service consumes the interaction, no warning, trade handling or faction
        // message follows.
        if (McaVampireCureService.handleEntityInteract(event)) {
            return;
        }
        // EntityInteract fires once for each hand, so the main-hand and server-side checks keep
        // the protected-relationship warning to one chat message per click.
        if (!event.getLevel().isClientSide
                && event.getHand() == InteractionHand.MAIN_HAND
                && event.getTarget() instanceof VillagerEntityMCA resident
                && McaRelationshipCombatPolicy.blocksAutomaticAttack(resident, event.getEntity())) {
            // false sends the text to chat rather than the action bar. The handler keeps going
            // afterwards, so trade handling still runs.
            event.getEntity().displayClientMessage(
                    net.minecraft.network.chat.Component.translatable("mca_vamp_compat.relationship.protected"),
                    false);
        }

        // Sees every interaction the cure service did not consume, on both sides and for either
        // hand.
        McaFactionTradeService.onInteractionEvent(event);

        Entity target = event.getTarget();
        // Everything below is server-only and limited to targets that isMcaVampire accepts.
        if (event.getLevel().isClientSide || !McaVillagerUtil.isMcaVampire(target)) {
            return;
        }
        // A main-hand click on an MCA vampire that has offers returns here, so the faction message
        // does not cover the trade screen. Off-hand clicks, and villagers without offers, fall
        // through to the message.
        if (target instanceof VillagerEntityMCA villager
                && event.getHand() == InteractionHand.MAIN_HAND
                && villager.hasTradeOffers()) {
            return;
        }
        // The message key depends on the player's effective faction, and true shows it on the
        // action bar.
        PlayerFaction faction = McaVampireFactionService.classifyEffectivePlayer(event.getEntity());
        event.getEntity().displayClientMessage(Component.translatable(McaCompatMessages.forFaction(faction)), true);
    }

    /**
     * Delega cliques em blocos pro trade do Easy Villagers.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        EasyVillagersBlockTradeService.onRightClickBlock(event);
    }

    /**
     * Limpa as sessões de trade, o contexto de trade e o outline do player ao sair.
     */
    @SubscribeEvent
    public static void onPlayerLogout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        // The two session closes and the context clear run for any player entity. The outline stop
        // needs a ServerPlayer.
        McaFactionTradeService.closeWrappedTradeSession(event.getEntity());
        EasyVillagersBlockTradeService.closeSession(event.getEntity());
        McaTradeContextService.clearContext(event.getEntity());
        if (event.getEntity() instanceof ServerPlayer player) {
            McaVillageOutlineService.stop(player);
        }
    }

    /**
     * Player logou, entrega os advancements que tinham ficado pendentes pra ele.
     */
    @SubscribeEvent
    public static void onPlayerLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            // Advancements saved while the player was offline are handed out on the server player
            // only.
            McaAdvancementService.grantPending(serverPlayer);
        }
    }

    /**
     * Depois de um trade nativo MCA, trava o ciclo de trade e avisa as sessões de trade.
     */
    @SubscribeEvent
    public static void onNativeMcaTrade(TradeWithVillagerEvent event) {
        // Only MCA villagers are handled. The trade-cycle lock is set before either session is
        // told about the trade, so both sessions see the villager already locked.
        if (event.getAbstractVillager() instanceof VillagerEntityMCA villager) {
            TradeCycleEligibility.lockAfterTrade(villager);
            // Only the faction session receives the offer that was used; the native cycle session
            // gets just the player and the villager.
            McaFactionTradeSession.onNativeTradeCompleted(event.getEntity(), villager, event.getMerchantOffer());
            McaNativeTradeCycleSession.onNativeTradeCompleted(event.getEntity(), villager);
        }
    }

    /**
     * Ao sair do nível, limpa a defesa e fecha as sessões de trade desse aldeão.
     */
    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // This event also fires when an entity is unloaded with its chunk, so defense and open
        // sessions are dropped even when the villager has not died.
        if (event.getEntity() instanceof VillagerEntityMCA villager) {
            McaDefensiveVillagerService.clearDefense(villager, "villager left level");
            McaFactionTradeSession.closeForVillager(villager.getUUID(), "villager left level");
            McaNativeTradeCycleSession.closeForVillager(villager.getUUID(), "villager left level");
        }
    }

    /**
     * Player vampiro bebendo sangue; repassa pro tratamento comum.
     */
    @SubscribeEvent
    public static void onPlayerBloodDrink(BloodDrinkEvent.PlayerDrinkBloodEvent event) {
        // Both Vampirism subtypes funnel into one handler; the only subtype-specific work is
        // inside blockBloodDrain.
        onBloodDrink(event);
    }

    /**
     * Entidade vampira bebendo sangue; repassa pro mesmo tratamento.
     */
    @SubscribeEvent
    public static void onEntityBloodDrink(BloodDrinkEvent.EntityDrinkBloodEvent event) {
        onBloodDrink(event);
    }

    /**
     * Bloqueia drenar o sangue de vampiros MCA e de alvos com sangue venenoso; nos demais aldeões MCA aplica infecção de Sanguinare.
     */
    private static void onBloodDrink(BloodDrinkEvent event) {
        // Blood sources with no entity behind them are skipped, so the drink goes ahead unchanged.
        event.getBloodSource().getEntity().ifPresent(target -> {
            // The living entity behind the drinking vampire, which can be a player or a creature.
            LivingEntity source = event.getVampire().getRepresentingEntity();
            // MCA vampire targets always return inside this branch, so this handler never infects
            // them. When shouldBlockDrain is false, the drink goes ahead with no change.
            if (McaVampireFeedProtection.isMcaVampireTarget(target)) {
                if (!McaVampireFeedProtection.shouldBlockDrain(source, target)) {
                    return;
                }
                blockBloodDrain(event);
                // The "already a vampire" notice goes only to players, only when the config
                // enables it, and only after the drain is blocked.
                if (source instanceof Player p && McaVampirismCompatConfig.showAlreadyVampireBiteMessage()) {
                    p.displayClientMessage(Component.translatable("mca_vamp_compat.bite.already_vampire"), true);
                }
                return;
            }
            // Non-MCA targets are not touched by this handler.
            if (!McaVillagerUtil.isMcaVillager(target)) {
                return;
            }
            // Poisonous-blood targets are zeroed first, then the hunter service handles the
            // infection side, and the Sanguinare step below is skipped.
            if (McaHunterBloodService.isPoisonousBloodTarget(target)) {
                blockBloodDrain(event);
                McaHunterBloodService.blockHunterVampireInfection(source, target);
                return;
            }
            // Every other MCA villager gets an infection attempt; the amount of blood drunk stays
            // as Vampirism set it.
            McaVampireBiteService.applySanguinareInfection(target, source);
        });
    }

    /**
     * Antes do dano ser aplicado, cancela o ataque em dois casos: atacante em processo de cura e monstro atacando aldeão especial que deve ser ignorado.
     */
    @SubscribeEvent
    public static void onVampiricAttack(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        Entity attacker = event.getSource().getEntity();
        // Runs before the client-side check, on both sides. The attacker can be null for damage
        // with no entity source and is passed on as it is.
        if (McaVampireCureService.shouldBlockCuringAttack(attacker)) {
            event.setCanceled(true);
            McaVampirismCompat.debugLog("[CURE] attack blocked source={} reason=CURING", attacker == null ? null : attacker.getUUID());
            return;
        }

        // The monster-ignore rule below is applied only on the server.
        if (target.level().isClientSide) {
            return;
        }
        if (!McaSpecialVillagerMonsterIgnoreService.shouldCancelMonsterAttack(attacker, target)) {
            return;
        }

        // Dropping the target and stopping the path keeps the mob from walking back for another
        // hit once this one is cancelled.
        if (attacker instanceof Mob mob) {
            mob.setTarget(null);
            mob.getNavigation().stop();
        }
        // Log output is throttled by the service's own check; the cancel below happens either way.
        if (McaSpecialVillagerMonsterIgnoreService.shouldLogMonsterIgnore(attacker, target, "attack_canceled")) {
            McaVampirismCompat.debugLog("[MONSTER-IGNORE] attack canceled mob={} villagerType={}",
                    attacker == null ? null : attacker.getType(),
                    McaSpecialVillagerMonsterIgnoreService.specialVillagerTypeName(target));
        }
        // Cancelling last lets the mob reset and the log read the event before later listeners
        // skip it.
        event.setCanceled(true);
    }

    /**
     * Tick server side pra tudo vivo do level. Limpa alvos de monstros, trata aldeões MCA (alvos bloqueados por relação e runtime) e cuida de crescimento e sol dos demais.
     */
    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Post event) {
        // EntityTickEvent fires for every entity, so non-living entities and client copies are
        // dropped before any service runs.
        if (!(event.getEntity() instanceof LivingEntity living)) {
            return;
        }
        if (living.level().isClientSide) {
            return;
        }
        // Every server-side mob, MCA villagers included, has its monster target checked before the
        // MCA filter below.
        if (living instanceof Mob mob) {
            McaSpecialVillagerMonsterIgnoreService.clearMonsterTargetIfNeeded(mob);
        }
        // Non-MCA entities stop here. Growth and sunlight at the end are reached only by entities
        // that isMcaVillager accepts but that are not VillagerEntityMCA.
        if (!McaVillagerUtil.isMcaVillager(living)) {
            return;
        }
        if (living instanceof VillagerEntityMCA villager) {
            // Villager AI can hold an attack target both in the Mob target field and in brain
            // memory, so all three are cleared; clearing only one would let the other restore the
            // attack. getTarget() may be null and is passed as it is. Because this runs every
            // tick, a blocked target is dropped within one tick.
            if (McaRelationshipCombatPolicy.blocksAutomaticAttack(villager, villager.getTarget())) {
                villager.setTarget(null);
                villager.getNavigation().stop();
                villager.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
            }
            McaSpecialVillagerRuntimeService.onTick(villager);
            return;
        }
        McaVampireGrowthHandler.processGrowth(living);
        McaVampireSunlightHandler.processSunlightDamage(living);
    }

    /**
     * Antes do dano: cancela ataques de monstros ignorados, marca retaliação, trata ataque de lobisomem, bloqueia ataques durante cura e limita o dano das mordidas.
     */
    @SubscribeEvent
    public static void onMcaVampireHurtTarget(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        Entity source = event.getSource().getEntity();
        // Same server-side monster-ignore cancel as in onVampiricAttack, logged under its own tag
        // with the original damage amount.
        if (!target.level().isClientSide
                && McaSpecialVillagerMonsterIgnoreService.shouldCancelMonsterAttack(source, target)) {
            if (source instanceof Mob mob) {
                mob.setTarget(null);
                mob.getNavigation().stop();
            }
            if (McaSpecialVillagerMonsterIgnoreService.shouldLogMonsterIgnore(source, target, "hurt_canceled")) {
                McaVampirismCompat.debugLog("[MONSTER-IGNORE] hurt canceled mob={} villagerType={} originalAmount={}",
                        source == null ? null : source.getType(),
                        McaSpecialVillagerMonsterIgnoreService.specialVillagerTypeName(target),
                        event.getAmount());
            }
            event.setCanceled(true);
            return;
        }
        // The hunter and general retaliation marks below run only when relationship rules are off.
        // When they are on, retaliation is marked from confirmed damage in
        // onConfirmedMissionDamage instead. These marks, and the werewolf call, come before the
        // cure check, so they still happen for an attack the cure check then cancels.
        if (target instanceof VillagerEntityMCA hunter && source instanceof LivingEntity attacker
                && McaHunterAlignmentService.isMcaHunterVillager(hunter)
                && (McaVampireFactionService.isVampire(attacker) || McaVampireFactionService.isTransformedWerewolf(attacker))
                && !McaVampirismCompatConfig.respectMcaRelationshipsInCombat()) {
            McaHunterTargetUtil.markRetaliation(hunter, attacker);
        }
        if (target instanceof VillagerEntityMCA specialVillager && source instanceof LivingEntity attacker
                && !McaVampirismCompatConfig.respectMcaRelationshipsInCombat()) {
            McaSpecialVillagerCombatService.markRetaliation(specialVillager, attacker, "HURT");
        }
        // Called for any living attacker of an MCA villager, on both sides, with no werewolf check
        // here.
        if (target instanceof VillagerEntityMCA villager && source instanceof LivingEntity werewolf) {
            McaWerewolfConversionService.handleWerewolfAttack(werewolf, villager);
        }
        if (McaVampireCureService.shouldBlockCuringAttack(source)) {
            event.setCanceled(true);
            McaVampirismCompat.debugLog("[CURE] attack blocked source={} reason=CURING", source == null ? null : source.getUUID());
            return;
        }
        // The bite logic needs a server-side PathfinderMob attacker.
        if (target.level().isClientSide || !(source instanceof PathfinderMob vampire)) {
            return;
        }
        // Requires the attacker to be the direct damage entity, so projectile or other indirect
        // damage never counts as a bite.
        if (event.getSource().getDirectEntity() != vampire) {
            return;
        }

        // A hunter-blood bite takes precedence. Its early return skips the infection-bite path
        // below.
        boolean hunterBloodBite = McaVampireBiteService.applyHunterBloodBite(vampire, target);
        if (hunterBloodBite) {
            // The configured bite damage caps the hit. With a config of 2.0, an incoming 7.0
            // becomes 2.0 and an incoming 1.5 stays 1.5. A config of 0 or less cancels the hit.
            float hitDamage = (float) McaVampirismCompatConfig.villagerBiteDamage();
            if (hitDamage <= 0.0F) {
                event.setCanceled(true);
            } else {
                event.setAmount(Math.min(event.getAmount(), hitDamage));
            }
            if (McaVampirismCompatConfig.bloodDrainStopsCombat()) {
                stopBiteCombat(vampire, target);
            }
            return;
        }

        // Only bites the service treats as non-lethal infection bites get the cap and infection
        // below; all other hits pass unchanged.
        boolean nonLethalVillagerBite = McaVampireBiteService.isNonLethalInfectionBite(vampire, target);
        if (!nonLethalVillagerBite) {
            return;
        }

        // The cap below applies even when no bite was attempted; the attempt result only controls
        // whether combat is stopped.
        boolean biteAttempted = McaVampireBiteService.applyInfectionBite(vampire, target);
        float biteDamage = (float) McaVampirismCompatConfig.villagerBiteDamage();
        if (biteDamage <= 0.0F) {
            event.setCanceled(true);
        } else {
            event.setAmount(Math.min(event.getAmount(), biteDamage));
        }
        if (biteAttempted) {
            if (McaVampirismCompatConfig.bloodDrainStopsCombat()) {
                stopBiteCombat(vampire, target);
            }
        }
    }

    /**
     * Cancela a mudança de alvo quando um monstro deve ignorar um aldeão especial ou quando o aldeão especial deve ignorar o monstro.
     */
    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        // The new target can be null when a mob is dropping its target; the service checks get it
        // as null.
        LivingEntity target = event.getNewAboutToBeSetTarget();
        if (event.getEntity().level().isClientSide) {
            return;
        }
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        // Either rule is enough to block the change: a monster ignoring a special villager, or a
        // special villager ignoring a monster.
        if (!McaSpecialVillagerMonsterIgnoreService.shouldMonsterIgnore(mob, target)
                && !McaSpecialVillagerMonsterIgnoreService.shouldSpecialVillagerIgnoreMonster(mob, target)) {
            return;
        }
        // Stored before the event is changed, to decide below whether navigation is stopped.
        boolean specialIgnoringVillager = McaSpecialVillagerMonsterIgnoreService.shouldSpecialVillagerIgnoreMonster(mob, target);
        // The new target is nulled and the event cancelled, and the current target is cleared too,
        // so the mob keeps neither the old target nor the new one.
        event.setNewAboutToBeSetTarget(null);
        event.setCanceled(true);
        mob.setTarget(null);
        // Navigation stops only for a monster ignoring a villager. A special villager ignoring a
        // monster, or an MCA villager whose commanded movement must be kept, goes on walking its
        // current path.
        if (!specialIgnoringVillager && !(mob instanceof VillagerEntityMCA villager
                && McaCommandRespectService.shouldPreserveMcaMovement(villager))) {
            mob.getNavigation().stop();
        }
        if (McaSpecialVillagerMonsterIgnoreService.shouldLogMonsterIgnore(mob, target, "target_canceled")) {
            // The villager type is read from the mob when the mob itself is the special villager,
            // and otherwise from the target.
            McaVampirismCompat.debugLog("[MONSTER-IGNORE] target canceled mob={} target={} villagerType={}",
                    mob.getType(),
                    target == null ? null : target.getUUID(),
                    McaSpecialVillagerMonsterIgnoreService.isSpecialNonPanickingVillager(mob)
                            ? McaSpecialVillagerMonsterIgnoreService.specialVillagerTypeName(mob)
                            : McaSpecialVillagerMonsterIgnoreService.specialVillagerTypeName(target));
        }
    }

    /**
     * Vampiro MCA atingido por alvo humano marca a retaliação e mira o atacante, respeitando os comandos dados ao aldeão.
     */
    @SubscribeEvent
    public static void onMcaVampireHurtByHuman(LivingIncomingDamageEvent event) {
        // With relationship rules on, this handler does nothing; retaliation then comes only from
        // confirmed damage.
        if (McaVampirismCompatConfig.respectMcaRelationshipsInCombat()) {
            return;
        }

        LivingEntity vampire = event.getEntity();
        Entity source = event.getSource().getEntity();

        if (vampire.level().isClientSide) {
            return;
        }
        if (!(vampire instanceof VillagerEntityMCA) || !McaVillagerUtil.isMcaVampire(vampire)) {
            return;
        }
        // Only human-like living attackers trigger retaliation; monsters and indirect damage with
        // no entity are ignored.
        if (!(source instanceof LivingEntity attacker) || !McaVampireTargetUtil.isHumanLikeTarget(attacker)) {
            return;
        }

        // The cast relies on the instanceof check on the vampire above.
        VillagerEntityMCA villager = (VillagerEntityMCA) vampire;
        // A commanded villager that may not retaliate logs the rejected attacker and leaves its
        // target alone.
        if (!McaCommandRespectService.canRetaliateWhileCommanded(villager, attacker)) {
            McaCommandRespectService.logRejectedTarget(villager, attacker);
            return;
        }
        // Stores the attacker's UUID with the current game time and a memory length. The command
        // service derives that length from the configured retaliation ticks.
        ModCapabilities.get(vampire).ifPresent(state ->
                state.markRetaliation(attacker.getUUID(), vampire.level().getGameTime(),
                        McaCommandRespectService.retaliationMemoryTicksFor(villager,
                                McaVampirismCompatConfig.retaliationMemoryTicks())));
        // The target is set even when the villager has no capability to record the retaliation.
        if (vampire instanceof Mob mob) {
            mob.setTarget(attacker);
        }
    }

    /**
     * Zeroes blood and saturation and clears the use-remaining flag on whichever subtype arrives,
     * so the drink yields nothing.
     */
    private static void blockBloodDrain(BloodDrinkEvent event) {
        event.setAmount(0);
        event.setSaturationModifier(0f);
        if (event instanceof BloodDrinkEvent.PlayerDrinkBloodEvent playerEvent) {
            playerEvent.setUseRemaining(false);
        }
        if (event instanceof BloodDrinkEvent.EntityDrinkBloodEvent entityEvent) {
            entityEvent.setUseRemaining(false);
        }
    }

    /**
     * The vampire always drops its target and path. The bitten mob is calmed only when it is
     * targeting this vampire, so a mob fighting someone else is left alone.
     */
    private static void stopBiteCombat(PathfinderMob vampire, LivingEntity target) {
        vampire.setTarget(null);
        vampire.getNavigation().stop();

        if (target instanceof Mob mob && mob.getTarget() == vampire) {
            mob.setTarget(null);
            mob.getNavigation().stop();
        }
    }

    /**
     * LOWEST priority, without receiveCanceled, means this runs only when no earlier listener
     * cancelled the death, so the mission counts only deaths that actually happen.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onMissionResidentDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof VillagerEntityMCA villager) {
            OccultVillageMissionService.confirmedDeath(villager);
        }
    }

    /**
     * Post is read after the final amount is known. Only damage above zero from a living attacker
     * is counted, and with relationship rules on it is also the one place aggression and
     * retaliation are recorded.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onConfirmedMissionDamage(LivingDamageEvent.Post event) {
        if (event.getNewDamage() > 0f
                && event.getEntity() instanceof VillagerEntityMCA resident
                && event.getSource().getEntity() instanceof LivingEntity attacker) {
            OccultVillageMissionService.confirmedDamage(resident, attacker);
            if (McaVampirismCompatConfig.respectMcaRelationshipsInCombat()) {
                McaRelationshipCombatPolicy.confirmedAggression(resident, attacker);
                McaSpecialVillagerCombatService.markRetaliation(resident, attacker, "CONFIRMED_DAMAGE");
            }
        }
    }

    /**
     * Nulls the incoming target without cancelling, so the change still goes ahead but to no
     * target. It runs for every living entity on both sides, with no client check.
     */
    @SubscribeEvent
    public static void onRelationshipTargetChange(LivingChangeTargetEvent event) {
        if (McaRelationshipCombatPolicy.blocksAutomaticAttack(event.getEntity(), event.getNewAboutToBeSetTarget())) {
            event.setNewAboutToBeSetTarget(null);
        }
    }
}
