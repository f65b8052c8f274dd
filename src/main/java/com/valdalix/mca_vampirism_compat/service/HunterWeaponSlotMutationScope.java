/*
 * Marks, per thread, when hunter weapon slot changes are authorized: run executes an action inside
 * that scope, and isAuthorized reports whether the current thread is inside one.
 */
package com.valdalix.mca_vampirism_compat.service;

public final class HunterWeaponSlotMutationScope {
    /**
     * A depth counter is used instead of a flag so nested run calls stay authorized until the
     * outermost one ends.
     */
    private static final ThreadLocal<Integer> AUTHORIZED_DEPTH = ThreadLocal.withInitial(() -> 0);

    private HunterWeaponSlotMutationScope() {
    }

    public static void run(final Runnable action) {
        int previousDepth = AUTHORIZED_DEPTH.get();
        AUTHORIZED_DEPTH.set(previousDepth + 1);
        try {
            action.run();
        } finally {
            // On exit from the outermost call the value is removed, so no entry stays behind on
            // the thread.
            if (previousDepth == 0) {
                AUTHORIZED_DEPTH.remove();
            } else {
                AUTHORIZED_DEPTH.set(previousDepth);
            }
        }
    }

    public static boolean isAuthorized() {
        return AUTHORIZED_DEPTH.get() > 0;
    }
}
