/*
 * A caller of LazyConstantSuppliers: run with
 * mvn -B -q compile && java -cp target/classes example/Example.java
 */
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import net.brilazo.lang.LazyConstantSuppliers;

public class Example
{
	public static void main(final String[] args)
	{
		final AtomicInteger runs = new AtomicInteger();
		// The delegate counts its own runs, so the printed count shows whether the second get()
		// reused the cached value.
		final Supplier<String> answer = LazyConstantSuppliers.of(() -> "answer " + runs.incrementAndGet());
		answer.get();
		System.out.println(answer.get() + ", delegate ran " + runs.get() + " time(s), " + answer);
		
		final Supplier<String> broken = LazyConstantSuppliers.of(() ->
		{
			throw new IllegalStateException("not configured");
		});
		// Two attempts show the cached failure: both throw NoSuchElementException, and the second
		// message is built from the first failure without rerunning the delegate.
		for(int i = 0; i < 2; i++)
		{
			try
			{
				broken.get();
			}
			catch(final NoSuchElementException e)
			{
				System.out.println(e.getMessage());
			}
		}
	}
}
