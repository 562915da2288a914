package com.garrotia.projectx.tools;

import com.garrotia.tudey.client.util.TimeSmoother;
import com.garrotia.tudey.data.InputFrame;
import com.garrotia.tudey.dobj.SceneDeltaEvent;
import com.garrotia.tudey.dobj.SceneDeltaListener;

final class PseudoPlayerClosure15 implements SceneDeltaListener
{
    private PseudoPlayer.Autopilot tracker;

    PseudoPlayerClosure15 (PseudoPlayer.Autopilot autopilot)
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
        if ((timestamp = event.getTimestamp()) <= tracker.lastTimestamp) {
            return;
        }
        int ackFrame = event.getAcknowledge();
        // drop the input frames that the server has acknowledged
        while (!tracker.pendingInput.isEmpty() && ((InputFrame)tracker.pendingInput.get(0)).getTimestamp() <= ackFrame) {
            tracker.pendingInput.remove(0);
        }
        tracker.deltaStats.record(event.PE());
        tracker.latencyStats.record(event.PG());
        // Example: timestamp 1000 with an input advance of 150 gives 1150.
        int advancedTime = timestamp + tracker.getInputAdvance();
        // The first accepted delta seeds both smoothers and start times; later ones only update
        // them.
        if (tracker.timeSmoother == null) {
            tracker.startTime = timestamp;
            tracker.timeSmoother = new TimeSmoother(timestamp);
            tracker.advancedStartTime = advancedTime;
            tracker.advancedSmoother = new TimeSmoother(advancedTime);
        } else {
            tracker.timeSmoother.update(timestamp);
            tracker.advancedSmoother.update(advancedTime);
        }
        // The last timestamp advances only when the delta was applied, so a rejected delta can be
        // accepted again later.
        if (tracker.processDelta(event)) {
            tracker.lastTimestamp = timestamp;
        }
    }
}
