// Stand-in for the framework's marker of fields left out of deep copies, comparisons and hashes,
// written from this project's callers.
package com.garrotia.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DeepOmit
{
}
