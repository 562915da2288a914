package com.garrotia.projectx.tools;

import com.garrotia.tudey.a.c.f;
import com.garrotia.tudey.data.InputFrame;
import com.garrotia.tudey.dobj.SceneDeltaEvent;
import com.garrotia.tudey.dobj.SceneDeltaListener;

final class AutopilotSceneDeltaListener implements SceneDeltaListener
{
    private PseudoPlayer.Autopilot tracker;

    AutopilotSceneDeltaListener (PseudoPlayer.Autopilot autopilot)
    {
        tracker = autopilot;
    }

    public final void sceneDeltaReceived (SceneDeltaEvent event)
    {
        // Deltas for any other scene are ignored.
        if (event.getSceneOid() != tracker.sceneObject.getOid()) {
            return;
        }
        int timestamp;
        // Deltas that are not newer than the last applied one are ignored, so replayed or
        // reordered events change nothing.
        if ((timestamp = event.getTimestamp()) <= tracker.sequence) {
            return;
        }
        int ackFrame = event.getAcknowledge();
        // drop the input frames that the server has acknowledged
        while (!tracker.pendingFrames.isEmpty() && ((InputFrame)tracker.pendingFrames.get(0)).getTimestamp() <= ackFrame) {
            tracker.pendingFrames.remove(0);
        }
        tracker.frameSpacing.record(event.PE());
        tracker.latency.record(event.PG());
        // Example: timestamp 1000 with an input advance of 150 gives 1150.
        int advancedTime = timestamp + tracker.latencyFrames();
        // The first accepted delta seeds both smoothers and start times; later ones only update
        // them.
        if (tracker.ackClock == null) {
            tracker.startTime = timestamp;
            tracker.ackClock = new f(timestamp);
            tracker.advancedStartTime = advancedTime;
            tracker.tickClock = new f(advancedTime);
        } else {
            tracker.ackClock.update(timestamp);
            tracker.tickClock.update(advancedTime);
        }
        // The last timestamp advances only when the delta was applied, so a rejected delta can be
        // accepted again later.
        if (tracker.applySceneDelta(event)) {
            tracker.sequence = timestamp;
        }
    }
}
