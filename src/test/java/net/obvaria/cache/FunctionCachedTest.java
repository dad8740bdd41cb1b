/*
 * Tests FunctionCached with a counting function that returns null for arrays, throws for the key
 * bad and otherwise appends an exclamation mark. The shared counter separates cache hits from real
 * computations. Covered are per-key caching, defaults, a cached exception, content-compared array
 * keys, size and time eviction under a fake ticker, and removal notifications.
 */
package net.obvaria.cache;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;

import com.google.common.base.Function;
import com.google.common.base.Ticker;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

public class FunctionCachedTest {
	private final AtomicInteger calls = new AtomicInteger();
	private final Function<Object, String> counted = new Function<Object, String>() {
		@Override
		public String apply(Object input) {
			calls.incrementAndGet();
			if (input instanceof Object[]) {
				return null;
			}
			if ("bad".equals(input)) {
				throw new IllegalStateException("bad key");
			}
			return input + "!";
		}
	};

	@Test
	public void testGetCachesPerKey() {
		FunctionCached<Object, String> cached = FunctionCached.of(counted, "default");
		assertEquals("a!", cached.get("a"));
		assertEquals("a!", cached.get("a"));
		assertEquals(1, calls.get());
		assertEquals("default", cached.get(null));
		assertEquals("a!", cached.getUncached("a"));
		// The count is only 2 here, so the null key got the default without running the function,
		// and getUncached ran it again.
		assertEquals(2, calls.get());
	}

	@Test
	public void testExceptionIsCached() {
		FunctionCached<Object, String> cached = FunctionCached.of(counted);
		for (int i = 0; i < 2; ++i) {
			try {
				cached.get("bad");
				fail();
			} catch (IllegalStateException e) {
				assertEquals("bad key", e.getMessage());
			}
		}
		// One call for two failures: the second get rethrows the remembered exception.
		assertEquals(1, calls.get());
	}

	@Test
	public void testBuilderNullableDeepEqualKeys() {
		FunctionCached<Object, String> cached = FunctionCached.builder().getterFunction(counted)
				.nullable().defaultValue("none").keyDeepEqual().build();
		// Two distinct equal-content arrays share one entry, and the function's null result is
		// replaced by none.
		assertEquals("none", cached.get(new Object[] { "x", 1 }));
		assertEquals("none", cached.get(new Object[] { "x", 1 }));
		assertEquals(1, calls.get());
	}

	@Test
	public void testBuilderCacheSettings() {
		final AtomicLong nanos = new AtomicLong();
		FunctionCached<Object, String> cached = FunctionCached.builder().getterFunction(counted)
				.maximumSize(1).expireAfterWrite(1, TimeUnit.SECONDS).ticker(new Ticker() {
					@Override
					public long read() {
						return nanos.get();
					}
				}).build();
		cached.get("a");
		cached.get("b");
		// With room for one entry, b evicts a and a evicts b, giving three calls; two fake seconds
		// then outlast the one-second expiry, forcing a fourth.
		cached.get("a");
		assertEquals(3, calls.get());
		nanos.addAndGet(TimeUnit.SECONDS.toNanos(2));
		cached.get("a");
		assertEquals(4, calls.get());
	}

	@Test
	public void testRemovalListenerGetsValue() {
		final List<Object> removed = new ArrayList<Object>();
		FunctionCached<Object, String> cached = FunctionCached.builder().getterFunction(counted).nullable()
				.maximumSize(1).removalListener(new RemovalListener<Object, String>() {
					@Override
					public void onRemoval(RemovalNotification<Object, String> notification) {
						removed.add(notification.getValue());
					}
				}).build();
		cached.get("a");
		cached.get(new Object[0]);
		try {
			cached.get("bad");
			fail();
		} catch (IllegalStateException e) {
		}
		cached.get("b");
		// Each new key evicts the single entry: a!, then the empty array's null result, then the
		// failed bad entry, which also reports a null value.
		assertEquals(Arrays.asList("a!", null, null), removed);
	}
}
