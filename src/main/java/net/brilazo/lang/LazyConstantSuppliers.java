/*
 * Public entry point that hands out lazily computed, cached suppliers while keeping the
 * implementation class package-private.
 */
package net.brilazo.lang;

import java.util.function.Supplier;

/**
 * Suppliers which are lazy loaded.
 *
 */
public final class LazyConstantSuppliers
{
	/**
	 * Creates a new Supplier.
	 *
	 * @param <T>      the type of results supplied by this supplier
	 * @param delegate supplier used for initial supplying.
	 * @return a supplier which lazy loads the delegate.
	 */
	public static <T> Supplier<T> of(final Supplier<T> delegate)
	{
		// An existing LazyConstantSupplier is returned as is, so wrapping twice adds no extra lock
		// layer.
		return delegate instanceof LazyConstantSupplier ? delegate : new LazyConstantSupplier<>(delegate);
	}
	
	private LazyConstantSuppliers()
	{
	}
}
