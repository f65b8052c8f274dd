/*
 * Runs the admin "village outline" command end to end. It places a totem, runs the command for a
 * player standing near it, and ticks the server. It then checks that every particle position the
 * player received lies on the border of the totem's effective area, and that particles stop after
 * the requested seconds. A second run checks that a 200-second request is reported as 60 seconds,
 * and that removing the player from the player list ends the outline, so a new player object with
 * the same profile receives nothing.
 */
package com.valdalix.mca_vampirism_compat.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.valdalix.mca_vampirism_compat.JobTestSupport;

import de.teamlapen.vampirism.blockentity.TotemBlockEntity;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The admin command draws the totem's village area in particles for a while, and logout stops it. */
class VillageOutlineJobTest {

    private static int outline(ServerPlayer player, int seconds) throws Exception {
        // The source has permission level 2 and the player as its entity; the command text is
        // built from the seconds, so 5 gives "mca_vamp_compat village outline 5".
        CommandSourceStack source = new CommandSourceStack(player, player.position(), player.serverLevel(), 2,
                player.getName().getString(), player.getDisplayName(), player.getServer(), player);
        return player.getServer().getCommands().getDispatcher().execute("mca_vamp_compat village outline " + seconds, source);
    }

    private static boolean onBorder(AABB area, Vec3 point) {
        boolean inX = point.x >= area.minX && point.x <= area.maxX;
        boolean inZ = point.z >= area.minZ && point.z <= area.maxZ;
        // Doubles are compared exactly: a point counts only if one coordinate equals an edge value
        // and the other lies within that edge's range, so (minX, y, midZ) passes and a point 0.01
        // inside does not; y is never checked.
        return inX && (point.z == area.minZ || point.z == area.maxZ) || inZ && (point.x == area.minX || point.x == area.maxX);
    }

    @Test
    void outlineFollowsTheAreaForItsSecondsAndStopsAtLogout() throws Exception {
        ServerLevel level = JobTestSupport.level();
        BlockPos base = new BlockPos(-6000, 64, 10000);
        TotemBlockEntity totem = VillageCaptureJobTest.placeTotem(level, base);
        ServerPlayer admin = JobTestSupport.joinPlayer("OutlineAdmin", base.getX() + 5, base.getY(), base.getZ());

        assertEquals(1, outline(admin, 5));
        JobTestSupport.tick(20);
        AABB area = McaVillageEffectBoundsService.getEffectiveArea(totem);
        List<Vec3> sent = admin.getReceivedParticlePositions();
        // After 20 ticks at least 8 positions must have arrived.
        assertTrue(sent.size() >= 8, "two updates of at least 4 points");
        assertTrue(sent.stream().allMatch(point -> onBorder(area, point)));
        // 120 ticks in all is past the 5-second (100-tick) duration, so the count taken here must
        // not grow over the next 20 ticks.
        JobTestSupport.tick(100);
        int afterExpiry = admin.getReceivedParticlePositions().size();
        JobTestSupport.tick(20);
        assertEquals(afterExpiry, admin.getReceivedParticlePositions().size());

        // Logout ends the outline: the same player logging back in gets no more particles.
        assertEquals(1, outline(admin, 200));
        // The reply names 60 seconds for a request of 200.
        assertEquals("Showing the village outline for 60 seconds.", admin.getReceivedMessages().getLast().getString());
        level.getServer().getPlayerList().remove(admin);
        // A new ServerPlayer with the same game profile, placed at the same spot, models the same
        // account logging back in.
        ServerPlayer again = new ServerPlayer(level.getServer(), level, admin.getGameProfile(), ClientInformation.createDefault());
        again.moveTo(admin.getX(), admin.getY(), admin.getZ());
        level.getServer().getPlayerList().placeNewPlayer(again);
        JobTestSupport.tick(40);
        assertTrue(again.getReceivedParticlePositions().isEmpty());
        level.getServer().getPlayerList().remove(again);
    }
}
