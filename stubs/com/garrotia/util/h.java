// Short name, used by this project's callers, for DeepOmit: marks fields left out of deep copies,
// comparisons and hashes.
package com.garrotia.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface h
{
}
