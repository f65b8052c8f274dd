package com.valdalix.mca_vampirism_compat.gametest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;

import org.junit.jupiter.api.Test;

/** The mod's own GameTests run on the host's GameTest runner, as /test runall does. */
class McaVampCompatGameTestsTest {
    @Test
    void allGameTestsPass() throws Exception {
        Host.start();
        // runAllGameTests returns the number of failures, so any value above zero fails this test.
        assertEquals(0, Host.runAllGameTests(), "failed GameTests (see the FAIL lines above)");
    }
}
