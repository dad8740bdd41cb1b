package net.obvaria.bean.descriptor;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import net.obvaria.bean.InvokeMewthodContext;

/**
 * 用于修改非标准的{@link PropertyDescriptor}对象定义的属性的读写方法
 *
 */
public interface NoStandardPropertyDescriptor{
	/**
	 * 获取指定属性对应的读取方法
	 * @param type bean对象类型
	 * @param translated 由{@code JavaBeanScanner}生成的 PropertyDescriptor对象描述bean中的属性,如果属性是
	 * 非标准的属性, 可以在{@link JavaBeanScanner#getDelegate(AbstractJavaBean, String)}中修改{@code translated}中保存的方法
	 * @return 读取方法
	 */
	Method getReadMethod(Class<?> type, PropertyDescriptor translated);
	/**
	 * 获取指定属性对应的写入方法
	 * @param type bean对象类型
	 * @param translated 由{@code JavaBeanScanner}生成的 PropertyDescriptor对象描述bean中的属性,如果属性是
	 * 非标准的属性, 可以在{@link JavaBeanScanner#getDelegate(AbstractJavaBean, String)}中修改{@code translated}中保存的方法
	 * @return 写入方法
	 */
	Method getWriteMethod(Class<?> type, PropertyDescriptor translated);
	/**
	 * 在{@link InvocationHandler#invoke(Object, Method, Object[])}中调用方法前执行预处理
	 * @param context 调用bean中方法的环境描述
	 * @return InvokeMewthodContext 对象
	 */
	InvokeMewthodContext beforeInvokeMethod(InvokeMewthodContext context);
}
