package com.garrotia.projectx.server.logic;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.samskivert.util.StringUtil;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ActionLogic;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.ConditionLogic;
import com.garrotia.tudey.server.logic.Logic;
import com.garrotia.util.MessageBundle;

import com.garrotia.projectx.Log;
import com.garrotia.projectx.config.ConversationConfig;
import com.garrotia.projectx.config.ProjectXActionConfig;
import com.garrotia.projectx.data.ConversationDialogInfo;
import com.garrotia.projectx.data.ConversationMarshaller;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.server.ItemManager;
import com.garrotia.projectx.server.ConversationProvider;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Runs a conversation ({@link ConversationConfig.Original}) started by a
 * {@link ProjectXActionLogic.StartConversation} action: shows its nodes to the knights' players
 * as conversation dialogs and handles their responses. The conversation is the source of its
 * actions, so that conversation jumps find it; as a target it resolves to its own source.
 */
public class ConversationLogic extends Logic
    implements ConversationProvider
{
    /**
     * Shows a message and the available responses.
     */
    public static class SimpleNode extends Logic
    {
        /**
         * Initializes the node.
         */
        public void init (TudeySceneManager scenemgr, ConversationConfig.SimpleNode config,
            ConversationLogic conversation)
        {
            super.init(scenemgr);
            _config = config;
            _conversation = conversation;
            for (ConversationConfig.Response response : config.responses) {
                Response logic = (Response)scenemgr.createLogic(response.getLogicClassName());
                if (logic != null) {
                    logic.init(scenemgr, response, conversation);
                }
                // null entries keep the indices of the responses aligned with the config's
                _responses.add(logic);
            }
            // Runs after the fields are set, so subclass didInit overrides can read _config and
            // _conversation.
            didInit();
        }

        /**
         * Shows the node to the knight's player.
         */
        public boolean enter (int timestamp, KnightLogic knight)
        {
            PlayerObject plobj = knight.getPlayerObject();
            if (plobj == null) {
                return false;
            }
            // unavailable responses are sent as null, so that indices stay aligned
            String[] texts = new String[_responses.size()];
            // The array length always equals _responses.size(), so the indices the player sends
            // back match both the config and _responses.
            for (int ii = 0; ii < texts.length; ii++) {
                Response response = _responses.get(ii);
                texts[ii] = (response == null) ? null : response.getText(knight, plobj);
            }
            _conversation.show(plobj, this, texts);
            return true;
        }

        /**
         * Handles the player's choice of one of the responses shown.
         */
        public void respond (int timestamp, KnightLogic knight, PlayerObject plobj, int index,
            InvocationService.ConfirmListener listener)
            throws InvocationException
        {
            // Checked against what was shown to the player, not against current conditions. A
            // response that was available when shown can still be chosen after its condition stops
            // holding.
            String[] shown = ((ConversationDialogInfo)plobj.sceneDialog).responses;
            if (index < 0 || index >= shown.length || shown[index] == null) {
                Log.log.warning("Invalid conversation response.", "who", plobj.who(),
                    "node", _config.name, "index", index);
                throw new InvocationException("m.internal_error");
            }
            // shown[index] is non-null only where the response logic existed, so this get never
            // yields null.
            _responses.get(index).respond(timestamp, knight, plobj, listener);
        }

        /**
         * Returns the node's config.
         */
        public ConversationConfig.SimpleNode getConfig ()
        {
            return _config;
        }

        /**
         * Notes that the conversation has been removed.
         */
        public void removed ()
        {
            for (Response response : _responses) {
                if (response != null) {
                    response.removed();
                }
            }
        }

        protected ConversationConfig.SimpleNode _config;
        protected ConversationLogic _conversation;
        protected List<Response> _responses = Lists.newArrayList();
    }

    /**
     * Shows the node if its condition holds, else jumps to its fail node.
     */
    public static class ConditionalNode extends SimpleNode
    {
        @Override
        public boolean enter (int timestamp, KnightLogic knight)
        {
            // The result is whether some node was shown: the fail node's own enter decides when
            // this node's condition fails.
            return _condition.isSatisfied(knight) ? super.enter(timestamp, knight) :
                _conversation.jump(timestamp, knight,
                    ((ConversationConfig.ConditionalNode)_config).failNode);
        }

        @Override
        protected void didInit ()
        {
            // The condition's source is the conversation, not this node.
            _condition = createCondition(
                ((ConversationConfig.ConditionalNode)_config).condition, _conversation);
        }

        protected ConditionLogic _condition;
    }

    /**
     * Base of the response logics.
     */
    public static abstract class Response extends Logic
    {
        /**
         * Initializes the response.
         */
        public void init (TudeySceneManager scenemgr, ConversationConfig.Response config,
            ConversationLogic conversation)
        {
            super.init(scenemgr);
            _config = config;
            _conversation = conversation;
            didInit();
        }

        /**
         * Returns the text of the response, or null if it isn't available to the player.
         */
        public abstract String getText (KnightLogic knight, PlayerObject plobj);

        /**
         * Carries out the response, reporting to the listener.
         */
        public abstract void respond (int timestamp, KnightLogic knight, PlayerObject plobj,
            InvocationService.ConfirmListener listener);

        /**
         * Notes that the conversation has been removed.
         */
        public void removed ()
        {
        }

        protected ConversationConfig.Response _config;
        protected ConversationLogic _conversation;
    }

    /**
     * Executes its action.
     */
    public static class SimpleResponse extends Response
    {
        @Override
        public String getText (KnightLogic knight, PlayerObject plobj)
        {
            // Always offered. Only the subclass can hide it.
            return ((ConversationConfig.SimpleResponse)_config).text;
        }

        @Override
        public void respond (int timestamp, KnightLogic knight, PlayerObject plobj,
            InvocationService.ConfirmListener listener)
        {
            if (_action != null) {
                _action.execute(timestamp, knight);
            }
            // Reports success even when there is no action.
            listener.requestProcessed();
        }

        @Override
        public void removed ()
        {
            if (_action != null) {
                _action.removed();
            }
        }

        @Override
        protected void didInit ()
        {
            _action = createAction(((ConversationConfig.SimpleResponse)_config).action,
                _conversation);
        }

        protected ActionLogic _action;
    }

    /**
     * A response available only while its condition holds.
     */
    public static class ConditionalResponse extends SimpleResponse
    {
        @Override
        public String getText (KnightLogic knight, PlayerObject plobj)
        {
            // Returning null leaves the slot empty in the dialog, so the player can't choose it.
            return _condition.isSatisfied(knight) ? super.getText(knight, plobj) : null;
        }

        @Override
        protected void didInit ()
        {
            super.didInit();
            _condition = createCondition(
                ((ConversationConfig.ConditionalResponse)_config).condition, _conversation);
        }

        protected ConditionLogic _condition;
    }

    /**
     * Uses the player's town pass, which it offers while the player holds one.
     */
    public static class TownPassResponse extends Response
    {
        @Override
        public String getText (KnightLogic knight, PlayerObject plobj)
        {
            ConversationConfig.TownPassResponse config =
                (ConversationConfig.TownPassResponse)_config;
            // Offered only while the player holds the configured pass item.
            return (plobj.getItem(config.townPass) == null) ? null : config.text;
        }

        @Override
        public void respond (int timestamp, KnightLogic knight, PlayerObject plobj,
            InvocationService.ConfirmListener listener)
        {
            _itemmgr.useTownPass(
                plobj, ((ConversationConfig.TownPassResponse)_config).townPass, listener);
        }

        @Inject protected ItemManager _itemmgr;
    }

    /**
     * Initializes the conversation.
     */
    public void init (TudeySceneManager scenemgr, ProjectXActionConfig.StartConversation config,
        ConversationConfig.Original original, Logic source)
    {
        super.init(scenemgr);
        _config = config;
        _original = original;
        _source = source;
        // When the config names no model, the source's model is used for the portrait.
        _model = (config.model == null) ? source.getModel() : config.model;
        // StringUtil.isBlank is true for null and for whitespace-only names, so all of them take
        // this one tainted value.
        _name = StringUtil.isBlank(config.name) ? MessageBundle.taint("") : config.name;
        // Each conversation gets its own marshaller, which goes out in every dialog it shows and
        // is cleared in removed().
        _conversationService = _invmgr.registerProvider(this, ConversationMarshaller.class);
        // The conversation is the source of its actions, so a ConversationJump among them can find
        // it.
        _initialAction = createAction(original.initialAction, this);
        for (ConversationConfig.Node node : original.nodes) {
            // Nodes whose logic can't be created are skipped. Jumps to them then fail with a
            // warning.
            SimpleNode logic = (SimpleNode)scenemgr.createLogic(node.getLogicClassName());
            // the first node of a name is the one reached by it
            if (logic != null && !_nodes.containsKey(node.name)) {
                logic.init(scenemgr, (ConversationConfig.SimpleNode)node, this);
                _nodes.put(node.name, logic);
            }
        }
    }

    /**
     * Starts the conversation with the knight.
     */
    public boolean start (int timestamp, KnightLogic knight)
    {
        // Without an initial action, the conversation never starts.
        return _initialAction != null && _initialAction.execute(timestamp, knight);
    }

    /**
     * Moves the knight's conversation to the named node.
     */
    public boolean jump (int timestamp, KnightLogic knight, String node)
    {
        SimpleNode logic = _nodes.get(node);
        if (logic == null) {
            Log.log.warning("Missing conversation node.", "node", node);
            return false;
        }
        // False when the node couldn't be shown, e.g. when the knight's player is gone.
        return logic.enter(timestamp, knight);
    }

    /**
     * Notes that the action that started the conversation has been removed.
     */
    public void removed ()
    {
        // The dispatcher is cleared first, so no responses arrive while the nodes are torn down.
        _invmgr.clearDispatcher(_conversationService);
        if (_initialAction != null) {
            _initialAction.removed();
        }
        for (SimpleNode node : _nodes.values()) {
            node.removed();
        }
    }

    // documentation inherited from interface ConversationProvider
    public void respond (ClientObject caller, int response,
        InvocationService.ConfirmListener listener)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        // Only the player's current dialog counts. A replaced dialog, or one from another
        // conversation, finds no node here.
        SimpleNode node = (plobj.sceneDialog == null) ? null : _shown.get(plobj.sceneDialog);
        ActorLogic knight = _scenemgr.getTarget(plobj);
        // Also rejects players whose scene target isn't a knight.
        if (node == null || !(knight instanceof KnightLogic)) {
            Log.log.warning("Received response from player without conversation.",
                "who", plobj.who());
            throw new InvocationException("m.internal_error");
        }
        node.respond(_scenemgr.getTimestamp(), (KnightLogic)knight, plobj, response, listener);
    }

    @Override
    public Logic resolveTarget ()
    {
        // Targets that name the conversation act on its source instead.
        return _source.resolveTarget();
    }

    @Override
    public Vector2f getTranslation ()
    {
        return _source.getTranslation();
    }

    @Override
    public float getRotation ()
    {
        return _source.getRotation();
    }

    /**
     * Shows a node to the player.
     */
    protected void show (PlayerObject plobj, SimpleNode node, String[] responses)
    {
        ConversationConfig.SimpleNode config = node.getConfig();
        ConversationDialogInfo info = new ConversationDialogInfo();
        info.sourceKey = _source.getEntityKey();
        info.sourceTranslation = _source.getTranslation();
        info.sourceRotation = _source.getRotation();
        info.sourceTransient = config.sourceTransient;
        info.sourceCloseAnimation = _config.sourceCloseAnimation;
        info.userInterface = config.userInterface;
        info.model = _model;
        info.animation = config.animation;
        info.name = _name;
        info.bundle = _original.bundle;
        info.message = config.message;
        info.responses = responses;
        info.conversationService = _conversationService;
        info.modal = _original.modal;
        // Recorded before the dialog is set, so the entry exists when a response comes back. The
        // weak key lets the entry go once the player's dialog no longer refers to this info.
        _shown.put(info, node);
        // Replaces any dialog the player had, including one from another conversation.
        plobj.setSceneDialog(info);
    }

    /** The action that started the conversation. */
    protected ProjectXActionConfig.StartConversation _config;

    /** The conversation's config. */
    protected ConversationConfig.Original _original;

    /** The source of the conversation. */
    protected Logic _source;

    /** The portrait model and the name shown. */
    protected ConfigReference<ModelConfig> _model;
    protected String _name;

    /** The marshaller through which the players respond. */
    protected ConversationMarshaller _conversationService;

    /** The initial action. */
    protected ActionLogic _initialAction;

    /** The nodes, by name. */
    protected Map<String, SimpleNode> _nodes = Maps.newHashMap();

    /** The node of each dialog shown (dropped once the player's dialog is replaced). */
    protected Map<DialogInfo, SimpleNode> _shown = new WeakHashMap<DialogInfo, SimpleNode>();

    @Inject protected InvocationManager _invmgr;
}
