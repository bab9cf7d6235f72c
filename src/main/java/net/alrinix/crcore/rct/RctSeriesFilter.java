package net.alrinix.crcore.rct;

import java.util.List;

/**
 * The RCT trainer series this server runs. Offers to switch to any other series are removed from
 * the trainer association's menu (TrainerAssociationMixin).
 */
public final class RctSeriesFilter {
    // The gym world tour, whose trainer ids start with "crgwt_".
    private static final List<String> ALLOWED_SERIES = List.of("crgwt");

    private RctSeriesFilter() {
    }

    /**
     * An exact, case-sensitive match: "CRGWT" or "crgwt_1" is refused.
     */
    public static boolean isAllowedSeries(String seriesId) {
        // List.of(..).contains(null) would throw, so null is refused here; blank ids match nothing.
        return seriesId != null && ALLOWED_SERIES.contains(seriesId);
    }
}
