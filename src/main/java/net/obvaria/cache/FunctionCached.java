package net.obvaria.cache;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.base.Ticker;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.ObjectDeepEquals;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.google.common.cache.Weigher;

import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;

import net.obvaria.reflection.ConstructorUtils;

/**
 * 带缓存的{@link Function}委托(有可选的{@link Optional}支持),
 * 使用{@code getterFunction}作为根函数,对输入的{@code key}结果进行缓存
 * @param <K> 输入参数类型
 * @param <V> 输出(返回){@link Optional}实例的原始类型
 */
public class FunctionCached<K,V> implements Function<K, V> {
	/**
	 * 始终返回{@code null}的{@link Function}
	 */
	@SuppressWarnings("rawtypes")
	private static final Function NUL_FUNCTION = Functions.constant(null);
	/**
	 * 委托底层的缓存对象
	 */
	protected final LoadingCache<K, Object> cache;
	/**
	 * 根函数(无缓存)
	 */
	protected final Function<K,V> getterFunction;
	/**
	 * 默认值<br>
	 * 在{@link #get(Object)}方法中当{@code key}为{@code null}时返回{@code defaultValue}值
	 */
	protected final V defaultValue;
	/**
	 * 构造子
	 * @param getterFunction abstract function,must be not {@link FunctionCached} 
	 * @param defaultValue 默认值<br>
	 * 在{@link #get(Object)}方法中当{@code key}为{@code null}时返回{@code defaultValue}值
	 * @param cacheBuilder 具体参考{@link Builder#build()}
	 */
	public FunctionCached(final Function<K,V> getterFunction,V defaultValue, CacheBuilder<Object, Object> cacheBuilder){
		// of(...) returns an existing FunctionCached unchanged instead of rejecting it.
		this.getterFunction = Preconditions.checkNotNull(getterFunction, "getterFunction is null");
		Preconditions.checkArgument(!(getterFunction instanceof FunctionCached),"getterFunction must not be instance of %s",this.getClass().getName());
		this.defaultValue = defaultValue;
		// A null builder gives a plain cache with no size limit and no expiry.
		if(null == cacheBuilder){
			cacheBuilder = CacheBuilder.newBuilder();
		}
		cache = cacheBuilder.build(
				new CacheLoader<K,Object>(){
					// Any Exception from getterFunction is stored as the value for that key, so
					// failures are cached like results: later get() calls rethrow it without
					// calling getterFunction again. Guava caches reject null values, so a null
					// result makes getUnchecked throw InvalidCacheLoadException. The nullable
					// builder wraps results in Optional to allow null.
					public Object load(K key){
						try {
							// 异常作为缓存值返回,由get方法抛出
							return asCached(getterFunction.apply(key));
						} catch (Exception e) {
							return e;
						}
					}
				});
	}
	/**
	 * 构造子
	 * @param getterFunction
	 * @param defaultValue 默认值<br>
	 * 在{@link #get(Object)}方法中当{@code key}为{@code null}时返回{@code defaultValue}值
	 */
	public FunctionCached(Function<K,V> getterFunction,V defaultValue) {
		this(getterFunction,defaultValue,null);
	}
	/**
	 * 构造子
	 * @param getterFunction
	 */
	public FunctionCached(Function<K,V> getterFunction){
		this(getterFunction,null);
	}
	/**
	 * 把缓存数据{@code cached}转换为数据实例<br>
	 * 在{@link #get(Object)}获得数据时调用
	 * @param cached
	 * @return 一般等同于{@code cached}
	 */
	protected V asValue(Object cached){
		// Unchecked cast. The nullable variant in Builder.build() overrides this to unwrap
		// Optional.
		return (V) cached;
	}
	/**
	 * 把数据实例{@code value}转换为缓存数据<br>
	 * 在缓存数据前调用
	 * @param value
	 * @return 一般等同于{@code value}
	 */
	protected Object asCached(V value){
		return value;
	}
	/**
	 * 执行根函数
	 * @param key
	 * @return
	 */
	public V getUncached(K key) {
		// Bypasses the cache: nothing is stored, and exceptions from getterFunction propagate
		// directly.
		return (null == key) ? defaultValue : getterFunction.apply(key);
	}

