/*
 * Drives a multi-step report dialog whose current step is the top of stepStack: pushStep and
 * popStep change the stack and call update, which rebuilds the choice and response buttons for
 * that step, and actionPerformed reads the top step and the index of the pressed button to decide
 * the next push, pop or action. Step 1 offers ignore, report or whisper; step 2 lists eleven
 * offense kinds that map to steps 200 to 210. Pushing step 3 sends the complaint, and the reply
 * pushes step 4 or 5. An optional email or giftbox id travels with the complaint.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.aC;
import com.garrotia.opengl.gui.au;
import com.garrotia.opengl.gui.layout.BorderLayout;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.presents.client.D;
import com.garrotia.projectx.client.chat.ProjectXChatDirector;
import com.garrotia.projectx.client.ui.LogonFieldValidator;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.util.BroadcastChannels;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.util.ArrayDeque;

/**
 * Handles the multi-step player reporting interface -- ignore a player, whisper to them,
 * or choose the kind of offense and submit a complaint.
 */
public final class SupportComplaintDialog extends aC
    implements ActionListener, ProjectXCodes
{
    /**
     * Step 1 is built before the dialog is added, so update skips pack and center here; wasAdded
     * does them once the dialog is shown.
     */
    public SupportComplaintDialog (ProjectXContext ctx, Name accused)
    {
        super(ctx, true, "ui/support/complain/step1.dat");

        _ctx = ctx;
        chatPanel = (SceneView) ctx.getApp().getView();
        this.accused = accused;
        _msgs = ctx.getMessageManager().dI("support");

        // handle dismissing us
        _interface.addListener$77688d7e("dismiss", dismissListener());

        // locate elements we need to manually update
        headerLabel = (Label) getComponent("header");
        // These two containers are emptied and refilled by update on every step change.
        choiceGroup = (Container) getComponent("choicegroup");
        buttonsGroup = (Container) getComponent("buttonsgroup");

        setLayer(4);
        setModal(true);

        pushStep(1);
    }

    /**
     * The email and giftbox ids exclude each other, since setting one zeroes the other.
     * pushStep(1) rebuilds step 1 so its choice count reflects the id, leaving a second 1 on the
     * stack, e.g. [1, 1] after the constructor.
     */
    public final SupportComplaintDialog setEmailId (long emailId)
    {
        this.emailId = emailId;
        this.giftboxId = 0l;
        pushStep(1);
        return this;
    }

    public final SupportComplaintDialog setGiftboxId (long giftboxId)
    {
        this.emailId = 0l;
        this.giftboxId = giftboxId;
        pushStep(1);
        return this;
    }

    public final void show ()
    {
        show(false);
    }

    public final void show (boolean modal)
    {
        _ctx.getRoot().addWindow(this, modal);
    }

    @Override
    protected final void wasAdded ()
    {
        // Sizing waits until the dialog is in the hierarchy; on later steps update repeats pack
        // and center only once isAdded is true.
        super.wasAdded();

        // center ourselves on the screen
        pack();
        center();
    }

    @Override
    public final void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        // Choice buttons are matched by position, so ii is the option's index in the current step,
        // the same index used to build its m.option_<step>_<ii> key.
        for (int ii = 0; ii < choiceButtons.length; ii++) {
            if (choiceButtons[ii] != source) {
                continue;
            }

            // dispatch on the current step
            switch(stepStack.peekFirst()) {

            // step 1 - choose from our list of options
            case 1:
                // Index 2 exists only when neither an email nor a giftbox id is set, because step
                // 1 then builds three choices instead of two.
                switch (ii) {
                case 0: // "ignore user"
                    ignoreAndDismiss();
                    break;
                case 1: // "offensive content"
                    pushStep(2);
                    break;
                case 2: // "whisper user"
                    dismiss();
                    // start a tell to the accused in the chat input
                    ProjectXChatDirector chatdir = (ProjectXChatDirector)_ctx.getChatDirector();
                    // Leaves the chat entry open with the slash, the tell command and the
                    // accused's name already typed, so the player only writes the message.
                    chatdir.getEntry().show(
                        "/" + chatdir.getChatCommand("tell") + " " + accused.toString());
                    break;
                }
                return;

            // step 2 - choose the kind of offense
            case 2:
                // The eleven offense choices map straight to steps 200 to 210, e.g. choice 3
                // pushes step 203.
                pushStep(200 + ii);
                return;

            // Step 4 has one choice, built from m.option_4_0, which mutes the accused and closes.
            case 4:
                ignoreAndDismiss();
                return;

            // Index 0 leaves the report for the chat tab of the options dialog; any other index
            // goes on to submit.
            case 200:
                if (ii == 0) { // open the chat options
                    _ctx.getApp().getGlobalControls().showOptionsDialog(OptionsDialog.Tab.CHAT);
                    dismiss();
                    return;
                }
                pushStep(3);
                return;

            case 201:
            case 202:
                if (ii == 0) {
                    ignoreAndDismiss();

                } else {
                    pushStep(3);
                }
                return;

            case 203:
            case 204:
            case 206:
            case 207:
                pushStep(3);
                return;

            case 208: // reclaim account
                if (ii == 0) {
                    pushStep(3);
                } else {
                    _ctx.getApp().browseURL(BroadcastChannels.getReclaimURL(), "reclaim");
                }
                return;

            // custom complaint text
            case 210:
                if (ii == 0) { // cancel
                    // Dropping the field makes a later submit fall back to the header text of the
                    // previous step instead of sending stale typed text.
                    messageField = null; // clear the message field
                    popStep();
                } else { // submit
                    pushStep(3);
                }
                return;

            default:
                return;
            }
        }

        // then the response buttons along the bottom
        for (int j = 0; j < responseButtons.length; j++) {
            if (responseButtons[j] != source) {
                continue;
            }
            // Index 0 is dismiss and 1 is back; a third button exists only on step 210, where
            // update builds three responses, and opens the terms of service.
            if (j == 0) { // dismiss
                dismiss();
            } else if (j == 1) { // goBack
                messageField = null; // clear the message field
                popStep();
            } else {
                // show the terms of service
                _ctx.getApp().browseURL(BroadcastChannels.getTosURL(), "TOS");
            }
            return;
        }
    }

    protected final void pushStep (int step)
    {
        // previousStep records the step being left, so step 3 knows which offense page the report
        // came from; on the first push the stack is empty and it stays 0.
        if (!stepStack.isEmpty()) {
            previousStep = stepStack.peekFirst();
        }
        stepStack.addFirst(step);
        update(step);
    }

    private void popStep ()
    {
        // Drops the current step and rebuilds the one now on top, as the back button and the
        // cancel choice on step 210 need.
        stepStack.removeFirst();
        update(stepStack.peekFirst());
    }

    /**
     * Reconfigures the UI for each step.
     */
    private void update (int step)
    {
        // Old buttons are detached from this listener before the arrays are replaced, so a stale
        // button cannot trigger actions for the new step.
        choiceGroup.removeAll();
        buttonsGroup.removeAll();
        if (responseButtons != null) {
            for (e_2 button : responseButtons) {
                button.removeListener$2eebd3b4(this);
            }
        }
        if (choiceButtons != null) {
            for (e_2 button : choiceButtons) {
                button.removeListener$2eebd3b4(this);
            }
        }

        // Default key, e.g. m.subheader_step203; the cases below may extend it or set it to null
        // to skip the subheader.
        String subheaderKey = "m.subheader_step" + step;
        int numChoices = 3, numResponses = 2;
        switch (step) {
        case 1:
            // Three choices (ignore, report, whisper) normally, two when the report concerns an
            // email or giftbox.
            numChoices = 2 + ((emailId == 0 && giftboxId == 0) ? 1 : 0);
            subheaderKey = null; // no message for this step
            numResponses = 1;
            break;
        case 2:
            // E.g. with an email id set this becomes m.subheader_step2_email.
            if (emailId != 0) {
                subheaderKey += "_email";
            } else if (giftboxId != 0) {
                subheaderKey += "_giftbox";
            }
            numChoices = 11;
            break;
        case 3:
            // submit the complaint
            final String text = (messageField == null) ?
                _msgs.get("m.header_step" + previousStep) : messageField.getText();
            // Sending happens while building step 3, which has no buttons; the first callback
            // method pushes step 4, the second stores the returned text and pushes step 5.
            _ctx.getClient().aR(ProjectXSupportService.class).complain(accused, text,
                emailId, giftboxId, new D() {
                public void pQ () {
                    pushStep(4);
                }
                public void aq (String submitted) {
                    submittedText = submitted;
                    pushStep(5);
                }
            });
            numChoices = 0;
            numResponses = 0;
            subheaderKey = null;
            break;
        case 4:
            getComponent("image").setStyleConfig("Side Images/image_knight");
            numChoices = 1;
            numResponses = 1;
            break;
        case 5:
            numChoices = 0;
            numResponses = 1;
            // submittedText, set by the complaint callback just before this push, goes into the
            // key that addTextLabel later looks up.
            subheaderKey = MessageBundle.compose("m.subheader_step5", submittedText);
            break;
        case 200:
        case 201:
        case 208:
            numChoices = 2;
            break;
        case 203:
        case 204:
            subheaderKey = null;
            // fall through
        case 202:
        case 206:
        case 207:
            numChoices = 1;
            break;
        case 205:
        case 209:
            numChoices = 0;
            numResponses = 1;
            break;
        case 210:
            subheaderKey = null;
            numChoices = 2;
            numResponses = 3;
            break;
        }

        // add the optional subheader
        if (subheaderKey != null){
            addTextLabel(subheaderKey);
        }

        // Arrays are sized here and filled by buildControls; their lengths bound the scans in
        // actionPerformed.
        responseButtons = new e_2[numResponses];
        choiceButtons = new e_2[numChoices];
        
        buildControls();

        // this makes sure the dialog is the correct size, while still being centered
        if (isAdded()) {
            pack();
            center();
        }
    }

    /**
     * Adds the base controls to all steps.
     */
    private void buildControls ()
    {
        // set our header
        int step = stepStack.peekFirst();
        // The step is read from the stack top, which pushStep and popStep set before calling
        // update, so it matches the step update configured.
        headerLabel.setText(_msgs.get("m.header_step" + step));

        if (step == 210) {
            // because this step is so custom, we build it by hand here.
            addChoice(0, "m.option_210_0");
            addTextLabel("m.option_210_1");
            // A fresh field on each visit to step 210; step 3 reads its text, or falls back to the
            // header text when it has been set to null.
            messageField = new au(_ctx);
            messageField.setMaxLength(250);
            Container wrapper = new Container(getInterface().getContext$5ec37e51(), new BorderLayout());
            wrapper.setStyleConfig("border_container");
            wrapper.add(messageField, BorderLayout.CENTER);
            choiceGroup.add(wrapper);
            addChoice(1, "m.option_210_2"); // submit

            // prevent them from hitting submit until there is some text
            new LogonFieldValidator(messageField, choiceButtons[1]);

        } else {
            for (int ii = 0; ii < choiceButtons.length; ii++) {
                addChoice(ii, "m.option_" + step + "_" + ii);
            }
        }

        // Response buttons are created and added from the highest index down, e.g. with three
        // buttons: 2, 1, 0; on steps 4 and 5 the single button uses the close key instead of its
        // index.
        for (int rr = responseButtons.length - 1; rr >= 0; rr--) {
            String whicheverelseway = 
                "m.button_" + (((step == 4) || (step == 5)) ? "close" : rr);
            responseButtons[rr] = new e_2(getInterface().getContext$5ec37e51(), 
                _msgs.g(whicheverelseway, accused.toString()));
            buttonsGroup.add(responseButtons[rr]);
            responseButtons[rr].setStyleConfig("Text/Response Button/response");
            responseButtons[rr].addListener$2eebd3b8(this);
        }
    }

    private void addChoice (int index, String key)
    {
        choiceButtons[index] = new e_2(getInterface().getContext$5ec37e51(), 
            _msgs.g(key, accused.toString()));
        choiceGroup.add(choiceButtons[index]);
        choiceButtons[index].setStyleConfig("Text/Choice Button/choice");
        choiceButtons[index].addListener$2eebd3b8(this);
    }

    private void addTextLabel (String option)
    {
        Label label = new Label(getInterface().getContext$5ec37e51(), _msgs.get(option));
        label.setStyleConfig("Text/choice_nonbutton");
        choiceGroup.add(label);
    }

    private void ignoreAndDismiss ()
    {
        // ignore this user
        _ctx.getMuteDirector().setMuted(accused, true);
        // Muting comes first, then the dialog closes; this path serves step 1 choice 0, step 4,
        // and choice 0 on steps 201 and 202.
        dismiss();
    }

    /**
     * What dialog steps have we taken so far.
     */
    private ArrayDeque<Integer> stepStack = new ArrayDeque<Integer>();

    /**
     * The free-form complaint text field, when shown.
     */
    private au messageField;

    private Label headerLabel;

    private e_2[] choiceButtons;
    private e_2[] responseButtons;
    private Container choiceGroup, buttonsGroup;

    private ProjectXContext _ctx;
    private SceneView chatPanel;
    private MessageBundle _msgs;
    private Name accused;
    private long emailId;
    private long giftboxId;
    /**
     * Step on top before the latest push, read only when step 3 picks its fallback text.
     */
    private int previousStep;
    protected String submittedText;
}
