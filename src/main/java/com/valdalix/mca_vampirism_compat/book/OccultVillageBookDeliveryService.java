/*
 * Gives a player the Occult Arts book the first time they stand inside the effect area of an
 * active village totem held by a supported faction, then completes a discovery advancement and
 * unlocks the book's recipe. onPlayerTick runs its checks every 40 ticks. It stops early unless
 * delivery is enabled, the advancement exists and is not yet done, and findEligibleTotem finds a
 * totem. findEligibleTotem tries three sources in turn and passes each one through
 * isEligibleTotem. The two suppliers are static and can be replaced; the two warn-once flags are
 * shared by all players.
 */
package com.valdalix.mca_vampirism_compat.book;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.service.McaVillageEffectBoundsService;

import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.api.world.ITotem;
import de.teamlapen.vampirism.util.TotemHelper;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

public final class OccultVillageBookDeliveryService {
    /**
     * The check is keyed to each player's own tickCount, so different players are checked on
     * different ticks.
     */
    public static final int CHECK_INTERVAL_TICKS = 40;
    /**
     * Radius in blocks around the player for the fallback POI search.
     */
    static final int FACTION_POI_SEARCH_RADIUS = 128;
    public static final ResourceLocation BOOK_ITEM_ID =
            ResourceLocation.fromNamespaceAndPath("mca_vamp_compat", "book_occult_arts");
    public static final ResourceLocation ADVANCEMENT_ID =
            ResourceLocation.fromNamespaceAndPath("mca_vamp_compat", "discover_occult_village");
    public static final ResourceLocation RECIPE_ID =
            ResourceLocation.fromNamespaceAndPath("mca_vamp_compat", "book_occult_arts");
    private static final String DISCOVERY_CRITERION = "discovered";
    private static final TagKey<PoiType> HAS_FACTION_POI =
            TagKey.create(Registries.POINT_OF_INTEREST_TYPE,
                    ResourceLocation.fromNamespaceAndPath("vampirism", "has_faction"));
    /**
     * The fields are volatile so that a supplier set from another thread is seen by the tick
     * thread. By default delivery is always on and the book comes from the item registry.
     */
    private static volatile BooleanSupplier enabledSupplier = () -> true;
    private static volatile Supplier<ItemStack> bookStackSupplier = OccultVillageBookDeliveryService::createRegisteredBookStack;
    /**
     * Each flag is set once and never reset, so each warning appears at most once per run.
     */
    private static boolean missingAdvancementLogged;
    private static boolean missingBookLogged;

    private OccultVillageBookDeliveryService() {
    }

    /**
     * Null is rejected here; a supplier that throws is handled later in isEnabled.
     */
    public static void setEnabledSupplier(BooleanSupplier supplier) {
        enabledSupplier = Objects.requireNonNull(supplier, "supplier");
    }

    /**
     * A supplier that returns null or throws is handled in createBookStack.
     */
    public static void setBookStackSupplier(Supplier<ItemStack> supplier) {
        bookStackSupplier = Objects.requireNonNull(supplier, "supplier");
    }

    public static void onPlayerTick(ServerPlayer player) {
        // The cheap checks come first, so the config supplier is read only on check ticks and
        // never for spectators.
        if (player == null
                || player.isSpectator()
                || player.tickCount % CHECK_INTERVAL_TICKS != 0
                || !isEnabled()) {
            return;
        }

        AdvancementHolder advancement = getDiscoveryAdvancement(player);
        // Once the advancement is done, the player is never checked again, so each player gets the
        // book at most once.
        if (advancement == null
                || player.getAdvancements().getOrStartProgress(advancement).isDone()
                || findEligibleTotem(player).isEmpty()) {
            return;
        }

        ItemStack guide = createBookStack();
        if (guide.isEmpty()) {
            logMissingBookOnce();
            return;
        }
        // Forces a single copy, whatever stack size the supplier returned.
        guide.setCount(1);

        // Holding any stack of the same item only completes the discovery, so no second copy is
        // given. The check matches the item only.
        if (player.getInventory().contains(stack -> stack.is(guide.getItem()))) {
            completeDiscovery(player, advancement);
            return;
        }

        // add can insert all or part of the stack, and what remains stays in guide. That remainder
        // is dropped at the player's feet, and either outcome counts as delivered.
        boolean delivered = player.getInventory().add(guide);
        if (!guide.isEmpty()) {
            ItemEntity dropped = player.drop(guide, false, false);
            delivered = delivered || dropped != null;
        }
        // Nothing is awarded here, so the next check tries again.
        if (!delivered) {
            return;
        }

        player.getInventory().setChanged();
        completeDiscovery(player, advancement);
        McaVampirismCompat.debugLog(
                "[OCCULT-BOOK] delivered player={} dimension={} position={}",
                player.getUUID(),
                player.level().dimension().location(),
                player.blockPosition()
        );
    }

    static Optional<ITotem> findEligibleTotem(ServerPlayer player) {
        // Totems are looked up only on a ServerLevel.
        if (!(player.level() instanceof ServerLevel level)) {
            return Optional.empty();
        }
        try {
            // First look for an active totem whose MCA effect area contains the player.
            Optional<ITotem> effectiveAreaTotem = McaVillageEffectBoundsService
                    .findActiveTotemAt(level, player.blockPosition())
                    .map(totem -> (ITotem) totem)
                    .filter(totem -> isEligibleTotem(level, player, totem));
            if (effectiveAreaTotem.isPresent()) {
                return effectiveAreaTotem;
            }

            // Fall back to the Vampirism totem whose territory contains the player.
            Optional<ITotem> nearbyTotem = TotemHelper.getTotemNearPos(level, player.blockPosition(), true)
                    .map(totem -> (ITotem) totem)
                    .filter(totem -> isEligibleTotem(level, player, totem));
            if (nearbyTotem.isPresent()) {
                return nearbyTotem;
            }

            // Finally, use nearby faction POIs to locate a totem to validate.
            return findEligibleTotemFromFactionPois(level, player);
        } catch (RuntimeException | LinkageError exception) {
            McaVampirismCompat.debugLog(
                    "[OCCULT-BOOK] totem lookup failed player={} position={} error={}",
                    player.getUUID(),
                    player.blockPosition(),
                    exception.toString()
            );
            return Optional.empty();
        }
    }

