/*
 * Feeds scene deltas to the autopilot. It ignores events for other scene objects and timestamps no
 * newer than the last applied one, drops the input frames the event acknowledges, records the two
 * event measures, and starts or updates the two clocks before applying the delta. The autopilot's
 * sequence moves forward only when applySceneDelta returns true.
 */
package com.garrotia.projectx.tools;

import com.garrotia.tudey.a.c.f;
import com.garrotia.tudey.data.InputFrame;
import com.garrotia.tudey.dobj.SceneDeltaEvent;
import com.garrotia.tudey.dobj.SceneDeltaListener;

final class AutopilotSceneDeltaListener implements SceneDeltaListener
{
    private PseudoPlayer.Autopilot autopilot;

    AutopilotSceneDeltaListener (PseudoPlayer.Autopilot autopilot)
    {
        this.autopilot = autopilot;
    }

    public final void sceneDeltaReceived (SceneDeltaEvent event)
    {
        if (event.getSceneOid() != autopilot.sceneObject.getOid()) {
            return;
        }
        int timestamp = event.getTimestamp();
        // Repeated or older deltas are skipped, so sequence only grows.
        if (timestamp <= autopilot.sequence) {
            return;
        }
        // Frames are removed from the front only, stopping at the first one newer than ackFrame;
        // for example, frames 10, 12 and 15 with ackFrame 12 leave only 15.
        int ackFrame = event.getAcknowledge();
        // drop the input frames that the server has acknowledged
        while (!autopilot.pendingFrames.isEmpty() && ((InputFrame)autopilot.pendingFrames.get(0)).getTimestamp() <= ackFrame) {
            autopilot.pendingFrames.remove(0);
        }
        autopilot.frameSpacing.record(event.PE());
        autopilot.latency.record(event.PG());
        // The tick clock runs ahead of the server timestamp by latencyFrames(): a timestamp of 100
        // with 4 latency frames sets it to 104.
        int advancedTime = timestamp + autopilot.latencyFrames();
        // The first accepted delta sets both start times and creates both clocks; later deltas
        // only update them.
        if (autopilot.ackClock == null) {
            autopilot.startTime = timestamp;
            autopilot.ackClock = new f(timestamp);
            autopilot.advancedStartTime = advancedTime;
            autopilot.tickClock = new f(advancedTime);
        } else {
            autopilot.ackClock.update(timestamp);
            autopilot.tickClock.update(advancedTime);
        }
        if (autopilot.applySceneDelta(event)) {
            // If the delta is not applied, sequence stays as it was, so a later delta with this
            // same timestamp is not rejected as stale.
            autopilot.sequence = timestamp;
        }
    }
}
