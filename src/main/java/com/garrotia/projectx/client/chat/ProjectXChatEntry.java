package com.garrotia.projectx.client.chat;

import com.samskivert.util.StringUtil;
import com.garrotia.openal.Sound;
import com.garrotia.opengl.gui.TextField;
import com.garrotia.opengl.gui.event.Event;
import com.garrotia.opengl.gui.event.KeyEvent;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.Name;

/**
 * Project X chat entry text field
 */
public class ProjectXChatEntry extends TextField
{
    public ProjectXChatEntry (ProjectXContext ctx)
    {
        super(ctx, 255);
        _ctx = ctx;
        _openSound = ctx.getRoot().getSound("sound/feedback/chat_open.ogg");
        // Starts hidden and appears only through show().
        setVisible(false);
    }

    /**
     * Saves the visible state so that it can be restored when next added.
     */
    public void saveState ()
    {
        // This is a one-shot flag: wasAdded() reshows the entry once and then clears it.
        _showOnAdd = isVisible();
    }

    /**
     * Shows the chat entry with a tell to the last user who sent us a tell, if any.
     */
    public void showResponse ()
    {
        ProjectXChatDirector chatdir = (ProjectXChatDirector)_ctx.getChatDirector();
        Name teller = chatdir.getLastTeller();
        if (teller != null) {
            showTell(teller);
        }
    }

    /**
     * Shows the the chat entry with the appropriate tell command prefilled
     * for the given user name.
     */
    public void showTell (Name name)
    {
        ProjectXChatDirector chatdir = (ProjectXChatDirector)_ctx.getChatDirector();
        // For example, a "tell" command of "tell" and a name "Bob" give "/tell Bob ". The trailing
        // space lets the message be typed straight after the name.
        show("/" + chatdir.getChatCommand("tell") + " " + name + " ");
    }

    /**
     * Shows the chat entry, optionally with a specified prefilled text string.
     */
    public void show (String text)
    {
        // do nothing if it's already visible
        if (isVisible()) {
            // An entry that is already open keeps its current text, even when new text is passed.
            return;
        }

        // Null leaves any text that is already there in place.
        if (text != null) {
            setText(text);
        }
        setVisible(true);
        requestFocus();
    }

    /**
     * Attempts to close the chat entry.  If the entry is already empty, the
     * the entry is "closed", otherwise its text is cleared.
     *
     * @return true if the request was consumed, false if the chat entry was
     * not visible and thus, the request was ignored.
     */
    public boolean maybeClear ()
    {
        if (!isVisible()) {
            return false;
        }

        // Whitespace-only text counts as empty. So the first close request clears typed text and
        // the second one hides the entry.
        if (StringUtil.isBlank(getText())) {
            setVisible(false);
        } else {
            setText("");
        }
        return true;
    }

    @Override // from TextField
    public boolean dispatchEvent (Event event)
    {
        if (!(event instanceof KeyEvent)) {
            return super.dispatchEvent(event);
        }

        KeyEvent kev = (KeyEvent)event;
        if (kev.getType() != KeyEvent.KEY_PRESSED) {
            return super.dispatchEvent(event);
        }

        // 5 and 6 are the mappings for the previous and next history commands
        int cmd = _keymap.lookupMapping(kev.getModifiers(), kev.getKeyCode());
        // The history keys are consumed here and never reach the text field.
        if (cmd == 5) {
            prevHistoryCommand();
        } else if (cmd == 6) {
            nextHistoryCommand();
        } else {
            return super.dispatchEvent(event);
        }

        return true;
    }

    @Override // from TextField
    public void setText (String text)
    {
        // Any text change ends history browsing. setHistoryText() sets the index again after
        // calling this.
        _historyIdx = -1;
        super.setText(text);
    }

    @Override // from TextField
    public void setVisible (boolean visible)
    {
        if (visible && !isVisible()) {
            // The sound plays only when the entry goes from hidden to visible, not on repeated
            // shows.
            _openSound.play(true);
        }
        super.setVisible(visible);
    }

    @Override // from Component
    protected void wasAdded ()
    {
        super.wasAdded();

        // if we should be showing ourselves, show ourselves
        if (_showOnAdd) {
            show(null);
            _showOnAdd = false;
        }
    }

    @Override // from Component
    protected void lostFocus ()
    {
        super.lostFocus();
        // Losing focus hides the entry but keeps its text.
        setVisible(false);
    }

    /**
     * Retrieves the previous history command and inserts it into the
     * text area.
     */
    protected void prevHistoryCommand ()
    {
        // The first step back saves the typed text and jumps to the newest entry, size - 1. At
        // index 0 further steps do nothing.
        if (_historyIdx == -1) {
            int size = _ctx.getChatDirector().getCommandHistorySize();
            if (size > 0) {
                _saved = getText();
                setHistoryText(size - 1);
            }
        } else if (_historyIdx != 0) {
            setHistoryText(_historyIdx - 1);
        }
    }

    /**
     * Retrieves the next history command and inserts it into the text
     * area.
     */
    protected void nextHistoryCommand ()
    {
        // nothing to do if we're not browsing the history
        if (_historyIdx == -1) {
            return;
        }
        // Stepping past the newest entry restores the saved text. setText() then resets the index
        // to -1, which ends browsing.
        if (_historyIdx == _ctx.getChatDirector().getCommandHistorySize() - 1) {
            setText(_saved);
        } else {
            setHistoryText(_historyIdx + 1);
        }
    }

    /**
     * Sets the text based on the contents of a history command.
     */
    protected void setHistoryText (int idx)
    {
        setText(_ctx.getChatDirector().getCommandHistory(idx));
        // This must follow setText(), because setText() resets the index to -1.
        _historyIdx = idx;
    }

    /** The index of the recall we're currently displaying. */
    protected int _historyIdx = -1;

    /** The sound of the chat opening. */
    protected Sound _openSound;

    /** The text that was entered before browsing the history. */
    protected String _saved;

    /** Whether or not we should be visible when added to the tree. */
    protected boolean _showOnAdd;

    /** Our active context. */
    protected ProjectXContext _ctx;
}
