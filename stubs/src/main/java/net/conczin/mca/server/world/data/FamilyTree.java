// Stand-in for MCA's FamilyTree: the server-wide family nodes, kept in memory per server.
package net.conczin.mca.server.world.data;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public class FamilyTree {
    /**
     * Trees live only in this map and are never written to the world save, unlike MCA, which
     * stores its family tree as saved world data.
     */
    private static final Map<MinecraftServer, FamilyTree> TREES = new WeakHashMap<>();

    private final Map<UUID, FamilyTreeNode> nodes = new HashMap<>();

    public static synchronized FamilyTree get(ServerLevel level) {
        return TREES.computeIfAbsent(level.getServer(), server -> new FamilyTree());
    }

    public Optional<FamilyTreeNode> getOrEmpty(UUID id) {
        return Optional.ofNullable(nodes.get(id));
    }

    public FamilyTreeNode getOrCreate(UUID id) {
        return nodes.computeIfAbsent(id, FamilyTreeNode::new);
    }
}
