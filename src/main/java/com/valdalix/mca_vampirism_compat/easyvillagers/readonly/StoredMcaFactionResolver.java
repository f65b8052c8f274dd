/*
 * Works out whether a villager held in an Easy Villagers trader block entity is an MCA villager,
 * and whether it carries vampire, hunter or werewolf evidence. resolve checks the block class by
 * name and reads the stored stack and live villager through reflected no-argument getters; a
 * non-empty visual stack takes priority over the stored one. resolveFactionSnapshot then gathers
 * the villager NBT, the entity type, the versioned payload and three tiered detection ladders. It
 * merges payload and stored evidence into source labels such as PAYLOAD_V2+STATE and makes the
 * factions exclusive, with vampire first. Reflected members are cached in two static maps, and
 * verbose diagnostics rerun every scan only to collect matching NBT paths.
 */
package com.valdalix.mca_vampirism_compat.easyvillagers.readonly;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.easyvillagers.McaEvCompatBridge;
import com.valdalix.mca_vampirism_compat.easyvillagers.McaEvStatePayload;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Predicate;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Static-only holder: the private constructor prevents instances, and the only state is the two
 * reflection caches.
 */
public final class StoredMcaFactionResolver {

    /**
     * Matched by fully qualified name against the block entity's class chain in
     * isClassOrSuperclass, so no compile-time reference to these classes is needed. The
     * auto-trader name is checked first and excludes a block even when it also extends the base.
     */
    private static final String TRADER_TILEENTITY_BASE = "de.maxhenkel.easyvillagers.blocks.tileentity.TraderTileentityBase";
    private static final String AUTO_TRADER_TILEENTITY = "de.maxhenkel.easyvillagers.blocks.tileentity.AutoTraderTileentity";

    /**
     * Key of the villager compound inside the stack's custom data, and also the root label of
     * every villager NBT scan, so candidate paths read like villager.traits.
     */
    private static final String VILLAGER_TAG = "villager";
    /**
     * Fallback location for the entity type: resolveEntityType reads EntityType from this compound
     * only when neither the bridge nor the villager NBT id key gives one.
     */
    private static final String MCA_COMPAT_TAG = "mca_easy_villagers_compat";
    private static final String ENTITY_TYPE_KEY = "EntityType";
    /**
     * The only two entity type ids isMcaVillagerType accepts; the comparison is exact, so any
     * difference in case or namespace fails.
     */
    private static final String MCA_MALE = "mca:male_villager";
    private static final String MCA_FEMALE = "mca:female_villager";

    /**
     * Full trait ids searched for in scalar values and compared against canonical keys. Each one
     * contains the namespace marker and its faction word, so the namespace-plus-word test also
     * catches them.
     */
    private static final String VAMPIRE_TRAIT_ID = "vampirism_mca_compat:vampire";
    private static final String HUNTER_TRAIT_ID = "vampirism_mca_compat:hunter";
    private static final String WEREWOLF_TRAIT_ID = "vampirism_mca_compat:werewolf";
    /**
     * Two distinct markers with their words in opposite order; isInterestingCandidate tests both,
     * while trait matching uses only the namespace marker.
     */
    private static final String MOD_ID_MARKER = "mca_vampirism_compat";
    private static final String TRAIT_NAMESPACE_MARKER = "vampirism_mca_compat";
    /**
     * Last path key that identifies the legacy state attachment compound, whose boolean fields the
     * three capability checks read.
     */
    private static final String LEGACY_STATE_ATTACHMENT_ID = "mca_vampirism_compat:vampiric_villager";
    /**
     * Scans stop once depth exceeds this value, so with callers starting at 0 the root plus twelve
     * nested levels are examined.
     */
    private static final int MAX_RECURSION_DEPTH = 12;

    /**
     * Caches keyed by concrete class name, then '#', then member name, filled by findMethod and
     * findField; only successful lookups are stored.
     */
    private static final Map<String, Method> REFLECTED_METHODS = new HashMap<>();
    private static final Map<String, Field> REFLECTED_FIELDS = new HashMap<>();

    private StoredMcaFactionResolver() {
    }

    /**
     * Rejects null first, then any class whose chain includes the auto-trader, and only then
     * accepts classes that extend the trader base. A block matching neither name is also rejected.
     */
    public static boolean isEasyVillagersDirectTrader(BlockEntity blockEntity) {
        if (blockEntity == null) {
            return false;
        }

        if (isClassOrSuperclass(blockEntity.getClass(), AUTO_TRADER_TILEENTITY)) {
            return false;
        }

        return isClassOrSuperclass(blockEntity.getClass(), TRADER_TILEENTITY_BASE);
    }

    /**
     * Returns an unresolved result unless the block passes the class check and both a non-empty
     * faction stack and a live Villager are found. A missing villager discards the stack evidence
     * as well.
     */
    public static StoredMcaVillagerInfo resolve(BlockEntity blockEntity) {
        if (!isEasyVillagersDirectTrader(blockEntity)) {
            return StoredMcaVillagerInfo.unresolved(blockEntity);
        }

        // The stack used for faction evidence may be the visual stack rather than the stored one;
        // the chosen source label is carried into the result.
        StackSelection stackSelection = getFactionStack(blockEntity);
        ItemStack storedStack = stackSelection.stack();
        Villager villager = getStoredVillagerEntity(blockEntity);

        if (storedStack.isEmpty() || villager == null) {
            return StoredMcaVillagerInfo.unresolved(blockEntity);
        }

        // The live villager is passed so that hunter detection can use its registered profession.
        StoredFactionSnapshot factionSnapshot = resolveFactionSnapshot(storedStack, villager);
        CompoundTag villagerNbt = factionSnapshot.villagerNbt();
        // Blank or unparseable type ids become null here, while the raw string still goes to the
        // diagnostics.
        ResourceLocation entityTypeId = safeResourceLocation(factionSnapshot.entityTypeId());

        // Logs nothing unless verbose NBT debugging is enabled in the config.
        logNbtDiagnostics(
                blockEntity,
                storedStack,
                villagerNbt,
                factionSnapshot.entityTypeId(),
                factionSnapshot.vampireDetection(),
                factionSnapshot.hunterDetection(),
                factionSnapshot.werewolfDetection()
        );

        // Offers come from the live villager entity, not from the stack NBT.
        MerchantOffers offers = villager.getOffers();

        // The NBT and the stack are copied before being stored, whereas the villager, its offers
        // and the block entity are passed on as live references.
        return new StoredMcaVillagerInfo(
                true,
                factionSnapshot.isMca(),
                factionSnapshot.isVampire(),
                factionSnapshot.isHunter(),
                factionSnapshot.isWerewolf(),
                factionSnapshot.vampireSource(),
                factionSnapshot.hunterSource(),
                factionSnapshot.werewolfSource(),
                stackSelection.source(),
                entityTypeId,
                villagerNbt != null ? villagerNbt.copy() : null,
                storedStack.copy(),
                villager,
                offers,
                blockEntity
        );
    }

