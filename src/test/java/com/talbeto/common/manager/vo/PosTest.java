/*
 * Checks how Pos picks an ad: show_rate decides whether any ad is shown at all, and the weights of
 * the adconfig entries decide which one is handed to the handler.
 */
package com.talbeto.common.manager.vo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PosTest {

    private static AdParams ad(String code, int weight) {
        AdParams ad = new AdParams();
        ad.setCode(code);
        ad.setWeight(weight);
        return ad;
    }

    @Test
    public void showRateThenWeightPickTheAd() {
        Pos pos = new Pos();
        // The weights are 0 and 100, so only the second entry can ever be picked.
        pos.setAdconfig(Arrays.asList(ad("never", 0), ad("always", 100)));
        final List<String> shown = new ArrayList<>();
        Pos.AdShowHandler handler = (p, ad) -> shown.add(ad.getCode());

        // At a show_rate of 0, the method returns false and never calls the handler.
        pos.setShow_rate(0);
        assertFalse(pos.doAdShowWithWeight(handler));
        assertTrue(shown.isEmpty());

        pos.setShow_rate(100);
        for (int i = 0; i < 20; i++) {
            assertTrue(pos.doAdShowWithWeight(handler));
        }
        assertEquals(20, shown.stream().filter("always"::equals).count());
    }
}
