package com.garrotia.projectx.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.editor.Strippable;
import com.garrotia.opengl.model.config.AnimationConfig;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.opengl.util.Preloadable;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.projectx.board.config.BoardActionConfig;
import com.garrotia.projectx.craft.config.CraftActionConfig;
import com.garrotia.projectx.dungeon.config.DungeonActionConfig;
import com.garrotia.projectx.exchange.config.ExchangeActionConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.shop.config.ShopActionConfig;
import com.garrotia.projectx.town.config.TownActionConfig;
import com.garrotia.projectx.uplink.data.SystemSender;
import com.garrotia.tudey.config.ActionConfig;
import com.garrotia.tudey.config.TargetConfig;

/**
 * Base class for all ProjectX action configurations.
 */
@EditorTypes({
    // Action types offered in the editor, including those from other packages; a new action must
    // be listed here.
    ProjectXActionConfig.CreateItem.class,
    ProjectXActionConfig.GrantCrowns.class,
    ProjectXActionConfig.SetActionable.class,
    ProjectXActionConfig.StartConversation.class,
    ProjectXActionConfig.ConversationJump.class,
    ProjectXActionConfig.ClearDialog.class,
    ProjectXActionConfig.HelpTip.class,
    ProjectXActionConfig.UseEnergy.class,
    ProjectXActionConfig.GrantHeat.class,
    ProjectXActionConfig.ReturnHome.class,
    ProjectXActionConfig.UseItem.class,
    ProjectXActionConfig.SetProgress.class,
    ProjectXActionConfig.SetObjective.class,
    ProjectXActionConfig.SetMemory.class,
    ProjectXActionConfig.SendMail.class,
    BoardActionConfig.class,
    ExchangeActionConfig.class,
    DungeonActionConfig.class,
    ShopActionConfig.class,
    CraftActionConfig.class,
    TownActionConfig.class })
public abstract class ProjectXActionConfig extends ActionConfig
{
    /**
     * Types of energy use.
     */
    public enum EnergyType
    {
        PURCHASE,
        ELEVATOR,
        DOOR,
        VENDING_MACHINE,
        ENERGY_DEVICE,
        CRAFTED,
        GUILD_CREATION
    }

    /**
     * Creates a new item.
     */
    @Strippable
    public static class CreateItem extends ProjectXActionConfig
    {
        /** Whether or not the item is loot. */
        @Editable(hgroup="l")
        public boolean loot = true;

        /** Whether or not the item is distributed. */
        @Editable(hgroup="l")
        public boolean distribute = true;

        /** Whether or not the item is dropped. */
        @Editable(hgroup="l")
        public boolean dropped = false;

        /** The config of the item to create. */
        @Editable(nullable=true)
        public ConfigReference<ItemConfig> item;

        /** The target of the item. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.server.logic.ProjectXActionLogic$CreateItem";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            // Only the target has cached state to reset here.
            target.invalidate();
        }
    }

    /**
     * Grants a certain number of crowns.
     */
    @Strippable
    public static class GrantCrowns extends ProjectXActionConfig
    {
        /** The number of crowns to grant. */
        @Editable(min=0)
        public int number;

        /** The target of the crowns. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.server.logic.ProjectXActionLogic$GrantCrowns";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            target.invalidate();
        }
    }

    /**
     * Sets an actor's actionability.
     */
    @Strippable
    public static class SetActionable extends ProjectXActionConfig
    {
        /** The actor on which to affect the actionable. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        /** The target representing the actionable to set. */
        @Editable(nullable=true)
        public TargetConfig actionable;

        /** The name of the signal to send. */
        @Editable(hgroup="a")
        public String signal = "Action";

        /** The action description. */
        @Editable
        public ActionDesc actionDesc = new ActionDesc.Interact();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.server.logic.ProjectXActionLogic$SetActionable";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            target.invalidate();

            // The actionable target is nullable, unlike target, so it is checked first.
            if (actionable != null) {
                actionable.invalidate();
            }
        }
    }

    /**
     * Starts a conversation between the activator and another target.
     */
    public static class StartConversation extends ProjectXActionConfig
    {
        /** The distinguishing name of the conversation activation action. */
        @Editable @Strippable
        public String name = "";

        /** The optional model from which the conversation comes. */
        @Editable(nullable=true)
        public ConfigReference<ModelConfig> model;

        /** The target of the conversation. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        /** The closing animation to use for the source, if any. */
        @Editable(nullable=true)
        public ConfigReference<AnimationConfig> sourceCloseAnimation;

        /** The conversation to start. */
        @Editable(nullable=true)
        public ConfigReference<ConversationConfig> conversation;

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // Model and closing animation references may be null; they are wrapped regardless.
            preloads.add(new Preloadable.Model(model));
            preloads.add(new Preloadable.Animation(sourceCloseAnimation));

            // Preloads the whole resolved conversation, including every node and response, so its
            // resources are ready when it begins.
            ConversationConfig.Original original = getOriginal(cfgmgr);
            if (original != null) {
                original.getPreloads(cfgmgr, preloads);
            }
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.server.logic.ProjectXActionLogic$StartConversation";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            target.invalidate();
        }

