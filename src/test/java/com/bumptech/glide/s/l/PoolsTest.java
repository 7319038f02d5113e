/*
 * Robolectric tests of two pools: a list pool that gives a released list back emptied, and a pool
 * of Pooled items whose verifier records release.
 */
package com.bumptech.glide.s.l;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Pools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoolsTest {

    static class Pooled implements a.Poolable {
        final StateVerifier verifier = new StateVerifier();

        @Override
        public StateVerifier getVerifier() {
            return verifier;
        }
    }

    @Test
    public void listPoolHandsBackReleasedListsCleared() {
        Pools.Pool<List<String>> pool = a.list(1);
        List<String> list = pool.acquire();
        list.add("used");

        assertTrue(pool.release(list));
        // With the one list already back in the pool, releasing another list is refused.
        assertFalse(pool.release(new java.util.ArrayList<>()));
        List<String> again = pool.acquire();
        assertSame(list, again);
        assertTrue(again.isEmpty());
        // Once the held list is out again, acquire hands over a different list.
        assertNotSame(list, pool.acquire());
    }

    @Test
    public void verifierIsFlaggedOnReleaseAndClearedOnAcquire() {
        Pools.Pool<Pooled> pool = a.simple(2, Pooled::new);
        Pooled item = pool.acquire();
        assertFalse(item.verifier.released);

        pool.release(item);
        // The released flag is set by release and cleared by the next acquire, which returns the
        // same instance.
        assertTrue(item.verifier.released);
        assertSame(item, pool.acquire());
        assertFalse(item.verifier.released);
    }
}