    private static Optional<ITotem> findEligibleTotemFromFactionPois(ServerLevel level, ServerPlayer player) {
        // The POIs in range that carry the tag are collapsed to distinct positions. Each position
        // is then tried in stream order, and the first eligible totem is returned.
        List<BlockPos> factionPoiPositions = level.getPoiManager().getInRange(
                        holder -> holder.is(HAS_FACTION_POI),
                        player.blockPosition(),
                        FACTION_POI_SEARCH_RADIUS,
                        PoiManager.Occupancy.ANY
                )
                .map(PoiRecord::getPos)
                .distinct()
                .toList();

        for (BlockPos poiPosition : factionPoiPositions) {
            try {
                Optional<ITotem> totem = TotemHelper.getTotemNearPos(level, poiPosition, true)
                        .map(value -> (ITotem) value)
                        .filter(value -> isEligibleTotem(level, player, value));
                if (totem.isPresent()) {
                    return totem;
                }
            } catch (RuntimeException | LinkageError exception) {
                McaVampirismCompat.debugLog(
                        "[OCCULT-BOOK] ignored invalid faction POI position={} error={}",
                        poiPosition,
                        exception.toString()
                );
            }
        }
        return Optional.empty();
    }

    static boolean isEligibleTotem(ServerLevel level, ServerPlayer player, ITotem totem) {
        // The totem must belong to the same level object as the player.
        if (totem == null || totem.getTileWorld() != level) {
            return false;
        }
        // A removed block entity is a stale reference and is rejected.
        if (totem instanceof BlockEntity blockEntity && blockEntity.isRemoved()) {
            return false;
        }
        if (!McaVillageEffectBoundsService.isActiveVillageTotem(totem)) {
            return false;
        }

        IFaction<?> controllingFaction = totem.getControllingFaction();
        // The faction ID is compared as its string form, such as "vampirism:vampire", against the
        // fixed set in OccultVillageFactionPolicy.
        if (controllingFaction == null
                || !OccultVillageFactionPolicy.isSupportedFactionId(String.valueOf(controllingFaction.getID()))) {
            return false;
        }
        AABB villageArea = McaVillageEffectBoundsService.getEffectiveArea(totem);
        // An area that is missing or has zero size never counts, even if the player stands on its
        // edge.
        return villageArea != null
                && villageArea.getSize() > 0.0D
                && villageArea.contains(player.getX(), player.getY(), player.getZ());
    }

    private static boolean isEnabled() {
        try {
            // A supplier that throws turns delivery off for that check and logs a warning on every
            // failed read, not just the first.
            return enabledSupplier.getAsBoolean();
        } catch (RuntimeException exception) {
            McaVampirismCompat.LOGGER.warn(
                    "[MCA Reborn x Vampirism Compat] Failed to read occult-book delivery config",
                    exception
            );
            return false;
        }
    }

    private static AdvancementHolder getDiscoveryAdvancement(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        // With no server the result is null, which also triggers the warn-once message.
        AdvancementHolder advancement = server == null ? null : server.getAdvancements().get(ADVANCEMENT_ID);
        if (advancement == null && !missingAdvancementLogged) {
            missingAdvancementLogged = true;
            McaVampirismCompat.LOGGER.warn(
                    "[MCA Reborn x Vampirism Compat] Missing advancement {}; occult book delivery is disabled",
                    ADVANCEMENT_ID
            );
        }
        return advancement;
    }

    private static ItemStack createBookStack() {
        try {
            ItemStack stack = bookStackSupplier.get();
            // Copies the stack, so setCount and insertion never change a stack the supplier may
            // reuse.
            return stack == null ? ItemStack.EMPTY : stack.copy();
        } catch (RuntimeException | LinkageError exception) {
            McaVampirismCompat.LOGGER.warn(
                    "[MCA Reborn x Vampirism Compat] Failed to create the occult arts book",
                    exception
            );
            return ItemStack.EMPTY;
        }
    }

    private static ItemStack createRegisteredBookStack() {
        Item item = BuiltInRegistries.ITEM.getOptional(BOOK_ITEM_ID).orElse(null);
        // An unregistered ID gives EMPTY, which onPlayerTick reports through logMissingBookOnce.
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }

    private static void completeDiscovery(ServerPlayer player, AdvancementHolder advancement) {
        // The guard avoids awarding the criterion again on the path where the player already holds
        // the book. The recipe is granted each time this runs.
        if (!player.getAdvancements().getOrStartProgress(advancement).isDone()) {
            player.getAdvancements().award(advancement, DISCOVERY_CRITERION);
        }
        player.awardRecipesByKey(List.of(RECIPE_ID));
    }

    private static void logMissingBookOnce() {
        if (missingBookLogged) {
            return;
        }
        missingBookLogged = true;
        McaVampirismCompat.LOGGER.warn(
                "[MCA Reborn x Vampirism Compat] Item {} is not registered; occult book delivery is disabled",
                BOOK_ITEM_ID
        );
    }
}
