// Stand-in for the framework's marker of fields copied by reference in deep copies, written from
// this project's callers.
package com.garrotia.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Shallow
{
}
