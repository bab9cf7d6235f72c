/*
 * Checks that only the exact series id "crgwt" is allowed, while a longer id with that prefix and
 * null are refused.
 */
package net.alrinix.crcore.rct;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RctSeriesFilterTest {
    @Test
    void onlyTheGymWorldTourSeriesIsAllowed() {
        assertTrue(RctSeriesFilter.isAllowedSeries("crgwt"));
        for (String other : new String[] {"crgwt_kanto_brock", null}) {
            assertFalse(RctSeriesFilter.isAllowedSeries(other), String.valueOf(other));
        }
    }
}