	/**
	 * 读取方法,如果缓存存在直接返回
	 * @param key
	 * @return 返回结果
	 */
	public V get(K key) {
		// Null keys never reach the cache, since Guava rejects them; defaultValue is returned
		// instead.
		if(null != key){
			final Object value = cache.getUnchecked(key);
			if( value instanceof Exception ){
				// A cached unchecked exception is rethrown as is; a checked one is wrapped in
				// RuntimeException.
				Throwables.throwIfUnchecked((Exception)value);
				throw new RuntimeException((Exception)value);
			}
			return asValue(value);
		}else{
			return defaultValue;
		}
	}
	/**
	 * override {@link Function#apply(Object)}
	 * @param key
	 * @return
	 */
	@Override
	public V apply(K key){
		return get(key);
	}
	/**
	 * 构造{@link FunctionCached},如果{@code getterFunction}已经是{@link FunctionCached}实例则直接返回
	 * @param getterFunction
	 * @param defaultValue 
	 * 在{@link #get(Object)}方法中当{@code key}为{@code null}时返回{@code defaultValue}值
	 * @param cacheBuilder
	 * @return
	 */
	public static <K,V> FunctionCached<K,V>  of(final Function<K,V> getterFunction,V defaultValue,
			CacheBuilder<Object, Object> cacheBuilder){
		// An existing instance is returned unchanged, and defaultValue and cacheBuilder are then
		// ignored.
		if(getterFunction instanceof FunctionCached<?,?>){
			@SuppressWarnings("unchecked")
			FunctionCached<K,V> cached = (FunctionCached<K,V>)getterFunction;
			return cached;
		}
		return new FunctionCached<K,V>(getterFunction,defaultValue,cacheBuilder);
	}
	/**
	 * 构造{@link FunctionCached},默认缓存(永不过期)
	 * @param getterFunction
	 * @param defaultValue
	 * @return
	 */
	public static <K,V> FunctionCached<K,V>  of(Function<K,V> getterFunction,V defaultValue){
		return of(getterFunction,defaultValue,null);
	}
	/**
	 * 构造{@link FunctionCached},默认缓存(永不过期)
	 * @param getterFunction
	 * @return
	 */
	public static <K,V> FunctionCached<K,V>  of(Function<K,V> getterFunction){
		return of(getterFunction,null);
	}
	/**
	 * @return {@link FunctionCached}.{@link FunctionCached.Builder Builder}实例
	 */
	public static <K,V> Builder<K,V> builder(){
		return new Builder<K,V>();
	}
	
