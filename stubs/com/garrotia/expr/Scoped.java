// Stand-in for the engine's Scoped, written from this project's callers.
package com.garrotia.expr;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface Scoped
{
}
