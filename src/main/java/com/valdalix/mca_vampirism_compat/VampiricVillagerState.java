/*
 * Keeps one villager's state for vampire infection and conversion, werewolf infection and
 * conversion, retaliation and defensive behaviour, hunter alignment, appearance and schedule
 * snapshots, and cure progress, and saves it to and loads it from a CompoundTag. Callers pass the
 * current game tick into the timed methods, which store start, finish, cooldown or expiry ticks.
 * Long.MIN_VALUE or -1 marks an unset tick, and the checks test for that mark before they
 * subtract. Lifecycle methods such as startInfection, finishConversion, startVampireCure and the
 * clear methods set several related fields together so the flags stay in step. Some queries, like
 * hasCureWeakness, also drop expired cure progress as a side effect, and deserializeNBT fills in
 * defaults for missing keys and then repairs contradictory flag combinations.
 */
package com.valdalix.mca_vampirism_compat;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * Implements INBTSerializable so the whole state round-trips through serializeNBT and
 * deserializeNBT. Fields whose default is not zero or false are read back behind a contains check,
 * so a missing key restores that default.
 */
public class VampiricVillagerState implements INBTSerializable<CompoundTag> {
    /**
     * Vampire infection flags: infected marks the pending stage and converted marks a finished
     * conversion. keepConsistent and deserializeNBT both let converted win by switching infected
     * and sanguinareActive off.
     */
    private boolean infected;

    private boolean converted;

    private boolean sanguinareActive;

    /**
     * Tick at which the vampire infection began, or -1 for none. clearPendingInfection and
     * markInheritedVampire reset it, but finishConversion leaves it set.
     */
    private long infectionStartTick = -1L;

    /**
     * Last tick on which this villager bit. Long.MIN_VALUE means never, and canBite treats that as
     * ready.
     */
    private long lastBiteTick = Long.MIN_VALUE;

    /**
     * Last tick on which growth was processed. Any negative value, including the -1 default, lets
     * canProcessGrowth pass at once.
     */
    private long lastGrowthTick = -1L;

    /**
     * Bite markers for bites this villager received. All of them are reset to Long.MIN_VALUE or
     * null by clearPendingInfection.
     */
    private long lastBittenByMcaVampireTick = Long.MIN_VALUE;

    private long lastVampirePlayerBiteTick = Long.MIN_VALUE;

    /**
     * Retaliation window: the tick of the last aggression and the last tick, inclusive, on which
     * retaliation still holds. clearRetaliation resets both to Long.MIN_VALUE together with the
     * aggressor UUID.
     */
    private long lastAggressedByTick = Long.MIN_VALUE;

    private long retaliationUntilTick = Long.MIN_VALUE;

    /**
     * End tick of the defensive window, set by enterDefensiveMode. No method in this class
     * compares it with the clock, so defensiveMode stays true until clearDefensiveMode runs or a
     * converted villager is loaded.
     */
    private long defensiveModeUntilTick = Long.MIN_VALUE;

    /**
     * Threat tracking for recordVampireThreat. The count restarts when a new threat arrives more
     * than the window after the previous one, and clearDefensiveMode leaves both values alone.
     */
    private long lastVampireThreatTick = Long.MIN_VALUE;

    private int vampireThreatCount;

    /**
     * Goal-installed flags. serializeNBT never writes these four, and deserializeNBT sets them all
     * to false, so after a load they read false until they are marked again.
     */
    private boolean aiGoalsAdded;

    private boolean defensiveGoalsAdded;

    private boolean hunterAiGoalsAdded;

    private boolean werewolfAiGoalsAdded;

    private boolean defensiveMode;

    /**
     * Guards saveOriginalMainHandItem so only the first stack is kept, until
     * clearOriginalMainHandItem resets it.
     */
    private boolean originalMainHandItemSaved;

    private boolean defensiveWeaponEquippedLogged;

    private boolean hunterTraitApplied;

    /**
     * Set together with hunterAlignmentUntilTick through setHunterAligned. When a converted
     * vampire is loaded, the aligned, trait and village hunter flags are all forced to false.
     */
    private boolean hunterAligned;

    private boolean hunterVillageApplied;

    /**
     * Werewolf flags. When a converted werewolf is loaded, werewolfInfected is forced off and the
     * appearance and partial-form flags are forced on; werewolfTraitApplied is left as saved.
     */
    private boolean werewolfConverted;

    private boolean werewolfInfected;

    private boolean werewolfAppearanceApplied;

    private boolean werewolfTraitApplied;

    private boolean werewolfPartialForm;

    /**
     * One-way flag: markFactionInheritanceProcessed sets it and no method here clears it, though a
     * load takes whatever the tag holds.
     */
    private boolean factionInheritanceProcessed;

    /**
     * UUID that started the vampire infection, or null. It is exposed through getSource as an
     * Optional and written only when it is non-null.
     */
    private UUID source;

    private UUID lastAggressorUuid;

    private UUID lastVampirePlayerBiteUuid;

    private UUID defensiveTargetUuid;

    private long hunterAlignmentUntilTick = Long.MIN_VALUE;

    /**
     * Set once by saveOriginalAppearance. Only a load can change it afterwards, so the first
     * snapshot sticks for the life of the object.
     */
    private boolean originalAppearanceSaved;

    private boolean vampireAppearanceApplied;

    /**
     * Kept apart from vampireEyeIndex so that a stored index can be told apart from the -1
     * default.
     */
    private boolean vampireEyeIndexAssigned;

    private boolean vampireNightScheduleApplied;

    /**
     * These two are set only by markVampirePlayerConversionBite and cleared only by
     * clearPendingInfection.
     */
    private boolean wasBittenByVampirePlayer;

    private boolean biteWasConversionCause;

    /**
     * Active-cure flags. Each start method clears the other flag, and deserializeNBT keeps only
     * the vampire cure when both were saved as true.
     */
    private boolean curingVampire;

    private boolean curingWerewolf;

    /**
     * Combined ingredient flags, each the OR of the matching vampire and werewolf flags. Only
     * updateLegacyCureProgressMirror writes them; they are saved under their own keys and used as
     * the fallback for both factions when a tag lacks the per-faction keys.
     */
    private boolean cureHadWeakness;

    private boolean cureHadGoldenApple;

    private boolean cureHadGarlicInjection;

    /**
     * Per-faction ingredient progress. The mark methods set these, clearCureIngredientProgress
     * clears them, and they lapse after the matching expire tick unless that faction's cure is
     * running.
     */
    private boolean vampireCureHadWeakness;

    private boolean vampireCureHadGoldenApple;

    private boolean vampireCureHadGarlicInjection;

    private boolean werewolfCureHadWeakness;

    private boolean werewolfCureHadGoldenApple;

    private boolean werewolfCureHadGarlicInjection;

    /**
     * Eye index chosen for the vampire look, with -1 before assignVampireEyeIndex is called.
     */
    private int vampireEyeIndex = -1;

    /**
     * Cure stage: 0 with no progress, at least 1 after weakness, at least 2 after golden apple or
     * garlic, and 3 once a cure has started. The mark methods only raise it; cancel, after-cure
     * clears and progress clears with no active cure set it back to 0.
     */
    private int cureStage;

    /**
     * Appearance snapshot values, all zero until saveOriginalAppearance stores them.
     */
    private float originalSkinGene;

    private float originalMelaninGene;

    private float originalHemoglobinGene;

    private float originalFaceGene;

    private float originalEyeBrightnessGene;

    /**
     * Dye defaults used both by the five-argument saveOriginalAppearance overload and when a tag
     * lacks the key.
     */
    private int originalEyeDye = -1;

    private int originalEyeLeftDye = -1;

    private int originalSkinDye = -16777216;

    /**
     * 0 with no snapshot, 1 for a snapshot loaded from a tag without this key, and 2 once the
     * eye-brightness and dye fields were stored by saveOriginalAppearance or
     * upgradeNativeAppearanceSnapshot.
     */
    private int appearanceSnapshotVersion;

    /**
     * Vampire cure timing, -1 when no vampire cure is running. startWerewolfCure also resets these
     * values.
     */
    private long cureStartedTick = -1L;

    private long cureFinishTick = -1L;

    private long werewolfCureStartedTick = -1L;

    private long werewolfCureFinishTick = -1L;

    /**
     * Mirror of the later of the two per-faction expire ticks. updateLegacyCureProgressMirror
     * recomputes it, and it is saved under the combined key.
     */
    private long cureIngredientExpireTick = Long.MIN_VALUE;

