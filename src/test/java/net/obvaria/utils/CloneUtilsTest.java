/*
 * Tests CloneUtils.copy. Strings, numbers, dates, arrays and plain objects are expected back as
 * the same instance, and null as null. Lists, concurrent collections, classes with a copy
 * constructor and serializable classes are expected back as distinct objects with equal content.
 */
package net.obvaria.utils;

import static org.junit.Assert.*;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;

import org.junit.Test;

public class CloneUtilsTest {
	public static class Point {
		final int x;
		public Point(int x) {
			this.x = x;
		}
		public Point(Point other) {
			this(other.x);
		}
	}
	public static class Size implements Supplier<Integer> {
		final int value;
		public Size(int value) {
			this.value = value;
		}
		public Size(Supplier<Integer> other) {
			this(other.get());
		}
		public Size(LargeSize other) {
			this(other.value * 2);
		}
		@Override
		public Integer get() {
			return value;
		}
	}
	public static class LargeSize extends Size {
		public LargeSize(int value) {
			super(value);
		}
	}
	public static class Box implements Serializable {
		private static final long serialVersionUID = 1L;
		int value = 7;
	}

	@Test
	public void testCopy() {
		for (Object constant : new Object[] { "s", 1000, new Date(), new int[] { 1 }, new Object() }) {
			assertSame(constant, CloneUtils.copy(constant));
		}
		assertNull(CloneUtils.copy(null));

		ArrayList<String> list = new ArrayList<String>(Arrays.asList("a", "b"));
		ArrayList<String> listCopy = CloneUtils.copy(list);
		assertNotSame(list, listCopy);
		assertEquals(list, listCopy);

		ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<String>(list);
		ConcurrentLinkedQueue<String> queueCopy = CloneUtils.copy(queue);
		assertNotSame(queue, queueCopy);
		// Compared through an ArrayList because ConcurrentLinkedQueue keeps the identity equals of
		// Object.
		assertEquals(list, new ArrayList<String>(queueCopy));

		ConcurrentHashMap<String, Integer> map = new ConcurrentHashMap<String, Integer>();
		map.put("a", 1);
		ConcurrentHashMap<String, Integer> mapCopy = CloneUtils.copy(map);
		assertNotSame(map, mapCopy);
		assertEquals(map, mapCopy);

		Point point = new Point(3);
		Point pointCopy = CloneUtils.copy(point);
		assertNotSame(point, pointCopy);
		assertEquals(3, pointCopy.x);

		Size size = new Size(5);
		Size sizeCopy = CloneUtils.copy(size);
		assertNotSame(size, sizeCopy);
		// Under MethodUtils matching a Size argument fits only Size(Supplier), which keeps 5;
		// Size(LargeSize), which would give 10, does not accept a plain Size.
		assertEquals(5, sizeCopy.value);

		Box box = new Box();
		box.value = 9;
		Box boxCopy = CloneUtils.copy(box);
		assertNotSame(box, boxCopy);
		// The asserted 9 shows the copy carries field state over rather than a fresh default of 7.
		assertEquals(9, boxCopy.value);
	}
}
