// Stand-in for MCA's FamilyTreeNode: one person's parents, partner and children, by UUID (nil UUID when unknown).
package net.conczin.mca.server.world.data;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.conczin.mca.entity.ai.relationship.RelationshipState;

public class FamilyTreeNode {
    private static final UUID NIL = new UUID(0, 0);

    private final UUID id;
    private UUID father = NIL;
    private UUID mother = NIL;
    private UUID partner = NIL;
    private RelationshipState relationshipState = RelationshipState.SINGLE;
    private final Set<UUID> children = new LinkedHashSet<>();

    public FamilyTreeNode(UUID id) {
        this.id = id;
    }

    public UUID id() {
        return id;
    }

    public UUID father() {
        return father;
    }

    public UUID mother() {
        return mother;
    }

    public UUID partner() {
        return partner;
    }

    public Set<UUID> children() {
        return Collections.unmodifiableSet(children);
    }

    public RelationshipState getRelationshipState() {
        return relationshipState;
    }

    public void setPartner(UUID partner, RelationshipState state) {
        this.partner = partner == null ? NIL : partner;
        this.relationshipState = state;
    }

    /** Sets both parents and lists this node as their child. */
    public void assignParents(FamilyTreeNode mother, FamilyTreeNode father) {
        this.mother = mother == null ? NIL : mother.id;
        this.father = father == null ? NIL : father.id;
        if (mother != null) {
            mother.children.add(id);
        }
        if (father != null) {
            father.children.add(id);
        }
    }
}
