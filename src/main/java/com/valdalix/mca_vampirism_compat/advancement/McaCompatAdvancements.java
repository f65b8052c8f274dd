/*
 * Holds the fixed resource locations for every compatibility advancement, all in the mod's
 * namespace, together with the one criterion name used to grant them. Code that awards
 * advancements refers to these constants, so a changed path here must match the advancement data
 * files.
 */
package com.valdalix.mca_vampirism_compat.advancement;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;

import net.minecraft.resources.ResourceLocation;

/**
 * Stable identifiers for the compatibility advancement tree.
 */
public final class McaCompatAdvancements {
    /**
     * Every grant in McaAdvancementService awards this criterion name, so each advancement
     * definition needs a criterion called exactly this.
     */
    public static final String CRITERION = "completed";

    public static final ResourceLocation VAMPIRE_INFECTION = id("vampire_infection");
    public static final ResourceLocation VAMPIRE_CONVERSION = id("vampire_conversion");
    public static final ResourceLocation VAMPIRE_TRADE = id("vampire_trade_discount");
    public static final ResourceLocation HUNTER_BLOOD = id("hunter_blood");
    public static final ResourceLocation VAMPIRE_SPECIALIST = id("vampire_specialist");
    public static final ResourceLocation HUNTER_TRADE = id("hunter_trade_discount");
    public static final ResourceLocation HUNTER_SPECIALIST = id("hunter_specialist");
    public static final ResourceLocation WEREWOLF_INFECTION = id("werewolf_infection");
    public static final ResourceLocation WEREWOLF_CONVERSION = id("werewolf_conversion");
    public static final ResourceLocation WEREWOLF_TRADE = id("werewolf_trade_discount");
    public static final ResourceLocation WEREWOLF_SPECIALIST = id("werewolf_specialist");
    public static final ResourceLocation EARLY_INFECTION_TREATMENT = id("treat_early_infection");
    public static final ResourceLocation COMPLETE_CURE = id("complete_cure");

    public static final ResourceLocation INHERITED_BABY = id("inherited_baby");
    public static final ResourceLocation FACTION_PICKUP = id("faction_safe_carrying");
    public static final ResourceLocation VAMPIRE_VILLAGE_FAVOR = id("vampire_village_favor");
    public static final ResourceLocation HUNTER_VILLAGE_FAVOR = id("hunter_village_favor");
    public static final ResourceLocation WEREWOLF_VILLAGE_FAVOR = id("werewolf_village_favor");
    public static final ResourceLocation URGENT_HUNTER_AID = id("urgent_hunter_aid");

    private McaCompatAdvancements() {}

    /**
     * Every id uses MOD_ID as its namespace. For example, "hunter_blood" becomes
     * mca_vamp_compat:hunter_blood.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(McaVampirismCompat.MOD_ID, path);
    }
}
