/*
 * Extends the arena HUD for Blast Network with a buffs panel that exists only while the game state
 * counts as playing, its own music timing and an overlay without shield or heat. State changes
 * create or drop the panel, and updateHud points it at the scene view's current target when that
 * actor is a Gladiator, otherwise passing null, which hides it.
 */
package com.garrotia.projectx.dungeon.arena.hud;

import com.garrotia.projectx.client.hud.StatusHud;
import com.garrotia.projectx.dungeon.arena.data.GameState;
import com.garrotia.projectx.dungeon.arena.data.actor.Gladiator;
import com.garrotia.projectx.dungeon.client.DungeonPartyPanel;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Hud specific to Blast Network.
 */
public final class BlastArenaHud extends ArenaHud
{  
    /**
     * Creates the hud.
     */
    public BlastArenaHud (ProjectXContext ctx,
        ArenaSceneController controller)
    {
        super(ctx, controller);
    }
    
    @Override // documentation inherited
    public void setGameState (GameState state, boolean reopen)
    {
        super.setGameState(state, reopen);
        
        // add the buffs panel when play starts and remove it when
        // play ends
        boolean playing = state.isPlaying();
        // Acts only when state and panel disagree: playing with no panel adds one, not playing
        // with a panel removes it, so repeated calls with the same state change nothing.
        if (playing == (buffsPanel == null)) {
            if (playing) {
                add(buffsPanel = 
                    new BlastBuffsPanel(_ctx), com.garrotia.opengl.gui.d.b_2.NORTH);
                // Gives the new panel a target at once instead of waiting for the next update.
                updateHud();
                
            } else {
                remove(buffsPanel);
                buffsPanel = null;
            }
        }
    }
    
    @Override // documentation inherited
    public void updateHud ()
    {
        if (buffsPanel != null) {
            com.garrotia.tudey.a.b.a_2 target = getSceneView().Ot();
            if (target != null && target.OK() instanceof Gladiator) {
                buffsPanel.setTarget(target);
            } else {
                buffsPanel.setTarget(null);
            }
        }
    }
    
    @Override // documentation inherited
    protected DungeonPartyPanel createMusic ()
    {
        return new ArenaMusic(_ctx)
            .setTiming(90000, 30000)
            .setMusic("sound/music/blast_network.ogg",
                "sound/music/blast_network_sd.ogg", 0.75f);
    }
    
    @Override // documentation inherited
    protected StatusHud createStatusHud ()
    {
        return new ArenaOverlay(_ctx, sceneView);
    }
    
    /** The buffs panel. */
    private BlastBuffsPanel buffsPanel;
}
