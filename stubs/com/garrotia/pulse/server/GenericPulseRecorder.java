// Plain stand-in for the metrics recorder base used by this project's recorders (see
// PulseRecorder).
package com.garrotia.pulse.server;

public abstract class GenericPulseRecorder extends PulseRecorder
{
}