    /**
     * Reads both stacks through reflection. Either read yields ItemStack.EMPTY on failure, so
     * selection falls through to the stored stack or to an empty NONE selection.
     */
    static StackSelection getFactionStack(BlockEntity blockEntity) {
        ItemStack storedStack = getStoredStack(blockEntity);
        ItemStack visualStack = invokeStackMethod(blockEntity, "mcaEvCompat$getVisualVillagerStack");

        return selectPreferredFactionStack(visualStack, storedStack);
    }

    /**
     * Priority is visual, then stored, then empty, and null and empty stacks are treated alike.
     * Example: an empty visual stack and a non-empty stored stack give the source
     * EASY_VILLAGERS_STORED.
     */
    static StackSelection selectPreferredFactionStack(ItemStack visualStack, ItemStack storedStack) {
        if (visualStack != null && !visualStack.isEmpty()) {
            return new StackSelection(visualStack, "MCA_EV_VISUAL");
        }

        if (storedStack != null && !storedStack.isEmpty()) {
            return new StackSelection(storedStack, "EASY_VILLAGERS_STORED");
        }

        return new StackSelection(ItemStack.EMPTY, "NONE");
    }

    /**
     * Only parent indexes 1 and 2 map to fields ending in that number; any other index returns the
     * fallback, or ItemStack.EMPTY when the fallback is null. A non-empty visual field wins, and
     * an empty fallback also ends as ItemStack.EMPTY.
     */
    public static ItemStack getBreederParentStack(BlockEntity blockEntity, int parentIndex, ItemStack fallback) {
        if (parentIndex != 1 && parentIndex != 2) {
            return fallback == null ? ItemStack.EMPTY : fallback;
        }

        ItemStack visualStack = readStackField(blockEntity, "mcaEvCompat$visualVillager" + parentIndex);
        return selectPreferredFactionStack(visualStack, fallback).stack();
    }

    /**
     * Stack-only entry point: with no live villager, the profession tier of hunter detection
     * always sees an empty id and never matches.
     */
    public static StoredFactionSnapshot resolveFactionSnapshot(ItemStack stack) {
        return resolveFactionSnapshot(stack, null);
    }

    /**
     * Gathers evidence from every source before deciding. The stored-evidence detectors run
     * regardless of MCA status, but their results are dropped when isMca is false.
     */
    private static StoredFactionSnapshot resolveFactionSnapshot(ItemStack stack, Villager liveVillager) {
        CompoundTag villagerNbt = getVillagerData(stack);
        String entityTypeId = resolveEntityType(stack, villagerNbt);
        // Versioned payload read from the stack; when it is present, it alone makes the villager
        // count as MCA.
        Optional<McaEvStatePayload.FactionSnapshot> explicitPayload = McaEvStatePayload.readFaction(stack);
        VampireDetection storedVampireDetection = detectVampireData(stack, villagerNbt);
        HunterDetection storedHunterDetection = detectHunterData(stack, villagerNbt, liveVillager, entityTypeId);
        WerewolfDetection storedWerewolfDetection = detectWerewolfData(stack, villagerNbt);
        // Any faction evidence other than profession-only hunter evidence counts as MCA even when
        // the entity type is missing or unrecognised, so a stack whose type id was lost still
        // resolves as MCA if a payload or marker survives.
        boolean isMca = isMcaVillagerType(entityTypeId)
                || explicitPayload.isPresent()
                || storedVampireDetection.isVampire()
                || storedHunterDetection.isHunter()
                        && !"PROFESSION_HUNTER_MASTER".equals(storedHunterDetection.source())
                        && !"NBT_HUNTER_MASTER".equals(storedHunterDetection.source())
                || storedWerewolfDetection.isWerewolf();
        // Example: entity type minecraft:villager, no payload, and a live profession id containing
        // hunter_master gives the hunter source PROFESSION_HUNTER_MASTER. isMca stays false, so
        // hunterDetection becomes none.
        VampireDetection vampireDetection = isMca
                ? combineVampireEvidence(explicitPayload, storedVampireDetection)
                : VampireDetection.none();
        HunterDetection hunterDetection = isMca
                ? combineHunterEvidence(explicitPayload, storedHunterDetection)
                : HunterDetection.none();
        WerewolfDetection werewolfDetection = isMca
                ? combineWerewolfEvidence(explicitPayload, storedWerewolfDetection)
                : WerewolfDetection.none();
        // Factions are mutually exclusive in the order vampire, hunter, werewolf, but the
        // detection records keep their own evidence. Example: with both vampire and hunter
        // evidence, isVampire is true and isHunter is false, while hunterDetection still reports
        // true with its source.
        boolean isVampire = vampireDetection.isVampire();
        boolean isHunter = !isVampire && hunterDetection.isHunter();
        boolean isWerewolf = !isVampire && !isHunter && werewolfDetection.isWerewolf();

        return new StoredFactionSnapshot(
                isMca,
                isVampire,
                isHunter,
                isWerewolf,
                vampireDetection,
                hunterDetection,
                werewolfDetection,
                entityTypeId,
                villagerNbt != null ? villagerNbt.copy() : null
        );
    }

    /**
     * Payload evidence is listed first and stored evidence appended; the result is none only when
     * the merged source is empty. Example: a version 2 payload with vampire set plus STATE
     * evidence gives PAYLOAD_V2+STATE.
     */
    private static VampireDetection combineVampireEvidence(
            Optional<McaEvStatePayload.FactionSnapshot> explicitPayload,
            VampireDetection storedVampireDetection
    ) {
        String vampireSource = positivePayloadSource(explicitPayload, McaEvStatePayload.FactionSnapshot::vampire);
        if (storedVampireDetection.isVampire()) {
            vampireSource = mergeSources(vampireSource, storedVampireDetection.source());
        }

        return vampireSource.isEmpty()
                ? VampireDetection.none()
                : new VampireDetection(true, vampireSource);
    }

    /**
     * Same merge as the vampire variant. A profession-only stored source still merges here once
     * another signal has established isMca.
     */
    private static HunterDetection combineHunterEvidence(
            Optional<McaEvStatePayload.FactionSnapshot> explicitPayload,
            HunterDetection storedHunterDetection
    ) {
        String hunterSource = positivePayloadSource(explicitPayload, McaEvStatePayload.FactionSnapshot::hunter);
        if (storedHunterDetection.isHunter()) {
            hunterSource = mergeSources(hunterSource, storedHunterDetection.source());
        }

        return hunterSource.isEmpty()
                ? HunterDetection.none()
                : new HunterDetection(true, hunterSource);
    }

    /**
     * Same merge rule, applied to werewolf evidence.
     */
    private static WerewolfDetection combineWerewolfEvidence(
            Optional<McaEvStatePayload.FactionSnapshot> explicitPayload,
            WerewolfDetection storedWerewolfDetection
    ) {
        String werewolfSource = positivePayloadSource(explicitPayload, McaEvStatePayload.FactionSnapshot::werewolf);
        if (storedWerewolfDetection.isWerewolf()) {
            werewolfSource = mergeSources(werewolfSource, storedWerewolfDetection.source());
        }

        return werewolfSource.isEmpty()
                ? WerewolfDetection.none()
                : new WerewolfDetection(true, werewolfSource);
    }

