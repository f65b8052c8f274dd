/*
 * Detects an optional compatibility mod at runtime and calls into its logic class only through
 * reflection, so nothing here links against it. Presence checks first ask the NeoForge ModList for
 * either known mod id, then fall back to loading COMPAT_LOGIC_CLASS without initializing it. The
 * logic class and its two read-only methods are each looked up once and cached in static fields.
 * Each cache has a resolved flag, so a failed lookup is not retried. Item stacks are copied before
 * each reflective call, and any reflective failure becomes an empty string or null. Several
 * one-shot debug loggers report integration status.
 */
package com.valdalix.mca_vampirism_compat.easyvillagers;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;

import java.lang.reflect.Method;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/** Optional integration against MCA-EV-Compat without compile-time coupling or load failures. */
public final class McaEvCompatBridge {
    /**
     * Either id counts as loaded; the version lookup takes the first id that has a mod container.
     */
    private static final String[] MCA_EV_COMPAT_MOD_IDS = {"mca_ev_compat", "mcaevcompat"};
    private static final String COMPAT_LOGIC_CLASS = "com.valdalix.mcaevcompat.CompatLogic";
    private static final String EASY_VILLAGERS_MOD_ID = "easy_villagers";
    /**
     * Used both to probe for the trade hook and as the fallback target name in the hook log.
     */
    private static final String TRADER_TILEENTITY_BASE = "de.maxhenkel.easyvillagers.blocks.tileentity.TraderTileentityBase";

    /**
     * Set on the first call of the matching log method, after which that method returns
     * immediately for the rest of the session.
     */
    private static boolean delegationLogged;
    private static boolean tradeHookInvocationLogged;
    /**
     * Resolved flags are set before the lookup runs, so a null cached value after resolution means
     * the lookup failed and it is never attempted again.
     */
    private static boolean compatLogicClassResolved;
    private static Class<?> compatLogicClass;
    private static boolean copyStoredDataMethodResolved;
    private static Method copyStoredDataMethod;
    private static boolean copyStoredDataFailureLogged;
    private static boolean storedTypeMethodResolved;
    private static Method storedTypeMethod;

    private McaEvCompatBridge() {
    }

    /**
     * True if either mod id is loaded or, failing that, if the logic class loads; the class result
     * is cached, so a missing class is not searched for again.
     */
    public static boolean isMcaEvCompatLoaded() {
        return isKnownModIdLoaded() || isClassPresent(COMPAT_LOGIC_CLASS);
    }

    /**
     * Returns the first matching container's version string, "unknown-classpath" when only the
     * logic class is found, or "not-loaded" otherwise.
     */
    public static String mcaEvCompatVersion() {
        ModList modList = ModList.get();
        // With no ModList available only the classpath probe can answer.
        if (modList == null) {
            return isClassPresent(COMPAT_LOGIC_CLASS) ? "unknown-classpath" : "not-loaded";
        }

        for (String modId : MCA_EV_COMPAT_MOD_IDS) {
            String version = modList.getModContainerById(modId)
                .map(container -> container.getModInfo().getVersion().toString())
                .orElse(null);
            if (version != null) {
                return version;
            }
        }

        return isClassPresent(COMPAT_LOGIC_CLASS) ? "unknown-classpath" : "not-loaded";
    }

    /**
     * Returns "" for a null or empty stack, when the compat mod is absent, when the method is
     * missing, when the result is not a String, or when the call throws; unlike the data copy
     * below, these failures are not logged.
     */
    public static String getStoredMcaEntityTypeIdReadOnly(ItemStack stack) {
        if (stack == null || stack.isEmpty() || !isMcaEvCompatLoaded()) {
            return "";
        }

        try {
            Method method = storedTypeMethod();
            if (method == null) {
                return "";
            }
            // Pass a copy so the caller's stack is never modified.
            Object result = method.invoke(null, stack.copy());
            return result instanceof String value ? value : "";
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return "";
        }
    }

