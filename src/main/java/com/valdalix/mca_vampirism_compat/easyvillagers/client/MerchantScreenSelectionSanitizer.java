/*
 * Pure function over three ints that returns a new Selection and touches no screen state.
 */
package com.valdalix.mca_vampirism_compat.easyvillagers.client;

/**
 * A clamp for MerchantScreen indices: keeps the selected offer in range and visible
 * within the scroll window.
 */
public final class MerchantScreenSelectionSanitizer {
    private static final int VISIBLE_OFFER_COUNT = 7;

    private MerchantScreenSelectionSanitizer() {}

    public static Selection sanitize(int selectedOffer, int scrollOffset, int offerCount) {
        if (offerCount <= 0) {
            return new Selection(0, 0);
        }
        int safeSelected = selectedOffer >= 0 && selectedOffer < offerCount ? selectedOffer : 0;
        // Example: 10 offers allow scroll offsets 0 to 3, since 7 rows fit.
        int maximumScroll = Math.max(0, offerCount - VISIBLE_OFFER_COUNT);
        int safeScroll = Math.max(0, Math.min(scrollOffset, maximumScroll));
        if (safeSelected < safeScroll) {
            safeScroll = safeSelected;
        } else if (safeSelected >= safeScroll + VISIBLE_OFFER_COUNT) {
            // Scrolls just far enough to put the selection on the last visible row, so selected 9
            // with scroll 0 gives min(3, 9 - 7 + 1) = 3.
            safeScroll = Math.min(maximumScroll, safeSelected - VISIBLE_OFFER_COUNT + 1);
        }
        return new Selection(safeSelected, safeScroll);
    }

    public record Selection(int selectedOffer, int scrollOffset) {}
}
