/*
 * Exercises obvaria utilities on small inputs and prints each result. A list is copied with
 * CloneUtils, and a string-length function is memoized with FunctionCached. List.subList is called
 * reflectively through a MethodCache subclass built by the builder, and the type of a public field
 * is read through FieldDescriptorFactory.
 */
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.obvaria.bean.openbeans.factory.FieldDescriptorFactory;
import net.obvaria.cache.FunctionCached;
import net.obvaria.cache.MethodCache;
import net.obvaria.utils.CloneUtils;

public class Example {
	public static class Person {
		public String name = "Ann";
	}
	public static class ListCalls extends MethodCache {
		public ListCalls(FunctionCached.Builder<?, ?> builder) {
			super(builder);
		}
		/**
		 * Hands target, method name and bounds to the inherited call; for the list a, b, c with
		 * bounds 1 and 3 the printed result is [b, c].
		 */
		public String subList(List<?> list, int from, int to) {
			return call(list, "subList", from, to).toString();
		}
	}

	public static void main(String[] args) throws Exception {
		List<String> list = new ArrayList<String>(Arrays.asList("a", "b", "c"));
		List<String> copy = CloneUtils.copy(list);
		System.out.println("copy: " + copy + ", same object: " + (copy == list));

		FunctionCached<String, Integer> length = FunctionCached.of(new Function<String, Integer>() {
			@Override
			public Integer apply(String input) {
				// Printed on each real computation, so the console shows whether the second get
				// for hello reran the function.
				System.out.println("computing length of " + input);
				return input.length();
			}
		});
		System.out.println("length: " + length.get("hello") + ", again: " + length.get("hello"));

		ListCalls cache = FunctionCached.builder().build(ListCalls.class);
		System.out.println("subList: " + cache.subList(list, 1, 3));

		System.out.println("field type: " + new FieldDescriptorFactory().descriptorOf(new Person(), "name").getPropertyType());
	}
}