	/**
	 * {@link FunctionCached}构造器<br>
	 * @param <K>
	 * @param <V>
	 */
	public static class Builder<K,V>{
		private CacheBuilder<Object, Object> cacheBuilder;
		Function<K,V> getterFunction;
		private V defaultValue;
		private boolean nullable;
		/**
		 * 构造子
		 */
		protected Builder(){
			this.cacheBuilder = CacheBuilder.newBuilder();
		}
		/**
		 * 构造子
		 * @param cacheBuilder
		 * @param getterFunction
		 * @param defaultValue
		 * @param nullable
		 */
		protected Builder(CacheBuilder<Object, Object> cacheBuilder,
				Function<K,V> getterFunction,V defaultValue,boolean nullable){
			this.cacheBuilder = cacheBuilder;
			this.getterFunction = getterFunction;
			this.defaultValue = defaultValue;
			this.nullable = nullable;
		}
		/**
		 * 对{@link FunctionCached#MemberInvokeFunction }实例{@code invokeFunction}生成{@link #keyDeepEqual()}的构造器并返回
		 * @param invokeFunction
		 * @return
		 */
		public <V1> Builder <Object[],V1> invokeFunction(MemberInvokeFunction<V1> invokeFunction){
			// Starts from a new Builder, so nothing set on this builder carries over. Keys are
			// Object[] and need deep equality because arrays compare by identity. For example, two
			// separate arrays {obj, "size", 1} hit the same entry.
			return new Builder<Object[],V1>().keyDeepEqual().getterFunction(invokeFunction);
		}
		/**
		 * @param getterFunction
		 * @return 使用{@code getterFunction}的新构造器,保留当前的其他设置
		 */
		@SuppressWarnings("unchecked")
		public <K1,V1> Builder<K1, V1> getterFunction(Function<K1, V1> getterFunction) {
			// The new builder shares this cacheBuilder, so cache settings made on either builder
			// go to the same CacheBuilder. The cast of defaultValue is unchecked, so an existing
			// default must fit V1.
			return new Builder<K1,V1>(this.cacheBuilder,
					Preconditions.checkNotNull(getterFunction,"getterFunction is null"),
					(V1) defaultValue,nullable);
		}
		/**
		 * @param getterFunction
		 * @param defaultValue
		 * @return 使用{@code getterFunction}和{@code defaultValue}的新构造器,保留当前的其他设置
		 */
		public <K1,V1> Builder<K1, V1> getterFunction(
				Function<K1, V1> getterFunction, V1 defaultValue) {
			return new Builder<K1,V1>(this.cacheBuilder,
					Preconditions.checkNotNull(getterFunction,"getterFunction is null"),
					defaultValue,nullable);
		}
		/**
		 * 将{@link #getterFunction}设置为设置空{@link FunctionCached}{@link #getUncached(Object)}将总是返回{@code null}
		 * @return
		 */
		public Builder<K,V>  nullGetterFunction(){
			this.getterFunction = NUL_FUNCTION;
			return this;
		}
		/**
		 * @param defaultValue
		 * @return
		 */
		public Builder<K,V>  defaultValue(V defaultValue){
			this.defaultValue = defaultValue;
			return this;
		}
		/**
		 * 采用{@link java.util.Objects#deepEquals(Object, Object)}等效判断的cacheKey
		 * @return 当前构造器
		 */
		public Builder<K,V> keyDeepEqual() {
			// Changes the shared cacheBuilder in place.
			ObjectDeepEquals.keyDeepEqual(this.cacheBuilder);
			return this;
		}
		/**
		 * @return 当前构造器
		 */
		public Builder<K,V> nullable(){
			this.nullable = true;
			return this;
		}
		/**
		 * @param initialCapacity
		 * @return
		 * @throws IllegalArgumentException if {@code initialCapacity} is negative
		 * @throws IllegalStateException if an initial capacity was already set
		 */
		public Builder<K,V> initialCapacity(int initialCapacity) {
			cacheBuilder.initialCapacity(initialCapacity);
			return this;
		}

		/**
		 * @param concurrencyLevel
		 * @return 当前构造器
		 * @throws IllegalArgumentException if {@code concurrencyLevel} is nonpositive
		 * @throws IllegalStateException if a concurrency level was already set
		 */
		public Builder<K,V> concurrencyLevel(int concurrencyLevel) {
			cacheBuilder.concurrencyLevel(concurrencyLevel);
			return this;
		}
	
		/**
		 * @param size
		 * @return 当前构造器
		 * @throws IllegalStateException if a maximum size or weight was already set
		 * @throws IllegalArgumentException if {@code size} is negative
		 */
		public Builder<K,V> maximumSize(long size) {
			cacheBuilder.maximumSize(size);
			return this;
		}

		/**
		 * @param weight
		 * @return 当前构造器
		 * @throws IllegalStateException if a maximum size or weight was already set
		 * @throws IllegalArgumentException if {@code weight} is negative
		 */
		public Builder<K,V> maximumWeight(long weight) {
			cacheBuilder.maximumWeight(weight);
			return this;
		}

		/**
		 * @param weigher
		 * @return 当前构造器
		 */
		public <K1, V1> Builder<K,V> weigher(
				Weigher<? super K1, ? super V1> weigher) {
			cacheBuilder.weigher(weigher);
			return this;
		}

