package net.obvaria.cache;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.cache.LoadingCache;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import net.obvaria.reflection.MethodUtils;

/**
 * 使用{@link FunctionCached}实现对{@link Method}结果的缓存<br>
 * {@link #mutable}为{@code false}的实例禁止{@link #getCache()},实现对构造子安全方法{@link #getCache()}的访问
 * 
 */
public abstract class MethodCache {
	/**
	 * 方法(包括构造子)调用者<br>
	 * {@link MethodCache}的默认配置实现类,及{@link FunctionCached#getterFunction }
	 */
	public static final MethodInvokeFunction<Object> METHOD_INVOKE_FUNCTION = new MethodInvokeFunction<Object>();
	/**
	 * 委托{@link FunctionCached}实例
	 */
	protected final FunctionCached<Object[], Object> functionCached;
	/**
	 * True when the cache uses METHOD_INVOKE_FUNCTION. It decides which call() overload is
	 * allowed.
	 */
	private final boolean useMethodInvokeFunction;
	/**
	 * 可变标识,标识方法{@link #getCache()}是否可用
	 */
	private boolean mutable;
	/**
	 * 构造子,可变标识默认{@code false}
	 * @param builder 如果{@link FunctionCached.Builder#getterFunction}为{@code null}则使用{@link #METHOD_INVOKE_FUNCTION},<br>
	 * 此时{@link #call(Object...)}可用,而{@link #call(Callable, Object...)}抛出{@link UnsupportedOperationException};<br>
	 * 否则{@link #call(Callable, Object...)}可用,而{@link #call(Object...)}抛出{@link UnsupportedOperationException}<br>
	 */
	public MethodCache(FunctionCached.Builder<?,?> builder){
		this(builder,false);
	}
	/**
	 * 构造子
	 * @param builder 如果{@link FunctionCached.Builder#getterFunction}为{@code null}则使用{@link #METHOD_INVOKE_FUNCTION},<br>
	 * 此时{@link #call(Object...)}可用,而{@link #call(Callable, Object...)}抛出{@link UnsupportedOperationException};<br>
	 * 否则{@link #call(Callable, Object...)}可用,而{@link #call(Object...)}抛出{@link UnsupportedOperationException}<br>
	 * @param mutable  {@link #mutable}可变标识,标识方法{@link #getCache()}是否可用
	 */
	@SuppressWarnings("unchecked")
	public MethodCache(FunctionCached.Builder<?,?> builder,boolean mutable){
		// Keys are Object[] argument arrays, which need deep equality. This changes the given
		// builder's CacheBuilder in place.
		Preconditions.checkNotNull(builder,"builder is null")
		.keyDeepEqual();
		// With no getterFunction set, the shared reflective invoker is used.
		if(null == builder.getterFunction){
			functionCached = builder.getterFunction(METHOD_INVOKE_FUNCTION).build();
			useMethodInvokeFunction = true;
		}else{
			functionCached = (FunctionCached<Object[], Object>) builder.build();
			useMethodInvokeFunction = false;
		}
		this.mutable = mutable;
	}
	/**
	 * 查询{@link #mutable}值
	 * @return
	 */
	public boolean isMutable() {
		return mutable;
	}
	/**
	 * 设置{@link #mutable}
	 * @param mutable
	 */
	protected MethodCache mutable(boolean mutable) {
		this.mutable = mutable;
		return this;
	}
	private MethodCache checkMutable(){
		if(!mutable){
			throw new UnsupportedOperationException("IMMUTABLE INSTANCE");
		}
		return this;
	}
	/**
	 * 
	 * @param callable 方法(包括构造子)调用的可执行实例,对应{@link FunctionCached#getterFunction }<br>
	 * 用于在{@link FunctionCached}结果不为缓存时调用
	 * @param args 方法(包括构造子)调用参数
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected <T> T call(final Callable<T> callable,Object ... args){
		if(useMethodInvokeFunction){
			throw new UnsupportedOperationException(
					String.format("%s INSTANCE USED for %s.getterFunction",
							MethodInvokeFunction.class.getSimpleName(),
							FunctionCached.class.getSimpleName()));
		}
		try {
			Preconditions.checkNotNull(callable, "callable is null");
			// Uses the per-call callable instead of the builder's loader; Guava runs it once per
			// key even under concurrent calls. An exception from callable is not cached: get
			// throws, and the next call retries. Checked exceptions arrive as ExecutionException;
			// unchecked ones arrive as UncheckedExecutionException, which propagates as is.
			final Object value = functionCached.cache.get(args,new Callable<Object>(){
				@Override
				public Object call() throws Exception {
					return functionCached.asCached(callable.call());
				}
			});
			// Handles entries stored as exceptions by the builder's loader, e.g. via
			// functionCached.get on the same key.
			if( value instanceof Exception ){
				Throwables.throwIfUnchecked((Exception)value);
				throw new RuntimeException((Exception)value);
			}
			return (T) functionCached.asValue(value);
		} catch (ExecutionException e) {
			// ExecutionException is checked, so this always wraps it.
			Throwables.throwIfUnchecked(e);
			throw new RuntimeException(e);
		}
	}
	/**
	 * 
	 * @param args<br>
	 * 	index 	arg 	意义<br>
	 * 	0 	 	非空{@link Object}或{@link Class}{@link Object}必须非{@code null}<br>
	 * 	1 	 	非空{@link String}成员({@link Field}或{@link Method}){@link String}必须非{@code null}或空白<br>
	 * 	2+ 	 	方法(包括构造子)调用参数<br>
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected <T> T call(Object ... args){
		if( ! useMethodInvokeFunction ){
			throw new UnsupportedOperationException(
					String.format("%s INSTANCE REQUIRED for %s.getterFunction",
							MethodInvokeFunction.class.getSimpleName(),
							FunctionCached.class.getSimpleName()));
		}
		// The whole args array, including target and name, forms the cache key.
		return (T) functionCached.get(args);
	}
	/**
	 * 获得内部的{@link LoadingCache}<br>
	 * 本方法属于构造子安全方法,在{@link Builder#build(Class, Object...)}构造{@link #MethodCache}子类时也可以安全调用<br>
	 * 如果{@link #mutable}为{@code false},抛出{@link UnsupportedOperationException}
	 * @return
	 * @throws  UnsupportedOperationException 如果{@link #mutable}为{@code false}
	 */
	public LoadingCache<Object[], Object> getCache() throws UnsupportedOperationException {
		// The returned cache holds the cached forms (Optional or Exception values) as well as
		// plain values.
		return checkMutable().functionCached.cache;
	}
	/**
	 * 方法调用参数包装类,类似于{@link MethodUtils#invokeMethod(Object, String, Object...)}
	 * 但避免了每次调用时查询输出的{@code method}实例<br>
	 * {@link MethodArgsInvokeFunction}实例保持{@link #method}引用<br>
	 * 对于静态{@link #method},如果在调用时{@code instance}非{@code null},{@link #apply(Object[])}将忽略该参数
	 */
	public static class MethodArgsInvokeFunction<T> extends FunctionCached.MemberInvokeFunction<T>{
		private final Method method;
		private final Object target;
		/**
		 * 构造子
		 * @param target <br>
		 * 对于static {@code method},可以为null<br>
		 * @param method
		 */
		public MethodArgsInvokeFunction(Object target,Method method){
			this.method = Preconditions.checkNotNull(method,"method is null");
			// For static methods the target is kept, but Method.invoke ignores it.
			if(Modifier.isStatic(method.getModifiers())){
				this.target = target;
			}else{
				this.target = Preconditions.checkNotNull(target,"target is null");
			}
		}
		/**
		 * 构造子,根据{@code method}构造,适用于{@code static method}<br>
		 * @param method
		 */
		public MethodArgsInvokeFunction(Method method) {
			this(null,method);
		}
		/**
		 * 构造子
		 * @param target 调用方法对应的对象,static method时可以为{@code null}
		 * @param clazz {@code instance.class}<br>
		 * 如果方法为{@code static method},也可以利用{@code target.class}
		 * @param name 方法名
		 * @param parameterTypes 参数类型序列
		 */
		public MethodArgsInvokeFunction(Object target, Class<?> clazz,String name,Class<?> ... parameterTypes){
			this(target,methodOf(clazz, name,null,parameterTypes));
		}
		/**
		 * 构造子,适用于{@code static method}
		 * @param clazz 方法所在类
		 * @param name 方法名
		 * @param parameterTypes 参数类型序列
		 */
		public MethodArgsInvokeFunction(Class<?> clazz,String name,Class<?> ... parameterTypes){
			this(null,methodOf(clazz, name,true,parameterTypes));
		}
		/**
		 * 构造子,在{@code target}的类中查找非静态方法<br>
		 * @param target 方法所在{@code instance}
		 * @param name 方法名
		 * @param parameterTypes 参数类型序列
		 */
		public MethodArgsInvokeFunction(Object target,String name, Class<?> ... parameterTypes){
			this(target,methodOf(
					Preconditions.checkNotNull(target, "target is null").getClass(),
					name,false,parameterTypes)
				);
		}
		/* (non-Javadoc)
		 * @see com.google.common.base.Function#apply(java.lang.Object)
		 */
		@Override
		public T apply(Object[] input) {
			try {
				// Lets a Method given to the constructor be called even when it or its class is
				// not public.
				if( ! method.isAccessible() ){
					method.setAccessible(true);
				}
				// Exceptions thrown by the method arrive wrapped in the checked
				// InvocationTargetException, which is then wrapped again in RuntimeException.
				return (T) method.invoke(target, input);
			} catch (Exception e) {
				Throwables.throwIfUnchecked(e);
				throw new RuntimeException(e);
			}
		}

