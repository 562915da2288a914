package com.garrotia.projectx.client;

import com.samskivert.util.ObjectUtil;
import com.samskivert.util.StringUtil;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.projectx.config.ActionDesc;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.actor.Knight;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.util.MessageBundle;

/**
 * The onscreen panel that shows contextual help tips.
 */
public class HelpPanel extends UserInterface
    implements Tickable, ProjectXCodes
{
    public HelpPanel (ProjectXContext ctx, ProjectXSceneView view)
    {
        super(ctx, "ui/hud/helptip.dat");
        _ctx = ctx;
        _view = view;
        _msgs = ctx.getMessageManager().getBundle("helptips");

        _helpText = (Label)getComponent("helptext");
        _helpText.setVisible(false);

        // Setting the panel as not hoverable keeps the tip from reacting to the pointer.
        setHoverable(false);
    }

    // documentation inherited from interface Tickable
    public void tick (float elapsed)
    {
        // find the help tip for the controlled sprite
        ActorSprite sprite = _view.getControlledSprite();
        // With no controlled sprite, whatever tip was last shown stays up.
        if (sprite != null) {
            // This assumes the controlled actor is always a Knight. Any other actor type fails
            // this cast.
            Knight knight = (Knight)sprite.getActor();

            // Look for an Ability help tip, since if those are showing we don't want to
            // be showing one from the sprite.
            ActionDesc action = knight.getActionDesc();

            // Check for actor-based tip next.
            String tip = knight.getHelpTip();

            // An ability's tip wins while the knight can act. Otherwise the knight's own non-blank
            // tip is shown, and failing both, the label is hidden.
            if (knight.canAction() && action != null) {
                setText(action.getHelpTip());

            } else if (!StringUtil.isBlank(tip)) {
                setText(tip);
                
            } else {
                setText(null);
            }
        }
    }

    /**
     * Sets the help text label.
     */
    protected void setText (String text)
    {
        // The raw key is compared, so translation and visibility change only when the key itself
        // changes.
        if (!ObjectUtil.equals(_help, text)) {
            _help = text;
            if (text != null) {
                // Tips are message keys, translated through the "helptips" bundle.
                _helpText.setText(_msgs.xlate(text));
                _helpText.setVisible(true);

            } else {
                _helpText.setVisible(false);
            }
        }
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();
        _ctx.getRoot().addTickParticipant(this);
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();
        _ctx.getRoot().removeTickParticipant(this);
    }

    /** The giver of life. */
    protected ProjectXContext _ctx;

    /** The mighty scene view. */
    protected ProjectXSceneView _view;

    /** The second most helpful strings in the client. */
    protected MessageBundle _msgs;

    /** The last help string that we displayed. */
    protected String _help;

    /** The displayed help text. */
    protected Label _helpText;
}