		/**
		 * @return 当前构造器
		 * @throws IllegalStateException if a reference queue was already set
		 */
		public Builder<K,V> weakValues() {
			cacheBuilder.weakValues();
			return this;
		}
		/**
		 * @return 当前构造器
		 * @throws IllegalStateException if a reference queue was already set
		 */
		public Builder<K,V> softValues() {
			cacheBuilder.softValues();
			return this;
		}
		/**
		 * @param duration
		 * @param unit
		 * @return 当前构造器
		 * @throws IllegalArgumentException if {@code duration} is negative
		 * @throws IllegalStateException if the time to live or time to idle was already
		 *           set
		 */
		public Builder<K,V> expireAfterWrite(long duration, TimeUnit unit) {
			cacheBuilder.expireAfterWrite(duration, unit);
			return this;
		}

		/**
		 * @param duration
		 * @param unit
		 * @return 当前构造器
		 * @throws IllegalArgumentException if {@code duration} is negative
		 * @throws IllegalStateException if the time to idle or time to live was already set
		 */
		public Builder<K,V> expireAfterAccess(long duration, TimeUnit unit) {
			cacheBuilder.expireAfterAccess(duration, unit);
			return this;
		}

		/**
		 * @param duration
		 * @param unit
		 * @return 当前构造器
		 * @throws IllegalArgumentException if {@code duration} is negative
		 * @throws IllegalStateException if the refresh interval was already set
		 */
		public Builder<K,V> refreshAfterWrite(long duration, TimeUnit unit) {
			cacheBuilder.refreshAfterWrite(duration, unit);
			return this;
		}

		/**
		 * @param ticker
		 * @return 当前构造器
		 * @throws IllegalStateException if a ticker was already set
		 */
		public Builder<K,V> ticker(Ticker ticker) {
			cacheBuilder.ticker(ticker);
			return this;
		}
		/**
		 * @param listener
		 * @return
		 */
		public Builder<K,V> removalListener(final RemovalListener<? super K,? super V> listener){
			// The cache holds Optional (nullable) and cached exceptions, so the listener is handed
			// the unwrapped value, or null for a cached exception.
			cacheBuilder.removalListener(new RemovalListener<K,Object>(){
				@SuppressWarnings("unchecked")
				@Override
				public void onRemoval(RemovalNotification<K, Object> notification) {
					Object value = notification.getValue();
					if(value instanceof Exception){
						value = null;
					}else if(nullable && null != value){
						value = ((Optional<V>) value).orNull();
					}
					listener.onRemoval(RemovalNotification.create(notification.getKey(), (V) value, notification.getCause()));
				}});
			return this;
		}
		/**
		 * @return 当前构造器
		 */
		public Builder<K,V> recordStats() {
			cacheBuilder.recordStats();
			return this;
		}
		/**
		 * build实例
		 * @return
		 */
		public FunctionCached<K,V> build(){
			// With nullable, values are stored as Optional so that a null result can be cached. On
			// read, absent becomes defaultValue: with defaultValue 0 and a getter returning null,
			// get(k) returns 0. Cached exceptions never reach asValue, because get() checks for
			// them first.
			if(nullable){
				return new FunctionCached<K,V>(getterFunction,defaultValue,cacheBuilder){
					// Computed once when the instance is created, from the builder's defaultValue.
					final Optional<V> defOpt = Optional.fromNullable(defaultValue);
					@Override
					protected V asValue(Object cached){
						return ((Optional<V>) cached).or(defOpt).orNull();
					}
					@Override
					protected Object asCached(V value){
						return Optional.<V>fromNullable(value);
					}
				};
			}
			return new FunctionCached<K,V>(getterFunction,defaultValue,cacheBuilder);
		}
		/**
		 * build c对应类
		 * @param targetClass
		 * @return
		 */
		public <C> C build(Class<C> targetClass,Object ... otherCtorArgs){
			try {
				Preconditions.checkArgument(targetClass != null,"targetClass is null");
				// With no extra args, only this builder is handed to ConstructorUtils.
				if(null == otherCtorArgs || 0 == otherCtorArgs.length){
					return ConstructorUtils.invokeConstructor(targetClass, this,true);
				}
				for(int i = 0; i < otherCtorArgs.length; ++i){
					Preconditions.checkNotNull(otherCtorArgs[i],"otherCtorArgs[%s] is null ",i);
				}
				// Top-level and static nested classes take the builder first, giving args =
				// [builder, a, b].
				if( Modifier.isStatic(targetClass.getModifiers())
					|| null == targetClass.getEnclosingClass()){
					Object[] args = new Object[otherCtorArgs.length + 1];
					args[0] = this;
					System.arraycopy(otherCtorArgs, 0, args, 1, otherCtorArgs.length);
					return ConstructorUtils.invokeConstructor(targetClass, args,true);
				}
				// A non-static inner class takes its enclosing instance as the first constructor
				// argument. So otherCtorArgs[0] must be that instance and the builder goes second:
				// [outer, builder, b, ...].
				Object[] args = new Object[otherCtorArgs.length + 1];
				args[0] =  otherCtorArgs[0];
				args[1] = this;
				System.arraycopy(otherCtorArgs, 1, args, 2, otherCtorArgs.length - 1);
				return ConstructorUtils.invokeConstructor(targetClass, args,true);
			} catch (Exception e) {
				// Unchecked exceptions propagate unchanged; checked ones, such as those from the
				// constructor, are wrapped.
				Throwables.throwIfUnchecked(e);
				throw new RuntimeException(e);
			}
		}
	}
	/**
	 * {@link FunctionCached} getterFunction 参数为 成员函数(方法或构造子)调用参数的抽象类<br>
	 * 默认实现类{@link MethodCache.MethodArgsInvokeFunction } {@link MethodCache.MethodInvokeFunction }
	 */
	public static abstract class MemberInvokeFunction<T> implements Function<Object[], T>{
		
