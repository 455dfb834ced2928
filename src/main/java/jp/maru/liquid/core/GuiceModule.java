/*
 * Guice module whose configure method registers no bindings at all.
 */
package jp.maru.liquid.core;

import com.google.inject.Binder;
import com.google.inject.Module;

public class GuiceModule implements Module
{
	public void configure(Binder binder)
    {
	}
}