    /**
     * Expire ticks for ingredient progress, Long.MIN_VALUE when none is pending. A tag without a
     * per-faction key falls back to the combined value for both.
     */
    private long vampireCureIngredientExpireTick = Long.MIN_VALUE;

    private long werewolfCureIngredientExpireTick = Long.MIN_VALUE;

    /**
     * Werewolf infection window set by startWerewolfInfection. Both values are reset to -1 when
     * the conversion finishes or the infection is cleared.
     */
    private long werewolfInfectionStartTick = -1L;

    private long werewolfInfectionFinishTick = -1L;

    private long werewolfLastTransformationTick = Long.MIN_VALUE;

    private long werewolfBiteCooldownUntilTick = Long.MIN_VALUE;

    /**
     * Tick and type of the last completed cure, read by wasCureRecentlyCompleted.
     */
    private long lastCureCompletedTick = Long.MIN_VALUE;

    /**
     * None of these strings holds null: each setter and begin method maps null to the empty
     * string, and a load falls back to the empty string.
     */
    private String originalCustomSkin = "";

    private String originalMcaSchedule = "";

    private String lastAppliedVampireSchedule = "";

    private String defensiveReason = "";

    private String lastCureType = "";

    private String hunterWeaponSelection = "";

    private String hunterWeaponHand = "";

    /**
     * Copy of the main-hand stack taken by saveOriginalMainHandItem. Its saving and loading are
     * handed to VampiricVillagerStateNbtCodec.
     */
    private ItemStack originalMainHandItem = ItemStack.EMPTY;

    /**
     * Cure initiators, one per faction. The ingredient marks overwrite them with the latest
     * initiator, and the start methods overwrite them again.
     */
    private UUID cureInitiatorUuid;

    private UUID werewolfCureInitiatorUuid;

    private UUID werewolfSourceUuid;

    /**
     * In-memory record of the last movement speed modifier marked. serializeNBT does not write
     * these fields and deserializeNBT does not read them.
     */
    private transient boolean movementSpeedModifierApplied;

    private transient String movementSpeedModifierType = "";

    private transient double movementSpeedModifierMultiplier = Double.NaN;

    public boolean isInfected() {
        return this.infected;
    }

    public void setInfected(boolean infected) {
        this.infected = infected;
    }

    public boolean isConverted() {
        return this.converted;
    }

    public void setConverted(boolean converted) {
        this.converted = converted;
    }

    public boolean wasSanguinareActive() {
        return this.sanguinareActive;
    }

    public void setSanguinareActive(boolean sanguinareActive) {
        this.sanguinareActive = sanguinareActive;
    }

    /**
     * True only while a modifier is marked and both type and multiplier equal the last mark. For
     * example, after a mark with 1.2, a query with 1.25 returns false, so the caller can tell that
     * the multiplier has changed.
     */
    public boolean isMovementSpeedModifierApplied(String type, double multiplier) {
        return this.movementSpeedModifierApplied
                && this.movementSpeedModifierType.equals(type)
                && Double.compare(this.movementSpeedModifierMultiplier, multiplier) == 0;
    }

    /**
     * A null type is stored as the empty string, so a later query with the empty string matches
     * it.
     */
    public void markMovementSpeedModifierApplied(String type, double multiplier) {
        this.movementSpeedModifierApplied = true;
        this.movementSpeedModifierType = type == null ? "" : type;
        this.movementSpeedModifierMultiplier = multiplier;
    }

    /**
     * Resets the multiplier to NaN, and the applied flag is already false, so no query can match
     * until the next mark.
     */
    public void clearMovementSpeedModifierApplied() {
        this.movementSpeedModifierApplied = false;
        this.movementSpeedModifierType = "";
        this.movementSpeedModifierMultiplier = Double.NaN;
    }

    public long getInfectionStartTick() {
        return this.infectionStartTick;
    }

    public void setInfectionStartTick(long infectionStartTick) {
        this.infectionStartTick = infectionStartTick;
    }

    public Optional<UUID> getSource() {
        return Optional.ofNullable(this.source);
    }

    public void setSource(UUID source) {
        this.source = source;
    }

    /**
     * Enters the pending vampire stage: infected and sanguinareActive on, converted off, and the
     * start tick and source recorded. Werewolf fields and bite markers are left as they are.
     */
    public void startInfection(long gameTime, UUID source) {
        this.infected = true;
        this.converted = false;
        this.sanguinareActive = true;
        this.infectionStartTick = gameTime;
        this.source = source;
    }

    /**
     * Unlike markInheritedVampire, this leaves infectionStartTick and source in place, so they
     * still show where the conversion came from.
     */
    public void finishConversion() {
        this.infected = false;
        this.converted = true;
        this.sanguinareActive = false;
    }

    /**
     * Sets the same flags as finishConversion but also erases the infection tick and source,
     * because no infection preceded an inherited conversion.
     */
    public void markInheritedVampire() {
        this.infected = false;
        this.converted = true;
        this.sanguinareActive = false;
        this.infectionStartTick = -1L;
        this.source = null;
    }

    /**
     * First clears any pending vampire infection and vampire bite markers, then converts to a
     * werewolf at gameTime. That conversion records the transformation tick and resets the
     * werewolf infection window; the werewolf source UUID is kept.
     */
    public void markInheritedWerewolf(long gameTime) {
        this.clearPendingInfection();
        this.finishWerewolfConversion(gameTime);
        this.werewolfAppearanceApplied = true;
        this.werewolfTraitApplied = true;
        this.werewolfPartialForm = true;
    }

    public boolean isFactionInheritanceProcessed() {
        return this.factionInheritanceProcessed;
    }

    public void markFactionInheritanceProcessed() {
        this.factionInheritanceProcessed = true;
    }

    /**
     * Lighter than clearPendingInfection: it keeps infectionStartTick, source and the bite
     * markers, and it leaves converted alone.
     */
    public void clearInfection() {
        this.infected = false;
        this.sanguinareActive = false;
    }

    /**
     * Clears the pending vampire infection and all received-bite markers but leaves converted
     * untouched, so an already converted villager stays converted.
     */
    public void clearPendingInfection() {
        this.infected = false;
        this.sanguinareActive = false;
        this.infectionStartTick = -1L;
        this.source = null;
        this.lastBittenByMcaVampireTick = Long.MIN_VALUE;
        this.lastVampirePlayerBiteTick = Long.MIN_VALUE;
        this.lastVampirePlayerBiteUuid = null;
        this.wasBittenByVampirePlayer = false;
        this.biteWasConversionCause = false;
    }

    /**
     * Runs clearPendingInfection first and then resets conversion and the vampire cure.
     * clearCureIngredientProgress(false) comes after curingVampire is false, so it also sets
     * cureStage to 0 when no werewolf cure is running. Werewolf state and werewolf cure progress
     * are left as they are.
     */
    public void clearVampirismAfterCure() {
        this.clearPendingInfection();
        this.converted = false;
        this.vampireAppearanceApplied = false;
        this.curingVampire = false;
        this.cureStartedTick = -1L;
        this.cureFinishTick = -1L;
        this.cureStage = 0;
        this.cureInitiatorUuid = null;
        this.clearCureIngredientProgress(false);
    }

    /**
     * A null cure type is stored as the empty string, and the tick overwrites any earlier
     * completion.
     */
    public void markCureCompleted(long gameTime, String cureType) {
        this.lastCureCompletedTick = gameTime;
        this.lastCureType = cureType == null ? "" : cureType;
    }

    /**
     * A null cureType matches any stored type. The window is clamped to at least 1 and the elapsed
     * time must not be negative. Example: completion at 1000 with a window of 0 gives 1001 true (1
     * ≤ 1), 1002 false and 999 false.
     */
    public boolean wasCureRecentlyCompleted(long gameTime, String cureType, long windowTicks) {
        if (this.lastCureCompletedTick == Long.MIN_VALUE) {
            return false;
        } else if (cureType == null || cureType.equals(this.lastCureType)) {
            return gameTime - this.lastCureCompletedTick >= 0L && gameTime - this.lastCureCompletedTick <= Math.max(1L, windowTicks);
        } else {
            return false;
        }
    }

    /**
     * A converted villager always loses infected and sanguinareActive. Otherwise, when the caller
     * reports that no Sanguinare is present, clearInfection drops the pending flags but keeps the
     * start tick and source.
     */
    public void keepConsistent(boolean hasSanguinare) {
        if (this.converted) {
            this.infected = false;
            this.sanguinareActive = false;
        } else if (!hasSanguinare) {
            this.clearInfection();
        }
    }

