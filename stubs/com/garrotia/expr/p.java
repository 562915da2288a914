// Stand-in for the engine's Bound (short name), written from this project's callers.
package com.garrotia.expr;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface p
{
    String value () default "";
}
