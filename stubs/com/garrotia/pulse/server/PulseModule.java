// Plain stand-in for the metrics Guice module, written from this project's callers: names the
// recorder classes that the pulse manager makes and runs.
package com.garrotia.pulse.server;

import java.util.Arrays;
import java.util.List;

import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;

public class PulseModule extends AbstractModule
{
    public static final String RECORDERS = "com.garrotia.pulse.recorders";

    public PulseModule (Class<? extends PulseRecorder>... recorders)
    {
        _recorders = Arrays.asList(recorders);
    }

    @Override protected void configure ()
    {
        bind(new TypeLiteral<List<Class<? extends PulseRecorder>>>() {})
            .annotatedWith(Names.named(RECORDERS)).toInstance(_recorders);
    }

    protected final List<Class<? extends PulseRecorder>> _recorders;
}
