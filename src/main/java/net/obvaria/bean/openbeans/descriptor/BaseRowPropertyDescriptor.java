/*
 * Describes one row column as a property that has no accessor methods. Its type comes from the
 * table metadata, looked up once at construction.
 */
package net.obvaria.bean.openbeans.descriptor;

import com.googlecode.openbeans.IntrospectionException;
import com.googlecode.openbeans.PropertyDescriptor;

import gu.sql2java.BaseRow;
import gu.sql2java.RowMetaData;

/**
 * {@link BaseRow}字段的{@link PropertyDescriptor},类型由{@link RowMetaData}定义,没有读写方法
 *
 */
public class BaseRowPropertyDescriptor extends PropertyDescriptor {
	private final Class<?> propertyType;
	/**
	 * @param metaData 表的元数据
	 * @param name 字段名
	 * @throws IntrospectionException 
	 */
	public BaseRowPropertyDescriptor(RowMetaData metaData, String name) throws IntrospectionException {
		super(name, null, null);
		// The name is resolved to a column index, and that index to the column's Java type.
		this.propertyType = metaData.columnTypeOf(metaData.columnIDOf(name));
	}
	/**
	 * @return 字段类型
	 */
	@Override
	public Class<?> getPropertyType() {
		return propertyType;
	}
}
