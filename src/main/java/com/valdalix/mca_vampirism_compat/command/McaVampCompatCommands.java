/*
 * Builds one command tree whose villager subcommands hand the raw argument text to findVillager
 * and whose village subcommands look up the totem at the calling player's block through totemAt.
 * Both lookups send their own failure message, so each handler just returns 0 when nothing was
 * found and 1 once it has acted, and the command result shows whether anything happened. Inspect
 * and the village subcommands only read state and reply to the caller; resync changes the villager
 * and is broadcast to other operators.
 */
package com.valdalix.mca_vampirism_compat.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.valdalix.mca_vampirism_compat.VampiricVillagerState;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.service.McaSpecialVillagerClassifier;
import com.valdalix.mca_vampirism_compat.service.McaSpecialVillagerRuntimeService;
import com.valdalix.mca_vampirism_compat.service.McaVillageEffectBoundsService;
import com.valdalix.mca_vampirism_compat.service.McaVillageOutlineService;

import de.teamlapen.vampirism.blockentity.TotemBlockEntity;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/**
 * The level-2 administrative command. Villagers are named by a quoted display name, a one-word
 * name, a UUID or an entity selector; the village group works on the totem the player stands in.
 */
public final class McaVampCompatCommands {
    /**
     * Used when `village outline` is given without a number; it goes to the outline service
     * exactly as a typed value would.
     */
    private static final int DEFAULT_OUTLINE_SECONDS = 30;

