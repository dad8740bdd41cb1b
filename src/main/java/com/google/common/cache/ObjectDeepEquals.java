/*
 * Supplies a Guava Equivalence that compares with Objects.deepEquals and hashes with
 * Arrays.deepHashCode, so array keys match by content. keyDeepEqual installs the one shared
 * instance on a CacheBuilder.
 */
package com.google.common.cache;

import com.google.common.base.Equivalence;

import java.util.Arrays;
import java.util.Objects;

/**
 * 采用{@link Objects#deepEquals(Object, Object)}判断相等的{@link Equivalence}<br>
 * 位于Guava的包中,以调用包内可见的{@link CacheBuilder#keyEquivalence(Equivalence)}
 */
public class ObjectDeepEquals extends Equivalence<Object> {
	private static final ObjectDeepEquals INSTANCE = new ObjectDeepEquals();
	private ObjectDeepEquals() {
	}
	@Override
	protected boolean doEquivalent(Object a, Object b) {
		return Objects.deepEquals(a, b);
	}
	@Override
	protected int doHash(Object t) {
		// Wrapping t as an element lets deepHashCode hash an array t by content, in line with
		// deepEquals.
		return Arrays.deepHashCode(new Object[]{t});
	}
	/**
	 * 设置{@code cacheBuilder}采用{@link Objects#deepEquals(Object, Object)}等效判断的cacheKey,
	 * 已经设置过key等效判断时不做修改
	 * @param cacheBuilder
	 * @return {@code cacheBuilder}
	 */
	public static <K, V> CacheBuilder<K, V> keyDeepEqual(CacheBuilder<K, V> cacheBuilder) {
		// The check matters because CacheBuilder refuses a second key equivalence with an
		// IllegalStateException.
		if(null == cacheBuilder.keyEquivalence){
			cacheBuilder.keyEquivalence(INSTANCE);
		}
		return cacheBuilder;
	}
}
