/*
 * Copies an object by trying strategies in order and returning the first result that differs from
 * the input. Null, primitive wrappers, String, Date and arrays of primitives or wrappers are
 * returned unchanged. Cloneable objects go through clone(), and a Collection or Map is refilled
 * into a new instance. Other objects use a public copy constructor, and Serializable objects fall
 * back to serialization. When nothing applies the input itself comes back, and checked reflection
 * exceptions are wrapped in RuntimeException.
 */
package net.obvaria.utils;

import com.google.common.base.Throwables;
import com.google.common.primitives.Primitives;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;

import net.obvaria.reflection.MethodUtils;

/**
 * 提供默认使用拷贝构造方法克隆对象的方法 
 * 
 *
 */
public class CloneUtils {
	private static final Object[] EMPTY_ARGS=new Object[0];
	/**复制一个对象(实现 {@code Cloneable}接口使用 {@code clone()} 做复制构造)
	 * @param input 被复制对象
	 * @return 复制对象，如果 {@code input} 为不可复制的对象则返回其本身
	 * @see {@link SerializationUtils#clone}
	 */
	@SuppressWarnings("unchecked")
	public static <T> T copy(T input){
		// 不需要复制的类型 常量类型返回本身
		if(isBaseType(input)){
			return input;
		}
		T newInstance;
		if(input instanceof Cloneable){
			try {
				// Cloneable declares no clone() method, so it is called reflectively through
				// MethodUtils.
				return (T)MethodUtils.invokeMethod(input, "clone", EMPTY_ARGS);
			} catch (Exception e) {
				Throwables.throwIfUnchecked(e);
				throw new RuntimeException(e);
			}
		}
		if(input instanceof Collection){
			// The helper returns the same reference when the class has no public no-arg
			// constructor, so the identity check lets control fall through to the next strategy.
			if(input!=(newInstance=tryConstructContainer(input,Collection.class))){
				return newInstance;
			}
		}
		if(input instanceof Map){
			if(input!=(newInstance=tryConstructContainer(input,Map.class))){
				return newInstance;
			}
		}
		// Passing the runtime class means a constructor taking a supertype also matches, e.g. a
		// parameter of type Collection for an ArrayList input.
		if(input != (newInstance=tryCopyConstruct(input,input.getClass()))){
			return newInstance;
		}
		if(input instanceof Serializable){
			// A deep copy, reached only after every constructor-based attempt has failed.
			return (T) SerializationUtils.clone((Serializable) input);
		}

		return input;
	}
	private static boolean isBaseType(Object object) {
		if(null == object){
			return true;
		}
	    Class<? extends Object> clazz = object.getClass();
	    // 基础类型
	    if(Primitives.unwrap(clazz).isPrimitive()){
	    	return true;
	    }
	    // 字符串类型
	    if(object instanceof String){
	        return true;
	    // 时间类型
	    }else if(object instanceof Date){
	        return true;
	    }else if(clazz.isArray()) {
	    	// Integer[] is kept uncopied as well as int[]; other arrays return false and continue
	    	// to the copy steps.
	    	return Primitives.unwrap(clazz.getComponentType()).isPrimitive();	    	
	    } 
	    return false;
	}
	@SuppressWarnings("unchecked")
	private static <T> T tryConstructContainer(T input,Class<?> targetType){
		if(targetType.isInstance(input)){
			try {
				// 如果输入参数类型是Collection或Map子类
				if(!(input instanceof Map)&&!(input instanceof Collection)){
					return input;
				}
				Object output;
				try {
					// Only a public no-arg constructor is found; the copy is shallow, so elements
					// and entries are shared with the input.
					if((output=input.getClass().getConstructor().newInstance()) instanceof Map){
						((Map)output).putAll((Map)input);
						return (T)output;
					}else if(output instanceof Collection){
						((Collection)output).addAll((Collection)input);
						return (T)output;
					}
				} catch (NoSuchMethodException e) {
					// 没有public无参构造方法,返回输入对象本身
				}
			} catch (Exception e) {
				// Unchecked exceptions propagate unchanged; checked ones such as
				// InvocationTargetException are wrapped.
				Throwables.throwIfUnchecked(e);
				throw new RuntimeException(e);
			}
		}
		return input;
	}
	@SuppressWarnings("unchecked")
	private static <T> T tryCopyConstruct(T input,Class<?> targetType){
		if(targetType.isInstance(input)){
			try {
				Constructor<T> copyCtor=null;
				// 找到拷贝构造方法
				for(Constructor<?> ctor:input.getClass().getConstructors()){
					// Takes the first public one-argument constructor whose parameter type is the
					// input's class, a superclass or an interface of it; order among several
					// matches is not fixed.
					if(1==ctor.getParameterCount()&&ctor.getParameters()[0].getType().isAssignableFrom(targetType)){
						copyCtor=(Constructor<T>)ctor;
						break;
					}
				}
				if(null!=copyCtor){
					// How deep the copy goes depends entirely on what that constructor does with
					// its argument.
					return copyCtor.newInstance(input);
				}
			} catch (Exception e) {
				Throwables.throwIfUnchecked(e);
				throw new RuntimeException(e);
			} 
		}
		return input;
	}
}