    /**
     * Gives PAYLOAD_V plus the payload version only when a payload exists and the classifier
     * accepts it. Otherwise it returns the empty string, which mergeSources treats as no evidence.
     */
    private static String positivePayloadSource(
            Optional<McaEvStatePayload.FactionSnapshot> explicitPayload,
            Predicate<McaEvStatePayload.FactionSnapshot> classifier
    ) {
        return explicitPayload
                .filter(classifier)
                .map(snapshot -> "PAYLOAD_V" + snapshot.version())
                .orElse("");
    }

    /**
     * Joins two source labels with '+', dropping null or empty sides and collapsing identical
     * ones. Examples: ("", STATE) gives STATE, (PAYLOAD_V1, PAYLOAD_V1) gives PAYLOAD_V1, and
     * (PAYLOAD_V1, TRAIT) gives PAYLOAD_V1+TRAIT.
     */
    private static String mergeSources(String left, String right) {
        if (left == null || left.isEmpty()) {
            return right == null ? "" : right;
        }

        if (right == null || right.isEmpty() || left.equals(right)) {
            return left;
        }

        return left + "+" + right;
    }

    /**
     * Invokes the no-argument getVillager found anywhere in the class chain. A non-ItemStack
     * return gives ItemStack.EMPTY, and so does any reflection or runtime failure, which is also
     * logged at debug level. resolve reaches this only after rejecting a null block.
     */
    static ItemStack getStoredStack(BlockEntity blockEntity) {
        try {
            Method method = findMethod(blockEntity.getClass(), "getVillager");
            Object value = method.invoke(blockEntity);
            return value instanceof ItemStack stack ? stack : ItemStack.EMPTY;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            McaVampirismCompat.debugLog(
                    "[EASY-VILLAGERS] failed to read stored villager stack block={} error={}",
                    blockEntity.getClass().getName(),
                    exception.toString()
            );
            return ItemStack.EMPTY;
        }
    }

    /**
     * Like getStoredStack, but for any method name and tolerant of a null block; an absent method
     * only produces a debug log.
     */
    private static ItemStack invokeStackMethod(BlockEntity blockEntity, String methodName) {
        if (blockEntity == null) {
            return ItemStack.EMPTY;
        }

        try {
            Method method = findMethod(blockEntity.getClass(), methodName);
            Object value = method.invoke(blockEntity);
            return value instanceof ItemStack stack ? stack : ItemStack.EMPTY;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            McaVampirismCompat.debugLog(
                    "[EASY-VILLAGERS] visual stack method unavailable block={} method={} error={}",
                    blockEntity.getClass().getName(),
                    methodName,
                    exception.toString()
            );
            return ItemStack.EMPTY;
        }
    }

    /**
     * Field counterpart of invokeStackMethod, used for the breeder's per-parent visual stacks.
     * Missing fields, wrong value types and null blocks all give ItemStack.EMPTY.
     */
    private static ItemStack readStackField(BlockEntity blockEntity, String fieldName) {
        if (blockEntity == null) {
            return ItemStack.EMPTY;
        }

        try {
            Field field = findField(blockEntity.getClass(), fieldName);
            Object value = field.get(blockEntity);
            return value instanceof ItemStack stack ? stack : ItemStack.EMPTY;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            McaVampirismCompat.debugLog(
                    "[EASY-VILLAGERS] visual stack field unavailable block={} field={} error={}",
                    blockEntity.getClass().getName(),
                    fieldName,
                    exception.toString()
            );
            return ItemStack.EMPTY;
        }
    }

    /**
     * Returns null rather than an empty value when getVillagerEntity is absent, fails or returns
     * something other than a Villager; resolve then reports the block as unresolved.
     */
    static Villager getStoredVillagerEntity(BlockEntity blockEntity) {
        try {
            Method method = findMethod(blockEntity.getClass(), "getVillagerEntity");
            Object value = method.invoke(blockEntity);
            return value instanceof Villager villager ? villager : null;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            McaVampirismCompat.debugLog(
                    "[EASY-VILLAGERS] failed to read stored villager entity block={} error={}",
                    blockEntity.getClass().getName(),
                    exception.toString()
            );
            return null;
        }
    }

    /**
     * Tries the evidence in a fixed order and reports the first tier that matches: any of three
     * state-payload scans as STATE, then legacy attachment flags as CAPABILITY, trait ids as
     * TRAIT, and finally the broad recursive scan as RECURSIVE. Candidate lists are null here, so
     * nothing is collected.
     */
    static VampireDetection detectVampireData(ItemStack storedStack, CompoundTag villagerNbt) {
        CompoundTag stateTag = McaEvStatePayload.readState(storedStack).orElse(null);
        CompoundTag itemStackTag = customFactionEvidenceData(storedStack);

        if (containsCapabilityMarker(stateTag, "payload.state", 0, null)
                || containsTraitMarker(stateTag, "payload.state", 0, null)
                || containsVampireMarker(stateTag, "payload.state", 0, null)) {
            return new VampireDetection(true, "STATE");
        }

        if (containsCapabilityMarker(villagerNbt, VILLAGER_TAG, 0, null)
                || containsCapabilityMarker(itemStackTag, "item", 0, null)) {
            return new VampireDetection(true, "CAPABILITY");
        }

        if (containsTraitMarker(villagerNbt, VILLAGER_TAG, 0, null)
                || containsTraitMarker(itemStackTag, "item", 0, null)) {
            return new VampireDetection(true, "TRAIT");
        }

        if (containsVampireMarker(villagerNbt, VILLAGER_TAG, 0, null)
                || containsVampireMarker(itemStackTag, "item", 0, null)) {
            return new VampireDetection(true, "RECURSIVE");
        }

        return VampireDetection.none();
    }

