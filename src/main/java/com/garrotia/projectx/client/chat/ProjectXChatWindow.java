package com.garrotia.projectx.client.chat;

import com.samskivert.util.StringUtil;
import com.garrotia.crowd.chat.data.ChatCodes;
import com.garrotia.opengl.gui.ChatOverlay;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.TextField;
import com.garrotia.opengl.gui.UserInterfaceWindow;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.KeyEvent;
import com.garrotia.opengl.gui.event.KeyListener;
import com.garrotia.opengl.gui.util.Dimension;
import com.garrotia.opengl.gui.util.PseudoKeys;
import com.garrotia.opengl.renderer.Renderer;
import com.garrotia.projectx.client.Command;
import com.garrotia.projectx.client.ProjectXSceneController;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Displays the chat display and entry.
 */
public class ProjectXChatWindow extends UserInterfaceWindow
    implements ActionListener, ChatCodes, ProjectXCodes
{
    public ProjectXChatWindow (
        ProjectXContext ctx, ProjectXChatOverlay overlay, ProjectXChatEntry entry)
    {
        // The layout holds placeholder display and entry components, which are replaced below.
        super(ctx, false, "ui/hud/default/chatoverlay.dat");
        _ctx = ctx;

        // swap out the chat display and entry
        ChatOverlay odisplay = (ChatOverlay)getComponent("chat_display");
        _chatDisplay = overlay;
        // The real display takes the placeholder's place and style, and its preferred size.
        odisplay.getParent().replace(odisplay, _chatDisplay);
        _chatDisplay.setStyleConfigs(odisplay.getStyleConfigs());
        Dimension dim = odisplay.getPreferredSize(-1, -1);
        // Only the placeholder's width is kept here. It becomes an offset once the container width
        // is subtracted below.
        _displayOffset = dim.width;
        _chatDisplay.setPreferredSize(dim);

        TextField oentry = (TextField)getComponent("chat_entry");
        _chatEntry = entry;
        oentry.getParent().replace(oentry, _chatEntry);
        _chatEntry.setStyleConfigs(oentry.getStyleConfigs());
        dim = oentry.getPreferredSize(-1, -1);
        _entryOffset = dim.width;
        // A width of -1 leaves the width free, while the height is fixed to the placeholder's
        // height.
        _chatEntry.setPreferredSize(-1, dim.height); // fix the entry height
        _chatEntry.addListener(this);

        _chatCont = (Container)getComponent("chat_container");
        dim = _chatCont.getPreferredSize(-1, -1);
        // Offsets are component width minus container width. For example, a display 380 wide in a
        // container 400 wide gives -20, so updateSize() makes the display 20 narrower than the
        // chat width.
        _displayOffset -= dim.width;
        _entryOffset -= dim.width;

        // update our initial size
        pack();
    }

    /**
     * Saves the state of the chat entry box.
     */
    public void saveState ()
    {
        _chatEntry.saveState();
    }

    /**
     * Shows the chat entry.
     */
    public void chatEntryShow (String text)
    {
        _chatEntry.show(text);
    }

    /**
     * Called to inform the window of its associated scene view.
     */
    public void setSceneView (ProjectXSceneView view)
    {
        _view = view;
        // setSceneView() must run before the window is added or used. wasAdded(), updateSize() and
        // actionPerformed() all read _view.
        _view.getInputWindow().addListener(_keyListener);
    }

    /**
     * Locks or unlocks the chat display.
     */
    public void setLocked (boolean locked)
    {
        _chatDisplay.setLocked(locked);
    }

    /**
     * Binds in the key observers used for controlling the chat box.
     */
    public void bindKeys (ProjectXSceneController ctrl)
    {
        ctrl.addKeyObserver(Command.CHAT_START, new PseudoKeys.Adapter() {
            public void keyPressed (long when, int key, float elapsed) {
                _chatEntry.show(null);
            }
        });

        ctrl.addKeyObserver(Command.CHAT_START_COMMAND, new PseudoKeys.Adapter() {
            public void keyPressed (long when, int key, float elapsed) {
                _chatEntry.show("/");
            }
        });

        ctrl.addKeyObserver(Command.CHAT_RESPOND, new PseudoKeys.Adapter() {
            public void keyPressed (long when, int key, float elapsed) {
                _chatEntry.showResponse();
            }
        });
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        // Only submissions from the chat entry are handled here.
        if (source != _chatEntry) {
            return;
        }

        // pass the chat message along to the server
        String text = _chatEntry.getText().trim();
        // Blank input is never sent. A result other than SUCCESS is shown as feedback translated
        // with the "chat" bundle.
        if (!StringUtil.isBlank(text)) {
            String result = _ctx.getChatDirector().requestChat(
                _view.getSpeakService(), text, true);
            if (!result.equals(ChatCodes.SUCCESS)) {
                _ctx.getChatDirector().displayFeedback("chat", result);
            }
        }

        // get rid of the text entry widget
        _chatEntry.setVisible(false);
        _chatEntry.setText("");
    }

    @Override // from Component
    public Component getHitComponent (int mx, int my)
    {
        // A component covering the whole window is not treated as a hit, so the empty area of the
        // window does not capture the pointer.
        Component hit = super.getHitComponent(mx, my);
        // ignore hits on components that fill the entire window
        return (hit == null || (hit.getWidth() == _width && hit.getHeight() == _height)) ?
            null: hit;
    }

    @Override // from UserInterfaceWindow
    public void wasAdded ()
    {
        super.wasAdded();

        // various and sundry initializations
        _chatDisplay.setLocked(false);
        updateSize();
        // This is added here and removed in wasRemoved(), so resizes stop reaching a detached
        // window. The calls must stay paired.
        _ctx.getApp().getRenderer().addObserver(_rendererObs);
    }

    @Override // from UserInterfaceWindow
    public void wasRemoved ()
    {
        super.wasRemoved();

        // various and sundry shutdowns
        _ctx.getApp().getRenderer().removeObserver(_rendererObs);
    }

    /**
     * Updates the size of the chat display and entry based on the size of the
     * viewport.
     */
    protected void updateSize ()
    {
        int width = _view.getHudWindow().getChatWidth();
        _chatCont.setPreferredSize(width, _height);
        // The display keeps a fixed height of CHAT_HEIGHT. Only its width follows the viewport.
        _chatDisplay.setPreferredSize(width + _displayOffset, CHAT_HEIGHT);
        _chatEntry.setPreferredSize(width + _entryOffset, -1);
        setPreferredSize(width, _height);
        _chatDisplay.invalidate();
        pack();
    }

    /** Observes key events for the scene view. */
    protected KeyListener _keyListener = new KeyListener() {
        public void keyPressed (KeyEvent event) {
            // Repeated keys and keys already consumed elsewhere are ignored.
            if (event.isRepeat() || event.isConsumed()) {
                return;
            }
            // key code 1 is escape
            int code = event.getKeyCode();
            // Escape is consumed only when the entry used it. Otherwise it passes on to other
            // listeners.
            if (code == 1 && _chatEntry.maybeClear()) {
                event.consume();
            }
        }
        public void keyReleased (KeyEvent event) {
        }
    };

    /** Observes the renderer for changes to its size. */
    protected Renderer.Observer _rendererObs = new Renderer.Observer() {
        public void sizeChanged (int width, int height) {
            updateSize();
        }
    };

    /** The context through which we access resources. */
    protected ProjectXContext _ctx;

    /** The 3D view we're associated with. */
    protected ProjectXSceneView _view;

    /** The chat overlay display component. */
    protected ProjectXChatOverlay _chatDisplay;

    /** The chat overlay entry field. */
    protected ProjectXChatEntry _chatEntry;

    /** The container component holding both the chat display and entry
     * fields. */
    protected Container _chatCont;

    /** The difference in preferred width between the chat display component
     * in the library hud and the real component. */
    protected int _displayOffset;

    /** The difference in preferred width between the chat entry component in
     * the library hud and the real component. */
    protected int _entryOffset;

    /** The height of the chat display area. */
    protected static final int CHAT_HEIGHT = 200;
}
