/*
 * Lists the kinds of village mission, each tied to a village faction id, an item to deliver (none
 * for HUNTER_URGENT_AID), an inclusive count range and whether werewolves are required. Counts are
 * drawn with randomRequiredCount, checked with sanitizeRequiredCount, and fall back to
 * requiredCount. A type's category comes from its constant name's suffix, and the category sets
 * its priority and default reward.
 */
package com.valdalix.mca_vampirism_compat.mission;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public enum OccultVillageMissionType {
    VAMPIRE_BLOOD("vampirism:vampire", "vampirism:blood_bottle", 2, 4, false),
    VAMPIRE_FANG("vampirism:vampire", "vampirism:vampire_fang", 1, 1, false),
    HUNTER_GARLIC("vampirism:hunter", "vampirism:garlic", 4, 10, false),
    HUNTER_GARLIC_INJECTION("vampirism:hunter", "vampirism:injection_garlic", 1, 1, false),
    HUNTER_URGENT_AID("vampirism:hunter", null, 0, 0, false),
    WEREWOLF_MUTTON("werewolves:werewolf", "minecraft:mutton", 4, 10, true),
    VAMPIRE_AFTER_ATTACK("vampirism:vampire", "vampirism:blood_bottle", 4, 4, false),
    HUNTER_AFTER_ATTACK("vampirism:hunter", "minecraft:bread", 8, 8, false),
    WEREWOLF_AFTER_ATTACK("werewolves:werewolf", "minecraft:mutton", 8, 8, true),
    VAMPIRE_SPECIALIST("vampirism:vampire", "vampirism:vampire_fang", 2, 2, false),
    HUNTER_SPECIALIST("vampirism:hunter", "minecraft:iron_ingot", 4, 4, false),
    WEREWOLF_SPECIALIST("werewolves:werewolf", "minecraft:bone", 4, 4, true);

    private final String villageFactionId;
    private final ResourceLocation requiredItem;
    private final int minimumRequiredCount;
    private final int maximumRequiredCount;
    private final boolean requiresWerewolves;

    OccultVillageMissionType(String villageFactionId, String requiredItem, int minimumRequiredCount,
                             int maximumRequiredCount, boolean requiresWerewolves) {
        this.villageFactionId = villageFactionId;
        // Parsed once when the enum is initialized; ResourceLocation.parse throws on a malformed
        // id.
        this.requiredItem = requiredItem == null ? null : ResourceLocation.parse(requiredItem);
        this.minimumRequiredCount = minimumRequiredCount;
        this.maximumRequiredCount = maximumRequiredCount;
        this.requiresWerewolves = requiresWerewolves;
    }

    public String villageFactionId() {
        return villageFactionId;
    }

    public ResourceLocation requiredItem() {
        return requiredItem;
    }

    /**
     * Gives fixed middle values for the three types with a count range (VAMPIRE_BLOOD 3 within 2
     * to 4) and the minimum for all others, whose minimum equals their maximum.
     */
    public int requiredCount() {
        return switch (this) {
            case VAMPIRE_BLOOD -> 3;
            case HUNTER_GARLIC, WEREWOLF_MUTTON -> 8;
            default -> minimumRequiredCount;
        };
    }

    public int randomRequiredCount(RandomSource random) {
        if (minimumRequiredCount == maximumRequiredCount)
            return minimumRequiredCount;
        // The bound is inclusive: HUNTER_GARLIC draws 4 + nextInt(7), giving 4 to 10.
        return minimumRequiredCount + random.nextInt(maximumRequiredCount - minimumRequiredCount + 1);
    }

    public int sanitizeRequiredCount(int value) {
        // Urgent aid has no required item and its count is forced to 0; for other types a value
        // outside the range falls back to requiredCount.
        if (isUrgentAid()) return 0;
        return value >= minimumRequiredCount && value <= maximumRequiredCount
                ? value : requiredCount();
    }

    public boolean isAfterAttack() {
        // The category depends on the constant's name, so renaming a constant changes its
        // category.
        return name().endsWith("_AFTER_ATTACK");
    }

    public boolean isSpecialist() {
        return name().endsWith("_SPECIALIST");
    }

    public boolean requiresFullBlood() {
        return this == VAMPIRE_BLOOD || this == VAMPIRE_AFTER_ATTACK;
    }

    public int priority() {
        // Urgent aid ranks 3, after-attack types 2, specialist types 1 and all others 0.
        return isUrgentAid() ? 3 : isAfterAttack() ? 2 : isSpecialist() ? 1 : 0;
    }

    public int defaultReward() {
        // After-attack types and urgent aid give 8, the three types with a count range give 3, and
        // the rest give 5.
        if (isUrgentAid() || isAfterAttack()) return 8;
        return this == VAMPIRE_BLOOD || this == HUNTER_GARLIC || this == WEREWOLF_MUTTON ? 3 : 5;
    }

    public boolean isUrgentAid() {
        return this == HUNTER_URGENT_AID;
    }

    public boolean requiresWerewolves() {
        return requiresWerewolves;
    }

    public String translationKey() {
        // For example, VAMPIRE_FANG gives mca_vamp_compat.village_mission.vampire_fang.
        return "mca_vamp_compat.village_mission." + name().toLowerCase(Locale.ROOT);
    }

    public ResourceLocation advancementId() {
        // The switch has no default, so a new constant will not compile until it is mapped to a
        // faction's favor path.
        String path = switch (this) {
            case VAMPIRE_BLOOD, VAMPIRE_FANG, VAMPIRE_AFTER_ATTACK, VAMPIRE_SPECIALIST ->
                    "vampire_village_favor";
            case HUNTER_GARLIC, HUNTER_GARLIC_INJECTION, HUNTER_URGENT_AID, HUNTER_AFTER_ATTACK, HUNTER_SPECIALIST ->
                    "hunter_village_favor";
            case WEREWOLF_MUTTON, WEREWOLF_AFTER_ATTACK, WEREWOLF_SPECIALIST ->
                    "werewolf_village_favor";
        };
        return ResourceLocation.fromNamespaceAndPath("mca_vamp_compat", path);
    }
}
