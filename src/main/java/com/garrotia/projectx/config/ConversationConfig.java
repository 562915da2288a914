package com.garrotia.projectx.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.opengl.gui.config.UserInterfaceConfig;
import com.garrotia.opengl.model.config.AnimationConfig;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.opengl.util.Preloadable;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.tudey.config.ActionConfig;
import com.garrotia.tudey.config.ConditionConfig;
import com.garrotia.util.DeepObject;

/**
 * Defines a conversation.
 */
public class ConversationConfig extends ParameterizedConfig
    implements ProjectXCodes
{
    /**
     * Base class for configurations.
     */
    @EditorTypes({
        // Only these two types are offered in the editor; a new implementation must be listed here
        // to be selectable.
        Original.class, Derived.class })
    public static abstract class Implementation extends DeepObject
        implements Exportable
    {
        /**
         * Returns a reference to the original (non-derived) conversation.
         */
        public abstract Original getOriginal (ConfigManager cfgmgr);
    }

    /**
     * The original conversation implementation.
     */
    public static class Original extends Implementation
    {
        /** The name of the bundle containing the conversation text. */
        @Editable
        public String bundle = "conversation";

        /** Whether or not the conversation is modal. */
        @Editable
        public boolean modal = true;

        /** The initial action of the conversation. */
        @Editable
        public ActionConfig initialAction = new ProjectXActionConfig.ConversationJump();

        /** The nodes available in the conversation. */
        @Editable
        public Node[] nodes = new Node[0];

        /**
         * Retrieves the preloads for this configuration.
         */
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // The initial action is preloaded first, then every node, so resources reached by any
            // path through the conversation are loaded before it starts.
            initialAction.getPreloads(cfgmgr, preloads);
            for (Node node : nodes) {
                node.getPreloads(cfgmgr, preloads);
            }
        }

        /**
         * Returns the name of the logic class corresponding to the configuration.
         */
        public String getLogicClassName ()
        {
            // The class is named by string so this config carries no compile-time dependency on
            // server code; renaming the logic class requires updating this string.
            return "com.garrotia.projectx.server.logic.ConversationLogic";
        }

        /**
         * Returns the configuration of the named node, or <code>null</code> for none.
         */
        public Node getNode (String name)
        {
            // Linear search returning the first match, so with duplicate node names only the
            // earliest is reachable by name.
            for (Node node : nodes) {
                // A null name argument never matches because the call is made on the node's name,
                // but a node whose name is null would throw here.
                if (node.name.equals(name)) {
                    return node;
                }
            }
            // Callers must handle null, which is also the result for an empty node array.
            return null;
        }

        @Override
        public Original getOriginal (ConfigManager cfgmgr)
        {
            // An original is its own end of a derivation chain, which stops the recursion begun by
            // Derived.
            return this;
        }
    }

    /**
     * Base class for nodes.
     */
    @EditorTypes({
        // Only these node types can be chosen in the editor.
        SimpleNode.class, ConditionalNode.class })
    public static abstract class Node extends DeepObject
        implements Exportable
    {
        /** The name of the node. */
        @Editable(hgroup="n")
        public String name = "";

        /**
         * Retrieves the preloads for this configuration.
         */
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // nothing by default
        }

        /**
         * Returns the name of the logic class corresponding to the configuration.
         */
        public abstract String getLogicClassName ();
    }

    /**
     * A simple conversation node.
     */
    public static class SimpleNode extends Node
    {
        /** The message to display. */
        @Editable(hgroup="n")
        public String message = "";

        /** The user interface to display, if any. */
        @Editable(nullable=true)
        public ConfigReference<UserInterfaceConfig> userInterface;

        /** The animation to use for the source model, if any. */
        @Editable(nullable=true)
        public ConfigReference<AnimationConfig> animation;

        /** The model from which the conversation comes, if any. */
        @Editable(nullable=true)
        public ConfigReference<ModelConfig> sourceTransient;

        /** The responses available to the conversation's participants. */
        @Editable
        public Response[] responses = new Response[0];

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // Animation and model references are nullable, yet are wrapped unconditionally; any
            // handling of a null reference is left to the preloadable.
            preloads.add(new Preloadable.Animation(animation));
            preloads.add(new Preloadable.Model(sourceTransient));

            // Each response adds its own preloads, so a response's action resources are ready
            // before the node is shown.
            for (Response response : responses) {
                response.getPreloads(cfgmgr, preloads);
            }
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // The nested logic class is named with "$", the binary name form that reflective class
            // loading expects.
            return "com.garrotia.projectx.server.logic.ConversationLogic$SimpleNode";
        }
    }

    /**
     * A conditional conversation node.
     */
    public static class ConditionalNode extends SimpleNode
    {
        /** The condition that when fulfilled sends the conversation to this node. */
        @Editable
        public ConditionConfig condition = new ConditionConfig.Always();

        /** The name of the node to which to jump if the condition fails. */
        @Editable
        public String failNode = "";

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // Overrides the simple node's logic class while inheriting its message, interface and
            // responses, so both conditions and display fields are editable.
            return "com.garrotia.projectx.server.logic.ConversationLogic$ConditionalNode";
        }
    }

    /**
     * Base class for responses.
     */
    @EditorTypes({
        // Response types selectable in the editor; a new response must be added here.
        SimpleResponse.class, ConditionalResponse.class, TownPassResponse.class })
    public static abstract class Response extends DeepObject
        implements Exportable
    {
        /**
         * Retrieves the preloads for this configuration.
         */
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // nothing by default
        }

        /**
         * Returns the name of the logic class corresponding to the configuration.
         */
        public abstract String getLogicClassName ();
    }

    /**
     * A simple conversation response.
     */
    public static class SimpleResponse extends Response
    {
        /** The text to display. */
        @Editable
        public String text = "";

        /** The action to execute.  This can be a jump to another conversation node or any
          * other action (by default, the dialog is cleared). */
        @Editable
        public ActionConfig action = new ProjectXActionConfig.ClearDialog();

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // Only the action is preloaded; the text needs no resources.
            action.getPreloads(cfgmgr, preloads);
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.server.logic.ConversationLogic$SimpleResponse";
        }
    }

    /**
     * A conditional conversation response.
     */
    public static class ConditionalResponse extends SimpleResponse
    {
        /** The condition that must be fulfilled for the response to be available. */
        @Editable
        public ConditionConfig condition = new ConditionConfig.Always();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // Inherits the text and action of a simple response and only swaps the logic class.
            return "com.garrotia.projectx.server.logic.ConversationLogic$ConditionalResponse";
        }
    }

    /**
     * A response that offers a town pass.
     */
    public static class TownPassResponse extends Response
    {
        /** The text to display. */
        @Editable
        public String text = "";

        /** The town pass item. */
        @Editable(nullable=true)
        public ConfigReference<ItemConfig> townPass;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // Does not override getPreloads, so the town pass item is not preloaded.
            return "com.garrotia.projectx.server.logic.ConversationLogic$TownPassResponse";
        }
    }

    /**
     * References another configuration.
     */
    public static class Derived extends Implementation
    {
        /** The reference to the conversation to derive from. */
        @Editable(nullable=true)
        public ConfigReference<ConversationConfig> conversation;

        @Override // documentation inherited
        public Original getOriginal (ConfigManager cfgmgr)
        {
            // A null or unresolved reference yields null from the manager and therefore null here.
            ConversationConfig config = cfgmgr.getConfig(ConversationConfig.class, conversation);
            // Recurses until an Original is reached; a reference chain that loops back to itself
            // would never terminate.
            return (config == null) ? null : config.getOriginal(cfgmgr);
        }
    }

    /** The conversation implementation. */
    @Editable
    public Implementation implementation = new Original();

    /**
     * Returns a reference to the original (non-derived) conversation.
     */
    public Original getOriginal (ConfigManager cfgmgr)
    {
        // Delegates, so the result may be null when a derived reference cannot be resolved.
        return implementation.getOriginal(cfgmgr);
    }
}
