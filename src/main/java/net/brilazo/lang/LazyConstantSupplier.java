/*
 * Wraps a supplier so it runs at most once: the first get() calls it under a lock and caches
 * either its result or the class name of the RuntimeException it threw. It then swaps the volatile
 * delegate for the COMPUTED marker, so later calls skip the lock. A cached failure is rethrown as
 * NoSuchElementException on every call.
 */
package net.brilazo.lang;

import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

class LazyConstantSupplier<T>
    implements Supplier<T>
{
	protected final ReentrantLock lock = new ReentrantLock();
	// Marker delegate signalling that the value (or the failure) has been computed
	protected static final Supplier<Void> COMPUTED = () -> {
		throw new IllegalStateException();
	};
	
	protected volatile Supplier<T> delegate;
	protected T value;
	protected String exceptionType;
	
	protected LazyConstantSupplier(final Supplier<T> delegate)
	{
		this.delegate = Objects.requireNonNull(delegate);
	}
	
	@Override
	public T get()
	{
		// Unlocked fast path; the check is repeated under the lock so only one thread runs the
		// delegate.
		if(this.delegate != COMPUTED)
		{
			this.lock.lock();
			try
			{
				if(this.delegate != COMPUTED)
				{
					return this.initiallyComputeValue();
				}
			}
			finally
			{
				this.lock.unlock();
			}
		}
		
		return this.returnCachedValue();
	}
	
	protected T initiallyComputeValue()
	{
		try
		{
			this.value = this.delegate.get();
			// Marking after storing value means a thread that sees COMPUTED through the volatile
			// read also sees value.
			this.setComputed();
			return this.value;
		}
		catch(final RuntimeException rex)
		{
			this.exceptionType = rex.getClass().getName();
			this.setComputed();
			// Only this first failure carries the original exception as cause; later calls pass
			// null.
			throw unableToAccessConstant(this.exceptionType, rex);
		}
	}
	
	protected void setComputed()
	{
		this.delegate = (Supplier<T>)COMPUTED;
	}
	
	protected T returnCachedValue()
	{
		if(this.exceptionType != null)
		{
			throw unableToAccessConstant(this.exceptionType, null);
		}
		
		return this.value;
	}
	
	static NoSuchElementException unableToAccessConstant(
			final String exceptionType,
			final Throwable cause)
	{
		return new NoSuchElementException(
			"Unable to access the constant because " + exceptionType + " was thrown at initial computation",
			cause);
	}
	
	@Override
	public String toString()
	{
		final Supplier<T> delegate = this.delegate;
		return "LazyConstantSuppliers.of("
			+ (delegate == COMPUTED
				? "<supplier that returned "
					+ (this.exceptionType != null ? this.exceptionType : this.value) + ">"
				: delegate)
			+ ")";
	}
}