    /**
     * The MIN_VALUE test comes first because gameTime minus Long.MIN_VALUE would overflow.
     * Example: last bite at 100 with a cooldown of 40 gives false at 139 and true at 140.
     */
    public boolean canBite(long gameTime, long cooldownTicks) {
        return this.lastBiteTick == Long.MIN_VALUE || gameTime - this.lastBiteTick >= cooldownTicks;
    }

    public void markBite(long gameTime) {
        this.lastBiteTick = gameTime;
    }

    /**
     * Uses a strict less-than, so with a bite at 100 and a cooldown of 40 the villager counts as
     * recently bitten through tick 139, but not at 140. An unset tick always gives false.
     */
    public boolean wasRecentlyBitten(long gameTime, long cooldownTicks) {
        return this.lastBittenByMcaVampireTick != Long.MIN_VALUE && gameTime - this.lastBittenByMcaVampireTick < cooldownTicks;
    }

    public void markBittenByMcaVampire(long gameTime) {
        this.lastBittenByMcaVampireTick = gameTime;
    }

    /**
     * Records the player and tick of a vampire-player bite and sets both bite flags.
     * clearPendingInfection is the only method here that clears them again.
     */
    public void markVampirePlayerConversionBite(UUID playerUuid, long gameTime) {
        this.lastVampirePlayerBiteUuid = playerUuid;
        this.lastVampirePlayerBiteTick = gameTime;
        this.wasBittenByVampirePlayer = true;
        this.biteWasConversionCause = true;
    }

    public Optional<UUID> getLastVampirePlayerBiteUuid() {
        return Optional.ofNullable(this.lastVampirePlayerBiteUuid);
    }

    public long getLastVampirePlayerBiteTick() {
        return this.lastVampirePlayerBiteTick;
    }

    public boolean wasBittenByVampirePlayer() {
        return this.wasBittenByVampirePlayer;
    }

    public boolean isBiteWasConversionCause() {
        return this.biteWasConversionCause;
    }

    /**
     * A negative memory is clamped to 0, so the window still covers the current tick. Example:
     * aggression at 500 with 200 ticks of memory gives retaliation through 700 inclusive.
     */
    public void markRetaliation(UUID aggressorUuid, long gameTime, long memoryTicks) {
        this.lastAggressorUuid = aggressorUuid;
        this.lastAggressedByTick = gameTime;
        this.retaliationUntilTick = gameTime + Math.max(0L, memoryTicks);
    }

    /**
     * Needs a non-null argument equal to the stored aggressor and a tick no later than the end of
     * the window. A null on either side gives false.
     */
    public boolean isRetaliatingAgainst(UUID aggressorUuid, long gameTime) {
        return aggressorUuid != null
                && this.lastAggressorUuid != null
                && this.lastAggressorUuid.equals(aggressorUuid)
                && gameTime <= this.retaliationUntilTick;
    }

    /**
     * Once clearRetaliation has run, the null aggressor makes this false whatever the tick.
     */
    public boolean isRetaliating(long gameTime) {
        return this.lastAggressorUuid != null && gameTime <= this.retaliationUntilTick;
    }

    /**
     * Clears only when an aggressor is set and the window has passed. With a window ending at 700,
     * tick 700 keeps the aggressor and tick 701 clears it.
     */
    public void clearRetaliationIfExpired(long gameTime) {
        if (this.lastAggressorUuid != null && gameTime > this.retaliationUntilTick) {
            this.clearRetaliation();
        }
    }

    public void clearRetaliation() {
        this.lastAggressorUuid = null;
        this.lastAggressedByTick = Long.MIN_VALUE;
        this.retaliationUntilTick = Long.MIN_VALUE;
    }

    /**
     * The -1 default, or any negative tick, passes at once. Example: last growth at 1000 with an
     * interval of 1200 passes again from tick 2200.
     */
    public boolean canProcessGrowth(long gameTime, long intervalTicks) {
        return this.lastGrowthTick < 0L || gameTime - this.lastGrowthTick >= intervalTicks;
    }

    public void markGrowthTick(long gameTime) {
        this.lastGrowthTick = gameTime;
    }

    public boolean areAiGoalsAdded() {
        return this.aiGoalsAdded;
    }

    public void markAiGoalsAdded() {
        this.aiGoalsAdded = true;
    }

    public boolean areDefensiveGoalsAdded() {
        return this.defensiveGoalsAdded;
    }

    public void markDefensiveGoalsAdded() {
        this.defensiveGoalsAdded = true;
    }

    public boolean areHunterAiGoalsAdded() {
        return this.hunterAiGoalsAdded;
    }

    public void markHunterAiGoalsAdded() {
        this.hunterAiGoalsAdded = true;
    }

    public boolean areWerewolfAiGoalsAdded() {
        return this.werewolfAiGoalsAdded;
    }

    public void markWerewolfAiGoalsAdded() {
        this.werewolfAiGoalsAdded = true;
    }

    public boolean isDefensiveMode() {
        return this.defensiveMode;
    }

    public long getDefensiveModeUntilTick() {
        return this.defensiveModeUntilTick;
    }

    public String getDefensiveReason() {
        return this.defensiveReason;
    }

    public Optional<UUID> getDefensiveTargetUuid() {
        return Optional.ofNullable(this.defensiveTargetUuid);
    }

    public long getLastVampireThreatTick() {
        return this.lastVampireThreatTick;
    }

    public int getVampireThreatCount() {
        return this.vampireThreatCount;
    }

    /**
     * Restarts the count when there is no prior threat, or the gap is longer than the window, and
     * then counts this threat. Example with a window of 200: threats at 100, 250 and 500 return 1,
     * 2 and then 1 again.
     */
    public int recordVampireThreat(long gameTime, long windowTicks) {
        if (this.lastVampireThreatTick == Long.MIN_VALUE
                || gameTime - this.lastVampireThreatTick > windowTicks) {
            this.vampireThreatCount = 0;
        }

        this.lastVampireThreatTick = gameTime;
        this.vampireThreatCount++;
        return this.vampireThreatCount;
    }

    /**
     * The duration is clamped to at least 1, so the window ends at least one tick after gameTime.
     * The threat tick is also refreshed, which moves the start of the recordVampireThreat window
     * forward.
     */
    public void enterDefensiveMode(long gameTime, long durationTicks, String reason, UUID targetUuid) {
        this.defensiveMode = true;
        this.defensiveModeUntilTick = gameTime + Math.max(1L, durationTicks);
        this.defensiveReason = reason == null ? "" : reason;
        this.defensiveTargetUuid = targetUuid;
        this.lastVampireThreatTick = gameTime;
    }

    /**
     * Leaves vampireThreatCount and lastVampireThreatTick as they were, so a threat that arrives
     * soon after still adds to the old count.
     */
    public void clearDefensiveMode() {
        this.defensiveMode = false;
        this.defensiveModeUntilTick = Long.MIN_VALUE;
        this.defensiveReason = "";
        this.defensiveTargetUuid = null;
    }

    public boolean isDefensiveWeaponEquippedLogged() {
        return this.defensiveWeaponEquippedLogged;
    }

    public void markDefensiveWeaponEquippedLogged() {
        this.defensiveWeaponEquippedLogged = true;
    }

    public void clearDefensiveWeaponEquippedLogged() {
        this.defensiveWeaponEquippedLogged = false;
    }

    public boolean isHunterTraitApplied() {
        return this.hunterTraitApplied;
    }

    public void setHunterTraitApplied(boolean hunterTraitApplied) {
        this.hunterTraitApplied = hunterTraitApplied;
    }

    public boolean isHunterAligned() {
        return this.hunterAligned;
    }

    /**
     * The end tick is stored only while aligned. Turning alignment off resets it to Long.MIN_VALUE
     * whatever untilTick was passed.
     */
    public void setHunterAligned(boolean hunterAligned, long untilTick) {
        this.hunterAligned = hunterAligned;
        this.hunterAlignmentUntilTick = hunterAligned ? untilTick : Long.MIN_VALUE;
    }

    public long getHunterAlignmentUntilTick() {
        return this.hunterAlignmentUntilTick;
    }

    public boolean isHunterVillageApplied() {
        return this.hunterVillageApplied;
    }

    public void setHunterVillageApplied(boolean hunterVillageApplied) {
        this.hunterVillageApplied = hunterVillageApplied;
    }

    public boolean isWerewolfConverted() {
        return this.werewolfConverted;
    }

    public void setWerewolfConverted(boolean werewolfConverted) {
        this.werewolfConverted = werewolfConverted;
    }

    public boolean isWerewolfInfected() {
        return this.werewolfInfected;
    }

    public boolean isWerewolfAppearanceApplied() {
        return this.werewolfAppearanceApplied;
    }

