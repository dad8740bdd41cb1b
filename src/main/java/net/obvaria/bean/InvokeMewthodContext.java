package net.obvaria.bean;

/**
 * 调用bean中方法的环境描述,由{@link net.obvaria.bean.descriptor.NoStandardPropertyDescriptor#beforeInvokeMethod(InvokeMewthodContext)}传递
 *
 */
public class InvokeMewthodContext {
}
