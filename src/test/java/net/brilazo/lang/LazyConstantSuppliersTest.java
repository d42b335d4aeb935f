/*
 * Checks that LazyConstantSuppliers.of runs a delegate only on the first get() and caches its
 * result or its failure, also when eight threads race. A failing delegate gives
 * NoSuchElementException, with the cause attached only on the first call. Wrapping is not
 * repeated, toString moves from describing the delegate to describing the result, and a null
 * delegate is refused.
 */
package net.brilazo.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.Collections;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

import org.junit.Test;

public class LazyConstantSuppliersTest
{
	/**
	 * Shared by both delegates; JUnit builds a new test instance per method, so each test starts
	 * counting from zero.
	 */
	private final AtomicInteger runs = new AtomicInteger();
	
	private final Supplier<String> counting = () -> "value" + this.runs.incrementAndGet();
	
	private final Supplier<String> failing = () ->
	{
		this.runs.incrementAndGet();
		throw new IllegalArgumentException();
	};
	
	@Test
	public void computesLazilyAndOnce()
	{
		final Supplier<String> supplier = LazyConstantSuppliers.of(this.counting);
		// Building the wrapper must not run the delegate yet.
		assertEquals(0, this.runs.get());
		assertEquals("value1", supplier.get());
		assertEquals("value1", supplier.get());
		assertEquals(1, this.runs.get());
	}
	
	@Test
	public void computesOnceAcrossThreads() throws Exception
	{
		final Supplier<String> supplier = LazyConstantSuppliers.of(() ->
		{
			// Slow enough that the other threads call get() while the delegate runs
			LockSupport.parkNanos(50_000_000L);
			return this.counting.get();
		});
		final ExecutorService pool = Executors.newFixedThreadPool(8);
		// invokeAll submits all eight calls at once and waits for them; every one can see value1
		// only if a single delegate run served them all.
		for(final Future<?> result : pool.invokeAll(Collections.nCopies(8, supplier::get)))
		{
			assertEquals("value1", result.get());
		}
		pool.shutdown();
		assertEquals(1, this.runs.get());
	}
	
	@Test
	public void cachesFailure()
	{
		final Supplier<String> supplier = LazyConstantSuppliers.of(this.failing);
		// Only the first failing call keeps the delegate's exception as the cause.
		final NoSuchElementException first = assertThrows(NoSuchElementException.class, supplier::get);
		assertEquals(IllegalArgumentException.class, first.getCause().getClass());
		final NoSuchElementException later = assertThrows(NoSuchElementException.class, supplier::get);
		assertEquals(
			"Unable to access the constant because java.lang.IllegalArgumentException was thrown at initial computation",
			later.getMessage());
		// Later calls rebuild the error from the remembered exception class, with no cause and
		// without running the delegate again.
		assertNull(later.getCause());
		assertEquals(1, this.runs.get());
	}
	
	@Test
	public void doesNotWrapTwice()
	{
		final Supplier<String> supplier = LazyConstantSuppliers.of(this.counting);
		// Passing an already wrapped supplier returns that same object rather than nesting a
		// second cache.
		assertSame(supplier, LazyConstantSuppliers.of(supplier));
	}
	
	@Test
	public void describesDelegateThenResult()
	{
		final Supplier<String> supplier = LazyConstantSuppliers.of(this.counting);
		assertEquals("LazyConstantSuppliers.of(" + this.counting + ")", supplier.toString());
		supplier.get();
		assertEquals("LazyConstantSuppliers.of(<supplier that returned value1>)", supplier.toString());
		
		final Supplier<String> failed = LazyConstantSuppliers.of(this.failing);
		assertThrows(NoSuchElementException.class, failed::get);
		assertEquals(
			"LazyConstantSuppliers.of(<supplier that returned java.lang.IllegalArgumentException>)",
			failed.toString());
	}
	
	@Test
	public void refusesNullDelegate()
	{
		assertThrows(NullPointerException.class, () -> LazyConstantSuppliers.of(null));
	}
}