    public void setWerewolfAppearanceApplied(boolean werewolfAppearanceApplied) {
        this.werewolfAppearanceApplied = werewolfAppearanceApplied;
    }

    public boolean isWerewolfTraitApplied() {
        return this.werewolfTraitApplied;
    }

    public void setWerewolfTraitApplied(boolean werewolfTraitApplied) {
        this.werewolfTraitApplied = werewolfTraitApplied;
    }

    public boolean isWerewolfPartialForm() {
        return this.werewolfPartialForm;
    }

    public void setWerewolfPartialForm(boolean werewolfPartialForm) {
        this.werewolfPartialForm = werewolfPartialForm;
    }

    public long getWerewolfInfectionStartTick() {
        return this.werewolfInfectionStartTick;
    }

    public long getWerewolfInfectionFinishTick() {
        return this.werewolfInfectionFinishTick;
    }

    public long getWerewolfLastTransformationTick() {
        return this.werewolfLastTransformationTick;
    }

    public long getWerewolfBiteCooldownUntilTick() {
        return this.werewolfBiteCooldownUntilTick;
    }

    public void setWerewolfBiteCooldownUntilTick(long werewolfBiteCooldownUntilTick) {
        this.werewolfBiteCooldownUntilTick = werewolfBiteCooldownUntilTick;
    }

    public Optional<UUID> getWerewolfSourceUuid() {
        return Optional.ofNullable(this.werewolfSourceUuid);
    }

    /**
     * Records the infection window with the duration clamped to at least 1. For example, a
     * duration of 0 at tick 300 finishes at 301. It also clears werewolfConverted, so a new
     * infection replaces a finished conversion.
     */
    public void startWerewolfInfection(long gameTime, long durationTicks, UUID sourceUuid) {
        this.werewolfInfected = true;
        this.werewolfConverted = false;
        this.werewolfInfectionStartTick = gameTime;
        this.werewolfInfectionFinishTick = gameTime + Math.max(1L, durationTicks);
        this.werewolfSourceUuid = sourceUuid;
    }

    /**
     * Sets all three werewolf display flags and the transformation tick, and resets the infection
     * window to -1. werewolfSourceUuid is kept.
     */
    public void finishWerewolfConversion(long gameTime) {
        this.werewolfInfected = false;
        this.werewolfConverted = true;
        this.werewolfAppearanceApplied = true;
        this.werewolfTraitApplied = true;
        this.werewolfPartialForm = true;
        this.werewolfLastTransformationTick = gameTime;
        this.werewolfInfectionStartTick = -1L;
        this.werewolfInfectionFinishTick = -1L;
    }

    /**
     * Drops only the pending infection and its source. A finished werewolf conversion and its
     * flags remain.
     */
    public void clearWerewolfInfection() {
        this.werewolfInfected = false;
        this.werewolfInfectionStartTick = -1L;
        this.werewolfInfectionFinishTick = -1L;
        this.werewolfSourceUuid = null;
    }

    /**
     * Resets werewolf infection and conversion state and the bite cooldown. The werewolf cure
     * fields are not touched here; clearWerewolfAfterCure handles those.
     */
    public void clearWerewolfState() {
        this.clearWerewolfInfection();
        this.werewolfConverted = false;
        this.werewolfAppearanceApplied = false;
        this.werewolfTraitApplied = false;
        this.werewolfPartialForm = false;
        this.werewolfLastTransformationTick = Long.MIN_VALUE;
        this.werewolfBiteCooldownUntilTick = Long.MIN_VALUE;
    }

    public boolean isOriginalMainHandItemSaved() {
        return this.originalMainHandItemSaved;
    }

    /**
     * Returns a copy, so changing the returned stack cannot alter the saved one.
     */
    public ItemStack getOriginalMainHandItem() {
        return this.originalMainHandItem.copy();
    }

    /**
     * Only the first call after a clear stores anything. A null stack is saved as ItemStack.EMPTY
     * and still counts as saved.
     */
    public void saveOriginalMainHandItem(ItemStack stack) {
        if (this.originalMainHandItemSaved) {
            return;
        }

        this.originalMainHandItem = stack == null ? ItemStack.EMPTY : stack.copy();
        this.originalMainHandItemSaved = true;
    }

    public void clearOriginalMainHandItem() {
        this.originalMainHandItem = ItemStack.EMPTY;
        this.originalMainHandItemSaved = false;
    }

    public String getHunterWeaponSelection() {
        return this.hunterWeaponSelection;
    }

    public void setHunterWeaponSelection(String selection) {
        this.hunterWeaponSelection = selection == null ? "" : selection;
    }

    public void clearHunterWeaponSelection() {
        this.hunterWeaponSelection = "";
    }

    public String getHunterWeaponHand() {
        return this.hunterWeaponHand;
    }

    public void setHunterWeaponHand(String hand) {
        this.hunterWeaponHand = hand == null ? "" : hand;
    }

    public void clearHunterWeaponHand() {
        this.hunterWeaponHand = "";
    }

    public boolean isOriginalAppearanceSaved() {
        return this.originalAppearanceSaved;
    }

    /**
     * Passes the field defaults for the eye and skin values. The snapshot is still marked as
     * version 2, so upgradeNativeAppearanceSnapshot will not overwrite those defaults later.
     */
    public void saveOriginalAppearance(float skinGene, float melaninGene, float hemoglobinGene, float faceGene, String customSkin) {
        this.saveOriginalAppearance(skinGene, melaninGene, hemoglobinGene, faceGene, customSkin, 0.0F, -1, -1, -16777216);
    }

    /**
     * Only the first call stores anything. Later calls return without change, and only
     * deserializeNBT can reset originalAppearanceSaved.
     */
    public void saveOriginalAppearance(float skinGene, float melaninGene, float hemoglobinGene, float faceGene, String customSkin, float eyeBrightnessGene, int eyeDye, int eyeLeftDye, int skinDye) {
        if (this.originalAppearanceSaved) {
            return;
        }

        this.originalSkinGene = skinGene;
        this.originalMelaninGene = melaninGene;
        this.originalHemoglobinGene = hemoglobinGene;
        this.originalFaceGene = faceGene;
        this.originalCustomSkin = customSkin == null ? "" : customSkin;
        this.originalEyeBrightnessGene = eyeBrightnessGene;
        this.originalEyeDye = eyeDye;
        this.originalEyeLeftDye = eyeLeftDye;
        this.originalSkinDye = skinDye;
        this.appearanceSnapshotVersion = 2;
        this.originalAppearanceSaved = true;
    }

    /**
     * Fills in the eye and skin values only for an existing snapshot whose version is below 2,
     * which on load means one read without a version key. It then raises the version to 2, so it
     * works at most once.
     */
    public void upgradeNativeAppearanceSnapshot(float eyeBrightnessGene, int eyeDye, int eyeLeftDye, int skinDye) {
        if (!this.originalAppearanceSaved || this.appearanceSnapshotVersion >= 2) {
            return;
        }

        this.originalEyeBrightnessGene = eyeBrightnessGene;
        this.originalEyeDye = eyeDye;
        this.originalEyeLeftDye = eyeLeftDye;
        this.originalSkinDye = skinDye;
        this.appearanceSnapshotVersion = 2;
    }

    public boolean isVampireAppearanceApplied() {
        return this.vampireAppearanceApplied;
    }

    public boolean isVampireNightScheduleApplied() {
        return this.vampireNightScheduleApplied;
    }

    public String getOriginalMcaSchedule() {
        return this.originalMcaSchedule;
    }

    public String getLastAppliedVampireSchedule() {
        return this.lastAppliedVampireSchedule;
    }

    /**
     * Stores the schedule to restore and the one applied, with null stored as the empty string.
     */
    public void beginVampireNightSchedule(String originalSchedule, String appliedSchedule) {
        this.vampireNightScheduleApplied = true;
        this.originalMcaSchedule = originalSchedule == null ? "" : originalSchedule;
        this.lastAppliedVampireSchedule = appliedSchedule == null ? "" : appliedSchedule;
    }

    /**
     * Changes only the stored string and never the applied flag, so it is meaningful only between
     * beginVampireNightSchedule and clearVampireNightSchedule.
     */
    public void updateOriginalMcaSchedule(String originalSchedule) {
        this.originalMcaSchedule = originalSchedule == null ? "" : originalSchedule;
    }

    public void updateLastAppliedVampireSchedule(String appliedSchedule) {
        this.lastAppliedVampireSchedule = appliedSchedule == null ? "" : appliedSchedule;
    }