		/**
		 * Gives a source-style name for arrays, e.g. int[][] gives "int[][]" rather than "[[I".
		 * Non-array classes use getName().
		 */
		private static String typeNameOf(final Class<?> clazz) {
			if(clazz.isArray()){
				try {
					Class<?> cl = clazz;
					int dimensions = 0;
					while (cl.isArray()) {
						dimensions++;
						cl = cl.getComponentType();
					}
					StringBuilder sb = new StringBuilder();
					sb.append(cl.getName());
					for (int i = 0; i < dimensions; i++) {
						sb.append("[]");
					}
					return sb.toString();
				} catch (Throwable e) {
					/* FALLTHRU */
				}
			}
			return clazz.getName();
		}
		/**
		 * Builds a signature for messages, e.g. "put(java.lang.String,int[])". A null name gives
		 * just the parenthesized list. Any failure is returned inside the string as "<exception>"
		 * rather than thrown.
		 */
		private static String toMemberString(final String name, final Class<?>[] parameterTypes) {
			try {
				final StringBuilder sb = new StringBuilder();
				if(null != name){
					sb.append(name);
				}
				sb.append('(');
				for (int j = 0; j < parameterTypes.length; j++) {
					sb.append(typeNameOf(parameterTypes[j]));
					if (j < parameterTypes.length - 1) {
						sb.append(",");
					}
				}
				sb.append(')');
				return sb.toString();
			} catch (Exception e) {
				return "<" + e + ">";
			}
		}
		/**
		 * Types come from the runtime classes of the args, so boxed types appear: an int argument
		 * shows as java.lang.Integer.
		 */
		protected static String toMemberString(String name,final Object[] args){
			final int arguments = args.length;
			final Class<?>[] parameterTypes = new Class<?>[arguments];
			for (int i = 0; i < arguments; ++i) {
				parameterTypes[i] = args[i].getClass();
			}
			return toMemberString(name, parameterTypes );
		}
	}
}
