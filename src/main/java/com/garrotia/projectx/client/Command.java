package com.garrotia.projectx.client;

import com.samskivert.util.RunAnywhere;
import com.samskivert.util.StringUtil;
import com.garrotia.opengl.gui.util.PseudoKeys;
import com.garrotia.util.MessageBundle;

import org.lwjgl.input.Controller;
import org.lwjgl.input.Controllers;

/**
 * Enumerates the commands that can be bound to a keyboard event.
 */
public enum Command
    implements ProjectXPrefs.KeyBinding
{
    // movement keys
    MOVE_FORWARD(256), MOVE_BACKWARD, MOVE_LEFT, MOVE_RIGHT,
    /**
     * Each enum constant lists up to two default key codes; the third slot of _defaultKeys is
     * reserved for the controller binding, so no constant may pass more than two values or the
     * constructor's arraycopy overflows.
     */
    ACTION(257, 44), STRAFE(46), DEFEND(45),

    PREV_WEAPON(259), NEXT_WEAPON(260, 57), AUTO_TARGET(42),
    MOVE_NORTH(17, 200), MOVE_SOUTH(31, 208), MOVE_WEST(30, 203), MOVE_EAST(32, 205),
    FACE_NORTH(200), FACE_SOUTH(208), FACE_WEST(203), FACE_EAST(205),
    QUICKSLOT_1(2), QUICKSLOT_2(3), QUICKSLOT_3(4), QUICKSLOT_4(5),

    // hud buttons
    TOGGLE_ARSENAL(23), TOGGLE_RECIPES(63), TOGGLE_SOCIAL(64),
    TOGGLE_CHARACTER(25), TOGGLE_PANELS(15), TOGGLE_HUD_LOCK(16),
    SHOW_HELP(59), CHAT_START(28), CHAT_START_COMMAND(53), CHAT_RESPOND(19),

    SCREENSHOT(88), BUG_REPORT(60),

    // panels, actions and modifiers without default keys
    TOGGLE_LOADOUT, TOGGLE_FORGE, TOGGLE_FEED, TOGGLE_UPLINK, TOGGLE_HELP, TOGGLE_MISSION,
    TOGGLE_MAP, TOGGLE_DEPOT, TOGGLE_PROGRESS, TOGGLE_BATTLE_SPRITE, TOGGLE_CONTROLLER_MODE,
    TOGGLE_ZOOM, TALK, DODGE, SHIELD_BASH, SPRITE_ACTION_1, SPRITE_ACTION_2, SPRITE_ACTION_3,
    WEAPON_1, WEAPON_2, WEAPON_3, WEAPON_4, MODIFIER_1, MODIFIER_2, MODIFIER_3;

    /**
     * The presets of key bindings the player chooses among; CUSTOM stands for the player's own
     * bindings and is not offered as a preset.
     */
    public static enum ControlScheme
    {
        DEFAULT, CUSTOM;

        /** Returns whether the scheme is offered as a preset. */
        public boolean isVisible ()
        {
            return this != CUSTOM;
        }

        /** Returns the message key of the scheme's name. */
        public String getKey ()
        {
            return "m.scheme_" + StringUtil.toUSLowerCase(name());
        }

        /** Returns the message key of the scheme's description. */
        public String getDescKey ()
        {
            return getKey() + "_desc";
        }

        /** Returns the style of the scheme's button. */
        public String getStyle ()
        {
            return "Default/ControlScheme";
        }

        /** Returns the path of the interface that shows the scheme's keys. */
        public String getDiagram ()
        {
            return "ui/controlselect/part_diagram_" + StringUtil.toUSLowerCase(name()) + ".dat";
        }
    }

    /**
     * Restores the keys of every command to those of the given scheme (the default keys).
     */
    public static void resetControlScheme (ControlScheme scheme)
    {
        ProjectXPrefs.resetKeys();
    }

    // command groups
    public static final Command[] RELATIVE_MOVE_DIRS = {
        MOVE_FORWARD, MOVE_BACKWARD, MOVE_LEFT, MOVE_RIGHT
    };
    public static final Command[] ABSOLUTE_MOVE_DIRS = {
        MOVE_NORTH, MOVE_SOUTH, MOVE_WEST, MOVE_EAST
    };
    public static final Command[] FACE_DIRS = {
        FACE_NORTH, FACE_SOUTH, FACE_WEST, FACE_EAST
    };
    public static final Command[] HUD = {
        TOGGLE_ARSENAL, TOGGLE_RECIPES, TOGGLE_SOCIAL,
        TOGGLE_CHARACTER, TOGGLE_PANELS, TOGGLE_HUD_LOCK, 
        CHAT_START, CHAT_START_COMMAND, CHAT_RESPOND
    };
    public static final Command[] QUICKSLOT = {
        QUICKSLOT_1, QUICKSLOT_2, QUICKSLOT_3, QUICKSLOT_4
    };
    public static final Command[] SPRITE_ACTIONS = {
        SPRITE_ACTION_1, SPRITE_ACTION_2, SPRITE_ACTION_3
    };
    public static final Command[] MODIFIERS = {
        MODIFIER_1, MODIFIER_2, MODIFIER_3
    };


    // from interface Mappable
    public String getLabel (MessageBundle msgs)
    {
        // The label key is the lower-cased constant name with an "m." prefix, so MOVE_FORWARD
        // looks up "m.move_forward"; renaming a constant changes its message key.
        return msgs.get("m." + StringUtil.toUSLowerCase(name()));
    }

    // from interface Mappable
    public String getPrefName ()
    {
        // The preference name is derived the same way, so MOVE_FORWARD is stored under
        // "move_forward.keys"; renaming a constant loses saved bindings.
        return StringUtil.toUSLowerCase(name()) + ".keys";
    }

    // from interface Mappable
    public int[] getDefaultKeys ()
    {
        // fill in the controller-specific binding
        _defaultKeys[2] = getControllerDefaultKey();
        return _defaultKeys;
    }

    // from interface Mappable
    public boolean canShareKey (ProjectXPrefs.Mappable other)
    {
        // Sharing is only allowed between a compass move command and the face command of the same
        // direction, and the relation is kept symmetric on both sides.
        switch (this) {
        case MOVE_NORTH:
            return (other == FACE_NORTH);
        case MOVE_SOUTH:
            return (other == FACE_SOUTH);
        case MOVE_EAST:
            return (other == FACE_EAST);
        case MOVE_WEST:
            return (other == FACE_WEST);
        case FACE_NORTH:
            return (other == MOVE_NORTH);
        case FACE_SOUTH:
            return (other == MOVE_SOUTH);
        case FACE_EAST:
            return (other == MOVE_EAST);
        case FACE_WEST:
            return (other == MOVE_WEST);
        default:
            return false;
        }
    }

    // from interface Mappable
    public boolean blocksKey (int key)
    {
        switch (this) {
        case MOVE_NORTH:
        case MOVE_SOUTH:
        case MOVE_EAST:
        case MOVE_WEST:
        case FACE_NORTH:
        case FACE_SOUTH:
        case FACE_EAST:
        case FACE_WEST:
        case MOVE_FORWARD:
        case MOVE_BACKWARD:
        case MOVE_LEFT:
        case MOVE_RIGHT:
            return false; // movement commands never block
        default:
            // Only pseudo-keys of type 263 can block; every other key type, and every movement
            // command, leaves the key free.
            switch (PseudoKeys.getType(key)) {
            case 263:
                // axes are never blocked on windows
                if (RunAnywhere.isWindows()) {
                    return false;
                }
                // block the Z / RZ axes
                String name =
                    Controllers.getController(
                        PseudoKeys.getControllerIndex(key)).
                            getAxisName(PseudoKeys.getControlIndex(key));
                return "z".equals(name) || "rz".equals(name);

            default:
                return false;
            }
        }
    }

    /** Copies the given default keys into {@link #_defaultKeys}. */
    Command (int... defaultKeys)
    {
        // Slots not given keep their initial 0, meaning no binding.
        System.arraycopy(defaultKeys, 0, _defaultKeys, 0, defaultKeys.length);
    }

    /**
     * Returns 0 when no controller is connected, when no matching control is found, or for
     * commands with no controller default.
     */
    protected int getControllerDefaultKey ()
    {
        boolean win = RunAnywhere.isWindows();

        // Windows and other platforms report controls differently, so several defaults pick
        // different axes or button numbers per platform.
        switch (this) {
         // the default movement keys
        case MOVE_NORTH:
        case FACE_NORTH:
            return getControllerAxisKey("Y", 263);
        case MOVE_SOUTH:
        case FACE_SOUTH:
            return getControllerAxisKey("Y", 262);
        case MOVE_EAST:
        case FACE_EAST:
            return getControllerAxisKey("X", 262);
        case MOVE_WEST:
        case FACE_WEST:
            return getControllerAxisKey("X", 263);
        case ACTION:
            return getControllerButtonKey("X", "0");
        case STRAFE:
            return getControllerAxisKey("Z", 262);
        case DEFEND:
            return (win
                ? getControllerAxisKey("Z", 263)
                : getControllerAxisKey("RZ", 262));
        case PREV_WEAPON:
            return getControllerButtonKey("Left Thumb", "4");
        case NEXT_WEAPON:
            return getControllerButtonKey("Right Thumb", "5");

        case QUICKSLOT_1:
            return (win
                ? getControllerAxisKey("Y", 267)
                : getControllerButtonKey("TODO", "11"));
        case QUICKSLOT_2:
            return (win
                ? getControllerAxisKey("X", 264)
                : getControllerButtonKey("TODO", "14"));
        case QUICKSLOT_3:
            return (win
                ? getControllerAxisKey("Y", 266)
                : getControllerButtonKey("TODO", "12"));
        case QUICKSLOT_4:
            return (win
                ? getControllerAxisKey("X", 265)
                : getControllerButtonKey("TODO", "13"));

        case TOGGLE_SOCIAL:
            return getControllerButtonKey("TODO", (win ? "6" : "9"));
        case TOGGLE_PANELS:
            return getControllerButtonKey("TODO", (win ? "7" : "8"));

        default:
            return 0;
        }
    }

    /**
     * Search the list of buttons on controller 0. If one matches the provided
     * name, return its key identifier.
     *
     * @param name the preferred name of the button
     * @param altName an alternative "Button N" name of this button
     * @return the button key identifier, or 0 if none was found.
     */
    protected static int getControllerButtonKey (String name, String altName)
    {
        // Only controller 0 is searched, and only when at least one controller exists.
        if (Controllers.getControllerCount() == 0) {
            return 0;
        }

        // A button matches its preferred name, its bare number, or "Button " plus that number, for
        // example "4", or "Button 4" for PREV_WEAPON; the first match in button order wins.
        String altAltName = "Button " + altName;

        Controller controller =
            Controllers.getController(0);
        for (int ii = 0, nn = controller.getButtonCount(); ii < nn; ii++) {
            String bname = controller.getButtonName(ii);
            if (bname.equalsIgnoreCase(name) ||
                bname.equalsIgnoreCase(altName) ||
                bname.equalsIgnoreCase(altAltName)) {
                return PseudoKeys.getControllerKey(
                    261, 0, ii);
            }
        }
        return 0;
    }

    /**
     * Search the list of axes on controller 0. If one matches the provided
     * name, return its key identifier.
     *
     * @param name the preferred name of the axis
     * @param type the pseudo-key type of the axis
     * @return the axis key identifier, or 0 if none was found.
     */
    protected static int getControllerAxisKey (String name, int type)
    {
        if (Controllers.getControllerCount() == 0) {
            return 0;
        }

        // An axis matches either its bare name or the name plus " Axis", for example "Y" or "Y
        // Axis", compared without regard to case.
        String altName = name + " Axis";

        Controller controller =
            Controllers.getController(0);
        for (int ii = 0, nn = controller.getAxisCount(); ii < nn; ii++) {
            String aname = controller.getAxisName(ii);
            if (aname.equalsIgnoreCase(name) ||
                aname.equalsIgnoreCase(altName)) {
                return PseudoKeys.getControllerKey(type, 0, ii);
            }
        }
        return 0;
    }

    /**
     * Slots 0 and 1 hold keyboard or mouse defaults from the constructor; slot 2 is filled in by
     * getDefaultKeys.
     */
    protected int[] _defaultKeys = { 0, 0, 0 };
}
