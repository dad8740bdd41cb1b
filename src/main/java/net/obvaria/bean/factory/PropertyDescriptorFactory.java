package net.obvaria.bean.factory;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * {@code PropertyDescriptor}生成器 
 *
 */
public interface PropertyDescriptorFactory {
	/**调用{@code new PropertyDescriptor(propertyName,bean.getClass())} 构造{@code PropertyDescriptor}实例, 
	 * 通常用于生成标准属性{@code PropertyDescriptor}<br>
	 * {@code PropertyDescriptor}构造方法签名{@code public PropertyDescriptor(String propertyName, Class<?> beanClass)} 
	 * @param bean
	 * @param propertyName
	 * @return 新创建的{@code PropertyDescriptor}实例
	 * @throws IntrospectionException 创建失败
	 */
	PropertyDescriptor descriptorOf(Object bean, String propertyName) throws IntrospectionException;

}
