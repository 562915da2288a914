package com.garrotia.projectx.dungeon.client;

import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.config.StyleConfig;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A panel that shows a count-down timer for e.g PvP zones.
 */
public class CountdownTimerPanel extends ay
    implements Tickable
{
    /**
     * Creates a new panel.
     */
    public CountdownTimerPanel (ProjectXContext ctx)
    {
        super(ctx, "ui/hud/parts/interface_clocktimer.dat");
        _ctx = ctx;

        clockLabel = (Label)getComponent("clocktimer");
        setHoverable(false);
    }

    // from Tickable
    public void tick (float elapsed)
    {
        // Times are in milliseconds; once the deadline has passed, the remainder clamps to zero so
        // the display stops at 00:00.
        long now = _ctx.getCurrentTime();
        long remaining = _deadline - now;
        if (remaining < 0L)
        {
            remaining = 0L;
        }

        // Work happens only when the whole second changes, e.g. 61500 ms left gives 61, shown as
        // 01:01.
        int newSecond = (int)(remaining / 1000L);
        if (newSecond != _lastSecond)
        {
            _lastSecond = newSecond;
            // Thresholds are milliseconds before the deadline; sudden death is tested first, so it
            // wins when both apply.
            if (remaining < _suddenDeathThreshold)
            {
                _colorStyle = "suddendeath";
            }
            else if (remaining < _warningThreshold)
            {
                _colorStyle = "warning";
            }
            else
            {
                _colorStyle = "default";
            }

            // The style is reapplied only when the color key actually changes.
            if (!_colorStyle.equals(_style.gU().get("Color")))
            {
                _style.gU().put("Color", _colorStyle);
                clockLabel.setStyleConfig(_style);
            }

            clockLabel.setText(
                String.format("%02d:%02d", newSecond / 60, newSecond % 60));
            // Blips once on entering each of the last seconds 3, 2, 1 and 0; second 0 does not
            // repeat because it no longer changes.
            if (newSecond < 4)
            {
                _ctx.getApp().playSound(PVP_COUNTDOWN_SOUND);
            }
        }
    }

    /**
     * The deadline uses the same clock as getCurrentTime; both thresholds are milliseconds before
     * it.
     */
    public void setDeadline (long deadlineMillis, int warningThreshold, int suddenDeathThreshold)
    {
        _deadline = deadlineMillis;
        _warningThreshold = warningThreshold;
        _suddenDeathThreshold = suddenDeathThreshold;
    }

    @Override // from ay
    protected void wasAdded ()
    {
        super.wasAdded();
        // Ticks only while the panel is added; wasRemoved unregisters it.
        _ctx.getApp().addTickParticipant(this);
    }

    @Override // from ay
    protected void wasRemoved ()
    {
        super.wasRemoved();
        _ctx.getApp().removeTickParticipant(this);
    }

    /** The widget showing the actual time. */
    private Label clockLabel;

    /** The deadline that we're counting down to. */
    private long _deadline;

    /** The time when we should warn about conditions changing. */
    private int _warningThreshold;

    /** The time when we should warn with "sudden death" conditions. */
    private int _suddenDeathThreshold;

    /** The context. */
    private ProjectXContext _ctx;

    /** The last whole second displayed in the timer. */
    private int _lastSecond;

    /** The last used style. */
    private String _colorStyle = "default";

    /** The style applied to the clock label. */
    private ConfigReference<StyleConfig> _style =
        new ConfigReference<StyleConfig>("Countdown", "Color", "default");

    private static final String PVP_COUNTDOWN_SOUND =
            "sound/feedback/pvp/pvp_countdown_blip.ogg";
}