    private McaVampCompatCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Both villager arguments are greedy strings, so a name with spaces or a selector with
        // brackets arrives whole and is parsed later by findVillager. The seconds argument has no
        // bounds here; the outline service receives it unchanged and reports back the value it
        // used.
        dispatcher.register(Commands.literal("mca_vamp_compat")
                .requires(source -> source.hasPermission(2))
                .executes(context -> help(context, "mca_vamp_compat.command.help"))
                .then(Commands.literal("inspect")
                        .then(Commands.argument("villager", StringArgumentType.greedyString())
                                .executes(McaVampCompatCommands::inspect)))
                .then(Commands.literal("resync")
                        .then(Commands.argument("villager", StringArgumentType.greedyString())
                                .executes(McaVampCompatCommands::resync)))
                .then(Commands.literal("village")
                        .executes(context -> help(context, "mca_vamp_compat.command.village.help"))
                        .then(Commands.literal("outline")
                                .executes(context -> outline(context, DEFAULT_OUTLINE_SECONDS))
                                .then(Commands.argument("seconds", IntegerArgumentType.integer())
                                        .executes(context -> outline(context, IntegerArgumentType.getInteger(context, "seconds")))))
                        .then(Commands.literal("info")
                                .executes(McaVampCompatCommands::villageInfo))));
    }

    /**
     * The help text goes only to the caller (false), not to other operators, and counts as
     * success.
     */
    private static int help(CommandContext<CommandSourceStack> context, String key) {
        context.getSource().sendSuccess(() -> Component.translatable(key), false);
        return 1;
    }

    private static int inspect(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Optional<VillagerEntityMCA> found = findVillager(context);
        if (found.isEmpty()) {
            return 0;
        }
        VillagerEntityMCA villager = found.get();
        // The capability may be absent; every flag then shows false, so such a villager reads like
        // one with no vampiric state.
        Optional<VampiricVillagerState> state = ModCapabilities.get(villager);
        // The translation arguments are positional: name, UUID, classification, then infected,
        // converted, werewolf-converted and hunter-aligned, in the order the key's placeholders
        // expect.
        context.getSource().sendSuccess(() -> Component.translatable("mca_vamp_compat.command.inspect",
                villager.getName(),
                villager.getUUID().toString(),
                McaSpecialVillagerClassifier.classify(villager).name(),
                state.map(VampiricVillagerState::isInfected).orElse(false),
                state.map(VampiricVillagerState::isConverted).orElse(false),
                state.map(VampiricVillagerState::isWerewolfConverted).orElse(false),
                state.map(VampiricVillagerState::isHunterAligned).orElse(false)), false);
        return 1;
    }

    private static int resync(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Optional<VillagerEntityMCA> found = findVillager(context);
        if (found.isEmpty()) {
            return 0;
        }
        // Synchronizes before replying, and the reply is broadcast to operators (true) because
        // this call changes the villager.
        McaSpecialVillagerRuntimeService.synchronizeNow(found.get());
        context.getSource().sendSuccess(() -> Component.translatable("mca_vamp_compat.command.resync", found.get().getName()), true);
        return 1;
    }

    private static int outline(CommandContext<CommandSourceStack> context, int seconds) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        Optional<TotemBlockEntity> totem = totemAt(context.getSource(), player);
        if (totem.isEmpty()) {
            return 0;
        }
        int used = McaVillageOutlineService.start(player, totem.get(), seconds);
        // Reports the value the service returned, which may differ from the seconds that were
        // requested.
        context.getSource().sendSuccess(() -> Component.translatable("mca_vamp_compat.command.village.outline", used), false);
        return 1;
    }

    private static int villageInfo(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // When no totem is found, flatMap skips describeArea and totemAt has already sent the
        // failure. When a totem is found but describeArea is empty, the command returns 0 without
        // any message.
        Optional<McaVillageEffectBoundsService.VillageAreaInfo> info = totemAt(context.getSource(), player)
                .flatMap(McaVillageEffectBoundsService::describeArea);
        if (info.isEmpty()) {
            return 0;
        }
        McaVillageEffectBoundsService.VillageAreaInfo area = info.get();
        // The MCA village id is shown only when the area comes from MCA bounds; describe turns a
        // missing box into "-".
        context.getSource().sendSuccess(() -> Component.translatable("mca_vamp_compat.command.village.info",
                area.factionId(),
                describe(area.effectiveArea()),
                describe(area.fogArea()),
                area.usesMcaBounds() ? String.valueOf(area.mcaVillageId()) : "-"), false);
        return 1;
    }

    private static Optional<TotemBlockEntity> totemAt(CommandSourceStack source, ServerPlayer player) {
        // Looks in the player's own level at the block the player stands in, not in the command
        // source's level.
        Optional<TotemBlockEntity> totem = McaVillageEffectBoundsService.findActiveTotemAt(player.serverLevel(), player.blockPosition());
        if (totem.isEmpty()) {
            source.sendFailure(Component.translatable("mca_vamp_compat.command.village.none"));
        }
        return totem;
    }

    /**
     * A selector is parsed as the game parses one; otherwise the text, without surrounding quotes,
     * is a UUID or the villager's visible name, looked up in every loaded level.
     */
    private static Optional<VillagerEntityMCA> findVillager(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        // Trimmed so that stray spaces around a name or UUID do not affect the match.
        String text = StringArgumentType.getString(context, "villager").trim();
        if (text.startsWith("@")) {
            // A parse error throws CommandSyntaxException, which Brigadier reports. The first MCA
            // villager among the selected entities wins, entities of other types are skipped, and
            // an empty result falls through to the not-found message.
            for (Entity entity : EntityArgument.entities().parse(new StringReader(text)).findEntities(source)) {
                if (entity instanceof VillagerEntityMCA villager) {
                    return Optional.of(villager);
                }
            }
        } else {
            // The length check keeps a lone `"` from being cut to an empty name. For example,
            // `"Anna Lee"` becomes Anna Lee, while Anna Lee without quotes stays as it is.
            String name = text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")
                    ? text.substring(1, text.length() - 1)
                    : text;
            UUID uuid = parseUuid(name);
            for (ServerLevel level : source.getServer().getAllLevels()) {
                // Within each level the UUID lookup comes first and the name scan second. Text
                // that parses as a UUID but finds no villager is still compared as a name, and the
                // first match across levels is returned.
                if (uuid != null && level.getEntity(uuid) instanceof VillagerEntityMCA villager) {
                    return Optional.of(villager);
                }
                for (Entity entity : level.getAllEntities()) {
                    // The comparison is exact and case-sensitive against the displayed name
                    // string; when several villagers share a name, the first one iterated is
                    // returned.
                    if (entity instanceof VillagerEntityMCA villager && name.equals(villager.getName().getString())) {
                        return Optional.of(villager);
                    }
                }
            }
        }
        // Quotes the trimmed text, including any quotes the user typed.
        source.sendFailure(Component.translatable("mca_vamp_compat.command.villager_not_found", text));
        return Optional.empty();
    }

    /**
     * Returns null instead of throwing, and null turns off the UUID branch in findVillager.
     */
    private static UUID parseUuid(String text) {
        try {
            return UUID.fromString(text);
        } catch (IllegalArgumentException notUuid) {
            return null;
        }
    }

    /**
     * %.0f rounds each coordinate to a whole number, and Locale.ROOT keeps the digits independent
     * of the server locale. A box from (-24.2, 60, 8.4) to (24.2, 72, 56.4) prints as [-24, 60, 8]
     * - [24, 72, 56].
     */
    private static String describe(AABB area) {
        return area == null ? "-" : String.format(Locale.ROOT, "[%.0f, %.0f, %.0f] - [%.0f, %.0f, %.0f]",
                area.minX, area.minY, area.minZ, area.maxX, area.maxY, area.maxZ);
    }
}
