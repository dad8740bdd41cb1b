/*
 * Unchecked wrapper carrying a checked exception, such as IntrospectionException, as its cause.
 */
package net.obvaria.bean.exception;

/**
 * bean属性操作中的运行时异常,用于封装非运行时异常
 *
 */
public class BeanPropertyRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * @param cause
	 */
	public BeanPropertyRuntimeException(Throwable cause) {
		super(cause);
	}
}
