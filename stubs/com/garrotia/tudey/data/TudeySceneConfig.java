// Stand-in for the engine's TudeySceneConfig, written from this project's callers: the place
// config of a Tudey scene.
package com.garrotia.tudey.data;

import com.garrotia.crowd.client.PlaceController;
import com.garrotia.crowd.data.PlaceConfig;

public class TudeySceneConfig extends PlaceConfig
{
    /** Returns the interval at which clients send their input, in milliseconds. */
    public int getTransmitInterval () { return 100; }

    /** Returns the number of transmit intervals that the latency spans. */
    public int ec (int latency) { return latency / getTransmitInterval(); }

    @Override
    public PlaceController createController ()
    {
        // This stub returns null unless a subclass overrides iC; the engine's scene config creates
        // its scene controller here.
        return iC();
    }

    /** Short name of {@link #createController} that subclasses override. */
    public PlaceController iC ()
    {
        return null;
    }

    @Override
    public String getManagerClassName ()
    {
        return "com.garrotia.tudey.server.TudeySceneManager";
    }
}
