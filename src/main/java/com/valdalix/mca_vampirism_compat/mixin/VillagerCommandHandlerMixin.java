/*
 * Intercepts MCA's villager command handler before MCA processes a command. It reads the handler's
 * target through a reflectively found "entity" field, cached in two static fields, and only acts
 * on VillagerEntityMCA targets. A command then passes through an ordered chain: permission denial,
 * the mission and cure gift handlers, social actions, then faction gift handling. The first
 * handler that claims the command sets the result to true, which skips MCA's own handling. "trade"
 * skips the social and faction gift steps and always reaches MCA unless permission is denied.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.mission.OccultVillageMissionService;
import com.valdalix.mca_vampirism_compat.service.McaFactionCommandPermissionService;
import com.valdalix.mca_vampirism_compat.service.McaFactionGiftService;
import com.valdalix.mca_vampirism_compat.service.McaVampireCureService;
import com.valdalix.mca_vampirism_compat.social.McaFactionSocialService;

import java.lang.reflect.Field;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.interaction.VillagerCommandHandler;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Integration: MCA routes villager command responses through this handler.
@Mixin(value = VillagerCommandHandler.class, remap = false)
public abstract class VillagerCommandHandlerMixin {
    /**
     * Cached reflective handle for the handler's "entity" field; null both before lookup and after
     * a failed lookup.
     */
    private static Field mcaVampirismCompat$entityField;
    /**
     * Separates "not yet looked up" from "looked up and not found", so a missing field is searched
     * for once. Because it is static, every handler instance shares the result.
     */
    private static boolean mcaVampirismCompat$entityFieldResolved;

    // Behavior: handles permission, gift and social commands before MCA; "trade" is left to MCA.
    @Inject(method = "handle",
            at = @At("HEAD"),
            cancellable = true)
    private void mcaVampirismCompat$handleMcaTradeCommand(ServerPlayer player, String command,
            CallbackInfoReturnable<Boolean> cir) {
        Entity entity = mcaVampirismCompat$getEntity();
        if (!(entity instanceof VillagerEntityMCA villager)) {
            return;
        }

        // A denied command counts as handled (true), so MCA never runs it.
        if (McaFactionCommandPermissionService.denyCommandIfNeeded(player, villager, command)) {
            cir.setReturnValue(true);
            return;
        }

        // The || short-circuits: the cure gift handler runs only when the mission handler did not
        // claim the gift. A claimed gift also ends the interaction through stopInteracting.
        if ("gift".equals(command)
                && (OccultVillageMissionService.handleGiftCommand(player, villager)
                        || McaVampireCureService.handleGiftCommand(player, villager))) {
            ((VillagerCommandHandler) (Object) this).stopInteracting();
            cir.setReturnValue(true);
            return;
        }

        // Any non-trade command, including a gift left unclaimed above, reaches the social
        // handler. A "trade" command sets no value and falls through to MCA.
        if (!"trade".equals(command)) {
            if (McaFactionSocialService.handleCommandAction(player, villager, command)) {
                cir.setReturnValue(true);
                return;
            }

            // Faction-specific gift handling runs after the mission and cure gift handlers.
            if ("gift".equals(command) && McaFactionGiftService.handleGiftCommand(player, villager)) {
                ((VillagerCommandHandler) (Object) this).stopInteracting();
                cir.setReturnValue(true);
            }
            return;
        }
    }

    private Entity mcaVampirismCompat$getEntity() {
        Field field = mcaVampirismCompat$getEntityField();
        if (field == null) {
            return null;
        }
        try {
            // Reads the field from this handler instance; a value that is not an Entity, including
            // null, yields null.
            Object value = field.get(this);
            return value instanceof Entity entity ? entity : null;
        } catch (IllegalAccessException exception) {
            McaVampirismCompat.debugLog("[MCA-INTERACTION] could not read MCA command entity error={}",
                    exception.toString());
            return null;
        }
    }

    // Looks up MCA's "entity" field reflectively once and caches the result.
    private Field mcaVampirismCompat$getEntityField() {
        if (mcaVampirismCompat$entityFieldResolved) {
            return mcaVampirismCompat$entityField;
        }

        // The flag is set before searching, so a failed search is never repeated.
        mcaVampirismCompat$entityFieldResolved = true;
        Class<?> type = this.getClass();
        // getDeclaredField only sees fields declared on that exact class, so the loop climbs the
        // superclass chain until the field is found or the chain ends.
        while (type != null) {
            try {
                Field field = type.getDeclaredField("entity");
                field.setAccessible(true);
                mcaVampirismCompat$entityField = field;
                return field;
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            }
        }

        McaVampirismCompat.debugLog("[MCA-INTERACTION] MCA command entity field not found");
        return null;
    }
}
