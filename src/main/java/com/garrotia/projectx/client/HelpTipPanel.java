/*
 * Shows a tooltip-styled help tip on every tick, chosen from the Knight reached through the scene
 * view's target, and hides it when no tip applies or a ConversationDialog is open. The panel
 * registers as a root tick participant in wasAdded and unregisters in wasRemoved, so tick runs
 * only while the panel is attached. setText treats its argument as a key in the "helptips" bundle
 * and does nothing when the key has not changed.
 */
package com.garrotia.projectx.client;

import com.samskivert.util.Lifecycle$1;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.layout.BorderLayout;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.projectx.config.ActionDesc;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.actor.Knight;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * The HUD panel that displays helpful tips on what to do in the current context.
 */
public class HelpTipPanel extends Container
    implements Tickable, ProjectXCodes
{
    public HelpTipPanel (ProjectXContext ctx, SceneView placeView)
    {
        super(ctx, new BorderLayout());
        _ctx = ctx;
        this.placeView = placeView;
        _msgs = ctx.getMessageManager().dI("helptips");

        tipLabel = new Label(ctx, "");
        tipLabel.setPreferredWidth(600);
        tipLabel.setStyleConfig("Default/TooltipWindow");
        add(tipLabel, BorderLayout.CENTER);
        // Hidden until setText receives a non-null key.
        tipLabel.setVisible(false);

        setHoverable(false);
    }

    // from interface Tickable
    public void tick (float elapsed)
    {
        // With no target, the tip from the last tick stays unchanged.
        com.garrotia.tudey.a.b.a_2 target = placeView.Ot();
        if (target != null) {
            com.garrotia.opengl.gui.N root = placeView.Oh().getRoot();
            boolean talking = false;
            // Checks every root window, from the last index down, and stops at the first
            // ConversationDialog; any open conversation clears the tip.
            for (int ii = root.getWindowCount() - 1; ii >= 0; ii--) {
                if (root.getWindow(ii) instanceof ConversationDialog) {
                    talking = true;
                    break;
                }
            }
            if (talking) {
                setText(null);
                return;
            }

            Knight knightView = (Knight) target.OK();
            ActionDesc lastAction = knightView.getActionDesc();
            String staticTip = knightView.getHelpTip();

            // The last action's tip wins only while canAction() holds and there is a last action;
            // otherwise the static tip is shown, and if that is empty the label is hidden.
            if (knightView.canAction() && lastAction != null) {
                setText(lastAction.getHelpTip());
            } else if (!com.samskivert.util.StringUtil.Z(staticTip)) {
                setText(staticTip);
            } else {
                setText(null);
            }
        }
    }

    /**
     * Comparing with currentText avoids translating and resetting the label on every tick. A null
     * key hides the label but leaves its old text in place.
     */
    protected final void setText (String text)
    {
        if (!Lifecycle$1.equals(currentText, text)) {
            currentText = text;
            if (text != null) {
                tipLabel.setText(_msgs.xlate(text));
                tipLabel.setVisible(true);
            } else {
                tipLabel.setVisible(false);
            }
        }
    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();
        _ctx.getRoot().addTickParticipant(this);
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();
        _ctx.getRoot().removeTickParticipant(this);
    }

    protected ProjectXContext _ctx;
    protected SceneView placeView;
    private Label tipLabel;
    private String currentText;
    private MessageBundle _msgs;
}