    /**
     * Same tiered order as vampire detection, with FLAGS in place of the recursive scan, followed
     * by two weaker tiers. These are the live villager's registered profession, then hunter-rank
     * words in the entity type id or anywhere in the NBT paths and values. Their two labels are
     * the sources resolveFactionSnapshot refuses to accept as proof of MCA.
     */
    static HunterDetection detectHunterData(ItemStack storedStack, CompoundTag villagerNbt, Villager liveVillager, String entityTypeId) {
        CompoundTag stateTag = McaEvStatePayload.readState(storedStack).orElse(null);
        CompoundTag itemStackTag = customFactionEvidenceData(storedStack);

        if (containsHunterCapabilityMarker(stateTag, "payload.state", 0, null)
                || containsHunterTraitMarker(stateTag, "payload.state", 0, null)
                || containsHunterFlagMarker(stateTag, "payload.state", 0, null)) {
            return new HunterDetection(true, "STATE");
        }

        if (containsHunterCapabilityMarker(villagerNbt, VILLAGER_TAG, 0, null)
                || containsHunterCapabilityMarker(itemStackTag, "item", 0, null)) {
            return new HunterDetection(true, "CAPABILITY");
        }

        if (containsHunterTraitMarker(villagerNbt, VILLAGER_TAG, 0, null)
                || containsHunterTraitMarker(itemStackTag, "item", 0, null)) {
            return new HunterDetection(true, "TRAIT");
        }

        if (containsHunterFlagMarker(villagerNbt, VILLAGER_TAG, 0, null)
                || containsHunterFlagMarker(itemStackTag, "item", 0, null)) {
            return new HunterDetection(true, "FLAGS");
        }

        // Example: a profession key that normalises to text containing hunter_trainer matches; a
        // null villager gives an empty id and skips this tier.
        String professionId = professionId(liveVillager);
        if (isStrongHunterProfessionMarker(professionId)) {
            McaVampirismCompat.debugLog(
                    "[EASY-VILLAGERS] stored hunter candidate reason=PROFESSION_HUNTER_MASTER profession={}",
                    professionId
            );
            return new HunterDetection(true, "PROFESSION_HUNTER_MASTER");
        }

        // The entity type id goes through the same substring test, so a type id containing
        // vampirism:hunter lands here.
        if (isStrongHunterProfessionMarker(entityTypeId)
                || containsHunterProfessionMarker(villagerNbt, VILLAGER_TAG, 0, null)
                || containsHunterProfessionMarker(itemStackTag, "item", 0, null)) {
            McaVampirismCompat.debugLog(
                    "[EASY-VILLAGERS] stored hunter candidate reason=NBT_HUNTER_MASTER entityType={}",
                    entityTypeId
            );
            return new HunterDetection(true, "NBT_HUNTER_MASTER");
        }

        return HunterDetection.none();
    }

    /**
     * Mirrors vampire detection tier for tier, using the werewolf attachment flags, the werewolf
     * trait id and the werewolf recursive scan.
     */
    static WerewolfDetection detectWerewolfData(ItemStack storedStack, CompoundTag villagerNbt) {
        CompoundTag stateTag = McaEvStatePayload.readState(storedStack).orElse(null);
        CompoundTag itemStackTag = customFactionEvidenceData(storedStack);

        if (containsWerewolfCapabilityMarker(stateTag, "payload.state", 0, null)
                || containsWerewolfTraitMarker(stateTag, "payload.state", 0, null)
                || containsWerewolfMarker(stateTag, "payload.state", 0, null)) {
            return new WerewolfDetection(true, "STATE");
        }

        if (containsWerewolfCapabilityMarker(villagerNbt, VILLAGER_TAG, 0, null)
                || containsWerewolfCapabilityMarker(itemStackTag, "item", 0, null)) {
            return new WerewolfDetection(true, "CAPABILITY");
        }

        if (containsWerewolfTraitMarker(villagerNbt, VILLAGER_TAG, 0, null)
                || containsWerewolfTraitMarker(itemStackTag, "item", 0, null)) {
            return new WerewolfDetection(true, "TRAIT");
        }

        if (containsWerewolfMarker(villagerNbt, VILLAGER_TAG, 0, null)
                || containsWerewolfMarker(itemStackTag, "item", 0, null)) {
            return new WerewolfDetection(true, "RECURSIVE");
        }

        return WerewolfDetection.none();
    }

    /**
     * Prefers the bridge's full copy; otherwise it uses the villager compound from the custom
     * data, and returns null when neither exists. Both branches return a copy, so later scans work
     * on detached data.
     */
    static CompoundTag getVillagerData(ItemStack stack) {
        CompoundTag fullVillagerData = McaEvCompatBridge.copyStoredMcaVillagerDataReadOnly(stack);
        if (fullVillagerData != null) {
            return fullVillagerData.copy();
        }

        CompoundTag root = customData(stack);
        return root.contains(VILLAGER_TAG, Tag.TAG_COMPOUND) ? root.getCompound(VILLAGER_TAG).copy() : null;
    }

    /**
     * Resolution order: the bridge value when it is not blank, then the NBT id key, then the
     * compat tag's EntityType, else the empty string. A present but blank bridge value falls
     * through to the next source.
     */
    static String resolveEntityType(ItemStack stack, CompoundTag villagerNbt) {
        String delegatedEntityType = McaEvCompatBridge.getStoredMcaEntityTypeIdReadOnly(stack);
        if (delegatedEntityType != null && !delegatedEntityType.isBlank()) {
            return delegatedEntityType;
        }

        if (villagerNbt != null && villagerNbt.contains("id")) {
            return villagerNbt.getString("id");
        }

        CompoundTag root = customData(stack);
        CompoundTag compatTag = root.contains(MCA_COMPAT_TAG, Tag.TAG_COMPOUND)
                ? root.getCompound(MCA_COMPAT_TAG)
                : null;
        if (compatTag != null && compatTag.contains(ENTITY_TYPE_KEY)) {
            return compatTag.getString(ENTITY_TYPE_KEY);
        }

        return "";
    }

    static boolean isMcaVillagerType(String entityTypeId) {
        return MCA_MALE.equals(entityTypeId) || MCA_FEMALE.equals(entityTypeId);
    }

    /**
     * Matches only a legacy attachment compound, identified by its last path key. It reports a
     * match when Converted, converted or VampireAppearanceApplied reads true; other nodes return
     * none.
     */
    private static boolean containsCapabilityMarker(
            Tag tag,
            String path,
            int depth,
            List<String> candidates
    ) {
        return containsEvidence(tag, path, depth, candidates, (nodeTag, nodePath) -> {
            if (!isLegacyStatePayload(nodeTag, nodePath)) {
                return StoredMcaNbtEvidenceScanner.ScanResult.none();
            }

            CompoundTag capabilityTag = (CompoundTag) nodeTag;
            return new StoredMcaNbtEvidenceScanner.ScanResult(
                    capabilityTag.getBoolean("Converted")
                            || capabilityTag.getBoolean("converted")
                            || capabilityTag.getBoolean("VampireAppearanceApplied"),
                    true
            );
        });
    }

    /**
     * Delegates to the shared trait matcher with the vampire trait id and the faction word
     * vampire.
     */
    private static boolean containsTraitMarker(
            Tag tag,
            String path,
            int depth,
            List<String> candidates
    ) {
        return containsTraitEvidence(tag, path, depth, candidates, VAMPIRE_TRAIT_ID, "vampire");
    }

    /**
     * Hunter counterpart of the legacy attachment check, reading HunterAligned, HunterTraitApplied
     * and HunterVillageApplied.
     */
    private static boolean containsHunterCapabilityMarker(
            Tag tag,
            String path,
            int depth,
            List<String> candidates
    ) {
        return containsEvidence(tag, path, depth, candidates, (nodeTag, nodePath) -> {
            if (!isLegacyStatePayload(nodeTag, nodePath)) {
                return StoredMcaNbtEvidenceScanner.ScanResult.none();
            }

            CompoundTag capabilityTag = (CompoundTag) nodeTag;
            return new StoredMcaNbtEvidenceScanner.ScanResult(
                    capabilityTag.getBoolean("HunterAligned")
                            || capabilityTag.getBoolean("HunterTraitApplied")
                            || capabilityTag.getBoolean("HunterVillageApplied"),
                    true
            );
        });
    }

