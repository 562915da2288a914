package com.garrotia.projectx.client.input;

import com.google.common.collect.Maps;
import com.samskivert.util.Interval;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.au;
import com.garrotia.opengl.gui.event.TextListener;
import com.garrotia.presents.client.D;
import com.garrotia.projectx.client.IdentService;
import com.garrotia.projectx.guild.client.GuildService;
import com.garrotia.projectx.util.NameResolver;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.util.Map;

/** Checks the name entered in a text field and displays its validity and availability. */
public class ToggleItem
{
    /**
     * Cache states for statusByName: no key means the name was never checked, a null value means a
     * request is pending, and a non-null value is the received result.
     */
    protected ProjectXContext _ctx;

    public ToggleItem (ProjectXContext ctx, au nameField, StatusLabel statusLabel, boolean guildMode)
    {
        this._ctx = ctx;
        this.nameField = nameField;
        nameField.addListener$2eebd3b8(_textListener);
        this.statusLabel = statusLabel;
        this.guildMode = guildMode;
        this._msgs = ctx.getMessageManager().dI(guildMode ? "guild" : "projectx");
    }

    /**
     * Displays a status message.
     */
    public void showStatus (String key, boolean valid, boolean needPendingName)
    {
        statusLabel.setStatus(_msgs.xlate(key), valid);
    }

    /**
     * Validates the current name and returns it if it may still be available, otherwise null.
     * Clears the scheduled availability request.
     *
     * @param interval if true, a too short name reports its error after a delay and invalid
     * dashes or spaces are reported directly.
     */
    public final Name checkName (boolean interval)
    {
        // Cancels first, so a delayed error or check for earlier text cannot overwrite the new
        // status.
        cancelInterval();

        Name name = currentName();
        StatusMessage status;
        String msg = NameResolver.getInstance().validateName(name, guildMode);
        if (msg != null) {
            // the name fails the general check
            String error = MessageBundle.I("projectx", msg);
            if (interval) {
                boolean handled;
                // The too-short error is delayed 800 ms so it does not flash while typing. A blank
                // name shows only the pending marker.
                if (error.endsWith("e.name_too_short")) {
                    // show the pending indicator and report the error after a delay
                    showStatus("~", false, false);
                    if (!name.isBlank()) {
                        _interval = new DelayedStatus(this, _ctx.getClient().getRunQueue(), error);
                        _interval.schedule(800L);
                    }
                    handled = true;
                } else if (!error.endsWith("e.name_invalid_dash") &&
                        !error.endsWith("e.name_invalid_space")) {
                    // Other errors fall through and are shown immediately below. When interval is
                    // false, every error is shown that way.
                    handled = false;
                } else {
                    showStatus(error, false, false);
                    handled = true;
                }
                if (handled) {
                    return null;
                }
            }
            status = new StatusMessage(error, true);
        } else {
            // if we've already looked up availability for that name, display the status
            status = statusByName.get(name);
            if (status == null) {
                return name;
            }
        }

        showStatus(status.msg, status.valid, !status.valid);
        // A cached failure gives null. An available name is returned.
        return status.valid ? null : name;
    }

    /**
     * Cancels a previously scheduled check.
     */
    public final void cancelPendingCheck ()
    {
        cancelInterval();
    }

    /**
     * Stores the supplied result in the cache.
     */
    public final void recordResult (Name name, String msg)
    {
        showStatus(msg, true, false);
        // Internal errors are not cached, so the same name is asked about again later.
        if ("m.internal_error".equals(msg)) {
            statusByName.remove(name);
        } else {
            statusByName.put(name, new StatusMessage(msg, true));
        }
    }

    /**
     * Actually performs the availability check.  Stores the pending result in the cache and
     * updates the display if necessary.
     */
    protected final void checkAvailability (final Name pending)
    {
        // store the fact that the request is pending
        statusByName.put(pending, null);

        // issue the request
        D listener = new D() {
            public void pQ () {
                setResult(new StatusMessage(
                    MessageBundle.I("projectx", "m.name_avail"), false));
            }
            public void aq (String cause) {
                setResult(new StatusMessage(cause, true));
            }
            private void setResult (StatusMessage result) {
                // store the result in any case
                statusByName.put(pending, result);

                // update the display if this is still the current name
                if (pending.equals(currentName())) {
                    showStatus(result.msg, result.valid, !result.valid);
                }
            }
        };
        if (guildMode) {
            _ctx.getClient().aR(GuildService.class).blockMember(pending, listener);
        } else {
            _ctx.getClient().aR(IdentService.class).requestFriend(pending, listener);
        }
    }

    /**
     * Cancels any pending validation intervals.
     */
    protected final void cancelInterval ()
    {
        if (_interval != null) {
            _interval.cancel();
            _interval = null;
        }
    }

    /**
     * Returns the name currently in the name field, trimmed of whitespace.
     */
    protected final Name currentName ()
    {
        // Trimming makes names that differ only in surrounding whitespace share one cache entry.
        return new Name(nameField.getText().trim());
    }

    /**
     * A class for caching availability status.
     */
    public static final class StatusMessage
    {
        /** The status message. */
        public final String msg;

        /** True if the message reports a failure. */
        public final boolean valid;

        /**
         * Creates a new status message.
         */
        public StatusMessage (String msg, boolean valid)
        {
            this.msg = msg;
            this.valid = valid;
        }
    }

    /**
     * Listens to the name field and schedules a check of the requested name's availability
     * after a short delay.
     */
    private TextListener _textListener = new NameTextListener(this);

    /** The field in which the name is entered. */
    private au nameField;

    /** The status label that will show success or failure messages. */
    private StatusLabel statusLabel;

    /** The message bundle. */
    private MessageBundle _msgs;

    /** A cache of availability statuses by name. */
    protected Map<Name, StatusMessage> statusByName = Maps.newHashMap();

    protected Interval _interval;

    private boolean guildMode;
}
