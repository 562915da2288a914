// Stand-in for the engine's Reference, written from this project's callers.
package com.garrotia.config;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface Reference
{
    Class<?> value ();
}
