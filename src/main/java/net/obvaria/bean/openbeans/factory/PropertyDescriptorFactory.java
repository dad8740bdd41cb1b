package net.obvaria.bean.openbeans.factory;

import com.googlecode.openbeans.IntrospectionException;
import com.googlecode.openbeans.PropertyDescriptor;

/**
 * openbeans {@code PropertyDescriptor}生成器
 *
 */
public interface PropertyDescriptorFactory {
	/**
	 * 返回{@code bean}中属性{@code propertyName}的{@code PropertyDescriptor}实例
	 * @param bean
	 * @param propertyName
	 * @return {@code PropertyDescriptor}实例,没有该属性时返回{@code null}
	 * @throws IntrospectionException 创建失败
	 */
	PropertyDescriptor descriptorOf(Object bean, String propertyName) throws IntrospectionException;

}
