/*
 * Tests MethodCache subclasses built by FunctionCached builders. Equal calls on the same target
 * run the method once, static methods are reached through a Class target, and an inner subclass is
 * built with its outer instance. Method choice follows MethodUtils. The Callable form and getCache
 * are refused by default. A cache built mutable with a custom invoke function accepts them but
 * refuses plain method calls.
 */
package net.obvaria.cache;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;

import net.obvaria.cache.MethodCache.MethodArgsInvokeFunction;

public class MethodCacheTest {
	public static class Target {
		int calls;
		public String echo(String s) {
			++calls;
			return s;
		}
		public String pick(Object o) {
			return "object";
		}
		public String pick(String s) {
			return "string";
		}
		private String secret(String s) {
			return "secret " + s;
		}
		public static int twice(int i) {
			return 2 * i;
		}
	}
	private static class Cache extends MethodCache {
		Cache(FunctionCached.Builder<?, ?> builder) {
			super(builder);
		}
		Cache(FunctionCached.Builder<?, ?> builder, boolean mutable) {
			super(builder, mutable);
		}
		<T> T invoke(Object... args) {
			return call(args);
		}
		<T> T invoke(Callable<T> callable, Object... args) {
			return call(callable, args);
		}
	}
	/**
	 * Non-static inner class, so its constructor takes the enclosing test instance first; build is
	 * therefore given this.
	 */
	class Inner extends MethodCache {
		Inner(FunctionCached.Builder<?, ?> builder) {
			super(builder);
		}
	}

	@Test
	public void testCall() {
		Cache cache = FunctionCached.builder().build(Cache.class);
		Target target = new Target();
		assertEquals("x", cache.invoke(target, "echo", "x"));
		assertEquals("x", cache.invoke(target, "echo", "x"));
		// Only one real call: the second equal echo is served from the cache.
		assertEquals(1, target.calls);
		assertEquals(6, (int) cache.<Integer>invoke(Target.class, "twice", 3));

		Inner inner = FunctionCached.builder().build(Inner.class, this);
		assertEquals("y", inner.call(target, "echo", "y"));
	}

	@Test
	public void testMatchingRules() {
		Cache cache = FunctionCached.builder().build(Cache.class);
		Target target = new Target();
		// An Integer fits only pick(Object); null fits both, and the more specific pick(String)
		// wins.
		assertEquals("object", cache.invoke(target, "pick", 1));
		assertEquals("string", cache.invoke(target, "pick", (Object) null));
		// The private secret and get on a non-public list class are both expected to be reachable.
		assertEquals("secret s", cache.invoke(target, "secret", "s"));
		assertEquals("b", cache.invoke(Collections.unmodifiableList(Arrays.asList("a", "b")), "get", 1));
		try {
			// No echo takes an Integer; the NoSuchMethodException must arrive wrapped, its message
			// naming the argument types.
			cache.invoke(target, "echo", 1);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof NoSuchMethodException);
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage()
					.endsWith(" with matched parameter type: echo(java.lang.Integer)"));
		}
	}

	@Test
	public void testCallableAndMutable() throws Exception {
		final Cache invoking = FunctionCached.builder().build(Cache.class);
		Callable<String> callable = new Callable<String>() {
			@Override
			public String call() {
				return "called";
			}
		};
		try {
			invoking.invoke(callable, 1);
			fail();
		} catch (UnsupportedOperationException e) {
		}
		try {
			invoking.getCache();
			fail();
		} catch (UnsupportedOperationException e) {
		}
		// invokeFunction sets deep-equal keys before MethodCache does it again
		Cache custom = FunctionCached.builder()
				.invokeFunction(new MethodArgsInvokeFunction<Integer>(Target.class, "twice", int.class))
				.build(Cache.class, true);
		assertEquals("called", custom.invoke(callable, 1));
		// A fresh array {1} finds the value the Callable stored, because keys are compared by
		// content.
		assertEquals("called", custom.getCache().getUnchecked(new Object[] { 1 }));
		try {
			custom.invoke(new Target(), "echo", "x");
			fail();
		} catch (UnsupportedOperationException e) {
		}
	}

	@Test
	public void testMethodArgsInvokeFunction() {
		FunctionCached<Object[], Integer> twice = FunctionCached.builder()
				.invokeFunction(new MethodArgsInvokeFunction<Integer>(Target.class, "twice", int.class)).build();
		assertEquals(8, (int) twice.get(new Object[] { 4 }));
		FunctionCached<Object[], String> echo = FunctionCached.builder()
				.invokeFunction(new MethodArgsInvokeFunction<String>(new Target(), "echo", String.class)).build();
		assertEquals("z", echo.get(new Object[] { "z" }));
	}
}
