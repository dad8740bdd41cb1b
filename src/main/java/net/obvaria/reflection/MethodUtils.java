/*
 * Invokes a method chosen by name and runtime arguments. methodOf gathers same-named methods from
 * the class and all its supertypes, and matchOf keeps those that accept the arguments and picks
 * the most specific. The chosen method is invoked on the instance, or on null for static lookups.
 * Non-public methods join the candidates only with forceAccess.
 */
package net.obvaria.reflection;

import com.google.common.primitives.Primitives;
import com.google.common.reflect.TypeToken;

import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 按调用参数匹配并调用方法<br>
 * 方法名相同,参数个数相同且每个参数可赋值给对应的参数类型(包装类型匹配其基本类型,{@code null}匹配非基本类型)的方法为匹配方法,
 * 有多个匹配方法时调用参数类型最具体的一个
 *
 */
public class MethodUtils {
	/**
	 * 调用{@code object}中与参数匹配的public方法
	 * @param object 调用目标对象
	 * @param methodName 方法名
	 * @param args 调用参数
	 * @return 方法返回值
	 * @throws NoSuchMethodException 没有匹配的方法
	 */
	public static Object invokeMethod(Object object, String methodName, Object[] args)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		return invokeMethod(object, methodName, args, false);
	}
	/**
	 * 调用{@code object}中与参数匹配的方法
	 * @param object 调用目标对象
	 * @param methodName 方法名
	 * @param args 调用参数
	 * @param forceAccess 为{@code true}时也匹配类及其超类中声明的非public方法
	 * @return 方法返回值
	 * @throws NoSuchMethodException 没有匹配的方法
	 */
	public static Object invokeMethod(Object object, String methodName, Object[] args, boolean forceAccess)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		// staticRequired is false, so a static method of that name may also match; it is then
		// invoked with the object ignored.
		return methodOf(object.getClass(), methodName, args, false, forceAccess).invoke(object, args);
	}
	/**
	 * 调用{@code cls}中与参数匹配的静态方法
	 * @param cls 方法所在类
	 * @param methodName 方法名
	 * @param args 调用参数
	 * @param forceAccess 为{@code true}时也匹配类及其超类中声明的非public方法
	 * @return 方法返回值
	 * @throws NoSuchMethodException 没有匹配的方法
	 */
	public static Object invokeStaticMethod(Class<?> cls, String methodName, Object[] args, boolean forceAccess)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		return methodOf(cls, methodName, args, true, forceAccess).invoke(null, args);
	}
	private static Method methodOf(Class<?> cls, String methodName, Object[] args, boolean staticRequired,
			boolean forceAccess) throws NoSuchMethodException {
		List<Method> candidates = new ArrayList<Method>();
		List<Method> forced = new ArrayList<Method>();
		// public类或接口中声明的public方法优先,非public类的public方法通过声明它的public类或接口调用
		for(Class<?> type : TypeToken.of(cls).getTypes().rawTypes()){
			for(Method method : type.getDeclaredMethods()){
				if(method.getName().equals(methodName)
						&& (!staticRequired || Modifier.isStatic(method.getModifiers()))){
					if(isPublic(method)){
						candidates.add(method);
					}else if(forceAccess && !type.isInterface()){
						forced.add(method);
					}
				}
			}
		}
		// Forced methods go after all public ones, so on equal specificity a public method wins,
		// since matchOf keeps the earlier candidate.
		candidates.addAll(forced);
		Method method = matchOf(candidates, args);
		if(null == method){
			throw new NoSuchMethodException(cls.getName() + "." + methodName);
		}
		if(!isPublic(method)){
			method.setAccessible(true);
		}
		return method;
	}
	/**
	 * @return {@code member}为public类的public成员时返回{@code true}
	 */
	static boolean isPublic(Member member){
		// A public method of a non-public class, such as the list returned by
		// Collections.unmodifiableList, fails this test. Its public interface declaration is then
		// used instead.
		return Modifier.isPublic(member.getModifiers()) && Modifier.isPublic(member.getDeclaringClass().getModifiers());
	}
	/**
	 * 返回{@code candidates}中与{@code args}匹配且参数类型最具体的方法或构造子,相同具体时取在前的一个
	 * @return 没有匹配时返回{@code null}
	 */
	static <T extends Executable> T matchOf(Iterable<T> candidates, Object[] args){
		T matched = null;
		for(T candidate : candidates){
			// A candidate replaces the current choice only if strictly more specific: assignable
			// to it but not the reverse. For pick(Object) and pick(String) with a null argument
			// both match and String wins.
			if(isMatched(candidate.getParameterTypes(), args) && (null == matched
					|| isAssignable(candidate.getParameterTypes(), matched.getParameterTypes())
					&& !isAssignable(matched.getParameterTypes(), candidate.getParameterTypes()))){
				matched = candidate;
			}
		}
		return matched;
	}
	private static boolean isMatched(Class<?>[] parameterTypes, Object[] args){
		if(parameterTypes.length != args.length){
			return false;
		}
		for(int i = 0; i < args.length; ++i){
			// Null fails only a primitive parameter; otherwise the parameter type is boxed, so an
			// Integer 3 matches twice(int).
			if(null == args[i] ? parameterTypes[i].isPrimitive() : !Primitives.wrap(parameterTypes[i]).isInstance(args[i])){
				return false;
			}
		}
		return true;
	}
	/**
	 * Both arrays have the arguments' length here, since matchOf compares only candidates that
	 * passed isMatched. Boxing both sides makes int and Integer mutually assignable, so such
	 * overloads tie.
	 */
	private static boolean isAssignable(Class<?>[] from, Class<?>[] to){
		for(int i = 0; i < from.length; ++i){
			if(!Primitives.wrap(to[i]).isAssignableFrom(Primitives.wrap(from[i]))){
				return false;
			}
		}
		return true;
	}
}