		private static Method methodOf(Class<?> clazz, String name,Boolean staticRequired,
				Class<?>... parameterTypes) {
			try {
				// At least one parameter type is required, so no-argument methods cannot be looked
				// up here.
				Preconditions.checkArgument(null != parameterTypes && 
						parameterTypes.length > 0,
						"INVALID parameterTypes.length,>0 required");
				// getMethod finds only public methods, including inherited ones.
				Method method = Preconditions.checkNotNull(clazz, "clazz is null").getMethod(
						Preconditions.checkNotNull(name, "name is null"),
						parameterTypes);
				// staticRequired TRUE requires a static method, FALSE requires an instance method,
				// and null accepts either. Boolean literals autobox to these constants, so the
				// identity comparison matches them.
				if(Boolean.TRUE == staticRequired){
					Preconditions.checkArgument(Modifier.isStatic(method.getModifiers()),
							"%s is not static method",method.toString());
				}else if(Boolean.FALSE == staticRequired){
					Preconditions.checkArgument(!Modifier.isStatic(method.getModifiers()),
							"%s is static method",method.toString());
				}
				return method;
			} catch (Exception e) {
				Throwables.throwIfUnchecked(e);
				throw new RuntimeException(e);
			}
		}

	}
	/**
	 * 方法调用{@link Function}实例<br>
	 * 接口方法{@link #apply(Object[])}接受方法调用形式的参数{@code input},并且执行结果返回<br>
	 * 形参{@code input}
	 * <table>
	 * <tr><td>index </td><td>意义</td></tr>
	 * <tr><td>      0 </td><td> 调用目标对象,为{@link Class}时调用该类的静态方法</td></tr>
	 * <tr><td>      1 </td><td> {@code name of method}调用方法名</td></tr>
	 * <tr><td>      2 </td><td> {@code arg1}第一个调用参数</td></tr>
	 * <tr><td>      3 </td><td> {@code arg2}第二个调用参数</td></tr>
	 * <tr><td> ...    </td><td> ... </td></tr>
	 * </table>
	 */
	public static class MethodInvokeFunction<T> extends FunctionCached.MemberInvokeFunction<T>{
		/* (non-Javadoc)
		 * @see com.google.common.base.Function#apply(java.lang.Object)
		 */
		@Override
		public T apply(final Object[] input) {
			try {
				// At least one call argument is required besides target and name.
				Preconditions.checkArgument(input.length > 2,"input.length>2 required");
				Preconditions.checkArgument(null != input[0],"NO NULL required for input[0]");
				Preconditions.checkArgument((input[1] instanceof String) && !((String)input[1]).isEmpty(),
						"NO NULL String required input[1]");
				Object target = input[0];
				String name = (String) input[1];
				// E.g. {list, "add", "x"} gives target list, name "add" and args {"x"}.
				Object[] args = Arrays.copyOfRange(input, 2, input.length);
				try {
					// A Class target means a static method of that class, so methods of
					// java.lang.Class itself cannot be called this way.
					if(target instanceof Class<?>){
						return (T) MethodUtils.invokeStaticMethod((Class<?>)target, name, args, true);
					}else{
						return (T) MethodUtils.invokeMethod(target, name, args, true);
					}
				} catch (NoSuchMethodException e) {
					// Appends the signature built from the runtime argument types, e.g.
					// "add(java.lang.String)".
					throw new NoSuchMethodException(e.getMessage() 
							+ " with matched parameter type: " + toMemberString(name, args));
				}
			} catch (Exception e) {
				Throwables.throwIfUnchecked(e);
				throw new RuntimeException(e);
			}
		}

	}
}
