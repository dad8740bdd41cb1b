/*
 * Describes a public instance field, found through Class.getField so inherited public fields
 * count, as a property with no accessors. create returns null for a missing or static field and
 * wraps a failing construction in BeanPropertyRuntimeException.
 */
package net.obvaria.bean.openbeans.descriptor;

import com.googlecode.openbeans.IntrospectionException;
import com.googlecode.openbeans.PropertyDescriptor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.obvaria.bean.exception.BeanPropertyRuntimeException;

/**
 * public实例字段的{@link PropertyDescriptor},没有读写方法
 *
 */
public class FieldPropertyDescriptor extends PropertyDescriptor {
	private final Field field;
	private FieldPropertyDescriptor(Field field) throws IntrospectionException {
		super(field.getName(), null, null);
		this.field = field;
	}
	/**
	 * @return 字段类型
	 */
	@Override
	public Class<?> getPropertyType() {
		return field.getType();
	}
	/**
	 * 创建{@code type}中(包括继承的)public实例字段{@code name}的{@link PropertyDescriptor}
	 * @param type
	 * @param name 字段名
	 * @return 没有该字段时返回{@code null}
	 * @throws BeanPropertyRuntimeException 封装创建时的{@link IntrospectionException}
	 */
	public static FieldPropertyDescriptor create(Class<?> type, String name) {
		try {
			Field field = type.getField(name);
			// getField also returns public static fields, so they are dropped here to keep
			// instance fields only.
			return Modifier.isStatic(field.getModifiers()) ? null : new FieldPropertyDescriptor(field);
		} catch (NoSuchFieldException e) {
			return null;
		} catch (IntrospectionException e) {
			throw new BeanPropertyRuntimeException(e);
		}
	}
}