    /**
     * Returns null in every failure case; a successful result is copied so callers can edit it
     * without touching the tag the compat logic returned.
     */
    public static CompoundTag copyStoredMcaVillagerDataReadOnly(ItemStack stack) {
        if (stack == null || stack.isEmpty() || !isMcaEvCompatLoaded()) {
            return null;
        }

        try {
            Method method = copyStoredDataMethod();
            if (method == null) {
                return null;
            }
            // Pass a copy so the caller's stack is never modified.
            Object result = method.invoke(null, stack.copy());
            return result instanceof CompoundTag tag ? tag.copy() : null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            // Only the first failure is logged, at debug level, so a call that fails on every
            // tooltip or tick does not flood the log.
            logCopyStoredDataFailureOnce(exception);
            return null;
        }
    }

    /**
     * Requires a public openTradingGUI(Player) returning boolean, the exact descriptor named in
     * the hook log; any other return type or a missing class counts as unsupported. Nothing is
     * cached, so each call loads the class again.
     */
    public static boolean supportsTradeHook() {
        Class<?> traderClass = loadClass(TRADER_TILEENTITY_BASE);
        if (traderClass == null) {
            return false;
        }

        try {
            Method method = traderClass.getMethod("openTradingGUI", Player.class);
            return method.getReturnType() == boolean.class;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    /**
     * Trade cycling is reported as enabled whenever the storage mod itself is detected; no config
     * value is consulted.
     */
    public static boolean isEasyVillagersTradeCyclingEnabled() {
        return isEasyVillagersLoaded();
    }

    /**
     * A null trader logs the base class name instead of a runtime class name.
     */
    public static void logTradeHookInvocationOnce(Object trader) {
        if (tradeHookInvocationLogged) {
            return;
        }

        tradeHookInvocationLogged = true;
        String target = trader == null ? TRADER_TILEENTITY_BASE : trader.getClass().getName();
        McaVampirismCompat.debugLog(
            "[EASY-VILLAGERS] direct Trader hook applied target={} descriptor=openTradingGUI(Player)Z mcaEvCompatVersion={}",
            target,
            mcaEvCompatVersion()
        );
    }

    /**
     * Depends only on config, not on whether either optional mod is loaded.
     */
    public static boolean canApplyFactionRulesToStoredVillager() {
        return McaVampirismCompatConfig.enableEasyVillagersFactionRules();
    }

    /**
     * Delegation is assumed whenever the compat mod is detected by mod id or class.
     */
    public static boolean isDelegatedPickupHandledByMcaEvCompat() {
        return isMcaEvCompatLoaded();
    }

    /**
     * Mod presence, hook support and config are read at the moment of the first call, so the
     * logged values are a snapshot; later calls log nothing.
     */
    public static void logDelegationStatusOnce() {
        if (delegationLogged) {
            return;
        }

        delegationLogged = true;
        McaVampirismCompat.debugLog(
            "[EASY-VILLAGERS] integration loaded={} mcaEvCompatVersion={} baseDelegated={} factionRules={} tradeHookSupported={} tradeCycling={}",
            isMcaEvCompatLoaded(),
            mcaEvCompatVersion(),
            isDelegatedPickupHandledByMcaEvCompat(),
            McaVampirismCompatConfig.enableEasyVillagersFactionRules(),
            supportsTradeHook(),
            isEasyVillagersTradeCyclingEnabled()
        );
        McaVampirismCompat.debugLog(
            "[PICKUP] config enabled={} blockCuring={} allowInfected={} showMessage={}",
            McaVampirismCompatConfig.enableEasyVillagersFactionPickupRules(),
            McaVampirismCompatConfig.easyVillagersBlockPickupOfCuringVillagers(),
            McaVampirismCompatConfig.allowPickupOfInfectedHumanVillagers(),
            McaVampirismCompatConfig.showPickupBlockedMessage()
        );

        if (isDelegatedPickupHandledByMcaEvCompat()) {
            McaVampirismCompat.debugLog("[EASY-VILLAGERS] mca-ev-compat owns capture/restore; mca-vamp-compat owns faction policy and its versioned payload");
        }
    }

    /**
     * Returns false when ModList is unavailable, leaving the decision to the class probe in
     * isMcaEvCompatLoaded.
     */
    private static boolean isKnownModIdLoaded() {
        ModList modList = ModList.get();
        if (modList == null) {
            return false;
        }

        for (String modId : MCA_EV_COMPAT_MOD_IDS) {
            if (modList.isLoaded(modId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Probes a network message class from the storage mod when ModList is null or when querying it
     * throws.
     */
    private static boolean isEasyVillagersLoaded() {
        try {
            ModList modList = ModList.get();
            if (modList == null) {
                return loadClass("de.maxhenkel.easyvillagers.net.MessageCycleTrades") != null;
            }
            return modList.isLoaded(EASY_VILLAGERS_MOD_ID);
        } catch (RuntimeException | LinkageError ignored) {
            return loadClass("de.maxhenkel.easyvillagers.net.MessageCycleTrades") != null;
        }
    }

    /**
     * Routes the logic class through its cache; any other name is loaded again on each call.
     */
    private static boolean isClassPresent(String className) {
        if (COMPAT_LOGIC_CLASS.equals(className)) {
            return compatLogicClass() != null;
        }
        return loadClass(className) != null;
    }

    /**
     * Resolved once; later calls return the cached Method or null without looking it up again. The
     * Method is invoked with a null receiver, so it must be static.
     */
    private static Method storedTypeMethod() {
        if (storedTypeMethodResolved) {
            return storedTypeMethod;
        }
        storedTypeMethodResolved = true;
        Class<?> compatLogic = compatLogicClass();
        if (compatLogic == null) {
            return null;
        }
        try {
            storedTypeMethod = compatLogic.getMethod("getStoredMcaEntityTypeId", ItemStack.class);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            storedTypeMethod = null;
        }
        return storedTypeMethod;
    }

    /**
     * Same once-only resolution as storedTypeMethod, for the data copy method.
     */
    private static Method copyStoredDataMethod() {
        if (copyStoredDataMethodResolved) {
            return copyStoredDataMethod;
        }
        copyStoredDataMethodResolved = true;
        Class<?> compatLogic = compatLogicClass();
        if (compatLogic == null) {
            return null;
        }
        try {
            copyStoredDataMethod = compatLogic.getMethod("copyStoredMcaVillagerData", ItemStack.class);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            copyStoredDataMethod = null;
        }
        return copyStoredDataMethod;
    }

    private static void logCopyStoredDataFailureOnce(Throwable exception) {
        if (copyStoredDataFailureLogged) {
            return;
        }
        copyStoredDataFailureLogged = true;

        // For an InvocationTargetException the cause is what the compat method itself threw, so it
        // is logged beside the wrapper.
        Throwable cause = exception.getCause();
        McaVampirismCompat.LOGGER.debug(
            "[EASY-VILLAGERS] copyStoredMcaVillagerData unavailable once error={} cause={}",
            exception.toString(),
            cause == null ? "none" : cause.toString()
        );
    }

    /**
     * Caches the lookup result, including null, after the first call.
     */
    private static Class<?> compatLogicClass() {
        if (compatLogicClassResolved) {
            return compatLogicClass;
        }
        compatLogicClassResolved = true;
        compatLogicClass = loadClass(COMPAT_LOGIC_CLASS);
        return compatLogicClass;
    }

    private static Class<?> loadClass(String className) {
        try {
            // Passing false loads the class without running its static initializers, so probing
            // does not start the other mod's setup code.
            return Class.forName(className, false, classLoader());
        } catch (ClassNotFoundException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * Falls back to this class's own loader when the thread has no context loader set.
     */
    private static ClassLoader classLoader() {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        return classLoader == null ? McaEvCompatBridge.class.getClassLoader() : classLoader;
    }
}