        /**
         * Returns a reference to the original (non-derived) conversation.
         */
        public ConversationConfig.Original getOriginal (ConfigManager cfgmgr)
        {
            // Resolves the same way as ConversationConfig.Derived, returning null when the
            // reference is missing or unresolved.
            ConversationConfig config = cfgmgr.getConfig(
                ConversationConfig.class, conversation);
            return (config == null) ? null : config.getOriginal(cfgmgr);
        }
    }

    /**
     * Jumps to another node in the conversation.
     */
    @Strippable
    public static class ConversationJump extends ProjectXActionConfig
    {
        /** The node to which to jump. */
        @Editable
        public String node = "";

        /** The target of the conversation jump. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.server.logic.ProjectXActionLogic$ConversationJump";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            target.invalidate();
        }
    }

    /**
     * Clears a dialog user interface.
     */
    @Strippable
    public static class ClearDialog extends ProjectXActionConfig
    {
        /** The target whose dialog is cleared. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.server.logic.ProjectXActionLogic$ClearDialog";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            target.invalidate();
        }
    }

    /**
     * Displays a help tip to the user.
     */
    @Strippable
    public static class HelpTip extends ProjectXActionConfig
    {
        /** The tip to display. */
        @Editable
        public String tip = "";

        /** The player that sees the message. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.server.logic.ProjectXActionLogic$HelpTip";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            target.invalidate();
        }
    }

    /**
     * Spends energy, then executes the success or failure action.
     */
    public static class UseEnergy extends ProjectXActionConfig
    {
        /** The energy cost. */
        @Strippable @Editable(min=0)
        public int amount;

        /** The type of energy-to-use operation being performed. */
        @Strippable @Editable
        public EnergyType useType = EnergyType.PURCHASE;

        /** The target of the energy use. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        /** The action to perform when the energy is used successfully. */
        @Editable
        public ActionConfig action = new ActionConfig.SpawnActor();

        /** The action to perform when the energy use fails. */
        @Editable
        public ActionConfig failAction = new ActionConfig.SpawnActor();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.server.logic.ProjectXActionLogic$UseEnergy";
        }

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // Only the success action is preloaded; the fail action's resources are not.
            action.getPreloads(cfgmgr, preloads);
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            target.invalidate();
            action.invalidate();
            failAction.invalidate();
        }

        @Override // documentation inherited
        public ActionConfig[] getSubActions ()
        {
            // Both branches are exposed as sub-actions so operations over nested actions reach
            // each of them.
            return new ActionConfig[] { action, failAction };
        }
    }

    /**
     * Grants a number of heat points.
     */
    @Strippable
    public static class GrantHeat extends ProjectXActionConfig
    {
        /** The number of heat points to grant. */
        @Editable(min=0)
        public int amount;

        /** The target of the heat grant. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.server.logic.ProjectXActionLogic$GrantHeat";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            target.invalidate();
        }
    }

    /**
     * Sends the target home.
     */
    @Strippable
    public static class ReturnHome extends ProjectXActionConfig
    {
        /** The target to return home. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.server.logic.ProjectXActionLogic$ReturnHome";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            target.invalidate();
        }
    }

    /**
     * Uses a particular item.
     */
    @Strippable
    public static class UseItem extends ProjectXActionConfig
    {
        /** The target of the use item effect. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        /** The item to use. */
        @Editable(nullable=true)
        public ConfigReference<ItemConfig> item;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.server.logic.ProjectXActionLogic$UseItem";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            target.invalidate();
        }
    }

    /**
     * Sets or clears progress flags.
     */
    @Strippable
    public static class SetProgress extends ProjectXActionConfig
    {
        /** The target of the progress set. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        /** The progress flags that we're setting. */
        @Editable(editor="mask", mode="progress", hgroup="p")
        public int flags = 0;

        /** Whether we're setting or clearing the flags. */
        @Editable(hgroup="p")
        public boolean set = true;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.server.logic.ProjectXActionLogic$SetProgress";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            target.invalidate();
        }
    }

    /**
     * Sets an objective.
     */
    public static class SetObjective extends ProjectXActionConfig
    {
        /** The name of the objective to set. */
        @Editable(hgroup="n")
        public String name = "";

        /** The persistence of the objective. */
        @Editable(hgroup="n")
        public Persistence persistence = Persistence.SCENE;

        /** The content of the objective. */
        @Editable(nullable=true)
        public ObjectiveConfig objective;

        /** The target of the objective. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.server.logic.ProjectXActionLogic$SetObjective";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            target.invalidate();
        }
    }

    /**
     * Sets a memory flag.
     */
    public static class SetMemory extends ProjectXActionConfig
    {
        /** The name of the memory flag to set. */
        @Editable(hgroup="n")
        public String name = "";

        /** The persistence of the memory flag, if any. */
        @Editable(hgroup="n", nullable=true)
        public Persistence persistence;

        /** The target of the memory flag. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.server.logic.ProjectXActionLogic$SetMemory";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            target.invalidate();
        }
    }

    /**
     * Sends a system mail message.
     */
    public static class SendMail extends ProjectXActionConfig
    {
        /** The sender of the mail. */
        @Editable(hgroup="m")
        public SystemSender sender = SystemSender.ORIENTATION;

        /** The mail message. */
        @Editable(hgroup="m")
        public String mail = "";

        /** The recipient of the mail. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.server.logic.ProjectXActionLogic$SendMail";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            target.invalidate();
        }
    }
}
