// Stand-in for the persistence library's generated key marker, written from this project's
// records: the database assigns the key on insert.
package com.samskivert.depot.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface GeneratedValue
{
    GenerationType strategy () default GenerationType.IDENTITY;
}
