/*
 * Reports whether an MCA villager is a guard, answering false for null and whenever the guard
 * check throws a runtime exception or linkage error.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;

import net.conczin.mca.entity.VillagerEntityMCA;

/**
 * Reads MCA's public guard state, treating an unavailable accessor as "not a guard".
 */
public final class McaGuardDetectionService {
	/**
	 * Set on the first failure so the error is logged only once.
	 */
	private static boolean loggedGuardAccessorFailure;

	private McaGuardDetectionService() {
	}

	public static boolean isMcaGuard(VillagerEntityMCA villager) {
		if (villager == null) {
			return false;
		}
		try {
			return villager.isGuard();
		} catch (RuntimeException | LinkageError exception) {
			if (!loggedGuardAccessorFailure) {
				loggedGuardAccessorFailure = true;
				McaVampirismCompat.debugLog("[GUARD-DEFENSE] MCA guard accessor unavailable error={}", exception.toString());
			}
			return false;
		}
	}
}
