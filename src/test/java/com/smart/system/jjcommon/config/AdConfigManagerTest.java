/*
 * Feeds AdConfigManager.parse JSON answers and checks the static state it leaves: the per-position
 * lists of partner configs, the defaults for unset fields, and the intervals and spot count from
 * conf.
 */
package com.smart.system.jjcommon.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdConfigManagerTest {

    @Test
    public void parseSortsByPriorityFillsDefaultsKeepsTheLastOfARepeatedIdAndDropsAnItemWithoutSources() throws Exception {
        // Per the asserts, i is the id, t the ad type, td the priority time and sourceArr the
        // partners; conf carries ri, li, lm and spot.
        AdConfigManager.parse("{\"data\":["
                + "{\"i\":\"P1\",\"t\":6,\"td\":3000,\"sourceArr\":[{\"i\":\"B\",\"priority\":2},{\"i\":\"A\",\"priority\":1},"
                + "{\"i\":\"C\",\"priority\":2,\"count\":5,\"weight\":7,\"mod\":50,\"cv\":60000,\"cs\":1,\"at\":1}]},"
                + "{\"i\":\"P2\",\"sourceArr\":[{\"i\":\"OLD\"}]},"
                + "{\"i\":\"P2\",\"sourceArr\":[{\"i\":\"NEW\"}]},"
                + "{\"i\":\"P3\",\"t\":1}],"
                + "\"conf\":{\"ri\":1000,\"li\":2000,\"lm\":3,\"spot\":5000}}");
        List<AdConfigData> sources = AdConfigManager.getAdConfigMap().get("P1");
        // Sorted by priority, A (1) comes first; B and C tie at 2 and keep their order in the
        // JSON.
        assertEquals(Arrays.asList("A", "B", "C"), partners(sources));
        AdConfigData plain = sources.get(0);
        assertEquals(6, plain.getAdType());
        assertEquals(3000, plain.getPriorityTime());
        // A sets nothing and gets the defaults: 30 requests, weight 10, mod 0.3, no cache time,
        // ploy 1, and cs and direct access off.
        assertEquals(30, plain.getRequestCount());
        assertEquals(10, plain.getAdWeight());
        assertEquals(0.3, plain.getAdMod(), 1e-9);
        assertEquals(0, plain.adCacheTime);
        assertEquals(1, plain.getAdPloy());
        assertFalse(plain.csEnabled || plain.isDirectAccess());
        AdConfigData set = sources.get(2);
        assertEquals(5, set.getRequestCount());
        assertEquals(7, set.getAdWeight());
        // A mod of 50 is read as a percentage, 0.5.
        assertEquals(0.5, set.getAdMod(), 1e-9);
        assertEquals(60000, set.adCacheTime);
        // cs 1 and at 1 turn both flags on.
        assertTrue(set.csEnabled && set.isDirectAccess());

        // P2 came twice; only the later entry, NEW, is kept.
        assertEquals(Arrays.asList("NEW"), partners(AdConfigManager.getAdConfigMap().get("P2")));
        // P3 has no sourceArr and gets no entry.
        assertFalse(AdConfigManager.getAdConfigMap().containsKey("P3"));
        assertEquals(1000, AdConfigManager.refreshInterval);
        assertEquals(2000, AdConfigManager.loadInterval);
        assertEquals(3, AdConfigManager.loadMode);
        assertEquals(5000, AdConfigManager.spotCount);
    }

    @Test
    public void anAnswerWithoutUsableDataOrSpotKeepsTheConfigAndSpotCount() throws Exception {
        // Only this first answer is usable; it sets K1 and a spot count of 4500.
        AdConfigManager.parse("{\"data\":[{\"i\":\"K1\",\"sourceArr\":[{\"i\":\"A\"}]}],\"conf\":{\"spot\":4500}}");
        AdConfigManager.parse("{\"data\":[{\"i\":\"K2\"}],\"conf\":{\"ri\":1}}");
        AdConfigManager.parse("");
        assertEquals(Arrays.asList("A"), partners(AdConfigManager.getAdConfigMap().get("K1")));
        assertFalse(AdConfigManager.getAdConfigMap().containsKey("K2"));
        // Neither the entry without sources, the conf without spot, nor the empty string changes
        // what the first answer set.
        assertEquals(4500, AdConfigManager.spotCount);
    }

    private static List<String> partners(List<AdConfigData> sources) {
        List<String> names = new ArrayList<>();
        for (AdConfigData source : sources) {
            names.add(source.getPartnerName());
        }
        return names;
    }
}
