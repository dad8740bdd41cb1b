/*
 * Instantiates a class with the declared constructor that MethodUtils.matchOf picks for the given
 * arguments. Non-public constructors take part only when forceAccess is set, and the chosen one is
 * made accessible before newInstance.
 */
package net.obvaria.reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * 按调用参数匹配并调用构造子,匹配规则同{@link MethodUtils}
 *
 */
public class ConstructorUtils {
	/**
	 * 用一个参数调用{@code cls}的匹配构造子
	 * @see #invokeConstructor(Class, Object[], boolean)
	 */
	public static <T> T invokeConstructor(Class<T> cls, Object arg, boolean forceAccess)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
		// An arg of static type Object is wrapped, so even a null arg is matched as one null
		// argument.
		return invokeConstructor(cls, new Object[]{arg}, forceAccess);
	}
	/**
	 * 调用{@code cls}中与参数匹配的构造子
	 * @param cls 要构造的类
	 * @param args 构造参数,非静态内部类的第一个参数为外部类实例
	 * @param forceAccess 为{@code true}时也匹配非public构造子
	 * @return 新实例
	 * @throws NoSuchMethodException 没有匹配的构造子
	 */
	@SuppressWarnings("unchecked")
	public static <T> T invokeConstructor(Class<T> cls, Object[] args, boolean forceAccess)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
		List<Constructor<T>> candidates = new ArrayList<Constructor<T>>();
		// Only the class's own constructors are listed; a public constructor of a non-public class
		// counts as non-public under isPublic and so needs forceAccess.
		for(Constructor<?> ctor : cls.getDeclaredConstructors()){
			if(forceAccess || MethodUtils.isPublic(ctor)){
				candidates.add((Constructor<T>) ctor);
			}
		}
		Constructor<T> ctor = MethodUtils.matchOf(candidates, args);
		if(null == ctor){
			throw new NoSuchMethodException(cls.getName() + ".<init>");
		}
		if(!MethodUtils.isPublic(ctor)){
			ctor.setAccessible(true);
		}
		return ctor.newInstance(args);
	}
}
