/*
 * Draws a temporary particle outline of a village totem's effective area for each player who asks
 * for it. start stores one session per player UUID in a static map and replaces any earlier
 * session. On each call, tick walks the sessions, drops ended ones and redraws each live outline
 * every ten game ticks. outlinePoints spreads points evenly along the area's rectangular border,
 * and render sends them only to the owning player in a dust colour picked from the totem's faction
 * ID.
 */
package com.valdalix.mca_vampirism_compat.service;

import de.teamlapen.vampirism.blockentity.TotemBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

public final class McaVillageOutlineService {
    /**
     * A redraw happens when game time is a multiple of this, so all sessions in a level draw on
     * the same ticks.
     */
    private static final long UPDATE_INTERVAL_TICKS = 10L;
    private static final int MAX_PARTICLES_PER_UPDATE = 128;
    private static final double PREFERRED_POINT_SPACING = 8.0D;
    private static final Map<UUID, OutlineSession> SESSIONS = new HashMap<>();

    private McaVillageOutlineService() {
    }

    /** Returns the seconds the outline runs for, or 0 when none was started. */
    public static int start(ServerPlayer player, TotemBlockEntity totem, int durationSeconds) {
        if (player == null || totem == null || !(totem.getLevel() instanceof ServerLevel level)) {
            return 0;
        }
        // Duration is clamped to 5..60 seconds and converted at 20 ticks per second, e.g. 90
        // becomes 60 seconds, ending 1200 ticks from now.
        int seconds = Math.max(5, Math.min(60, durationSeconds));
        long expiresAt = level.getGameTime() + seconds * 20L;
        SESSIONS.put(player.getUUID(), new OutlineSession(level.dimension(), totem.getBlockPos().immutable(), expiresAt));
        return seconds;
    }

    public static void stop(ServerPlayer player) {
        if (player != null) {
            SESSIONS.remove(player.getUUID());
        }
    }

    public static void tick(MinecraftServer server) {
        if (server == null || SESSIONS.isEmpty()) {
            return;
        }
        // Expired keys are collected and removed after the loop, because removing from the HashMap
        // while iterating its entry set would throw ConcurrentModificationException.
        List<UUID> expired = new ArrayList<>();
        for (Map.Entry<UUID, OutlineSession> entry : SESSIONS.entrySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            OutlineSession session = entry.getValue();
            ServerLevel level = server.getLevel(session.dimension());
            // A session ends when the player is offline, the session's level is gone, the player
            // is in another level, or the expiry time is reached.
            if (player == null || level == null || player.serverLevel() != level || level.getGameTime() >= session.expiresAt()) {
                expired.add(entry.getKey());
                continue;
            }
            if (level.getGameTime() % UPDATE_INTERVAL_TICKS != 0L) {
                continue;
            }

            BlockEntity blockEntity = level.getBlockEntity(session.totemPos());
            // The totem is looked up again on each redraw; a removed or inactive totem, or a null
            // area below, ends the session.
            if (!(blockEntity instanceof TotemBlockEntity totem) || !McaVillageEffectBoundsService.isActiveVillageTotem(totem)) {
                expired.add(entry.getKey());
                continue;
            }
            AABB area = McaVillageEffectBoundsService.getEffectiveArea(totem);
            if (area == null) {
                expired.add(entry.getKey());
                continue;
            }
            render(level, player, area, dustFor(McaVillageEffectBoundsService.factionId(totem)));

        }
        expired.forEach(SESSIONS::remove);
    }

    static List<OutlinePoint> outlinePoints(AABB area, double y) {
        if (area == null || area.getXsize() <= 0 || area.getZsize() <= 0) {
            return List.of();
        }

        double width = area.getXsize();
        double depth = area.getZsize();
        double perimeter = width * 2.0D + depth * 2.0D;
        // One point per 8 blocks of perimeter, rounded up and kept between 4 and 128, e.g. an 80
        // by 48 area has perimeter 256 and gets 32 points.
        int pointCount = Math.max(4, Math.min(MAX_PARTICLES_PER_UPDATE, (int) Math.ceil(perimeter / PREFERRED_POINT_SPACING)));
        List<OutlinePoint> points = new ArrayList<>(pointCount);
        for (int index = 0; index < pointCount; index++) {
            // Each point sits at an even share of the perimeter, walked along the minZ, maxX, maxZ
            // and minX edges in turn, with each passed edge length subtracted; e.g. in the 80 by
            // 48 area, index 12 is at 96 and lands at (maxX, minZ + 16).
            double distance = perimeter * index / pointCount;
            if (distance < width) {
                points.add(new OutlinePoint(area.minX + distance, y, area.minZ));
            } else if ((distance -= width) < depth) {
                points.add(new OutlinePoint(area.maxX, y, area.minZ + distance));
            } else if ((distance -= depth) < width) {
                points.add(new OutlinePoint(area.maxX - distance, y, area.maxZ));
            } else {
                distance -= width;
                points.add(new OutlinePoint(area.minX, y, area.maxZ - distance));
            }
        }
        return points;
    }

    private static void render(ServerLevel level, ServerPlayer player, AABB area, DustParticleOptions dust) {
        // The height follows the player's feet plus 0.15, kept one block inside the build limits.
        double y = Math.max(level.getMinBuildHeight() + 1.0D, Math.min(level.getMaxBuildHeight() - 1.0D, player.getY() + 0.15D));
        for (OutlinePoint point : outlinePoints(area, y)) {
            // Sent only to this player, with the long-distance flag set, one particle and zero
            // spread and speed, so each lands exactly on its point.
            level.sendParticles(player, dust, true, point.x(), point.y(), point.z(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    private static DustParticleOptions dustFor(String factionId) {
        // A null faction ID falls through to the default grey.
        int rgb = switch (factionId == null ? "" : factionId) {
            case "vampirism:hunter" -> 0xC89B3C;
            case "vampirism:vampire" -> 0x7A0F19;
            case "werewolves:werewolf" -> 0xB7BCC5;
            default -> 0xD0D0D0;
        };
        return dust(rgb);
    }

    private static DustParticleOptions dust(int rgb) {
        // Unpacks the 0xRRGGBB channels into 0..1 floats, e.g. 0xD0D0D0 gives 208/255, about 0.82,
        // for each channel; the particle scale is 1.
        return new DustParticleOptions(new Vector3f(
            ((rgb >> 16) & 0xFF) / 255.0F,
            ((rgb >> 8) & 0xFF) / 255.0F,
            (rgb & 0xFF) / 255.0F
        ), 1.0F);
    }

    public static void clearAll() {
        SESSIONS.clear();
    }

    record OutlinePoint(double x, double y, double z) {
    }

    private record OutlineSession(ResourceKey<Level> dimension, BlockPos totemPos, long expiresAt) {
    }
}
