/*
 * Checks AdCachePool's purge and poll on one position's list. With a 60000 ms cache time, ads
 * older than that are dropped, and the rest are handed out newest first, each only once.
 */
package com.smart.system.jjcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.smart.system.jjcommon.config.AdConfigData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Nothing puts ads into the pool yet, so the test fills its map directly.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCachePoolTest {

    @Test
    public void expiredAdsArePurgedAndEachFreshOneIsPolledOnceNewestFirst() throws Exception {
        AdConfigData config = new AdConfigData("media", "pool-position", "G", 3);
        config.setAdCacheTime(60000);
        long now = System.currentTimeMillis();
        List<AdCachePool.CachedAd> ads = new ArrayList<>();
        // Aged 60001 ms, one past the cache time, so it counts as expired; the fourth ad, at
        // 120000 ms, is expired too.
        ads.add(cachedAd("expired", now - 60001));
        ads.add(cachedAd("older", now - 1000));
        ads.add(cachedAd("newer", now));
        ads.add(cachedAd("expired too", now - 120000));
        pool().put("pool-position", ads);

        // Of the four ads, only older (1000 ms) and newer (0 ms) are fresh.
        assertEquals(2, AdCachePool.getCachedAdCount(config));
        assertEquals("newer", AdCachePool.pollCachedAd(config).getAd());
        // Added to the same list after polling has begun and already 70000 ms old, so the next
        // poll must purge it.
        ads.add(cachedAd("expired later", now - 70000));
        assertEquals("older", AdCachePool.pollCachedAd(config).getAd());
        // The pool removed ads from the test's own list, so polled and purged ads are gone from
        // it.
        assertEquals(0, ads.size());
        assertNull(AdCachePool.pollCachedAd(config));
        // A position with no list gives null.
        assertNull(AdCachePool.pollCachedAd(new AdConfigData("media", "unknown-position", "G", 3)));
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, List<AdCachePool.CachedAd>> pool() throws Exception {
        Field field = AdCachePool.class.getDeclaredField("cacheMap");
        field.setAccessible(true);
        return (HashMap<String, List<AdCachePool.CachedAd>>) field.get(null);
    }

    /**
     * Sets the id, load time and ad by reflection; the id is the same position the list is put
     * under.
     */
    private static AdCachePool.CachedAd<String> cachedAd(String ad, long loadTime) throws Exception {
        AdCachePool.CachedAd<String> cachedAd = new AdCachePool.CachedAd<>();
        set(cachedAd, "adId", "pool-position");
        set(cachedAd, "loadTime", loadTime);
        set(cachedAd, "ad", ad);
        return cachedAd;
    }

    private static void set(Object object, String name, Object value) throws Exception {
        Field field = AdCachePool.CachedAd.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(object, value);
    }
}
