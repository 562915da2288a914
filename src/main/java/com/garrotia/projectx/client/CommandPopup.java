/*
 * Wraps a CustomControlsPanel in a modal shell window titled from the "projectx" bundle. The
 * panel's capture start and end callbacks first forward to the optional outside listener and then
 * call Ar() or As() on this window. show() adds the window to the root, and showBinding shows it
 * before asking the panel to highlight one binding.
 */
package com.garrotia.projectx.client;

import com.garrotia.projectx.client.ui.InterfaceWindow;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * A modal window containing the custom controls panel.
 */
public final class CommandPopup extends InterfaceWindow
    implements ProjectXCodes
{
    public CommandPopup (ProjectXContext ctx,
            CustomControlsPanel.CaptureListener listener)
    {
        super(ctx, "ui/window/shell.dat");

        // Copied to a final local so the anonymous listener can reach it; a null listener is
        // allowed and skipped in both callbacks.
        final CustomControlsPanel.CaptureListener captureListener = listener;
        _msgs = ctx.getMessageManager().dI("projectx");
        _interface.addListener$77688d7e("dismiss", dismissListener());

        _interface.setText("title", _msgs.get("t.cs_custom"));
        controlsPanel = new CustomControlsPanel(ctx, new CustomControlsPanel.CaptureListener () {
           public void start () {
               if (captureListener != null) {
                   captureListener.start();
               }
               // The outside listener is told first, then this window's own start handling runs.
               Ar();
           }

           public void end () {
               if (captureListener != null) {
                   captureListener.end();
               }
               // Mirrors start(): the outside listener runs first, then this window's end
               // handling.
               As();
           }
        });
        _interface.replace("userInterface", controlsPanel);
    }

    /**
     * Shows the control scheme dialog.
     */
    public void show ()
    {
        _ctx.getRoot().addWindow(this, true);
    }

    /**
     * Shows, and highlights the specified binding.
     */
    public void showBinding (ProjectXPrefs.KeyBinding binding)
    {
        show();
        controlsPanel.highlightBinding(binding);
    }

    @Override
    protected final void wasAdded ()
    {
        setModal(true);
        super.wasAdded();
    }

    @Override
    protected final void layoutWindow (int screenWidth, int screenHeight)
    {
        super.layoutWindow(screenWidth, screenHeight);

        // Runs after the superclass layout and sets the preferred height from
        // ClientController.g(_ctx), passing -1 for the width.
        _interface.setPreferredSize(
            -1, ClientController.g(_ctx));
    }

    protected CustomControlsPanel controlsPanel;
    private MessageBundle _msgs;
}
