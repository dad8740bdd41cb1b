// Stand-in for the outside sql2java library's BaseRow, which can't be had here: only the member
// that obvaria calls.
package gu.sql2java;

/**
 * 数据库表的一行记录
 */
public interface BaseRow {
	/**
	 * @return 记录所在表的元数据
	 */
	RowMetaData fetchMetaData();
}
