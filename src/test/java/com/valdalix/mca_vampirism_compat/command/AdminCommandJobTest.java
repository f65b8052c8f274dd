/*
 * Drives the mca_vamp_compat command tree through the server's own dispatcher, using a
 * CommandSourceStack whose source records each system message as text in received. run clears that
 * list before each execute, so every assertion sees only the feedback of the command just run. The
 * int result is 1 for the successful commands here and 0 for the reported failures. The first test
 * covers the help texts, lookup by a quoted custom name, an unknown name and a source below
 * permission level 2. The second builds a totem village, checks the info line for a player inside
 * it, then moves the player out.
 */
package com.valdalix.mca_vampirism_compat.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.valdalix.mca_vampirism_compat.JobTestSupport;
import java.util.ArrayList;
import java.util.List;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.registry.EntitiesMCA;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The level-2 /mca_vamp_compat command as registered on the server's dispatcher. */
class AdminCommandJobTest {
    /** Feedback that reached the command's source, as text. */
    private final List<String> received = new ArrayList<>();

    /**
     * Builds a source with the given permission level; entity may be null for a console-like
     * source, or a player for commands that read the executor's position.
     */
    private CommandSourceStack source(ServerLevel level, int permission, Entity entity) {
        CommandSource recorder = new CommandSource() {
            @Override
            public void sendSystemMessage(Component message) {
                // Messages are stored as plain strings so tests can compare them against
                // translated or literal text.
                received.add(message.getString());
            }

            @Override
            public boolean acceptsSuccess() {
                // Both success and failure feedback must be accepted, or failing commands would
                // leave received empty.
                return true;
            }

            @Override
            public boolean acceptsFailure() {
                return true;
            }

            @Override
            public boolean shouldInformAdmins() {
                // Keeps feedback from being broadcast to operators, so the recorder is the only
                // place it lands.
                return false;
            }
        };
        // With no entity the source sits at the origin; otherwise it takes the entity's position
        // and passes the entity on, which village info needs.
        return new CommandSourceStack(recorder, entity == null ? Vec3.ZERO : entity.position(),
                level, permission, "Admin", Component.literal("Admin"), level.getServer(), entity);
    }

    private int run(CommandDispatcher<CommandSourceStack> dispatcher, String command, CommandSourceStack source)
            throws CommandSyntaxException {
        // Cleared first so leftover feedback from the previous command cannot satisfy the next
        // assertion.
        received.clear();
        return dispatcher.execute(command, source);
    }

    @Test
    void villagerCommandsResolveEveryNameFormAndReportToTheSource() throws Exception {
        ServerLevel level = JobTestSupport.level();
        CommandDispatcher<CommandSourceStack> dispatcher = level.getServer().getCommands().getDispatcher();
        VillagerEntityMCA villager = EntitiesMCA.FEMALE_VILLAGER.create(level);
        // The name contains a space, which is why the inspect commands quote it.
        villager.setCustomName(Component.literal("Seleris Vale"));
        villager.moveTo(-2000, 64, 2000);
        level.addFreshEntity(villager);
        CommandSourceStack admin = source(level, 2, null);

        // The bare command succeeds with 1 and sends exactly the help text.
        assertEquals(1, run(dispatcher, "mca_vamp_compat", admin));
        assertEquals(List.of(Component.translatable("mca_vamp_compat.command.help").getString()), received);
        assertEquals(1, run(dispatcher, "mca_vamp_compat village", admin));
        assertEquals(List.of(Component.translatable("mca_vamp_compat.command.village.help").getString()), received);
        assertEquals(1, run(dispatcher, "mca_vamp_compat inspect \"Seleris Vale\"", admin));
        // The inspect report must begin with the name followed by the villager's UUID in
        // parentheses.
        assertTrue(received.getFirst().startsWith("Seleris Vale (" + villager.getUUID() + ")"), received.toString());

        // A name no villager has fails with a message; a source below level 2 does not see the command.
        assertEquals(0, run(dispatcher, "mca_vamp_compat inspect \"Nobody Here\"", admin));
        assertEquals(List.of("No loaded MCA villager matches \"Nobody Here\"."), received);
        // A level-1 source fails while parsing, so execute throws CommandSyntaxException instead
        // of returning 0.
        assertThrows(CommandSyntaxException.class,
                () -> run(dispatcher, "mca_vamp_compat inspect \"Seleris Vale\"", source(level, 1, null)));
    }

    @Test
    void villageInfoDescribesTheTotemThePlayerStandsIn() throws Exception {
        ServerLevel level = JobTestSupport.level();
        CommandDispatcher<CommandSourceStack> dispatcher = level.getServer().getCommands().getDispatcher();
        // The totem sits at (-3000, 64, 3000); per the comment below, its MCA village box spans
        // -3024..-2976 on x and z.
        JobTestSupport.totemVillage(new BlockPos(-3000, 64, 3000), "vampirism:vampire");
        // At (-2995, 64, 3005) the player is inside that box.
        ServerPlayer player = JobTestSupport.joinPlayer("VillageAdmin", -2995, 64, 3005);
        CommandSourceStack admin = source(level, 2, player);

        // The MCA village box (x/z -3024..-2976) is the effect area; the fog adds the 4-block margin.
        assertEquals(1, run(dispatcher, "mca_vamp_compat village info", admin));
        // Worked numbers: the effect area ends one past the box (-2976 + 1 = -2975, 3024 + 1 =
        // 3025), and the fog widens the box by 4 on each side (-3024 - 4 = -3028, -2976 + 4 =
        // -2972); the village id may be any number.
        assertTrue(received.getFirst().matches("Faction vampirism:vampire, effect area \\[-3024, 54, 2976] - \\[-2975, 75, 3025], "
                + "fog area \\[-3028, 54, 2972] - \\[-2972, 75, 3028], MCA village \\d+"), received.toString());

        // (-3500, 64, 3500) lies outside the box, so the outline subcommand fails with 0 and the
        // not-inside message.
        player.moveTo(-3500, 64, 3500);
        assertEquals(0, run(dispatcher, "mca_vamp_compat village outline", admin));
        assertEquals(List.of("You are not inside an active totem village."), received);
    }
}
