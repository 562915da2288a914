// Stand-in for the delta library's marker of fields that never change after creation (and so
// are left out of deltas), written from this project's callers.
package com.garrotia.delta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DeltaFinal
{
}
