/*
 * Tests FieldDescriptorFactory on public instance fields. name resolves to a String descriptor
 * with no read method, and the field also resolves through a subclass. A package-private field, a
 * static field, a null name and a null bean each give null.
 */
package net.obvaria.bean.openbeans.factory;

import static org.junit.Assert.*;

import org.junit.Test;

import com.googlecode.openbeans.PropertyDescriptor;

public class FieldDescriptorFactoryTest {
	public static class Bean {
		public String name;
		public static int count;
		int hidden;
	}
	public static class SubBean extends Bean {
	}

	@Test
	public void testDescriptorOf() throws Exception {
		PropertyDescriptor descriptor = new FieldDescriptorFactory().descriptorOf(new Bean(), "name");
		assertEquals("name", descriptor.getName());
		assertEquals(String.class, descriptor.getPropertyType());
		assertNull(descriptor.getReadMethod());
		// A new factory still returns the same descriptor, so reuse reaches beyond one factory
		// instance.
		assertSame(descriptor, new FieldDescriptorFactory().descriptorOf(new Bean(), "name"));
		assertEquals(String.class, new FieldDescriptorFactory().descriptorOf(new SubBean(), "name").getPropertyType());
	}

	@Test
	public void testNoDescriptor() throws Exception {
		FieldDescriptorFactory factory = new FieldDescriptorFactory();
		assertNull(factory.descriptorOf(new Bean(), "hidden"));
		assertNull(factory.descriptorOf(new Bean(), "count"));
		assertNull(factory.descriptorOf(new Bean(), null));
		assertNull(factory.descriptorOf(null, "name"));
	}
}
