// Stand-in for Minecraft's EntitySelector: finds the entities a selector, name or UUID names,
// in the command source's level (players: on the whole server).
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntitySelector {
    public enum Order {
        ARBITRARY,
        NEAREST,
        FURTHEST,
        RANDOM
    }

    private final int maxResults;
    private final boolean includesEntities;
    private final boolean currentEntity;
    private final ResourceLocation type;
    private final boolean typeInverse;
    private final String name;
    private final boolean nameInverse;
    private final Order order;
    private final String playerName;
    private final UUID entityUUID;

    EntitySelector(int maxResults, boolean includesEntities, boolean currentEntity, ResourceLocation type,
                   boolean typeInverse, String name, boolean nameInverse, Order order, String playerName, UUID entityUUID) {
        this.maxResults = maxResults;
        this.includesEntities = includesEntities;
        this.currentEntity = currentEntity;
        this.type = type;
        this.typeInverse = typeInverse;
        this.name = name;
        this.nameInverse = nameInverse;
        this.order = order;
        this.playerName = playerName;
        this.entityUUID = entityUUID;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public boolean includesEntities() {
        return includesEntities;
    }

    public boolean isSelfSelector() {
        return currentEntity;
    }

    /**
     * No permission check is made; Minecraft's selector rejects @-selectors from sources below
     * permission level 2.
     */
    public List<? extends Entity> findEntities(CommandSourceStack source) {
        if (playerName != null) {
            ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(playerName);
            return player == null ? List.of() : List.of(player);
        }
        if (entityUUID != null) {
            for (ServerLevel level : source.getServer().getAllLevels()) {
                Entity entity = level.getEntity(entityUUID);
                if (entity != null) {
                    return List.of(entity);
                }
            }
            return List.of();
        }
        List<Entity> found = new ArrayList<>();
        Predicate<Entity> filter = this::matches;
        if (currentEntity) {
            if (source.getEntity() != null && filter.test(source.getEntity())) {
                found.add(source.getEntity());
            }
        } else if (includesEntities) {
            // Only the source's level is searched; Minecraft's selector searches every level
            // unless the selector limits position or distance.
            for (Entity entity : source.getLevel().getAllEntities()) {
                if (filter.test(entity)) {
                    found.add(entity);
                }
            }
        } else {
            for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
                if (filter.test(player)) {
                    found.add(player);
                }
            }
        }
        switch (order) {
            case NEAREST -> found.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(source.getPosition())));
            case FURTHEST -> found.sort(Comparator.comparingDouble((Entity entity) -> entity.distanceToSqr(source.getPosition())).reversed());
            case RANDOM -> Collections.shuffle(found);
            case ARBITRARY -> {
            }
        }
        return found.size() > maxResults ? List.copyOf(found.subList(0, maxResults)) : found;
    }

    private boolean matches(Entity entity) {
        if (!entity.isAlive()) {
            return false;
        }
        if (type != null && type.equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())) == typeInverse) {
            return false;
        }
        return name == null || name.equals(entity.getName().getString()) != nameInverse;
    }
}
