package com.garrotia.projectx.dungeon.arena.client;

import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.projectx.dungeon.arena.data.actor.BlastGladiator;
import com.garrotia.projectx.item.data.BlastNetworkBombItem;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Displays the bomb buffs of the watched gladiator.
 */
public final class BlastBuffsPanel extends ay
    implements Tickable
{
    /**
     * Creates a buff panel.
     */
    public BlastBuffsPanel (ProjectXContext ctx)
    {
        super(ctx, "ui/pvp/hud/blast_network/interface_buffs.dat");
        this.ctx = ctx;

        // These casts require the named components in the layout to be Labels.
        countLabel = (Label)getComponent("count_label");
        blastLabel = (Label)getComponent("blast_label");
        speedLabel = (Label)getComponent("speed_label");
    }
    
    /**
     * Sets the target to display info for.
     */
    public void setTarget (com.garrotia.tudey.a.b.a_2 target)
    {
        this.target = target;
        // The panel is hidden while there is no target.
        setVisible(target != null);
    }
    
    // documentation inherited from interface Tickable
    public void tick (float elapsed)
    {
        if (target == null) {
            return;
        }
        
        BlastGladiator gladiator = 
            (BlastGladiator)target.OK();
        // update the count and blast rank
        BlastNetworkBombItem item =
            (BlastNetworkBombItem)ctx.getUserObject().getItem(13);
        // Count and rank come from the local user's item, not from the watched gladiator. With no
        // item, the labels keep their last text.
        if (item != null) {
            countLabel.setText(String.valueOf(item.bombCount));
            blastLabel.setText(String.valueOf(item.bombRank));
        }
        
        // update the speed
        int ranks =
            (int)((gladiator.speedFactor - 1) * 8.0f) + 1;
        // A speedFactor of 1.0 shows rank 1, and each 0.125 above that adds one: 1.25 gives (int)
        // 2.0 + 1 = 3. The cast truncates toward zero.
        speedLabel.setText(String.valueOf(ranks));
    }
    
    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();
        // The panel ticks only while attached, so a removed panel stops updating.
        ctx.getApp().addTickParticipant(this);
    }
    
    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();
        ctx.getApp().removeTickParticipant(this);
    }

    /** The context. */
    private ProjectXContext ctx;
    
    /** The playing target. */
    private com.garrotia.tudey.a.b.a_2 target;

    /** The buff labels. */
    private Label countLabel, blastLabel, speedLabel;
}
