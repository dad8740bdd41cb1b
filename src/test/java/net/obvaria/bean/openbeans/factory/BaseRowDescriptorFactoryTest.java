/*
 * Tests BaseRowDescriptorFactory against a row whose metadata has an Integer id and a String name
 * column. A known column gives a descriptor of its type, returned again for the same column.
 * Unknown columns, null arguments and non-row beans give null. An IntrospectionException from
 * createDescriptor reaches the caller, and a subclass declaring ActiveOnClass for a non-row type
 * is rejected with IllegalArgumentException.
 */
package net.obvaria.bean.openbeans.factory;

import static org.junit.Assert.*;

import org.junit.Test;

import com.googlecode.openbeans.IntrospectionException;
import com.googlecode.openbeans.PropertyDescriptor;

import gu.sql2java.BaseRow;
import gu.sql2java.RowMetaData;
import net.obvaria.annotations.ActiveOnClass;

public class BaseRowDescriptorFactoryTest {
	private static final RowMetaData META = new RowMetaData(new String[] { "id", "name" },
			new Class<?>[] { Integer.class, String.class });
	private static class Row implements BaseRow {
		@Override
		public RowMetaData fetchMetaData() {
			return META;
		}
	}
	@ActiveOnClass(String.class)
	private static class StringFactory extends BaseRowDescriptorFactory {
	}

	@Test
	public void testDescriptorOf() throws Exception {
		BaseRowDescriptorFactory factory = new BaseRowDescriptorFactory();
		PropertyDescriptor descriptor = factory.descriptorOf(new Row(), "name");
		assertEquals("name", descriptor.getName());
		assertEquals(String.class, descriptor.getPropertyType());
		// assertSame shows the descriptor is reused even for a different Row instance with the
		// same metadata.
		assertSame(descriptor, factory.descriptorOf(new Row(), "name"));
	}

	@Test
	public void testNoDescriptor() throws Exception {
		BaseRowDescriptorFactory factory = new BaseRowDescriptorFactory();
		assertNull(factory.descriptorOf(new Row(), "missing"));
		assertNull(factory.descriptorOf(new Row(), null));
		assertNull(factory.descriptorOf(null, "name"));
		assertNull(factory.descriptorOf("no row", "name"));
	}

	@Test(expected = IntrospectionException.class)
	public void testCreateDescriptorFails() throws Exception {
		new BaseRowDescriptorFactory() {
			@Override
			protected PropertyDescriptor createDescriptor(RowMetaData metaData, String name)
					throws IntrospectionException {
				// Throwing here checks that the checked exception leaves descriptorOf unwrapped.
				throw new IntrospectionException(name);
			}
		}.descriptorOf(new Row(), "name");
	}

	@Test(expected = IllegalArgumentException.class)
	public void testActiveOnClassNotBaseRow() throws Exception {
		new StringFactory().descriptorOf(new Row(), "name");
	}
}