    /**
     * Forgets both schedule names, so the original schedule cannot be read back after this call.
     */
    public void clearVampireNightSchedule() {
        this.vampireNightScheduleApplied = false;
        this.originalMcaSchedule = "";
        this.lastAppliedVampireSchedule = "";
    }

    public void setVampireAppearanceApplied(boolean vampireAppearanceApplied) {
        this.vampireAppearanceApplied = vampireAppearanceApplied;
    }

    public boolean isVampireEyeIndexAssigned() {
        return this.vampireEyeIndexAssigned;
    }

    public int getVampireEyeIndex() {
        return this.vampireEyeIndex;
    }

    /**
     * Any int, including -1, is stored, and the assigned flag is set either way.
     */
    public void assignVampireEyeIndex(int vampireEyeIndex) {
        this.vampireEyeIndex = vampireEyeIndex;
        this.vampireEyeIndexAssigned = true;
    }

    public boolean isCuringVampire() {
        return this.curingVampire;
    }

    public boolean isCuringWerewolf() {
        return this.curingWerewolf;
    }

    public long getCureStartedTick() {
        return this.cureStartedTick;
    }

    public long getCureFinishTick() {
        return this.cureFinishTick;
    }

    public int getCureStage() {
        return this.cureStage;
    }

    public Optional<UUID> getCureInitiatorUuid() {
        return Optional.ofNullable(this.cureInitiatorUuid);
    }

    public long getWerewolfCureStartedTick() {
        return this.werewolfCureStartedTick;
    }

    public long getWerewolfCureFinishTick() {
        return this.werewolfCureFinishTick;
    }

    public Optional<UUID> getWerewolfCureInitiatorUuid() {
        return Optional.ofNullable(this.werewolfCureInitiatorUuid);
    }

    /**
     * Single-argument overloads in this group query the vampire side.
     */
    public boolean hasCureWeakness(long gameTime) {
        return this.hasCureWeakness(gameTime, false);
    }

    /**
     * Drops expired progress before it reads, so this query can change state. Calling it at a tick
     * past the expiry returns false even if the flag was set.
     */
    public boolean hasCureWeakness(long gameTime, boolean werewolf) {
        this.clearExpiredCureIngredientProgress(gameTime);
        return werewolf ? this.werewolfCureHadWeakness : this.vampireCureHadWeakness;
    }

    public boolean hasCureGoldenApple(long gameTime) {
        return this.hasCureGoldenApple(gameTime, false);
    }

    public boolean hasCureGoldenApple(long gameTime, boolean werewolf) {
        this.clearExpiredCureIngredientProgress(gameTime);
        return werewolf ? this.werewolfCureHadGoldenApple : this.vampireCureHadGoldenApple;
    }

    public boolean hasCureGarlicInjection(long gameTime) {
        return this.hasCureGarlicInjection(gameTime, false);
    }

    public boolean hasCureGarlicInjection(long gameTime, boolean werewolf) {
        this.clearExpiredCureIngredientProgress(gameTime);
        return werewolf ? this.werewolfCureHadGarlicInjection : this.vampireCureHadGarlicInjection;
    }

    /**
     * True when any of the three ingredients is still recorded for the chosen faction after the
     * expiry check.
     */
    public boolean hasAnyCureIngredientProgress(long gameTime, boolean werewolf) {
        this.clearExpiredCureIngredientProgress(gameTime);
        return werewolf
                ? (this.werewolfCureHadWeakness || this.werewolfCureHadGoldenApple || this.werewolfCureHadGarlicInjection)
                : (this.vampireCureHadWeakness || this.vampireCureHadGoldenApple || this.vampireCureHadGarlicInjection);
    }

    public void markCureWeakness(long gameTime, long progressTicks, UUID initiatorUuid) {
        this.markCureWeakness(gameTime, progressTicks, initiatorUuid, false);
    }

    /**
     * Math.max keeps the stage from going down, so a weakness after a golden apple leaves the
     * stage at 2. Each mark resets the faction's expiry to gameTime plus progressTicks and
     * replaces the initiator.
     */
    public void markCureWeakness(long gameTime, long progressTicks, UUID initiatorUuid, boolean werewolf) {
        if (werewolf) {
            this.werewolfCureHadWeakness = true;
        } else {
            this.vampireCureHadWeakness = true;
        }
        this.updateLegacyCureProgressMirror();
        this.cureStage = Math.max(this.cureStage, 1);
        this.updateCureIngredientProgress(gameTime, progressTicks, initiatorUuid, werewolf);
    }

    public void markCureGoldenApple(long gameTime, long progressTicks, UUID initiatorUuid) {
        this.markCureGoldenApple(gameTime, progressTicks, initiatorUuid, false);
    }

    /**
     * Golden apple and garlic both raise the stage to at least 2. Neither requires weakness to be
     * recorded first.
     */
    public void markCureGoldenApple(long gameTime, long progressTicks, UUID initiatorUuid, boolean werewolf) {
        if (werewolf) {
            this.werewolfCureHadGoldenApple = true;
        } else {
            this.vampireCureHadGoldenApple = true;
        }
        this.updateLegacyCureProgressMirror();
        this.cureStage = Math.max(this.cureStage, 2);
        this.updateCureIngredientProgress(gameTime, progressTicks, initiatorUuid, werewolf);
    }

    public void markCureGarlicInjection(long gameTime, long progressTicks, UUID initiatorUuid) {
        this.markCureGarlicInjection(gameTime, progressTicks, initiatorUuid, false);
    }

    /**
     * Same steps as the golden apple mark, applied to the garlic flag of the chosen faction.
     */
    public void markCureGarlicInjection(long gameTime, long progressTicks, UUID initiatorUuid, boolean werewolf) {
        if (werewolf) {
            this.werewolfCureHadGarlicInjection = true;
        } else {
            this.vampireCureHadGarlicInjection = true;
        }
        this.updateLegacyCureProgressMirror();
        this.cureStage = Math.max(this.cureStage, 2);
        this.updateCureIngredientProgress(gameTime, progressTicks, initiatorUuid, werewolf);
    }

    /**
     * curingVampire is set to true before the two clears, so clearCureIngredientProgress leaves
     * cureStage at 3. In the other order the stage would drop to 0. Any werewolf cure timing and
     * ingredient progress of both factions are discarded.
     */
    public void startVampireCure(long gameTime, long durationTicks, UUID initiatorUuid) {
        this.curingVampire = true;
        this.curingWerewolf = false;
        this.cureStartedTick = gameTime;
        this.cureFinishTick = gameTime + Math.max(1L, durationTicks);
        this.cureStage = 3;
        this.cureInitiatorUuid = initiatorUuid;
        this.werewolfCureStartedTick = -1L;
        this.werewolfCureFinishTick = -1L;
        this.werewolfCureInitiatorUuid = null;
        this.clearCureIngredientProgress(false);
        this.clearCureIngredientProgress(true);
    }

    /**
     * Mirror of startVampireCure: curingWerewolf is set first so the clears keep the stage at 3,
     * and any vampire cure timing is reset.
     */
    public void startWerewolfCure(long gameTime, long durationTicks, UUID initiatorUuid) {
        this.curingWerewolf = true;
        this.curingVampire = false;
        this.werewolfCureStartedTick = gameTime;
        this.werewolfCureFinishTick = gameTime + Math.max(1L, durationTicks);
        this.cureStage = 3;
        this.werewolfCureInitiatorUuid = initiatorUuid;
        this.cureStartedTick = -1L;
        this.cureFinishTick = -1L;
        this.cureInitiatorUuid = null;
        this.clearCureIngredientProgress(false);
        this.clearCureIngredientProgress(true);
    }

    /**
     * Resets the vampire cure and its ingredient progress and sets the stage to 0 directly.
     * Werewolf ingredient progress is kept.
     */
    public void cancelVampireCure() {
        this.curingVampire = false;
        this.cureStartedTick = -1L;
        this.cureFinishTick = -1L;
        this.cureStage = 0;
        this.cureInitiatorUuid = null;
        this.clearCureIngredientProgress(false);
    }

    /**
     * Resets the werewolf cure and its ingredient progress and sets the stage to 0. Vampire
     * ingredient progress is kept.
     */
    public void cancelWerewolfCure() {
        this.curingWerewolf = false;
        this.werewolfCureStartedTick = -1L;
        this.werewolfCureFinishTick = -1L;
        this.cureStage = 0;
        this.werewolfCureInitiatorUuid = null;
        this.clearCureIngredientProgress(true);
    }

