/*
 * Resolves and caches field-based property descriptors, keyed by the bean's runtime class and the
 * property name. Misses and null results from FieldPropertyDescriptor.create are cached as absent,
 * and descriptorOf returns them as null.
 */
package net.obvaria.bean.openbeans.factory;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.googlecode.openbeans.IntrospectionException;
import com.googlecode.openbeans.PropertyDescriptor;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import net.obvaria.bean.exception.BeanPropertyRuntimeException;
import net.obvaria.bean.openbeans.descriptor.FieldPropertyDescriptor;
import net.obvaria.cache.FunctionCached;

/**
 * 解析字段属性的{@link PropertyDescriptor}工厂类<br>
 * 按{@code bean}的类型和属性名对{@link PropertyDescriptor}实例进行缓存,以减少多次反射的开销<br>
 * 
 */
public class FieldDescriptorFactory implements PropertyDescriptorFactory {
	/**
	 * Static, so every instance shares one cache; a key holding a null name yields absent.
	 */
	private static final FunctionCached<List<?>,Optional<PropertyDescriptor>> descriptorCached = FunctionCached.of(
			new Function<List<?>, Optional<PropertyDescriptor>>() {
		@Override
		public Optional<PropertyDescriptor> apply(List<?> input) {
			if(input.get(0) instanceof Class && input.get(1) instanceof String ){
				PropertyDescriptor descriptor = FieldPropertyDescriptor.create((Class<?>)input.get(0),(String)input.get(1));
				if(null != descriptor){
					return Optional.of(descriptor);
				}
			}
			return Optional.absent();
		}
	});
	@Override
	public PropertyDescriptor descriptorOf(Object bean, String name) throws IntrospectionException {
		try {
			if (bean == null) {
				return null;
			}
			// For example, [Foo.class, "age"] is shared by all beans of class Foo, whatever their
			// state.
			List<Serializable> key = Arrays.asList(bean.getClass(),name);
			return descriptorCached.get(key).orNull();
		} catch (BeanPropertyRuntimeException e) {
			// A wrapped IntrospectionException is rethrown as the checked exception this method
			// declares.
			if(e.getCause() instanceof IntrospectionException){
				throw (IntrospectionException)e.getCause();
			}
			throw e;
		}
	}

}
