/*
 * Gives MCA vampire villagers a vampire look and restores their original look on the server. The
 * first time vampire looks are applied, with preservation enabled, applyVampireAppearance saves
 * the villager's genes, custom skin, eye brightness and dyes into the capability state; older
 * snapshots without eye and dye fields are upgraded instead. It then resets the face, paints red
 * eyes and lightens the skin by one tone. restoreOriginalAppearance writes that snapshot back. The
 * state's snapshot and applied flags are shared by both and read by hasVampireAppearance.
 */
package com.valdalix.mca_vampirism_compat.appearance;

import com.valdalix.mca_vampirism_compat.VampiricVillagerState;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.service.McaVampireCureService;
import com.valdalix.mca_vampirism_compat.util.McaVillagerUtil;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.Genetics;

public final class McaVampireAppearanceHandler {
	/**
	 * Skin dye value that means no dye; lightening leaves it unchanged.
	 */
	private static final int MCA_DEFAULT_SKIN_DYE = 0xFF000000;
	private static final int VAMPIRE_RED_EYE_DYE = 0xFFFF0000;
	private static final float MAX_EYE_BRIGHTNESS = 1.0F;
	/**
	 * Share of each channel's distance to 255 that lightening adds.
	 */
	private static final float SKIN_DYE_LIGHTEN_FACTOR = 0.14F;
	/**
	 * Subtracted from the melanin gene, with the result clamped to 0..1.
	 */
	private static final float MELANIN_ONE_TONE_STEP = 0.16F;
	private static final float HEMOGLOBIN_PALE_STEP = 0.04F;

	private McaVampireAppearanceHandler() {
	}

	/**
	 * Does nothing on the client, when the feature is disabled, for non-vampires, or while a
	 * vampire cure runs or its grace period lasts.
	 */
	public static void applyVampireAppearance(VillagerEntityMCA villager) {
		if (villager.level().isClientSide
				|| !McaVampirismCompatConfig.enablePersistentVampireAppearance()
				|| !McaVillagerUtil.isMcaVampire(villager)
				|| McaVampireCureService.isCuring(villager)
				|| McaVampireCureService.isInPostCureGracePeriod(
						villager,
						McaVampireCureService.CureType.VAMPIRE)) {
			return;
		}

		ModCapabilities.get(villager).ifPresent(state -> {
			Genetics genetics = villager.getGenetics();
			// The full snapshot is taken only once. A snapshot whose version is below 2 lacks eye
			// brightness and dyes, so those fields are filled from the villager's current values.
			if (McaVampirismCompatConfig.preserveOriginalAppearanceForCure()
					&& !state.isOriginalAppearanceSaved()) {
				state.saveOriginalAppearance(
						genetics.getGene(Genetics.SKIN),
						genetics.getGene(Genetics.MELANIN),
						genetics.getGene(Genetics.HEMOGLOBIN),
						genetics.getGene(Genetics.FACE),
						villager.getSkin(),
						genetics.getGene(Genetics.EYE_BRIGHTNESS),
						villager.getEyeDye(),
						villager.getEyeLeftDye(),
						villager.getSkinDye());
			} else if (state.isOriginalAppearanceSaved()
					&& state.getAppearanceSnapshotVersion() < 2) {
				state.upgradeNativeAppearanceSnapshot(
						genetics.getGene(Genetics.EYE_BRIGHTNESS),
						villager.getEyeDye(),
						villager.getEyeLeftDye(),
						villager.getSkinDye());
			}

			// Runs on every pass, so a saved face gene overrides any face change made since the
			// snapshot.
			restoreOriginalFaceIfSaved(villager);
			applyNativeVampireEyes(villager);
			if (McaVampirismCompatConfig.paleSkinEnabled()) {
				// Reads the applied flag before the line below updates it, so the skin guard sees
				// the result of the previous call.
				applyOneToneLighterSkin(villager, state);
			}
			// Set true when either eyes or pale skin is enabled, even if no snapshot exists.
			state.setVampireAppearanceApplied(
					McaVampirismCompatConfig.vampireEyesEnabled()
							|| McaVampirismCompatConfig.paleSkinEnabled());
		});
	}

	/**
	 * With no snapshot, this only clears the applied flag and leaves genes and dyes as they are.
	 */
	public static void restoreOriginalAppearance(VillagerEntityMCA villager) {
		if (villager.level().isClientSide) {
			return;
		}
		ModCapabilities.get(villager).ifPresent(state -> {
			if (!state.isOriginalAppearanceSaved()) {
				state.setVampireAppearanceApplied(false);
				return;
			}
			Genetics genetics = villager.getGenetics();
			genetics.setGene(Genetics.SKIN, state.getOriginalSkinGene());
			genetics.setGene(Genetics.MELANIN, state.getOriginalMelaninGene());
			genetics.setGene(Genetics.HEMOGLOBIN, state.getOriginalHemoglobinGene());
			genetics.setGene(Genetics.FACE, state.getOriginalFaceGene());
			villager.setSkin(state.getOriginalCustomSkin());
			// Snapshots below version 2 hold no eye or dye values, so eyes and skin dye keep their
			// current settings.
			if (state.getAppearanceSnapshotVersion() >= 2) {
				genetics.setGene(Genetics.EYE_BRIGHTNESS, state.getOriginalEyeBrightnessGene());
				villager.setEyeDye(state.getOriginalEyeDye());
				villager.setEyeLeftDye(state.getOriginalEyeLeftDye());
				villager.setSkinDye(state.getOriginalSkinDye());
			}
			state.setVampireAppearanceApplied(false);
		});
	}

