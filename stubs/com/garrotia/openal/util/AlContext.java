// Stand-in for the engine's AlContext (the services a sound component reaches through its context),
// written from this project's callers.
package com.garrotia.openal.util;

import com.garrotia.openal.SoundManager;
import com.garrotia.resource.ResourceManager;

public interface AlContext
{
    public ResourceManager getResourceManager ();

    public SoundManager getSoundManager ();
}
