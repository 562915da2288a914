/*
 * Advances a knight's activities. The constructor fills the activity table, keyed by number, with
 * durations and, for some entries, per-activity input checks that switch to another activity. Each
 * input update then picks an activity from the input frame, the knight's state and the player
 * object's status, which the environment supplies. Animated emotes take the numbers from 9 upward,
 * and their end activities follow right after them.
 */
package com.garrotia.projectx.util;

import com.garrotia.config.ConfigManager;
import com.garrotia.projectx.config.EmoteConfig;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXInputFrame;
import com.garrotia.projectx.data.actor.Knight;
import com.garrotia.tudey.util.ActorAdvancer;
import com.garrotia.tudey.util.PawnAdvancer;

/**
 * Handles the advancement of a Knight object.
 */
public class KnightAdvancer extends PawnAdvancer
{
    // documentation inherited
    public interface Environment extends ActorAdvancer.Environment
    {
        /**
         * Returns a reference to the configuration manager.
         */
        public ConfigManager getConfigManager ();

        /**
         * Retrieves a reference to the player's object, if any.
         */
        public PlayerObject getPlayerObject ();
    }

    /**
     * Creates a new Knight advancer.
     */
    public KnightAdvancer (Environment env, Knight knight, int timestamp)
    {
        // Activity 1 is put again below, replacing any entry the superclass may have made under
        // that key.
        super(env, knight, timestamp);

        _environment = env;

        // initialize the activity map
        _activities.put(1, new Activity(Integer.MAX_VALUE));
        // This entry is replaced in updateInput with a length taken from the knight's current
        // action whenever an action starts.
        _activities.put(2, new Activity(670));
        _activities.put(3, new Activity(Integer.MAX_VALUE) {
            public void updateInput () {
                // Activity 3 lasts until input 2 is released, then moves to 4.
                if (!_frame.isSet(2)) {
                    _pawn.setActivity(4, _timestamp);
                }
            }
        });
        _activities.put(4, new Activity(889));
        _activities.put(5, new Activity(true, 1433));
        _activities.put(6, new Activity(Integer.MAX_VALUE) {
            public void updateInput () {
                // Activity 6 ends, going to 0, once the status check no longer holds.
                if (!statusIsIdle()) {
                    _pawn.setActivity(0, _timestamp);
                }
            }
        });
        _activities.put(7, new Activity(true,
                3450));
        _activities.put(8, new Activity(true,
                1593));
        
        // emote activities start at 9, followed by their end activities
        EmoteConfig[] emotes = EmoteConfig.getAnimated(env.getConfigManager());
        for (int ii = 0; ii < emotes.length; ii++) {
            final EmoteConfig emote = emotes[ii];
            final Activity activity;
            if (emote.allowsMovement) {
                // An emote that allows movement keeps its configured duration and has no end
                // activity.
                activity = new Activity(true, emote.duration);
                
            } else {
                // A zero duration lasts until input ends it.
                int duration = (emote.duration == 0) ?
                        Integer.MAX_VALUE : emote.duration;
                // With n emotes, emote ii uses 9+ii and its end activity uses 9+n+ii, e.g. with 3
                // emotes, emote 1 is 10 and its end is 13; without an end duration, input 1
                // switches straight to 0.
                final int endActivity = (emote.endDuration > 0) ?
                        (9 + emotes.length + ii) : 0;
                if (endActivity != 0) {
                    _activities.put(endActivity, new Activity(false, emote.endDuration));
                }
    
                activity = new Activity(false, duration) {
                    // documentation inherited
                    @Override public void updateInput () {
                        if (_frame.isSet(1)) {
                            _pawn.setActivity(endActivity, _timestamp);
                        }
                    }
                };
            }
            _activities.put(9 + ii, activity);
        }
    }

    /**
     * Checks whether the knight can emote.
     */
    public boolean canEmote ()
    {
        // Emoting and using share the same check on the knight.
        return ((Knight)_active).canOverrideActivity();
    }
    
    public boolean canUse ()
    {
        return ((Knight)_active).canOverrideActivity();
    }

    @Override // documentation inherited
    protected void updateInput ()
    {
        super.updateInput();

        ProjectXInputFrame frame = (ProjectXInputFrame)_frame;
        Knight knight = (Knight)_active;
        
        // Checked first, so while the status check holds, activity 6 is set even when the knight
        // cannot use, provided it is already in activity 3.
        if (statusIsIdle() && (canUse() || _active.getActivity() == 3)) {
            
            _pawn.setActivity(6, _timestamp);
            if (canRotate()) {
                _pawn.setRotation(-1.5707964f);
            }
        
        } else if (frame.isSet(2) && canUse()) {
            if (canRotate()) {
                _pawn.setRotation(-1.5707964f);
            }
            _pawn.setActivity(3, _timestamp);
        
        } else if (frame.isSet(4) && frame.getActionChanged() == _timestamp &&
                   knight.canAction() ) {
            // The table entry is rebuilt before it is set, so the new activity's length follows
            // the current action.
            _activities.put(2, new Activity(knight.getActionDesc()
                    .getActivityLength()));
            _pawn.setActivity(2, _timestamp);
        }
    }
    
    protected boolean statusIsIdle ()
    {
        PlayerObject plobj = _environment.getPlayerObject();
        // With no player object this is false.
        return plobj != null && plobj.status == 1;
    }
    
    /**
     * Kept with the knight-specific type so that the player object can be fetched.
     */
    protected Environment _environment;
}