    private static boolean containsHunterTraitMarker(
            Tag tag,
            String path,
            int depth,
            List<String> candidates
    ) {
        return containsTraitEvidence(tag, path, depth, candidates, HUNTER_TRAIT_ID, "hunter");
    }

    /**
     * Matches any node whose last path key contains a hunter flag name and whose text is
     * true-like. Example: the path villager.x.HunterAligned with value 1b matches, while the same
     * key with 0b does not.
     */
    private static boolean containsHunterFlagMarker(
            Tag tag,
            String path,
            int depth,
            List<String> candidates
    ) {
        return containsEvidence(tag, path, depth, candidates, (nodeTag, nodePath) -> {
            String lowerPath = keyFromPath(nodePath).toLowerCase(Locale.ROOT);
            String lowerValue = nodeTag.getAsString().toLowerCase(Locale.ROOT);
            return isExplicitTrueHunterFlag(lowerPath, lowerValue)
                    ? StoredMcaNbtEvidenceScanner.ScanResult.match()
                    : StoredMcaNbtEvidenceScanner.ScanResult.none();
        });
    }

    /**
     * Unlike the flag check, this tests the whole path as well as the value, so a hunter-rank word
     * in any ancestor key also matches. Example: the value Hunter-Master normalises to
     * hunter_master.
     */
    private static boolean containsHunterProfessionMarker(
            Tag tag,
            String path,
            int depth,
            List<String> candidates
    ) {
        return containsEvidence(tag, path, depth, candidates, (nodeTag, nodePath) -> {
            String lowerValue = nodeTag.getAsString().toLowerCase(Locale.ROOT);
            String lowerPath = nodePath.toLowerCase(Locale.ROOT);
            return isStrongHunterProfessionMarker(lowerValue) || isStrongHunterProfessionMarker(lowerPath)
                    ? StoredMcaNbtEvidenceScanner.ScanResult.match()
                    : StoredMcaNbtEvidenceScanner.ScanResult.none();
        });
    }

    /**
     * Werewolf counterpart of the attachment check, reading WerewolfConverted,
     * WerewolfAppearanceApplied and WerewolfPartialForm.
     */
    private static boolean containsWerewolfCapabilityMarker(
            Tag tag,
            String path,
            int depth,
            List<String> candidates
    ) {
        return containsEvidence(tag, path, depth, candidates, (nodeTag, nodePath) -> {
            if (!isLegacyStatePayload(nodeTag, nodePath)) {
                return StoredMcaNbtEvidenceScanner.ScanResult.none();
            }

            CompoundTag capabilityTag = (CompoundTag) nodeTag;
            return new StoredMcaNbtEvidenceScanner.ScanResult(
                    capabilityTag.getBoolean("WerewolfConverted")
                            || capabilityTag.getBoolean("WerewolfAppearanceApplied")
                            || capabilityTag.getBoolean("WerewolfPartialForm"),
                    true
            );
        });
    }

    private static boolean containsWerewolfTraitMarker(
            Tag tag,
            String path,
            int depth,
            List<String> candidates
    ) {
        return containsTraitEvidence(tag, path, depth, candidates, WEREWOLF_TRAIT_ID, "werewolf");
    }

    /**
     * Every scanner-based check goes through here with the shared depth limit. The candidate
     * callback goes through addCandidate, so a null list makes collection a no-op and a full list
     * stops at 32 entries.
     */
    private static boolean containsEvidence(
            Tag tag,
            String path,
            int depth,
            List<String> candidates,
            StoredMcaNbtEvidenceScanner.EvidenceRule rule
    ) {
        return StoredMcaNbtEvidenceScanner.contains(
                tag,
                path,
                depth,
                MAX_RECURSION_DEPTH,
                candidates,
                (candidatePath, candidateTag) -> addCandidate(candidates, candidatePath, candidateTag),
                rule
        );
    }

    /**
     * A node matches in one of two ways. Either it is a scalar whose text holds the trait id, or
     * the namespace plus the faction word. Or it is a scalar entry whose own key is the canonical
     * id, or contains namespace plus word, with a true-like value. Example: key
     * vampirism_mca_compat:hunter with value 1b matches for hunters; with 0b it does not.
     */
    private static boolean containsTraitEvidence(
            Tag tag,
            String path,
            int depth,
            List<String> candidates,
            String traitId,
            String factionName
    ) {
        return containsEvidence(tag, path, depth, candidates, (nodeTag, nodePath) -> {
            String lowerValue = nodeTag.getAsString().toLowerCase(Locale.ROOT);
            boolean scalarTraitMatch = isScalarTag(nodeTag) && (
                    lowerValue.contains(traitId)
                            || lowerValue.contains(TRAIT_NAMESPACE_MARKER) && lowerValue.contains(factionName)
            );
            boolean canonicalTraitKeyMatch = isPositiveCanonicalTraitEntry(
                    keyFromPath(nodePath),
                    nodeTag,
                    traitId,
                    factionName
            );
            return scalarTraitMatch || canonicalTraitKeyMatch
                    ? StoredMcaNbtEvidenceScanner.ScanResult.match()
                    : StoredMcaNbtEvidenceScanner.ScanResult.none();
        });
    }

    /**
     * Example: the path villager.a.mca_vampirism_compat:vampiric_villager pointing at a compound
     * qualifies. A scalar at that path does not, and neither does the id appearing only in an
     * ancestor key.
     */
    private static boolean isLegacyStatePayload(Tag tag, String path) {
        return tag instanceof CompoundTag && LEGACY_STATE_ATTACHMENT_ID.equals(keyFromPath(path));
    }

    /**
     * Returns the text after the last dot, or the whole path when it has none. Example:
     * villager.traits.hunter gives hunter, and item gives item; list suffixes stay attached, as in
     * list[0].
     */
    private static String keyFromPath(String path) {
        int separator = path.lastIndexOf('.');
        return separator >= 0 ? path.substring(separator + 1) : path;
    }

