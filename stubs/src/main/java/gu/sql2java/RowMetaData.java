// Stand-in for the outside sql2java library's RowMetaData, which can't be had here: it holds the
// column names and Java types given to its constructor, with only the members that obvaria calls.
package gu.sql2java;

import java.util.Arrays;

/**
 * 数据库表的元数据
 */
public class RowMetaData {
	private final String[] columnNames;
	private final Class<?>[] columnTypes;
	/**
	 * @param columnNames 字段名
	 * @param columnTypes 与字段名对应的Java类型
	 */
	public RowMetaData(String[] columnNames, Class<?>[] columnTypes) {
		this.columnNames = columnNames;
		this.columnTypes = columnTypes;
	}
	/**
	 * @param name 字段名
	 * @return 字段索引,不是字段名时返回-1
	 */
	public int columnIDOf(String name) {
		return Arrays.asList(columnNames).indexOf(name);
	}
	/**
	 * @param columnId 字段索引
	 * @return 字段的Java类型
	 */
	public Class<?> columnTypeOf(int columnId) {
		return columnTypes[columnId];
	}
}
