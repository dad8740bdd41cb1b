/*
 * Resolves and caches property descriptors for beans that are instances of the class named in this
 * factory's @ActiveOnClass annotation. descriptorOf checks the bean's type, builds a key from the
 * row's metadata and the property name, and reads it through descriptorCached. On a cache miss,
 * the loader checks that the name is a known column and then calls createDescriptor. An
 * IntrospectionException raised by that call is wrapped inside the cache and unwrapped again in
 * descriptorOf.
 */
package net.obvaria.bean.openbeans.factory;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.googlecode.openbeans.IntrospectionException;
import com.googlecode.openbeans.PropertyDescriptor;

import gu.sql2java.BaseRow;
import gu.sql2java.RowMetaData;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.obvaria.annotations.ActiveOnClass;
import net.obvaria.annotations.ActiveOnClassSupport;
import net.obvaria.bean.exception.BeanPropertyRuntimeException;
import net.obvaria.bean.openbeans.descriptor.BaseRowPropertyDescriptor;
import net.obvaria.cache.FunctionCached;

/**
 * {@link BaseRow}的{@link PropertyDescriptor}工厂类<br>
 * 按{@link RowMetaData}和属性名对{@link PropertyDescriptor}实例进行缓存<br>
 */
@ActiveOnClass(BaseRow.class)
public class BaseRowDescriptorFactory implements PropertyDescriptorFactory {
	/**
	 * The annotation's class is resolved once; volatile makes the double-checked locking below
	 * publish the fully assigned value.
	 */
	private volatile Class<? extends BaseRow> activeOnClass;
	private Class<? extends BaseRow> getClassForActivation(){
		if(null == activeOnClass){
			synchronized (this) {
				// 双重检查
				if(null == activeOnClass){
					Set<Class<?>> classes = ActiveOnClassSupport.getClassesInActiveOnClass(getClass());
					Preconditions.checkArgument(!classes.isEmpty(), "@ActiveOnClass not define OR not define class in @ActiveOnClass on %s",getClass().getName());
					// Only the first class of the set is used.
					Class<?> first = classes.iterator().next();
					Preconditions.checkArgument(BaseRow.class.isAssignableFrom(first), "BaseRow or subclass required in @ActiveOnClass on %s",getClass().getName());
					activeOnClass = (Class<? extends BaseRow>) first;
				}
			}
		}
		return activeOnClass;
	}
	private final FunctionCached<List<?>, Optional<PropertyDescriptor>> descriptorCached = FunctionCached.of(
			new Function<List<?>, Optional<PropertyDescriptor>>() {
		@Override
		public Optional<PropertyDescriptor> apply(List<?> input) {
			// 没有匹配的列,返回Optional.absent()
			if(!(input.get(1) instanceof String)){
				return Optional.absent();
			}
			RowMetaData metaData = (RowMetaData) input.get(0);
			String name = (String) input.get(1);
			if( metaData.columnIDOf(name) < 0 ){
				return Optional.absent();
			}
			try {
				return Optional.of(createDescriptor(metaData,name));
			} catch (IntrospectionException e) {
				throw new BeanPropertyRuntimeException(e);
			}
		}
	});
	@Override
	public PropertyDescriptor descriptorOf(Object bean, String name) throws IntrospectionException {
		try {
			// A null bean is not an instance, so it also yields null.
			if (!getClassForActivation().isInstance(bean)) {
				return null;
			}
			// The key is a list such as [metaData, "id"]; lists compare by their elements, so
			// equal metadata and name hit the same entry.
			List<Object> key = Arrays.asList(getClassForActivation().cast(bean).fetchMetaData(), name);
			return descriptorCached.get(key).orNull();
		} catch (BeanPropertyRuntimeException e) {
			if(e.getCause() instanceof IntrospectionException){
				throw (IntrospectionException)e.getCause();
			}
			throw e;
		}
	}

	/**
	 * Called only on a cache miss, after the column is known to exist; subclasses may override it
	 * to return another descriptor type.
	 */
	protected PropertyDescriptor createDescriptor(RowMetaData metaData, String name)
			throws IntrospectionException {
		return new BaseRowPropertyDescriptor(metaData,name);
	}
}
