/*
 * Binds three specialist professions (vampire expert, hunter expert and werewolf expert) to their
 * workstation blocks and to the faction a villager needs to take them. Every lookup goes through
 * Specialization, which is resolved by the registry key of a profession or a block; any other
 * profession or block is unrestricted. For live villagers, a world job-site assignment is rejected
 * only when the remembered job site is that specialization's workstation and the villager lacks
 * the faction; the point of interest is then released and the memory erased. For stored villager
 * info used by a Trader workstation, the mismatch is rejected with an action-bar message, and a
 * specialist advancement is awarded once the matching profession is actually held.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.advancement.McaAdvancementService;
import com.valdalix.mca_vampirism_compat.advancement.McaCompatAdvancements;
import com.valdalix.mca_vampirism_compat.easyvillagers.readonly.StoredMcaVillagerInfo;

import java.util.Optional;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;

public final class McaSpecialistProfessionService {
    public static final ResourceLocation VAMPIRE_EXPERT = ResourceLocation.fromNamespaceAndPath("vampirism", "vampire_expert");
    public static final ResourceLocation HUNTER_EXPERT = ResourceLocation.fromNamespaceAndPath("vampirism", "hunter_expert");
    public static final ResourceLocation WEREWOLF_EXPERT = ResourceLocation.fromNamespaceAndPath("werewolves", "werewolf_expert");

    private static final ResourceLocation VAMPIRE_ALTAR = ResourceLocation.fromNamespaceAndPath("vampirism", "altar_inspiration");
    private static final ResourceLocation HUNTER_TABLE = ResourceLocation.fromNamespaceAndPath("vampirism", "hunter_table");
    private static final ResourceLocation WEREWOLF_ALTAR = ResourceLocation.fromNamespaceAndPath("werewolves", "stone_altar");

    private McaSpecialistProfessionService() {
    }

    /**
     * Professions without a specialization map to empty, so they fall through to true.
     */
    public static boolean canUseProfession(VillagerEntityMCA villager, VillagerProfession profession) {
        return specializationFor(profession)
                .map(specialization -> specialization.matches(villager))
                .orElse(true);
    }

    /**
     * Returns true only when the villager's job site is this specialization's workstation in its
     * own dimension and the villager fails the faction check. Returning true has a side effect:
     * the job site is freed before the result is returned. A villager that holds the profession
     * through other means is not rejected here.
     */
    public static boolean shouldRejectMcaProfessionChange(VillagerEntityMCA villager, VillagerProfession profession) {
        Optional<Specialization> specialization = specializationFor(profession);
        if (villager == null || specialization.isEmpty()) {
            return false;
        }
        if (!isAlternativeWorldWorkstation(villager, specialization.get())) {
            return false;
        }
        if (specialization.get().matches(villager)) {
            return false;
        }
        releaseRejectedWorkstation(villager);
        McaVampirismCompat.debugLog("[SPECIALIST-PROFESSION] rejected world assignment villager={} profession={} reason=WRONG_FACTION", villager.getUUID(), professionId(profession));
        return true;
    }

    private static boolean isAlternativeWorldWorkstation(VillagerEntityMCA villager, Specialization specialization) {
        // A job site in another dimension yields false, because its block cannot be read from this
        // level.
        return villager.getBrain().getMemory(MemoryModuleType.JOB_SITE)
                .filter(jobSite -> jobSite.dimension().equals(villager.level().dimension()))
                .map(jobSite -> specializationFor(villager.level().getBlockState(jobSite.pos()).getBlock())
                        .filter(specialization::equals)
                        .isPresent())
                .orElse(false);
    }

    /**
     * The point of interest is released only on a server level in the same dimension, but the
     * JOB_SITE memory is erased in every case, so the villager stops pathing to the rejected
     * block.
     */
    private static void releaseRejectedWorkstation(VillagerEntityMCA villager) {
        villager.getBrain().getMemory(MemoryModuleType.JOB_SITE).ifPresent(jobSite -> {
            if (villager.level() instanceof ServerLevel level && jobSite.dimension().equals(level.dimension())) {
                level.getPoiManager().release(jobSite.pos());
            }
        });
        villager.getBrain().eraseMemory(MemoryModuleType.JOB_SITE);
    }

    /**
     * Returns false, allowing the change, for non-specialist blocks and for null, unresolved or
     * non-MCA info, so only a known MCA villager of the wrong faction is blocked.
     */
    public static boolean rejectIncompatibleTraderWorkstation(StoredMcaVillagerInfo info, Block workstation, Player player) {
        Optional<Specialization> specialization = specializationFor(workstation);
        if (specialization.isEmpty() || info == null || !info.resolved() || !info.isMca()) {
            return false;
        }
        if (specialization.get().matches(info)) {
            return false;
        }
        // The message is sent only from the server side; passing true to displayClientMessage
        // shows it on the action bar instead of in chat.
        if (player != null && !player.level().isClientSide) {
            player.displayClientMessage(Component.translatable(specialization.get().requiredFactionMessage()), true);
        }
        McaVampirismCompat.debugLog("[SPECIALIST-PROFESSION] rejected Trader workstation player={} block={} expectedFaction={} source={} vampire={} hunter={} werewolf={}", player == null ? null : player.getName().getString(), workstationId(workstation), specialization.get().name(), info.stackSource(), info.isVampire(), info.isHunter(), info.isWerewolf());
        return true;
    }

    public static Optional<VillagerProfession> professionForWorkstation(Block workstation) {
        // This maps the block to its specialization's profession id and resolves that id through
        // the profession registry.
        return specializationFor(workstation).map(Specialization::professionId).map(BuiltInRegistries.VILLAGER_PROFESSION::get);
    }

    /**
     * A null profession gives empty; otherwise the profession's registry key is matched against
     * the three profession ids.
     */
    public static Optional<Specialization> specializationFor(VillagerProfession profession) {
        if (profession == null) {
            return Optional.empty();
        }
        ResourceLocation id = BuiltInRegistries.VILLAGER_PROFESSION.getKey(profession);
        return Specialization.byProfessionId(id);
    }

    /**
     * A null block gives a null id, which matches no workstation id, so the result is empty.
     */
    public static Optional<Specialization> specializationFor(Block workstation) {
        return Specialization.byWorkstationId(workstationId(workstation));
    }

    public static boolean isSpecialistWorkstation(Block workstation) {
        return specializationFor(workstation).isPresent();
    }


    /**
     * Awards only when the change has really taken effect: the stored info must match the faction,
     * a live entity must exist, and that entity's current profession must already equal the
     * specialization's profession.
     */
    public static void awardTraderSpecialistIfApplied(StoredMcaVillagerInfo info, Block workstation, Player player) {
        if (info == null || !info.resolved() || !info.isMca() || player == null || player.level().isClientSide || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        specializationFor(workstation).ifPresent(specialization -> {
            if (!specialization.matches(info) || info.villagerEntity() == null || !specialization.professionId().equals(professionId(info.villagerEntity().getVillagerData().getProfession()))) {
                return;
            }
            // The switch covers all three constants, so it needs no default branch.
            ResourceLocation advancement = switch (specialization) {
                case VAMPIRE -> McaCompatAdvancements.VAMPIRE_SPECIALIST;
                case HUNTER -> McaCompatAdvancements.HUNTER_SPECIALIST;
                case WEREWOLF -> McaCompatAdvancements.WEREWOLF_SPECIALIST;
            };
            McaAdvancementService.award(serverPlayer, advancement);
        });
    }

    /**
     * Returns null for a null block instead of querying the registry.
     */
    private static ResourceLocation workstationId(Block workstation) {
        return workstation == null ? null : BuiltInRegistries.BLOCK.getKey(workstation);
    }

    private static ResourceLocation professionId(VillagerProfession profession) {
        return BuiltInRegistries.VILLAGER_PROFESSION.getKey(profession);
    }

    /**
     * Each constant pairs a profession id, its workstation block id and the translation key shown
     * when the faction is wrong.
     */
    public enum Specialization {
        VAMPIRE(VAMPIRE_EXPERT, VAMPIRE_ALTAR, "mca_vamp_compat.specialist.requires_vampire"),
        HUNTER(HUNTER_EXPERT, HUNTER_TABLE, "mca_vamp_compat.specialist.requires_hunter"),
        WEREWOLF(WEREWOLF_EXPERT, WEREWOLF_ALTAR, "mca_vamp_compat.specialist.requires_werewolf");

        private final ResourceLocation professionId;
        private final ResourceLocation workstationId;
        private final String requiredFactionMessage;

        Specialization(ResourceLocation professionId, ResourceLocation workstationId, String requiredFactionMessage) {
            this.professionId = professionId;
            this.workstationId = workstationId;
            this.requiredFactionMessage = requiredFactionMessage;
        }

        /**
         * Linear scan over the three constants; a null id matches none of them and gives empty.
         */
        private static Optional<Specialization> byProfessionId(ResourceLocation professionId) {
            for (Specialization specialization : values()) {
                if (specialization.professionId.equals(professionId)) {
                    return Optional.of(specialization);
                }
            }
            return Optional.empty();
        }

        private static Optional<Specialization> byWorkstationId(ResourceLocation workstationId) {
            for (Specialization specialization : values()) {
                if (specialization.workstationId.equals(workstationId)) {
                    return Optional.of(specialization);
                }
            }
            return Optional.empty();
        }

        /**
         * Faction check against the live entity, through the state services.
         */
        private boolean matches(VillagerEntityMCA villager) {
            return switch (this) {
                case VAMPIRE -> McaVampireStateService.isVampire(villager);
                case HUNTER -> McaHunterAlignmentService.isMcaHunterVillager(villager);
                case WEREWOLF -> McaWerewolfStateService.isWerewolf(villager);
            };
        }

        /**
         * Faction check against the flags stored in the info, without needing a live entity.
         */
        private boolean matches(StoredMcaVillagerInfo villager) {
            return switch (this) {
                case VAMPIRE -> villager.isVampire();
                case HUNTER -> villager.isHunter();
                case WEREWOLF -> villager.isWerewolf();
            };
        }

        public ResourceLocation professionId() {
            return professionId;
        }

        public String requiredFactionMessage() {
            return requiredFactionMessage;
        }
    }
}
