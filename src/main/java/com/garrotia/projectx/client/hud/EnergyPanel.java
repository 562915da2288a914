package com.garrotia.projectx.client.hud;

import java.util.Map;

import com.google.common.collect.Maps;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.TextComponent;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Shows the energy counted in the head-up display, kept per bucket (the sources that gain
 * energy); the panel shows the total and hides while it is zero.
 */
public class EnergyPanel extends UserInterface
{
    public EnergyPanel (ProjectXContext ctx, ClientController controller)
    {
        super(ctx, "ui/hud_v2/interface_energy.dat");
        _controller = controller;
        setVisible(false);
    }

    /**
     * Sets the amount counted in a bucket.
     */
    public void update (Object bucket, long amount)
    {
        _buckets.put(bucket, amount);
        refresh();
    }

    /**
     * Clears a bucket.
     */
    public void reset (Object bucket)
    {
        _buckets.remove(bucket);
        refresh();
    }

    protected void refresh ()
    {
        long total = 0L;
        for (Long amount : _buckets.values()) {
            total += amount;
        }
        Component label = getComponent("amount");
        if (label instanceof TextComponent) {
            ((TextComponent)label).setText(String.valueOf(total));
        }
        setVisible(total != 0L);
    }

    protected ClientController _controller;

    /** The amount in each bucket. */
    protected Map<Object, Long> _buckets = Maps.newHashMap();
}
