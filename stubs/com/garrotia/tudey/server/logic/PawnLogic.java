// Stand-in for the engine's PawnLogic, written from this project's callers: the server side
// of a player's pawn, moved by the input frames its client sends.
package com.garrotia.tudey.server.logic;

import com.garrotia.tudey.data.InputFrame;
import com.garrotia.tudey.util.PawnAdvancer;

import java.util.ArrayList;
import java.util.List;

public class PawnLogic extends AgentLogic
{
    /** Queues the client's input frames that are newer than those already received. */
    public void enqueueInput (InputFrame[] frames)
    {
        for (InputFrame frame : frames) {
            if (frame.getTimestamp() > _lastInput) {
                _input.add(frame);
                _lastInput = frame.getTimestamp();
            }
        }
    }

    @Override
    public boolean tick (int timestamp)
    {
        while (!_input.isEmpty() && _input.get(0).getTimestamp() <= timestamp) {
            InputFrame frame = _input.remove(0);
            if (_advancer instanceof PawnAdvancer) {
                ((PawnAdvancer)_advancer).advance(frame);
            }
        }
        return super.tick(timestamp);
    }

    protected List<InputFrame> _input = new ArrayList<InputFrame>();
    protected int _lastInput;
}
