// Plain stand-in for the metrics event marker, written from this project's event classes.
package com.garrotia.panopticon.common.event.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.garrotia.panopticon.common.event.EventType;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Event
{
    String name ();

    EventType type ();
}
