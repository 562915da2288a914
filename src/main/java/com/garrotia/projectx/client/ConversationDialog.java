/*
 * Shows a conversation described by a ConversationDialogInfo: a portrait model with an optional
 * animation, a speaker name, a message and a column of response buttons. maybeReconfigure applies
 * all of this, and it can be called again to reuse the same window for a new info of the same
 * type. Clicking a response disables every response button, sends the index of the clicked button
 * to the info's conversation service, and turns the buttons back on in requestProcessed.
 */
package com.garrotia.projectx.client;

import com.samskivert.util.ListUtil;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.RenderableView;
import com.garrotia.opengl.gui.ScrollPane;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.model.Animation;
import com.garrotia.opengl.model.Model;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.projectx.client.chat.FeedbackListener;
import com.garrotia.projectx.data.ConversationDialogInfo;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * Provides a front-end for displaying {@link ConversationDialogInfo} dialogs.
 */
public class ConversationDialog extends SceneDialog
    implements ActionListener
{
    public ConversationDialog (ProjectXContext ctx, ProjectXSceneView view,
                               ConversationDialogInfo info)
    {
        // The superclass gets nulls, and the info is applied only through maybeReconfigure.
        super(ctx, view, null, null);

        // configure using the provided info
        maybeReconfigure(info);
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        if (event.getSource() == _dismiss) {
            dismiss();
            return;
        }
        setResponsesEnabled(false);
        ConversationDialogInfo info = (ConversationDialogInfo)_info;
        FeedbackListener fl = new FeedbackListener(_ctx, info.bundle) {
            @Override
            public void requestProcessed() {
                super.requestProcessed();
                setResponsesEnabled(true);
            }
        };
        // The index is found by reference in _responses. Null entries for skipped responses keep
        // the positions in line with cdinfo.responses, so the index sent matches the info's order.
        info.conversationService.respond(
            ListUtil.indexOfRef(_responses, event.getSource()), fl);
    }

    @Override
    public boolean maybeReconfigure (DialogInfo info)
    {
        // Any other kind of info leaves the dialog unchanged and returns false.
        if (!(info instanceof ConversationDialogInfo)) {
            return false;
        }
        _info = info;

        // update the interface
        ConversationDialogInfo cdinfo = (ConversationDialogInfo)info;
        if (cdinfo.userInterface == null) {
            _interface.setConfig("ui/conversation/interface.dat");
        } else {
            _interface.setConfig(cdinfo.userInterface);
        }

        // now reset the listening
        if (_dismiss != null) {
            // Detaches from the previous dismiss button, so a reused dialog does not keep
            // listening to it.
            _dismiss.removeListener(this);
        }
        _dismiss = (Button)getComponent("dismiss");
        _dismiss.addListener(this);

        // and the modality
        setModal(info.isModal());
        // A dialog that is not modal is also made not hoverable.
        if (!info.isModal()) {
            setHoverable(false);
        }

        // update the model
        RenderableView portrait = (RenderableView)getComponent("portrait");
        // Only the first configured model of the portrait is set. The animation starts only if the
        // model could create it.
        Model model = portrait.getConfigModels()[0];
        model.setConfig(cdinfo.model);
        if (cdinfo.animation != null) {
            Animation anim = model.createAnimation(cdinfo.animation);
            if (anim != null) {
                anim.start();
            }
        }

        // update the name/message
        MessageBundle msgs = _ctx.getMessageManager().getBundle(cdinfo.bundle);
        _interface.setText("name", msgs.xlate(cdinfo.name));
        _interface.setText("message", msgs.xlate(cdinfo.message));
        ScrollPane pane = (ScrollPane)_interface.getComponent("message_pane");
        if (pane != null) {
            // Resets a message pane, if the interface has one, to the top so each new message
            // starts unscrolled.
            pane.getVerticalScrollBar().getModel().setValue(0);
        }

        // add the responses
        _responses = new Button[cdinfo.responses.length];
        Container cont = (Container)getComponent("responses");
        cont.removeAll();
        for (int ii = 0; ii < _responses.length; ii++) {
            String text = cdinfo.responses[ii];
            if (text == null) {
                continue;
            }
            Button response = _responses[ii] = new Button(
                _interface.getContext(), ">" + msgs.xlate(text));
            response.setStyleConfig(
                "chatbuttons",
                "Color", new Color4f(0.9f, 0.38f, 0.62f, 1.0f),
                "Outline", new Color4f(0f, 0f, 0f, 0.25f));
            cont.add(response);
            response.addListener(this);
        }

        maybeFireSourceTransient();

        return true;
    }

    @Override
    public boolean shouldShadeBehind ()
    {
        return false;
    }

    /**
     * Enables/disables all buttons represented by {@link #_responses}.
     */
    protected void setResponsesEnabled (boolean enabled)
    {
        // Skips null entries, which stand for responses whose text was null.
        for (Button response : _responses) {
            if (response != null) {
                response.setEnabled(enabled);
            }
        }
    }

    /** Used to dismiss the window when clicked. */
    protected Button _dismiss;

    /** The response buttons, if any. */
    protected Button[] _responses;
}