    /**
     * Clears werewolf infection and conversion through clearWerewolfState, then ends the werewolf
     * cure and clears its ingredient progress. Vampire state is left as it is.
     */
    public void clearWerewolfAfterCure() {
        this.clearWerewolfState();
        this.curingWerewolf = false;
        this.werewolfCureStartedTick = -1L;
        this.werewolfCureFinishTick = -1L;
        this.werewolfCureInitiatorUuid = null;
        this.cureStage = 0;
        this.clearCureIngredientProgress(true);
    }

    /**
     * Each faction expires on its own, and only while that faction's cure is not running. Example:
     * progress marked at 1000 with 600 ticks expires at 1600; queries still see it at 1600 and it
     * is cleared at 1601.
     */
    public void clearExpiredCureIngredientProgress(long gameTime) {
        if (!this.curingVampire
                && this.vampireCureIngredientExpireTick != Long.MIN_VALUE
                && gameTime > this.vampireCureIngredientExpireTick) {
            this.clearCureIngredientProgress(false);
        }
        if (!this.curingWerewolf
                && this.werewolfCureIngredientExpireTick != Long.MIN_VALUE
                && gameTime > this.werewolfCureIngredientExpireTick) {
            this.clearCureIngredientProgress(true);
        }
    }

    /**
     * The window is counted from the latest ingredient and clamped to at least 1 tick. For
     * example, a mark at 2000 with 0 progress ticks expires at 2001, and a later mark moves the
     * expiry forward again.
     */
    private void updateCureIngredientProgress(long gameTime, long progressTicks, UUID initiatorUuid, boolean werewolf) {
        long expireTick = gameTime + Math.max(1L, progressTicks);
        if (werewolf) {
            this.werewolfCureIngredientExpireTick = expireTick;
            this.werewolfCureInitiatorUuid = initiatorUuid;
        } else {
            this.vampireCureIngredientExpireTick = expireTick;
            this.cureInitiatorUuid = initiatorUuid;
        }
        this.updateLegacyCureProgressMirror();
    }

    /**
     * Resets one faction's flags and expiry and refreshes the mirror. The stage goes back to 0
     * only when neither cure is running, which keeps stage 3 during an active cure.
     */
    private void clearCureIngredientProgress(boolean werewolf) {
        if (werewolf) {
            this.werewolfCureHadWeakness = false;
            this.werewolfCureHadGoldenApple = false;
            this.werewolfCureHadGarlicInjection = false;
            this.werewolfCureIngredientExpireTick = Long.MIN_VALUE;
        } else {
            this.vampireCureHadWeakness = false;
            this.vampireCureHadGoldenApple = false;
            this.vampireCureHadGarlicInjection = false;
            this.vampireCureIngredientExpireTick = Long.MIN_VALUE;
        }
        this.updateLegacyCureProgressMirror();
        if (!this.curingVampire && !this.curingWerewolf) {
            this.cureStage = 0;
        }
    }

    /**
     * Recomputes the combined fields from both factions. Math.max returns the real expire tick
     * when the other side is Long.MIN_VALUE, and Long.MIN_VALUE when both are unset.
     */
    private void updateLegacyCureProgressMirror() {
        this.cureHadWeakness = this.vampireCureHadWeakness || this.werewolfCureHadWeakness;
        this.cureHadGoldenApple = this.vampireCureHadGoldenApple || this.werewolfCureHadGoldenApple;
        this.cureHadGarlicInjection = this.vampireCureHadGarlicInjection || this.werewolfCureHadGarlicInjection;
        this.cureIngredientExpireTick = Math.max(this.vampireCureIngredientExpireTick, this.werewolfCureIngredientExpireTick);
    }

    public float getOriginalSkinGene() {
        return this.originalSkinGene;
    }

    public float getOriginalMelaninGene() {
        return this.originalMelaninGene;
    }

    public float getOriginalHemoglobinGene() {
        return this.originalHemoglobinGene;
    }

    public float getOriginalFaceGene() {
        return this.originalFaceGene;
    }

    public float getOriginalEyeBrightnessGene() {
        return this.originalEyeBrightnessGene;
    }

    public int getOriginalEyeDye() {
        return this.originalEyeDye;
    }

    public int getOriginalEyeLeftDye() {
        return this.originalEyeLeftDye;
    }

    public int getOriginalSkinDye() {
        return this.originalSkinDye;
    }

    public int getAppearanceSnapshotVersion() {
        return this.appearanceSnapshotVersion;
    }

    public String getOriginalCustomSkin() {
        return this.originalCustomSkin;
    }
    /**
     * Writes nearly every persistent field under a fixed key. Goal flags and the speed-modifier
     * fields are not written, and the main-hand stack goes through VampiricVillagerStateNbtCodec.
     */
    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Infected", this.infected);
        tag.putBoolean("Converted", this.converted);
        tag.putBoolean("SanguinareActive", this.sanguinareActive);
        // Ticks are written as stored, including the -1 and Long.MIN_VALUE marks, so a load gives
        // back the same unset state.
        tag.putLong("InfectionStartTick", this.infectionStartTick);
        tag.putLong("LastBiteTick", this.lastBiteTick);
        tag.putLong("LastGrowthTick", this.lastGrowthTick);
        tag.putLong("LastBittenByMcaVampireTick", this.lastBittenByMcaVampireTick);
        tag.putLong("LastVampirePlayerBiteTick", this.lastVampirePlayerBiteTick);
        tag.putLong("LastAggressedByTick", this.lastAggressedByTick);
        tag.putLong("RetaliationUntilTick", this.retaliationUntilTick);
        tag.putLong("DefensiveModeUntilTick", this.defensiveModeUntilTick);
        tag.putLong("LastVampireThreatTick", this.lastVampireThreatTick);
        tag.putInt("VampireThreatCount", this.vampireThreatCount);
        tag.putBoolean("DefensiveMode", this.defensiveMode);
        tag.putBoolean("OriginalMainHandItemSaved", this.originalMainHandItemSaved);
        tag.putBoolean("DefensiveWeaponEquippedLogged", this.defensiveWeaponEquippedLogged);
        tag.putBoolean("HunterTraitApplied", this.hunterTraitApplied);
        tag.putBoolean("HunterAligned", this.hunterAligned);
        tag.putBoolean("HunterVillageApplied", this.hunterVillageApplied);
        tag.putBoolean("WerewolfConverted", this.werewolfConverted);
        tag.putBoolean("WerewolfInfected", this.werewolfInfected);
        tag.putBoolean("WerewolfAppearanceApplied", this.werewolfAppearanceApplied);
        tag.putBoolean("WerewolfTraitApplied", this.werewolfTraitApplied);
        tag.putBoolean("WerewolfPartialForm", this.werewolfPartialForm);
        tag.putBoolean("FactionInheritanceProcessed", this.factionInheritanceProcessed);
        tag.putLong("HunterAlignmentUntilTick", this.hunterAlignmentUntilTick);
        tag.putBoolean("WasBittenByVampirePlayer", this.wasBittenByVampirePlayer);
        tag.putBoolean("BiteWasConversionCause", this.biteWasConversionCause);
        tag.putBoolean("OriginalAppearanceSaved", this.originalAppearanceSaved);
        tag.putBoolean("VampireAppearanceApplied", this.vampireAppearanceApplied);
        tag.putBoolean("VampireEyeIndexAssigned", this.vampireEyeIndexAssigned);
        tag.putBoolean("VampireNightScheduleApplied", this.vampireNightScheduleApplied);
        tag.putBoolean("CuringVampire", this.curingVampire);
        tag.putBoolean("CuringWerewolf", this.curingWerewolf);
        // Both the combined mirror and the per-faction flags are written. A load prefers the
        // per-faction keys whenever they are present.
        tag.putBoolean("CureHadWeakness", this.cureHadWeakness);
        tag.putBoolean("CureHadGoldenApple", this.cureHadGoldenApple);
        tag.putBoolean("CureHadGarlicInjection", this.cureHadGarlicInjection);
        tag.putBoolean("VampireCureHadWeakness", this.vampireCureHadWeakness);
        tag.putBoolean("VampireCureHadGoldenApple", this.vampireCureHadGoldenApple);
        tag.putBoolean("VampireCureHadGarlicInjection", this.vampireCureHadGarlicInjection);
        tag.putBoolean("WerewolfCureHadWeakness", this.werewolfCureHadWeakness);
        tag.putBoolean("WerewolfCureHadGoldenApple", this.werewolfCureHadGoldenApple);
        tag.putBoolean("WerewolfCureHadGarlicInjection", this.werewolfCureHadGarlicInjection);
        tag.putInt("VampireEyeIndex", this.vampireEyeIndex);
        tag.putInt("CureStage", this.cureStage);
        tag.putFloat("OriginalSkinGene", this.originalSkinGene);
        tag.putFloat("OriginalMelaninGene", this.originalMelaninGene);
        tag.putFloat("OriginalHemoglobinGene", this.originalHemoglobinGene);
        tag.putFloat("OriginalFaceGene", this.originalFaceGene);
        tag.putFloat("OriginalEyeBrightnessGene", this.originalEyeBrightnessGene);
        tag.putInt("OriginalEyeDye", this.originalEyeDye);
        tag.putInt("OriginalEyeLeftDye", this.originalEyeLeftDye);
        tag.putInt("OriginalSkinDye", this.originalSkinDye);
        tag.putInt("AppearanceSnapshotVersion", this.appearanceSnapshotVersion);
        tag.putLong("CureStartedTick", this.cureStartedTick);
        tag.putLong("CureFinishTick", this.cureFinishTick);
        tag.putLong("WerewolfCureStartedTick", this.werewolfCureStartedTick);
        tag.putLong("WerewolfCureFinishTick", this.werewolfCureFinishTick);
        tag.putLong("CureIngredientExpireTick", this.cureIngredientExpireTick);
        tag.putLong("VampireCureIngredientExpireTick", this.vampireCureIngredientExpireTick);
        tag.putLong("WerewolfCureIngredientExpireTick", this.werewolfCureIngredientExpireTick);
        tag.putLong("WerewolfInfectionStartTick", this.werewolfInfectionStartTick);
        tag.putLong("WerewolfInfectionFinishTick", this.werewolfInfectionFinishTick);
        tag.putLong("WerewolfLastTransformationTick", this.werewolfLastTransformationTick);
        tag.putLong("WerewolfBiteCooldownUntilTick", this.werewolfBiteCooldownUntilTick);
        tag.putLong("LastCureCompletedTick", this.lastCureCompletedTick);
        tag.putString("OriginalCustomSkin", this.originalCustomSkin);
        tag.putString("OriginalMcaSchedule", this.originalMcaSchedule);
        tag.putString("LastAppliedVampireSchedule", this.lastAppliedVampireSchedule);
        tag.putString("DefensiveReason", this.defensiveReason);
        tag.putString("LastCureType", this.lastCureType);
        // Empty weapon strings are left out. On load a missing key gives the empty string back, so
        // the round trip matches.
        if (!this.hunterWeaponSelection.isEmpty()) {
            tag.putString("HunterWeaponSelection", this.hunterWeaponSelection);
        }
        if (!this.hunterWeaponHand.isEmpty()) {
            tag.putString("HunterWeaponHand", this.hunterWeaponHand);
        }

