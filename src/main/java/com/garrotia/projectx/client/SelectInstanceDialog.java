package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.ButtonGroup;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.projectx.client.ui.UserInterfaceDialog;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ZoneInstanceSummary;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;
import java.util.Locale;

/**
 * Displays a dialog to allow the player to select a zone instance.
 */
public class SelectInstanceDialog extends UserInterfaceDialog
    implements ActionListener, ProjectXCodes
{
    /**
     * Creates a new select instance dialog.
     */
    public SelectInstanceDialog (ProjectXContext ctx)
    {
        super(ctx, "ui/hud/parts/interface_instanceselect.dat");

        // add button listeners
        _dismiss = (Button)getComponent("dismiss");
        _dismiss.addListener(this);
        _confirm = (Button)getComponent("confirm");
        _confirm.addListener(this);
        // Confirm stays disabled until a selection differing from the current instance exists.
        _confirm.setEnabled(false);

        // get other components
        _instances = (Container)getComponent("instancelist");
        _status = (StatusLabel)getComponent("statuslabel");

        // listen for changes in the selection
        _igroup.addListener(this);
    }

    // from ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == _dismiss) {
            dismiss();

        } else if (source == _igroup) {
            updateConfirm();

        } else if (source == _confirm) {
            // request the switch
            _confirm.setEnabled(false);
            _ctx.getClient().requireService(ProjectXZoneService.class).moveToInstance(
                ((ZoneInstanceSummary)_igroup.getSelected().getProperty(
                    "summary")).instanceId, new InvocationService.ConfirmListener() {
                public void requestProcessed () {
                    dismiss();
                }
                public void requestFailed (String cause) {
                    updateConfirm();
                    _status.setStatus("projectx", cause, true);
                }
            });
        }
    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();

        // remove any previously existing instances
        _instances.removeAll();

        // request the instance list
        _ctx.getClient().requireService(ProjectXZoneService.class).getInstanceSummaries(
            new InvocationService.ResultListener() {
            public void requestProcessed (Object result) {
                @SuppressWarnings("unchecked") List<ZoneInstanceSummary> list =
                    (List<ZoneInstanceSummary>)result;
                populateInstances(list);
            }
            public void requestFailed (String cause) {
                _status.setStatus("projectx", cause, true);
            }
        });
    }

    /**
     * Populates the instance list with the results of a request.
     */
    protected void populateInstances (List<ZoneInstanceSummary> summaries)
    {
        for (ZoneInstanceSummary summary : summaries) {
            UserInterface iface = new UserInterface(_ctx,
                "ui/hud/parts/interface_instanceselect-entry.dat",
                "Number", String.valueOf(summary.instanceId),
                "Language", new Locale(summary.language).getDisplayLanguage(
                    new Locale(ProjectXPrefs.getLanguage())),
                "Population", summary.capacity.getType());
            ToggleButton button = (ToggleButton)iface.getComponent("entryselect");
            button.setProperty("summary", summary);
            _igroup.add(button);
            _instances.add(iface);

            // if this is the instance we're in, select immediately
            if (summary.instanceId == _ctx.getPlayerObject().instanceId) {
                _igroup.setSelected(button);
            }
        }
        updateConfirm();
    }

    /**
     * Updates the status of the Confirm button based on the current selection.
     */
    protected void updateConfirm ()
    {
        ToggleButton button = _igroup.getSelected();
        // Enabled only when something is selected and it is not the instance the player is already
        // in.
        _confirm.setEnabled(button != null && ((ZoneInstanceSummary)button.getProperty(
            "summary")).instanceId != _ctx.getPlayerObject().instanceId);
    }

    /** Refers to all the instance entries. */
    protected ButtonGroup _igroup = new ButtonGroup();

    /** The "Dismiss" button. */
    protected Button _dismiss;

    /** The "Confirm" button. */
    protected Button _confirm;

    /** The panel into which we put the instances. */
    protected Container _instances;

    /** The status label. */
    protected StatusLabel _status;
}
