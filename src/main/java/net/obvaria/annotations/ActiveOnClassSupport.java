/*
 * Reads a type's ActiveOnClass annotation, which may come from a superclass since it is inherited.
 * Its classes are returned as an immutable set in which duplicates collapse to their first
 * position.
 */
package net.obvaria.annotations;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * {@link ActiveOnClass}注解读取工具
 *
 */
public class ActiveOnClassSupport {
	/**
	 * 返回{@code type}上{@link ActiveOnClass}定义的类(保持定义顺序)
	 * @param type
	 * @return 没有{@link ActiveOnClass}注解时返回空集合
	 */
	public static Set<Class<?>> getClassesInActiveOnClass(Class<?> type){
		ActiveOnClass activeOnClass = type.getAnnotation(ActiveOnClass.class);
		if(null == activeOnClass){
			return ImmutableSet.of();
		}
		return ImmutableSet.<Class<?>>copyOf(activeOnClass.value());
	}
}
