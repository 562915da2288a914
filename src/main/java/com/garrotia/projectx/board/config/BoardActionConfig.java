package com.garrotia.projectx.board.config;

import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;
import com.garrotia.projectx.config.ProjectXActionConfig;
import com.garrotia.tudey.config.TargetConfig;
import com.garrotia.util.DeepObject;

/**
 * Board-related action configurations.
 */
@EditorTypes({
    // Only the types listed here can be picked in the editor, so a new subclass must be added to
    // this list.
    BoardActionConfig.OpenBoard.class
})
public abstract class BoardActionConfig extends ProjectXActionConfig
{
    /**
     * Opens the board.
     */
    public static class OpenBoard extends BoardActionConfig
    {
        /** The destination identifying the gate to open. */
        @Editable(nullable=true)
        public Destination destination;

        /** The associated target. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // The server logic is named by a string, so renaming or moving that class breaks this
            // only at run time.
            return "com.garrotia.projectx.board.server.logic.BoardActionLogic$OpenBoard";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            // Only the target is invalidated; the destination holds plain fields and has nothing
            // to refresh.
            target.invalidate();
        }
    }

    /**
     * Configures the destination of the board.
     */
    @EditorTypes({
        // Each new destination type must be listed here too before the editor can offer it.
        RotatingGate.class,
        FixedGate.class })
    public static abstract class Destination extends DeepObject
        implements Exportable, Streamable
    {
    }

    /**
     * Configures a destination consisting of a rotating gate index.
     */
    public static class RotatingGate extends Destination
    {
        /** The index of the rotating gate. */
        @Editable(min=0)
        public int index;
    }

    /**
     * Configures a destination consisting of a gate internal id.
     */
    public static class FixedGate extends Destination
    {
        /** The internal id of the gate. */
        @Editable
        public String internalId = "";
    }
}
