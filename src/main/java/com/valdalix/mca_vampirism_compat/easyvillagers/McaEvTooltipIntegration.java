/*
 * Registers a tooltip contributor with the optional compatibility mod's stored-villager info API
 * through reflection. For stacks that hold an MCA villager, the contributor adds one faction line
 * and any curing lines.
 */
package com.valdalix.mca_vampirism_compat.easyvillagers;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.easyvillagers.readonly.StoredMcaFactionResolver;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class McaEvTooltipIntegration {
    private McaEvTooltipIntegration() {
    }

    /**
     * A missing API class or register method is skipped silently; any other reflective failure,
     * such as an exception thrown inside register, is logged as a warning.
     */
    public static void register() {
        try {
            Class<?> api = Class.forName("com.valdalix.mcaevcompat.api.StoredVillagerInfoApi");
            BiConsumer<ItemStack, List<Component>> contributor = McaEvTooltipIntegration::append;
            api.getMethod("register", String.class, BiConsumer.class)
                .invoke(null, "mca_vamp_compat", contributor);
        } catch (ClassNotFoundException | NoSuchMethodException ignored) {
            // The compatibility mod is optional.
        } catch (ReflectiveOperationException exception) {
            McaVampirismCompat.LOGGER.warn("Could not register optional EV tooltip information", exception);
        }
    }

    private static void append(ItemStack stack, List<Component> lines) {
        StoredMcaFactionResolver.StoredFactionSnapshot info = StoredMcaFactionResolver.resolveFactionSnapshot(stack);
        if (!info.isMca()) {
            return;
        }

        // Vampire comes before werewolf and werewolf before hunter, so a snapshot flagged werewolf
        // and hunter shows werewolf; a snapshot with no flag set shows human.
        String faction = info.isVampire() ? "vampire"
            : info.isWerewolf() ? "werewolf"
            : info.isHunter() ? "hunter" : "human";
        lines.add(Component.translatable("mca_vamp_compat.stored.faction." + faction));

        // The curing flags come from the sanitized State copy, and no curing line is added when
        // the stack has no valid State.
        McaEvStatePayload.readState(stack).ifPresent(state -> {
            if (state.getBoolean("CuringVampire")) {
                lines.add(Component.translatable("mca_vamp_compat.stored.curing_vampire"));
            }
            if (state.getBoolean("CuringWerewolf")) {
                lines.add(Component.translatable("mca_vamp_compat.stored.curing_werewolf"));
            }
        });
    }
}
