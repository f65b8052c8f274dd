/*
 * Exposes a single setter that replaces an object's blood value count.
 */
package com.valdalix.mca_vampirism_compat.service;

public interface McaBloodValueMutable {
    void mcaVampirismCompat$setBloodValues(int bloodValues);
}
