/*
 * A modal window that walks the player through reporting the player held in _name, optionally
 * about a mail given by setMailId. The current step sits on top of an integer stack: setStep
 * pushes a step and goBack pops back to the one below, and both redraw through update, which sets
 * how many options, buttons and subheaders the step has. setButtons then labels them with message
 * keys built from the step number. Step 3 sends the complaint to the support service, and the
 * reply moves the window on to step 4 on success or to step 5 with the failure cause. When no mail
 * id is set, chat history is stored when the window is added and cleared when it is removed.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.TextField;
import com.garrotia.opengl.gui.UserInterfaceWindow;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.layout.BorderLayout;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.projectx.client.ui.EnablingValidator;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.util.DeploymentConfig;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.util.Stack;

public class ComplainTree extends UserInterfaceWindow
    implements ProjectXCodes, ActionListener
{
    /**
     * The components come from the step-1 interface, and setStep(1) puts the first entry on the
     * stack before the window is shown.
     */
    public ComplainTree (ProjectXContext ctx, Name name)
    {
        super(ctx, true, "ui/support/complain/step1.dat");
        _ctx = ctx;
        _view = (ProjectXSceneView)ctx.getApp().getView();
        _name = name;
        _msgs = ctx.getMessageManager().getBundle("support");

        _dismiss = (Button)getComponent("dismiss");
        _dismiss.addListener(this);

        _header = (Label)getComponent("header");
        _choicegrp = (Container)getComponent("choicegroup");
        _buttongrp = (Container)getComponent("buttonsgroup");

        setLayer(4);
        setModal(true);

        setStep(1);
    }

    /**
     * Calls setStep(1) again, which pushes a second step-1 entry and rebuilds, so step 1 shows two
     * options instead of three. Call it before show, because wasAdded reads _mailId when the
     * window is added.
     */
    public ComplainTree setMailId (long mailId)
    {
        _mailId = mailId;
        setStep(1);
        return this;
    }

    public void show ()
    {
        _ctx.getRoot().addWindow(this);
    }

    @Override
    public void wasAdded ()
    {
        super.wasAdded();

        // center ourselves every time we're added
        pack();
        center();

        // if we're not complaining about a mail, store the chat history
        if (_mailId == 0L) {
            _ctx.getClient().requireService(ProjectXSupportService.class).storeChatHistory();
        }
    }

    @Override
    public void wasRemoved ()
    {
        super.wasRemoved();

        if (_mailId == 0L) {
            _ctx.getClient().requireService(ProjectXSupportService.class).clearChatHistory();
        }
    }

    /**
     * Sources are matched by reference, first the dismiss button, then each option and then each
     * bottom button. The index of the match is passed on.
     */
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == _dismiss) {
            dismiss();
            return;
        }

        for (int ii = 0; ii < _options.length; ii++) {
            if (_options[ii] == source) {
                optionSelected(ii);
                break;
            }
        }

        for (int ii = 0; ii < _buttons.length; ii++) {
            if (_buttons[ii] == source) {
                buttonSelected(ii);
                break;
            }
        }
    }

    /**
     * Acts on the step at the top of the stack. For example, on step 1, option 2 closes the window
     * and opens chat entry with "/tell " followed by the name.
     */
    protected void optionSelected (int option)
    {
        switch (_stack.peek()) {
        case 1:
            switch (option) {
            case 0: mute(); break;
            case 1: setStep(2); break;
            case 2: dismiss();
                    _view.chatEntryShow("/tell " + _name.toString() + " ");
                    break;
            }
            break;
        case 2:
            // Turns the index of a step-2 option into a step number, so option 4 leads to step
            // 204.
            setStep(200 + option);
            break;
        case 4:
            mute(); break;
        case 200:
            if (option == 0) {
                _ctx.getApp().getGlobalControls().showOptionsDialog(OptionsDialog.Tab.CHAT);
                dismiss();
            }
            else {
                setStep(3); // just submit it
            }
            break;
        case 201:
        case 202:
            if (option == 0 /* ignore */) {
                mute();
            }
            else {
                setStep(3);
            }
            break;
        case 203:
        case 204:
        case 206:
        case 207:
            setStep(3);
            break;
        case 208:
            if (option == 0) {
                setStep(3);
            }
            else {
                _ctx.getApp().browseURL(DeploymentConfig.getReclaimURL(), "reclaim");
            }
            break;
        // Option 0 cancels. _input is cleared before going back, so text typed here is not used as
        // the reason if step 3 is reached later from another path.
        case 210:
            if (option == 0 /* cancel */) {
                _input = null;
                goBack();
            }
            else {
                setStep(3);
            }
            break;
        }
    }

    /**
     * Button 0 closes the window and button 1 goes back. Any other index opens the terms URL, and
     * only step 210 has a third button.
     */
    protected void buttonSelected (int button)
    {
        if (button == 0) {
            dismiss();

        } else if (button == 1) {
            _input = null;
            goBack();

        } else {
            _ctx.getApp().browseURL(DeploymentConfig.getTosURL(), "TOS");
        }
    }

    /**
     * Saves the step being left in _prev before pushing. Step 3 uses it to choose the default
     * reason: coming from 204, _prev is 204 and the reason is the text of "m.header_step204".
     */
    protected void setStep (int step)
    {
        if (!_stack.empty()) {
            _prev = _stack.peek();
        }
        _stack.push(step);
        update(step);
    }

    /**
     * Needs at least two entries, or peek throws EmptyStackException. Step 1 has a single button,
     * so it offers no back button.
     */
    protected void goBack ()
    {
        _stack.pop();
        update(_stack.peek());
    }

    /**
     * Removes the old components and detaches this listener from the old buttons before building
     * new ones. The defaults are two buttons, three options and the subheader key
     * "m.subheader_step<step>", and each case below changes them.
     */
    protected void update (int step)
    {
        _choicegrp.removeAll();
        _buttongrp.removeAll();

        if (_buttons != null) {
            for (Button btn : _buttons) {
                btn.removeListener(this);
            }
        }
        if (_options != null) {
            for (Button opt : _options) {
                opt.removeListener(this);
            }
        }

        int btnCount = 2;
        int optCount = 3;
        String subheader = "m.subheader_step" + step;

        switch (step) {
        case 1:
            btnCount = 1;
            if (_mailId != 0L) {
                optCount = 2;
            }
            subheader = null;
            break;

        case 2:
            optCount = 11;
            if (_mailId != 0L) {
                subheader += "_email";
            }
            break;

        case 3:
            // submit the report!
            final String reason = (_input != null) ? _input.getText() :
                _msgs.get("m." + "header_step" + _prev);

            // The call does not wait for the reply. Step 3 shows no options or buttons, so the
            // window stays idle until the listener pushes step 4 or step 5.
            _ctx.getClient().requireService(ProjectXSupportService.class).
                registerComplaint(_name, reason, _mailId,
                new InvocationService.ConfirmListener() {
                    public void requestProcessed ()
                    {
                        setStep(4);
                    }

                    public void requestFailed (String cause)
                    {
                        // Stored before setStep(5) because update composes the step-5 subheader
                        // from _cause.
                        _cause = cause;
                        setStep(5);
                    }
                });
            subheader = null;
            btnCount = optCount = 0;
            break;

        case 4:
            getComponent("image").setStyleConfig("Side Images/image_knight");
            optCount = 1;
            btnCount = 1;
            break;

        case 5:
            optCount = 0;
            btnCount = 1;
            subheader = MessageBundle.compose("m.subheader_step5", _cause);
            break;

        case 200:
        case 201:
        case 208:
            optCount = 2;
            break;

        case 203:
        case 204:
            subheader = null;
            // fall through
        case 202:
        case 206:
        case 207:
            optCount = 1;
            break;

        case 205:
        case 209:
            optCount = 0;
            btnCount = 1;
            break;

        case 210:
            subheader = null;
            optCount = 2;
            btnCount = 3;
            break;

        default:
            break;
        }

        if (subheader != null) {
            addSubHeader(subheader);
        }

        // New arrays sized for this step. setButtons fills them and reads their lengths.
        _buttons = new Button[btnCount];
        _options = new Button[optCount];
        setButtons();

        // Packs and centers only if the window is already shown. Otherwise wasAdded does this when
        // it is added.
        if (isAdded()) {
            pack();
            center();
        }
    }

    /**
     * Option labels use keys of the form "m.option_<step>_<index>". For example, option 0 of step
     * 202 uses "m.option_202_0", with the name passed as the message argument.
     */
    protected void setButtons ()
    {
        int step = _stack.peek();
        _header.setText(_msgs.get("m." + "header_step" + step));

        if (step != 210) {
            for (int ii = 0; ii < _options.length; ii++) {
                createOptionBtn(ii, "m." + "option_" + step + "_" + ii);
            }
        }
        else {
            // Step 210 lays out option 0, then a subheader, then a text field limited to 250
            // characters, then option 1. The validator gives option 1 the text field to control.
            createOptionBtn(0, "m.option_210_0");
            addSubHeader("m.option_210_1");
            _input = new TextField(_ctx);
            _input.setMaxLength(250);

            Container container = new Container(
                getInterface().getContext(), new BorderLayout());
            container.setStyleConfig("border_container");
            container.add(_input, BorderLayout.CENTER);
            _choicegrp.add(container);

            createOptionBtn(1, "m.option_210_2");
            new EnablingValidator(_input, _options[1]);
        }

        // Buttons are built from the highest index down, so the group receives them in reverse
        // index order. Steps 4 and 5 label every button with "m.button_close".
        for (int ii = _buttons.length -1; ii >= 0; ii--) {
            String msg = "m.button_" + ((step == 4 || step == 5) ? "close" : ii);
            _buttons[ii] = new Button(getInterface().getContext(),
                _msgs.get(msg, new String[] { _name.toString() }));
            _buttongrp.add(_buttons[ii]);

            _buttons[ii].setStyleConfig("Text/Response Button/response");

            _buttons[ii].addListener(this);
        }
    }

    protected void createOptionBtn (int idx, String msg)
    {
        _options[idx] = new Button(getInterface().getContext(),
            _msgs.get(msg, new String[] { _name.toString() }));
        _choicegrp.add(_options[idx]);

        _options[idx].setStyleConfig("Text/Choice Button/choice");

        _options[idx].addListener(this);
    }

    protected void addSubHeader (String msg)
    {
        Label label = new Label(getInterface().getContext(),
            _msgs.get(msg));
        label.setStyleConfig("Text/choice_nonbutton");
        _choicegrp.add(label);
    }

    /**
     * Mutes the named player through the mute director, then closes the window.
     */
    protected void mute ()
    {
        _ctx.getMuteDirector().setMuted(_name, true);
        dismiss();
    }

    /**
     * The steps visited, with the current step on top.
     */
    protected Stack<Integer> _stack = new Stack<Integer>();

    protected ProjectXContext _ctx;
    protected ProjectXSceneView _view;
    protected Name _name;
    protected long _mailId;
    protected MessageBundle _msgs;

    protected Button _dismiss;
    protected TextField _input;
    protected Label _header;
    protected Button[] _options;
    protected Button[] _buttons;
    protected Container _choicegrp;
    protected Container _buttongrp;

    protected String _cause;
    /**
     * The step shown before the most recent setStep. Only step 3 reads it.
     */
    protected int _prev;
}