        // Null UUIDs are left out. On load hasUUID guards each read, and an absent key gives null.
        if (this.source != null) {
            tag.putUUID("Source", this.source);
        }

        if (this.lastAggressorUuid != null) {
            tag.putUUID("LastAggressorUuid", this.lastAggressorUuid);
        }

        if (this.lastVampirePlayerBiteUuid != null) {
            tag.putUUID("LastVampirePlayerBiteUuid", this.lastVampirePlayerBiteUuid);
        }

        if (this.defensiveTargetUuid != null) {
            tag.putUUID("DefensiveTargetUuid", this.defensiveTargetUuid);
        }

        if (this.cureInitiatorUuid != null) {
            tag.putUUID("CureInitiatorUuid", this.cureInitiatorUuid);
        }

        if (this.werewolfCureInitiatorUuid != null) {
            tag.putUUID("WerewolfCureInitiatorUuid", this.werewolfCureInitiatorUuid);
        }

        if (this.werewolfSourceUuid != null) {
            tag.putUUID("WerewolfSourceUuid", this.werewolfSourceUuid);
        }

        // Passes the saved flag and the registry provider along with the stack, so the codec can
        // write the item or skip it.
        VampiricVillagerStateNbtCodec.writeOriginalMainHand(
            tag,
            this.originalMainHandItemSaved,
            this.originalMainHandItem,
            registries
        );

