// Plain stand-in for the remote service bridge, written from this project's callers: keeps its
// settings; nothing is registered with or reached on another machine.
package com.garrotia.slink.server;

import java.util.Properties;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

@Singleton
public class SlinkRegistry
{
    @Inject @Named("com.garrotia.slink") protected Properties _config;
}
