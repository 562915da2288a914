/*
 * Shows the controlled dungeoneer's remaining dodge cooldown. It registers itself for per-frame
 * ticks while it is added to the interface, and hides itself whenever no cooldown is running.
 */
package com.garrotia.projectx.dungeon.client;

import com.garrotia.export.b_2;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.dungeon.data.actor.Dungeoneer;
import com.garrotia.projectx.util.ProjectXContext;

public class CooldownPanel extends ay
    implements Tickable
{
    public CooldownPanel (ProjectXContext ctx, SceneView dstate)
    {
        super(ctx, "ui/hud_v2/parts/interface_cooldown.dat");
        _ctx = ctx;
        _dstate = dstate;
        
        _secondsLeftLabel = (Label)getComponent("secondsleft");
        
        setVisible(false);
        setHoverable(false);
    }
    
    // from Tickable
    public void tick(float elapsed) {
        Dungeoneer dungeoneer;
        com.garrotia.tudey.a.b.a_2 sprite;
        int remaining;
        // Remaining time is the dungeoneer's next-dodge time minus the scene timestamp, so 1500
        // becomes 1.5f seconds before formatting. Zero, a negative result or no controlled sprite
        // hides the panel instead.
        if (((sprite = _dstate.getControlledSprite()) != null) 
            && ((remaining = (dungeoneer = (Dungeoneer)sprite.OK()).getNextDodge() - _dstate.getTimestamp()) > 0)) 
        {
            setVisible(true);
            _secondsLeftLabel.setText(
                String.valueOf(b_2.g.k(remaining / 1000f)));
        } 
        else 
        {
            setVisible(false);
        }
    }
    
    @Override // from ay
    protected void wasAdded ()
    {
        super.wasAdded();
        // Paired with the removal below, so ticks stop once the panel leaves the interface.
        _ctx.getApp().addTickParticipant(this);
    }

    @Override // from ay
    protected void wasRemoved ()
    {
        super.wasRemoved();
        _ctx.getApp().removeTickParticipant(this);
    }

    
    /** The current context. */
    private ProjectXContext _ctx;
    
    /** The dungeon state. */
    private SceneView _dstate;
    
    /** Seconds label */
    private Label _secondsLeftLabel;
}