	/**
	 * Returns false when the villager has no capability state.
	 */
	public static boolean hasVampireAppearance(VillagerEntityMCA villager) {
		return ModCapabilities.get(villager)
				.map(VampiricVillagerState::isVampireAppearanceApplied)
				.orElse(false);
	}

	private static void applyNativeVampireEyes(VillagerEntityMCA villager) {
		if (!McaVampirismCompatConfig.vampireEyesEnabled()) {
			return;
		}
		Genetics genetics = villager.getGenetics();
		villager.setEyeDye(VAMPIRE_RED_EYE_DYE);
		villager.setEyeLeftDye(VAMPIRE_RED_EYE_DYE);
		genetics.setGene(Genetics.EYE_BRIGHTNESS, MAX_EYE_BRIGHTNESS);
	}

	private static void applyOneToneLighterSkin(
			VillagerEntityMCA villager,
			VampiricVillagerState state) {
		// Lightening starts from the saved originals when present, so calling this repeatedly
		// never darkens or lightens past one tone. Without a snapshot it is applied only once.
		if (!state.isOriginalAppearanceSaved() && state.isVampireAppearanceApplied()) {
			return;
		}
		Genetics genetics = villager.getGenetics();
		float baseSkin = state.isOriginalAppearanceSaved()
				? state.getOriginalSkinGene()
				: genetics.getGene(Genetics.SKIN);
		float baseMelanin = state.isOriginalAppearanceSaved()
				? state.getOriginalMelaninGene()
				: genetics.getGene(Genetics.MELANIN);
		float baseHemoglobin = state.isOriginalAppearanceSaved()
				? state.getOriginalHemoglobinGene()
				: genetics.getGene(Genetics.HEMOGLOBIN);

		// Melanin 0.5 becomes 0.34 and hemoglobin 0.5 becomes 0.46; melanin 0.1 clamps to 0.0.
		genetics.setGene(Genetics.SKIN, oneToneLighterSkinGene(baseSkin));
		genetics.setGene(Genetics.MELANIN, clamp(baseMelanin - MELANIN_ONE_TONE_STEP, 0.0F, 1.0F));
		genetics.setGene(Genetics.HEMOGLOBIN, clamp(baseHemoglobin - HEMOGLOBIN_PALE_STEP, 0.0F, 1.0F));

		int baseSkinDye = state.isOriginalAppearanceSaved()
				? state.getOriginalSkinDye()
				: villager.getSkinDye();
		// A non-default dye is lightened from the saved original when one exists, so repeated
		// calls do not stack.
		if (baseSkinDye != MCA_DEFAULT_SKIN_DYE) {
			villager.setSkinDye(oneToneLighterColor(baseSkinDye));
		}
	}

	private static void restoreOriginalFaceIfSaved(VillagerEntityMCA villager) {
		ModCapabilities.get(villager).ifPresent(state -> {
			if (state.isOriginalAppearanceSaved()) {
				villager.getGenetics().setGene(Genetics.FACE, state.getOriginalFaceGene());
			}
		});
	}

	// The skin gene is split into five tones; this moves one tone towards the lightest.
	static float oneToneLighterSkinGene(float originalSkinGene) {
		// Maps the gene to tones 0..4: 0.55 gives 2.75, so tone 2, and the result is tone 1, or
		// 0.2. A gene of 1.0 gives 5, which is capped to 4, so the result is 0.6. Tone 0 stays at
		// 0.0.
		int originalTone = Math.min(4, (int) (clamp(originalSkinGene, 0.0F, 1.0F) * 5.0F));
		int lighterTone = Math.max(0, originalTone - 1);
		return lighterTone / 5.0F;
	}

	/**
	 * Keeps alpha and moves each color channel 14% of the way towards 255.
	 */
	static int oneToneLighterColor(int argb) {
		if (argb == MCA_DEFAULT_SKIN_DYE) {
			return argb;
		}
		// The unsigned shift keeps alpha in 0..255 when the top bit is set.
		int alpha = argb >>> 24;
		int red = lightenChannel((argb >>> 16) & 255);
		int green = lightenChannel((argb >>> 8) & 255);
		int blue = lightenChannel(argb & 255);
		return alpha << 24 | red << 16 | green << 8 | blue;
	}

	private static int lightenChannel(int channel) {
		// For channel 100: 100 + 155 × 0.14 = 121.7, which rounds to 122. Channel 0 becomes 36,
		// and 255 stays 255.
		return Math.min(255, Math.round(channel + (255 - channel) * SKIN_DYE_LIGHTEN_FACTOR));
	}

	private static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}
}
