/*
 * Checks how two target scores compare. A lower first argument wins regardless of distance: rank 1
 * at 400 beats rank 2 at 4. When the first two arguments are equal, the nearer target wins. A
 * score never beats itself. outranksIgnoringDistance is false between scores that differ only in
 * distance.
 */
package com.valdalix.mca_vampirism_compat.service;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TargetPriorityScoreTest {
    @Test
    void categoryThenFactionThenDistanceDecide() {
        TargetPriorityScore nearMonster = new TargetPriorityScore(2, 3, 4.0, null, "monster");
        TargetPriorityScore farVampire = new TargetPriorityScore(1, 3, 400.0, null, "vampire");
        TargetPriorityScore farMonster = new TargetPriorityScore(2, 3, 400.0, null, "monster");

        assertTrue(farVampire.isPreferredOver(nearMonster));
        assertTrue(nearMonster.isPreferredOver(farMonster));
        assertFalse(nearMonster.isPreferredOver(nearMonster));
        assertFalse(nearMonster.outranksIgnoringDistance(farMonster));
        assertTrue(farVampire.outranksIgnoringDistance(nearMonster));
    }
}