        return tag;
    }

    /**
     * Reads every key with the same default as the field initializer, then restores the goal flags
     * to false, repairs contradictory flags and recomputes the cure mirror.
     */
    @Override
    public void deserializeNBT(HolderLookup.Provider registries, CompoundTag tag) {
        // getBoolean yields false for a missing key, which matches the default of these flags, so
        // they need no contains check.
        this.infected = tag.getBoolean("Infected");
        this.converted = tag.getBoolean("Converted");
        this.sanguinareActive = tag.getBoolean("SanguinareActive");
        // contains checks are used here because getLong would yield 0 for a missing key, which
        // differs from the -1 and Long.MIN_VALUE marks that mean unset.
        this.infectionStartTick = tag.contains("InfectionStartTick") ? tag.getLong("InfectionStartTick") : -1L;
        this.lastBiteTick = tag.contains("LastBiteTick") ? tag.getLong("LastBiteTick") : Long.MIN_VALUE;
        this.lastGrowthTick = tag.contains("LastGrowthTick") ? tag.getLong("LastGrowthTick") : -1L;
        this.lastBittenByMcaVampireTick = tag.contains("LastBittenByMcaVampireTick") ? tag.getLong("LastBittenByMcaVampireTick") : Long.MIN_VALUE;
        this.lastVampirePlayerBiteTick = tag.contains("LastVampirePlayerBiteTick") ? tag.getLong("LastVampirePlayerBiteTick") : Long.MIN_VALUE;
        this.lastAggressedByTick = tag.contains("LastAggressedByTick") ? tag.getLong("LastAggressedByTick") : Long.MIN_VALUE;
        this.retaliationUntilTick = tag.contains("RetaliationUntilTick") ? tag.getLong("RetaliationUntilTick") : Long.MIN_VALUE;
        this.defensiveModeUntilTick = tag.contains("DefensiveModeUntilTick") ? tag.getLong("DefensiveModeUntilTick") : Long.MIN_VALUE;
        this.lastVampireThreatTick = tag.contains("LastVampireThreatTick") ? tag.getLong("LastVampireThreatTick") : Long.MIN_VALUE;
        this.vampireThreatCount = tag.contains("VampireThreatCount") ? tag.getInt("VampireThreatCount") : 0;
        this.defensiveMode = tag.getBoolean("DefensiveMode");
        this.originalMainHandItemSaved = tag.getBoolean("OriginalMainHandItemSaved");
        this.defensiveWeaponEquippedLogged = tag.getBoolean("DefensiveWeaponEquippedLogged");
        this.hunterTraitApplied = tag.getBoolean("HunterTraitApplied");
        this.hunterAligned = tag.getBoolean("HunterAligned");
        this.hunterVillageApplied = tag.getBoolean("HunterVillageApplied");
        this.werewolfConverted = tag.getBoolean("WerewolfConverted");
        this.werewolfInfected = tag.getBoolean("WerewolfInfected");
        this.werewolfAppearanceApplied = tag.getBoolean("WerewolfAppearanceApplied");
        this.werewolfTraitApplied = tag.getBoolean("WerewolfTraitApplied");
        this.werewolfPartialForm = tag.getBoolean("WerewolfPartialForm");
        this.factionInheritanceProcessed = tag.getBoolean("FactionInheritanceProcessed");
        this.hunterAlignmentUntilTick = tag.contains("HunterAlignmentUntilTick") ? tag.getLong("HunterAlignmentUntilTick") : Long.MIN_VALUE;
        this.wasBittenByVampirePlayer = tag.getBoolean("WasBittenByVampirePlayer");
        this.biteWasConversionCause = tag.getBoolean("BiteWasConversionCause");
        this.originalAppearanceSaved = tag.getBoolean("OriginalAppearanceSaved");
        this.vampireAppearanceApplied = tag.getBoolean("VampireAppearanceApplied");
        this.vampireEyeIndexAssigned = tag.getBoolean("VampireEyeIndexAssigned");
        this.vampireNightScheduleApplied = tag.getBoolean("VampireNightScheduleApplied");
        this.curingVampire = tag.getBoolean("CuringVampire");
        this.curingWerewolf = tag.getBoolean("CuringWerewolf");
        // The combined flags are read first as fallbacks. When a per-faction key is missing, both
        // the vampire and werewolf flags take the combined value.
        boolean legacyCureHadWeakness = tag.getBoolean("CureHadWeakness");
        boolean legacyCureHadGoldenApple = tag.getBoolean("CureHadGoldenApple");
        boolean legacyCureHadGarlicInjection = tag.getBoolean("CureHadGarlicInjection");
        this.vampireCureHadWeakness = tag.contains("VampireCureHadWeakness") ? tag.getBoolean("VampireCureHadWeakness") : legacyCureHadWeakness;
        this.vampireCureHadGoldenApple = tag.contains("VampireCureHadGoldenApple") ? tag.getBoolean("VampireCureHadGoldenApple") : legacyCureHadGoldenApple;
        this.vampireCureHadGarlicInjection = tag.contains("VampireCureHadGarlicInjection") ? tag.getBoolean("VampireCureHadGarlicInjection") : legacyCureHadGarlicInjection;
        this.werewolfCureHadWeakness = tag.contains("WerewolfCureHadWeakness") ? tag.getBoolean("WerewolfCureHadWeakness") : legacyCureHadWeakness;
        this.werewolfCureHadGoldenApple = tag.contains("WerewolfCureHadGoldenApple") ? tag.getBoolean("WerewolfCureHadGoldenApple") : legacyCureHadGoldenApple;
        this.werewolfCureHadGarlicInjection = tag.contains("WerewolfCureHadGarlicInjection") ? tag.getBoolean("WerewolfCureHadGarlicInjection") : legacyCureHadGarlicInjection;
        this.vampireEyeIndex = tag.contains("VampireEyeIndex") ? tag.getInt("VampireEyeIndex") : -1;
        this.cureStage = tag.contains("CureStage") ? tag.getInt("CureStage") : 0;
        this.originalSkinGene = tag.contains("OriginalSkinGene") ? tag.getFloat("OriginalSkinGene") : 0.0F;
        this.originalMelaninGene = tag.contains("OriginalMelaninGene") ? tag.getFloat("OriginalMelaninGene") : 0.0F;
        this.originalHemoglobinGene = tag.contains("OriginalHemoglobinGene") ? tag.getFloat("OriginalHemoglobinGene") : 0.0F;
        this.originalFaceGene = tag.contains("OriginalFaceGene") ? tag.getFloat("OriginalFaceGene") : 0.0F;
        this.originalEyeBrightnessGene = tag.contains("OriginalEyeBrightnessGene") ? tag.getFloat("OriginalEyeBrightnessGene") : 0.0F;
        this.originalEyeDye = tag.contains("OriginalEyeDye") ? tag.getInt("OriginalEyeDye") : -1;
        this.originalEyeLeftDye = tag.contains("OriginalEyeLeftDye") ? tag.getInt("OriginalEyeLeftDye") : -1;
        this.originalSkinDye = tag.contains("OriginalSkinDye") ? tag.getInt("OriginalSkinDye") : -16777216;
        // A tag without a version key gets 1 when a snapshot was saved and 0 otherwise. Version 1
        // is what lets upgradeNativeAppearanceSnapshot fill in the eye and skin values later.
        this.appearanceSnapshotVersion = tag.contains("AppearanceSnapshotVersion") ? tag.getInt("AppearanceSnapshotVersion") : (this.originalAppearanceSaved ? 1 : 0);
        this.cureStartedTick = tag.contains("CureStartedTick") ? tag.getLong("CureStartedTick") : -1L;
        this.cureFinishTick = tag.contains("CureFinishTick") ? tag.getLong("CureFinishTick") : -1L;
        this.werewolfCureStartedTick = tag.contains("WerewolfCureStartedTick") ? tag.getLong("WerewolfCureStartedTick") : -1L;
        this.werewolfCureFinishTick = tag.contains("WerewolfCureFinishTick") ? tag.getLong("WerewolfCureFinishTick") : -1L;
        // The same fallback applies to expiry: a missing per-faction key takes the combined expire
        // tick, and Long.MIN_VALUE when that is missing too.
        long legacyCureIngredientExpireTick = tag.contains("CureIngredientExpireTick") ? tag.getLong("CureIngredientExpireTick") : Long.MIN_VALUE;
        this.vampireCureIngredientExpireTick = tag.contains("VampireCureIngredientExpireTick")
                ? tag.getLong("VampireCureIngredientExpireTick")
                : legacyCureIngredientExpireTick;
        this.werewolfCureIngredientExpireTick = tag.contains("WerewolfCureIngredientExpireTick")
                ? tag.getLong("WerewolfCureIngredientExpireTick")
                : legacyCureIngredientExpireTick;
        this.werewolfInfectionStartTick = tag.contains("WerewolfInfectionStartTick") ? tag.getLong("WerewolfInfectionStartTick") : -1L;
        this.werewolfInfectionFinishTick = tag.contains("WerewolfInfectionFinishTick") ? tag.getLong("WerewolfInfectionFinishTick") : -1L;
        this.werewolfLastTransformationTick = tag.contains("WerewolfLastTransformationTick") ? tag.getLong("WerewolfLastTransformationTick") : Long.MIN_VALUE;
        this.werewolfBiteCooldownUntilTick = tag.contains("WerewolfBiteCooldownUntilTick") ? tag.getLong("WerewolfBiteCooldownUntilTick") : Long.MIN_VALUE;
        this.lastCureCompletedTick = tag.contains("LastCureCompletedTick") ? tag.getLong("LastCureCompletedTick") : Long.MIN_VALUE;
        this.originalCustomSkin = tag.contains("OriginalCustomSkin") ? tag.getString("OriginalCustomSkin") : "";
        this.originalMcaSchedule = tag.contains("OriginalMcaSchedule") ? tag.getString("OriginalMcaSchedule") : "";
        this.lastAppliedVampireSchedule = tag.contains("LastAppliedVampireSchedule") ? tag.getString("LastAppliedVampireSchedule") : "";
        this.defensiveReason = tag.contains("DefensiveReason") ? tag.getString("DefensiveReason") : "";
        this.lastCureType = tag.contains("LastCureType") ? tag.getString("LastCureType") : "";
        this.hunterWeaponSelection = tag.contains("HunterWeaponSelection") ? tag.getString("HunterWeaponSelection") : "";
        this.hunterWeaponHand = tag.contains("HunterWeaponHand") ? tag.getString("HunterWeaponHand") : "";
        this.source = tag.hasUUID("Source") ? tag.getUUID("Source") : null;
        this.lastAggressorUuid = tag.hasUUID("LastAggressorUuid") ? tag.getUUID("LastAggressorUuid") : null;
        this.lastVampirePlayerBiteUuid = tag.hasUUID("LastVampirePlayerBiteUuid") ? tag.getUUID("LastVampirePlayerBiteUuid") : null;
        this.defensiveTargetUuid = tag.hasUUID("DefensiveTargetUuid") ? tag.getUUID("DefensiveTargetUuid") : null;
        this.cureInitiatorUuid = tag.hasUUID("CureInitiatorUuid") ? tag.getUUID("CureInitiatorUuid") : null;
        this.werewolfCureInitiatorUuid = tag.hasUUID("WerewolfCureInitiatorUuid") ? tag.getUUID("WerewolfCureInitiatorUuid") : null;
        this.werewolfSourceUuid = tag.hasUUID("WerewolfSourceUuid") ? tag.getUUID("WerewolfSourceUuid") : null;
        // The stack comes from the codec. originalMainHandItemSaved was already read from its own
        // key above.
        this.originalMainHandItem = VampiricVillagerStateNbtCodec.readOriginalMainHand(registries, tag);
        // Goal flags are not stored, so they are always reset here.
        this.aiGoalsAdded = false;
        this.defensiveGoalsAdded = false;
        this.hunterAiGoalsAdded = false;
        this.werewolfAiGoalsAdded = false;
        // A converted vampire cannot also be infected, defensive or hunter-aligned. Those flags
        // are cleared even if the tag says otherwise.
        if (this.converted) {
            this.infected = false;
            this.sanguinareActive = false;
            this.defensiveMode = false;
            this.hunterTraitApplied = false;
            this.hunterAligned = false;
            this.hunterVillageApplied = false;
        }
        // A converted werewolf loads as not infected and with its appearance and partial form on,
        // matching what finishWerewolfConversion sets.
        if (this.werewolfConverted) {
            this.werewolfInfected = false;
            this.werewolfAppearanceApplied = true;
            this.werewolfPartialForm = true;
        }
        // If both cures were saved as active, the vampire cure is kept and the werewolf cure
        // timing and initiator are dropped, matching the one-cure rule of the start methods.
        if (this.curingWerewolf && this.curingVampire) {
            this.curingWerewolf = false;
            this.werewolfCureStartedTick = -1L;
            this.werewolfCureFinishTick = -1L;
            this.werewolfCureInitiatorUuid = null;
        }
        // Recomputes the combined flags and expiry from the per-faction values just read, so the
        // mirror fields match them even when the tag held different combined values.
        this.updateLegacyCureProgressMirror();
    }
}