    /**
     * Standalone recursive werewolf scan that does not use the shared scanner. It records any node
     * whose path or text mentions werewolf or lupus, and matches scalars carrying the werewolf
     * trait id or the namespace plus werewolf. It also matches a compound child whose key is a
     * werewolf flag with a true-like value, before descending into that child. The walk is
     * depth-first and returns on the first match.
     */
    private static boolean containsWerewolfMarker(
            Tag tag,
            String path,
            int depth,
            List<String> candidates
    ) {
        if (tag == null || depth > MAX_RECURSION_DEPTH) {
            return false;
        }

        String value = tag.getAsString();
        String lowerValue = value.toLowerCase(Locale.ROOT);
        String lowerPath = path.toLowerCase(Locale.ROOT);

        if (lowerPath.contains("werewolf") || lowerPath.contains("lupus")
                || lowerValue.contains("werewolf") || lowerValue.contains("lupus")) {
            addCandidate(candidates, path, tag);
        }

        if (isScalarTag(tag)
                && (lowerValue.contains(WEREWOLF_TRAIT_ID) || lowerValue.contains(TRAIT_NAMESPACE_MARKER) && lowerValue.contains("werewolf"))) {
            return true;
        }

        // Each child is tested as a flag first, so a true flag returns before its subtree is
        // walked. A null child contributes an empty value, and the recursive call returns false
        // for it.
        if (tag instanceof CompoundTag compoundTag) {
            for (String key : compoundTag.getAllKeys()) {
                Tag child = compoundTag.get(key);
                String lowerKey = key.toLowerCase(Locale.ROOT);
                String lowerChildValue = child == null ? "" : child.getAsString().toLowerCase(Locale.ROOT);

                if (isExplicitTrueWerewolfFlag(lowerKey, lowerChildValue)) {
                    addCandidate(candidates, path + "." + key, child);
                    return true;
                }

                if (containsWerewolfMarker(child, path + "." + key, depth + 1, candidates)) {
                    return true;
                }
            }

            return false;
        }

        if (tag instanceof ListTag listTag) {
            for (int index = 0; index < listTag.size(); index++) {
                if (containsWerewolfMarker(listTag.get(index), path + "[" + index + "]", depth + 1, candidates)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Vampire counterpart of containsWerewolfMarker, with a broader candidate filter and an inline
     * check of the legacy attachment flags, so this tier alone can also catch an attachment
     * compound.
     */
    private static boolean containsVampireMarker(
            Tag tag,
            String path,
            int depth,
            List<String> candidates
    ) {
        if (tag == null || depth > MAX_RECURSION_DEPTH) {
            return false;
        }

        String value = tag.getAsString();
        String lowerValue = value.toLowerCase(Locale.ROOT);
        String lowerPath = path.toLowerCase(Locale.ROOT);

        if (isInterestingCandidate(lowerPath, lowerValue)) {
            addCandidate(candidates, path, tag);
        }

        if (isScalarTag(tag)
                && (lowerValue.contains(VAMPIRE_TRAIT_ID) || lowerValue.contains(TRAIT_NAMESPACE_MARKER) && lowerValue.contains("vampire"))) {
            return true;
        }

        if (tag instanceof CompoundTag compoundTag) {
            for (String key : compoundTag.getAllKeys()) {
                Tag child = compoundTag.get(key);
                String childPath = path + "." + key;
                String lowerKey = key.toLowerCase(Locale.ROOT);
                String lowerChildValue = child == null ? "" : child.getAsString().toLowerCase(Locale.ROOT);

                // Children are tested against both their bare key and their full path, so a child
                // under an interesting ancestor is recorded even when its own key is plain.
                if (isInterestingCandidate(lowerKey, lowerChildValue) || isInterestingCandidate(childPath.toLowerCase(Locale.ROOT), lowerChildValue)) {
                    addCandidate(candidates, childPath, child);
                }

                // The flag key list includes converted, so any true-like Converted key qualifies
                // whatever its parent is.
                if (isExplicitTrueVampireFlag(lowerKey, lowerChildValue)) {
                    return true;
                }

                // Repeats the capability rule inline, so the recursive tier also matches the
                // attachment when it reaches the attachment by name.
                if (LEGACY_STATE_ATTACHMENT_ID.equals(key)) {
                    if (child instanceof CompoundTag capabilityTag && (
                            capabilityTag.getBoolean("Converted")
                                    || capabilityTag.getBoolean("converted")
                                    || capabilityTag.getBoolean("VampireAppearanceApplied")
                    )) {
                        return true;
                    }
                }

                if (containsVampireMarker(child, childPath, depth + 1, candidates)) {
                    return true;
                }
            }

            return false;
        }

        if (tag instanceof ListTag listTag) {
            for (int index = 0; index < listTag.size(); index++) {
                if (containsVampireMarker(listTag.get(index), path + "[" + index + "]", depth + 1, candidates)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Exact key names plus one substring test; callers pass keys that are already lower-cased.
     */
    private static boolean isExplicitTrueVampireFlag(String lowerKey, String lowerValue) {
        boolean vampireKey = lowerKey.equals("converted")
                || lowerKey.equals("vampire")
                || lowerKey.equals("isvampire")
                || lowerKey.equals("mcavampire")
                || lowerKey.equals("vampireconverted")
                || lowerKey.contains("vampireappearanceapplied");
        return vampireKey && isTrueLike(lowerValue);
    }

    /**
     * The substring tests subsume the equality tests, so any key containing hunteraligned,
     * huntertraitapplied or huntervillage counts; hunterVillageApplied and huntervillagexyz both
     * qualify.
     */
    private static boolean isExplicitTrueHunterFlag(String lowerKey, String lowerValue) {
        boolean hunterKey = lowerKey.equals("hunteraligned")
                || lowerKey.equals("huntertraitapplied")
                || lowerKey.equals("huntervillageapplied")
                || lowerKey.contains("hunteraligned")
                || lowerKey.contains("huntertraitapplied")
                || lowerKey.contains("huntervillage");
        return hunterKey && isTrueLike(lowerValue);
    }

    /**
     * Same pattern for werewolf keys, except that werewolftraitapplied is matched only exactly
     * while the others also match as substrings.
     */
    private static boolean isExplicitTrueWerewolfFlag(String lowerKey, String lowerValue) {
        boolean werewolfKey = lowerKey.equals("werewolfconverted")
                || lowerKey.equals("werewolfappearanceapplied")
                || lowerKey.equals("werewolfpartialform")
                || lowerKey.equals("werewolftraitapplied")
                || lowerKey.contains("werewolfconverted")
                || lowerKey.contains("werewolfappearance")
                || lowerKey.contains("werewolfpartial");
        return werewolfKey && isTrueLike(lowerValue);
    }

    /**
     * Lower-cases again and maps hyphens and spaces to underscores before the substring tests.
     * Example: Hunter Master becomes hunter_master and matches; hunter alone does not, unless it
     * appears as part of vampirism:hunter.
     */
    private static boolean isStrongHunterProfessionMarker(String lowerValue) {
        if (lowerValue == null) {
            return false;
        }

        String normalized = lowerValue.toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        return normalized.contains("hunter_master")
                || normalized.contains("hunter_trainer")
                || normalized.contains("hunter_expert")
                || normalized.contains("advanced_hunter")
                || normalized.contains("vampirism:hunter");
    }

    /**
     * Registry key of the live profession as namespace:path text; empty when there is no villager
     * or the profession has no registry key.
     */
    private static String professionId(Villager villager) {
        if (villager == null) {
            return "";
        }

        ResourceLocation key = BuiltInRegistries.VILLAGER_PROFESSION.getKey(villager.getVillagerData().getProfession());
        return key == null ? "" : key.toString();
    }

    /**
     * Accepts the literal true and the text of the number one, either bare or with a b, s or i
     * suffix. Values such as 2b, false or 0 are not true-like.
     */
    private static boolean isTrueLike(String lowerValue) {
        return "true".equals(lowerValue)
                || "1".equals(lowerValue)
                || "1b".equals(lowerValue)
                || "1s".equals(lowerValue)
                || "1i".equals(lowerValue);
    }

    /**
     * Requires a scalar value. The key must equal the canonical id or contain both the namespace
     * and the faction word, and the value text must be true-like.
     */
    private static boolean isPositiveCanonicalTraitEntry(
            String key,
            Tag value,
            String canonicalTraitId,
            String factionName
    ) {
        if (key == null || value == null || !isScalarTag(value)) {
            return false;
        }

        String lowerKey = key.toLowerCase(Locale.ROOT);
        boolean canonicalKey = lowerKey.equals(canonicalTraitId)
                || lowerKey.contains(TRAIT_NAMESPACE_MARKER) && lowerKey.contains(factionName);
        return canonicalKey && isTrueLike(value.getAsString().toLowerCase(Locale.ROOT));
    }

    /**
     * Anything other than a compound or a list counts as scalar, including strings and numbers.
     */
    private static boolean isScalarTag(Tag tag) {
        return !(tag instanceof CompoundTag) && !(tag instanceof ListTag);
    }

    /**
     * Broad diagnostic filter over the key or path text and the value text. Its matches only feed
     * the candidate list and never decide detection.
     */
    private static boolean isInterestingCandidate(String lowerPathOrKey, String lowerValue) {
        return lowerPathOrKey.contains("vampire")
                || lowerPathOrKey.contains("vampir")
                || lowerPathOrKey.contains("converted")
                || lowerPathOrKey.contains("trait")
                || lowerPathOrKey.contains("hunter")
                || lowerPathOrKey.contains("werewolf")
                || lowerPathOrKey.contains("lupus")
                || lowerPathOrKey.contains("aggressive")
                || lowerPathOrKey.contains("master")
                || lowerPathOrKey.contains("faction")
                || lowerPathOrKey.contains("profession")
                || lowerPathOrKey.contains("village")
                || lowerPathOrKey.contains(MOD_ID_MARKER)
                || lowerPathOrKey.contains(TRAIT_NAMESPACE_MARKER)
                || lowerValue.contains("vampire")
                || lowerValue.contains("vampir")
                || lowerValue.contains("converted")
                || lowerValue.contains("trait")
                || lowerValue.contains("hunter")
                || lowerValue.contains("werewolf")
                || lowerValue.contains("lupus")
                || lowerValue.contains("aggressive")
                || lowerValue.contains("master")
                || lowerValue.contains("faction")
                || lowerValue.contains("profession")
                || lowerValue.contains("village")
                || lowerValue.contains(MOD_ID_MARKER)
                || lowerValue.contains(TRAIT_NAMESPACE_MARKER);
    }

    /**
     * Caps the list at 32 entries so large or noisy NBT cannot make the diagnostics grow without
     * bound. A null list disables collection, which is how every detection call runs.
     */
    private static void addCandidate(List<String> candidates, String path, Tag tag) {
        if (candidates == null || candidates.size() >= 32) {
            return;
        }

        candidates.add(path + "=" + summarizeTag(tag));
    }

    /**
     * Compounds are summarised as their key set and lists as their size. Any summary longer than
     * 180 characters is cut to 180 and followed by an ellipsis.
     */
    private static String summarizeTag(Tag tag) {
        if (tag == null) {
            return "null";
        }

        String value;
        if (tag instanceof CompoundTag compoundTag) {
            value = "Compound" + compoundTag.getAllKeys();
        } else if (tag instanceof ListTag listTag) {
            value = "List(size=" + listTag.size() + ")";
        } else {
            value = tag.getAsString();
        }

        if (value.length() > 180) {
            return value.substring(0, 180) + "...";
        }

        return value;
    }

    /**
     * Runs only with verbose NBT logging enabled. It repeats the stored-data scans with one shared
     * candidate list purely to collect paths, ignoring their boolean results. It then logs the
     * decision, the root and villager key sets, the trait paths and the candidates.
     */
    private static void logNbtDiagnostics(
            BlockEntity blockEntity,
            ItemStack storedStack,
            CompoundTag villagerNbt,
            String entityTypeId,
            VampireDetection vampireDetection,
            HunterDetection hunterDetection,
            WerewolfDetection werewolfDetection
    ) {
        if (!McaVampirismCompatConfig.enableVerboseNbtDebugLogs()) {
            return;
        }

        // Uses the full custom data, unlike detection, so state payload paths also show up among
        // the candidates.
        CompoundTag itemStackTag = customData(storedStack);
        List<String> candidates = new ArrayList<>();
        containsCapabilityMarker(villagerNbt, VILLAGER_TAG, 0, candidates);
        containsCapabilityMarker(itemStackTag, "item", 0, candidates);
        containsTraitMarker(villagerNbt, VILLAGER_TAG, 0, candidates);
        containsTraitMarker(itemStackTag, "item", 0, candidates);
        containsVampireMarker(villagerNbt, VILLAGER_TAG, 0, candidates);
        containsVampireMarker(itemStackTag, "item", 0, candidates);
        containsHunterCapabilityMarker(villagerNbt, VILLAGER_TAG, 0, candidates);
        containsHunterCapabilityMarker(itemStackTag, "item", 0, candidates);
        containsHunterTraitMarker(villagerNbt, VILLAGER_TAG, 0, candidates);
        containsHunterTraitMarker(itemStackTag, "item", 0, candidates);
        containsHunterFlagMarker(villagerNbt, VILLAGER_TAG, 0, candidates);
        containsHunterFlagMarker(itemStackTag, "item", 0, candidates);
        containsHunterProfessionMarker(villagerNbt, VILLAGER_TAG, 0, candidates);
        containsHunterProfessionMarker(itemStackTag, "item", 0, candidates);
        containsWerewolfCapabilityMarker(villagerNbt, VILLAGER_TAG, 0, candidates);
        containsWerewolfCapabilityMarker(itemStackTag, "item", 0, candidates);
        containsWerewolfTraitMarker(villagerNbt, VILLAGER_TAG, 0, candidates);
        containsWerewolfTraitMarker(itemStackTag, "item", 0, candidates);
        containsWerewolfMarker(villagerNbt, VILLAGER_TAG, 0, candidates);
        containsWerewolfMarker(itemStackTag, "item", 0, candidates);

        McaVampirismCompat.debugLog(
                "[EASY-VILLAGERS][NBT] block={} item={} id={} isVampire={} isHunter={} isWerewolf={}",
                blockEntity.getClass().getName(),
                storedStack.getItem(),
                entityTypeId,
                vampireDetection.isVampire(),
                hunterDetection.isHunter(),
                werewolfDetection.isWerewolf()
        );
        // Reports both the Villager and villager root keys, since detection reads only the
        // lower-case one.
        McaVampirismCompat.debugLog(
                "[EASY-VILLAGERS][NBT] rootKeys={} hasVillager={} hasLowerVillager={} hasCompatTag={}",
                keys(itemStackTag),
                itemStackTag != null && itemStackTag.contains("Villager"),
                itemStackTag != null && itemStackTag.contains(VILLAGER_TAG),
                itemStackTag != null && itemStackTag.contains(MCA_COMPAT_TAG)
        );
        McaVampirismCompat.debugLog(
                "[EASY-VILLAGERS][NBT] villagerKeys={} forgeCapsKeys={} traitsKeys={}",
                keys(villagerNbt),
                keys(childCompound(villagerNbt, "ForgeCaps")),
                traitKeys(villagerNbt)
        );
        // The list holds candidates from every faction scan in arrival order, capped at 32, so
        // later scans may add nothing once it is full.
        McaVampirismCompat.debugLog(
                "[EASY-VILLAGERS][NBT] vampireCandidates={}",
                candidates
        );
    }

    /**
     * Null when the tag is null, the key is missing or the value is not a compound.
     */
    private static CompoundTag childCompound(CompoundTag tag, String key) {
        return tag != null && tag.contains(key) && tag.get(key) instanceof CompoundTag child ? child : null;
    }

    /**
     * Formats the keys as [a,b] in the tag's key order, with [] for a null or empty tag.
     */
    private static String keys(CompoundTag tag) {
        if (tag == null) {
            return "[]";
        }

        Set<String> keySet = tag.getAllKeys();
        if (keySet.isEmpty()) {
            return "[]";
        }

        StringJoiner joiner = new StringJoiner(",", "[", "]");
        for (String key : keySet) {
            joiner.add(key);
        }

        return joiner.toString();
    }

    /**
     * Collects up to 16 paths containing trait, rooted at the villager label.
     */
    private static String traitKeys(CompoundTag tag) {
        if (tag == null) {
            return "[]";
        }

        List<String> candidates = new ArrayList<>();
        collectTraitPaths(tag, VILLAGER_TAG, 0, candidates);
        return candidates.toString();
    }

    /**
     * A matching node is recorded and still descended into, so both a traits compound and its
     * entries appear. The cap is checked on entry, so once 16 entries are held the walk adds
     * nothing more.
     */
    private static void collectTraitPaths(Tag tag, String path, int depth, List<String> candidates) {
        if (tag == null || depth > MAX_RECURSION_DEPTH || candidates.size() >= 16) {
            return;
        }

        if (path.toLowerCase(Locale.ROOT).contains("trait")) {
            candidates.add(path + "=" + summarizeTag(tag));
        }

        if (tag instanceof CompoundTag compoundTag) {
            for (String key : compoundTag.getAllKeys()) {
                collectTraitPaths(compoundTag.get(key), path + "." + key, depth + 1, candidates);
            }
        } else if (tag instanceof ListTag listTag) {
            for (int index = 0; index < listTag.size(); index++) {
                collectTraitPaths(listTag.get(index), path + "[" + index + "]", depth + 1, candidates);
            }
        }
    }

    /**
     * Blank ids and ids rejected by ResourceLocation.parse both become null, so callers get null
     * rather than an exception.
     */
    private static ResourceLocation safeResourceLocation(String id) {
        if (id == null || id.isBlank()) {
            return null;
        }

        try {
            return ResourceLocation.parse(id);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * A null or empty stack yields a fresh empty tag, so callers can call contains without null
     * checks. Otherwise copyTag returns a copy, which customFactionEvidenceData can trim without
     * touching the stack.
     */
    private static CompoundTag customData(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return new CompoundTag();
        }

        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /**
     * Custom data without the versioned state payload, which is read separately,
     * so the recursive fallback scan does not pick it up again.
     */
    private static CompoundTag customFactionEvidenceData(ItemStack stack) {
        CompoundTag root = customData(stack);
        root.remove("mca_vamp_compat_state");
        return root;
    }

    /**
     * Walks from the given class up through its superclasses looking for a declared no-argument
     * method, makes it accessible, and caches it under the starting class name. When no class in
     * the chain declares it, NoSuchMethodException is thrown and nothing is cached.
     */
    private static Method findMethod(Class<?> type, String name) throws NoSuchMethodException {
        String key = type.getName() + "#" + name;
        Method cached = REFLECTED_METHODS.get(key);
        if (cached != null) {
            return cached;
        }

        Class<?> current = type;
        while (current != null) {
            try {
                Method method = current.getDeclaredMethod(name);
                method.setAccessible(true);
                REFLECTED_METHODS.put(key, method);
                return method;
            } catch (NoSuchMethodException ignored) {
                current = current.getSuperclass();
            }
        }

        throw new NoSuchMethodException(name);
    }

    /**
     * Same lookup for fields, so private fields declared on any superclass are reachable.
     */
    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        String key = type.getName() + "#" + name;
        Field cached = REFLECTED_FIELDS.get(key);
        if (cached != null) {
            return cached;
        }

        Class<?> current = type;
        while (current != null) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                REFLECTED_FIELDS.put(key, field);
                return field;
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }

        throw new NoSuchFieldException(name);
    }

    /**
     * Compares names along the superclass chain only; interfaces are not checked.
     */
    private static boolean isClassOrSuperclass(Class<?> type, String wantedClassName) {
        Class<?> current = type;
        while (current != null) {
            if (wantedClassName.equals(current.getName())) {
                return true;
            }
            current = current.getSuperclass();
        }

        return false;
    }

    /**
     * Detection result carrying the label of the tier that fired. none() uses NONE, which is the
     * source StoredMcaVillagerInfo receives when nothing matched.
     */
    public record VampireDetection(boolean isVampire, String source) {
        private static VampireDetection none() {
            return new VampireDetection(false, "NONE");
        }
    }

    /**
     * Besides the four shared tier labels, hunter sources include the two weak labels
     * PROFESSION_HUNTER_MASTER and NBT_HUNTER_MASTER.
     */
    public record HunterDetection(boolean isHunter, String source) {
        private static HunterDetection none() {
            return new HunterDetection(false, "NONE");
        }
    }

    public record WerewolfDetection(boolean isWerewolf, String source) {
        private static WerewolfDetection none() {
            return new WerewolfDetection(false, "NONE");
        }
    }

    /**
     * Merged outcome of resolveFactionSnapshot. The three booleans are mutually exclusive, while
     * the detection records keep the raw evidence; villagerNbt is a copy taken at resolution time.
     */
    public record StoredFactionSnapshot(
            boolean isMca,
            boolean isVampire,
            boolean isHunter,
            boolean isWerewolf,
            VampireDetection vampireDetection,
            HunterDetection hunterDetection,
            WerewolfDetection werewolfDetection,
            String entityTypeId,
            CompoundTag villagerNbt
    ) {
        /**
         * Forwards to the source label of the matching detection record.
         */
        public String vampireSource() {
            return vampireDetection.source();
        }

        public String hunterSource() {
            return hunterDetection.source();
        }

        public String werewolfSource() {
            return werewolfDetection.source();
        }
    }

    /**
     * The chosen stack plus its origin label: MCA_EV_VISUAL, EASY_VILLAGERS_STORED or NONE.
     */
    record StackSelection(ItemStack stack, String source) {
    }
}
