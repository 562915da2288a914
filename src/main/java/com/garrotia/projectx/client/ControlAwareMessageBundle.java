package com.garrotia.projectx.client;

import com.google.common.base.Function;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.garrotia.opengl.gui.e.f;
import com.garrotia.projectx.ProjectXLog;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.MessageManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Extends the basic message bundle so that translated messages may reference controls.
 *
 * A reference of the form [[COMMAND]] is replaced by the key bound to that command, wrapped
 * in the configured brackets. A reference of the form [[?COMMAND]] is replaced by a list of all
 * keys bound to the command. [[?MOVEMENT]] and [[?SWITCHWEAPON]] are special cases listing the
 * movement and weapon switching keys.
 */
public class ControlAwareMessageBundle
    extends MessageBundle implements ProjectXCodes
{
    @Override
    public final void a (MessageManager msgmgr, String path, ResourceBundle bundle, MessageBundle parent)
    {
        super.a(msgmgr, path, bundle, parent);

        // Runs after super.a so that _msgmgr is set before the "projectx" bundle is fetched.
        messageManager = _msgmgr.dI("projectx");

        leftBracket = get("m.control_leftbracket");
        rightBracket = get("m.control_rightbracket");
        // Must come after the brackets are loaded, because keyWrapper reads leftBracket and
        // rightBracket.
        noneAssigned = keyWrapper.apply(get("m.control_noneassigned"));
    }

    @Override // from MessageBundle
    public final String m (String key, boolean allowDefaults)
    {
        String result;
        // Only found messages are expanded. A null result passes through unchanged.
        if ((result = super.m(key, allowDefaults)) != null) {
            result = expandKeyBrackets(result);
        }
        return result;
    }

    /**
     * Returns the expanded key text for the command name found within the brackets.
     */
    private String expandControlKey (String name)
    {
        // special case
        if ("?MOVEMENT".equals(name)) {
            // Movement lists the absolute and relative direction keys. Directions with no key are
            // skipped.
            return formatKeyPair(
                    getAssignedKeys(Command.ABSOLUTE_MOVE_DIRS),
                    getAssignedKeys(Command.RELATIVE_MOVE_DIRS));
        }

        // special case 2
        if ("?SWITCHWEAPON".equals(name)) {
            return formatKeyPair(
                    getKeyNames(Command.NEXT_WEAPON),
                    getKeyNames(Command.PREV_WEAPON));
        }

        // list all keys bound to the command
        if (name.startsWith("?")) {
            try {
                // An unknown name makes valueOf throw. That is logged and shows the none-assigned
                // text.
                Command cmd = Command.valueOf(name.substring(1));
                return formatKeyList(getKeyNames(cmd), true);
            } catch (Exception e) {
                ProjectXLog.log.warning("Unknown command keymapping requested.", "name", name);
                return noneAssigned;
            }
        }

        // base case
        try {
            String keyName = ProjectXPrefs.getKeyName(
                    this.messageManager, Command.valueOf(name));
            // A command with no bound key shows the none-assigned text instead of empty brackets.
            if (keyName == null) {
                return noneAssigned;
            }
            return keyWrapper.apply(keyName);
        } catch (Exception e) {
            ProjectXLog.log.warning("Unknown command keymapping requested.", "name", name);
            return noneAssigned;
        }
    }

    /**
     * Returns the descriptions of all keys bound to the given command, in key order.
     */
    private List<String> getKeyNames (Command cmd)
    {
        List<Integer> keys = Lists.newArrayList(ProjectXPrefs.getKeys(cmd));
        // Sorts a copy, so the key collection from the prefs is left unchanged.
        Collections.sort(keys, ProjectXPrefs.getControlScheme().getKeyComparator());
        // A lazy view, so key descriptions are recomputed each time the list is read.
        return Lists.transform(keys,
                new Function<Integer,String>() {
                    public String apply (Integer keycode) {
                        return f.singleton().getDesc(messageManager, keycode);
                    }
                });
    }

    /** Returns the names of the keys assigned to the given commands, skipping unassigned ones. */
    private List<String> getAssignedKeys (Command[] cmds)
    {
        List<String> keys = Lists.newArrayList();
        for (Command rmd : cmds) {
            String keyStr = ProjectXPrefs.getKeyName(
                    this.messageManager, rmd);
            if (keyStr != null) {
                keys.add(keyStr);
            }
        }
        return keys;
    }

    /**
     * Formats a list of bracketed keys, either as options or as a plain list.
     */
    private String formatKeyList (List<String> keys, boolean options)
    {
        // With no keys the result is an empty string, not the none-assigned text.
        if (keys.isEmpty()) {
            return "";
        }

        // The message key includes the list size, as in "m.options.3". A message must exist for
        // every size that can occur.
        return e(
                (options ? "m.options." : "m.plain-list.") + keys.size(),
                Lists.transform(keys, keyWrapper).toArray());
    }

    /**
     * Formats two key lists as a pair of options.
     */
    private String formatKeyPair (
            List<String> firstList, List<String> secondList)
    {
        boolean aEmpty = firstList.isEmpty();
        boolean bEmpty = secondList.isEmpty();

        // When one side has no keys, only the other side is listed, as options.
        if (aEmpty) {
            return formatKeyList(secondList, true);
        }

        if (bEmpty) {
            return formatKeyList(firstList, true);
        }

        String a = formatKeyList(firstList, false);
        String b = formatKeyList(secondList, false);

        // When both sides have keys, each is a plain list, and the two are joined as a pair of
        // options.
        return g("m.options.2", a, b);
    }

    private String expandKeyBrackets (String message)
    {
        // A quick exit when no complete reference can be present.
        if (message.indexOf("[[") < 0 || message.indexOf("]]") < 0) {
            return message;
        }

        Iterator<String> split1, split2;
        split1 = openPattern.split(message).iterator();
        // A limit of 2 splits only at the first "[[". Everything after it stays in fromBraces.
        String beforeBraces = split1.next();
        String fromBraces = split1.next();

        split2 = closePattern.split(fromBraces).iterator();
        String keyName = split2.next();
        String afterBraces = split2.next();

        // Recursion expands any later references. For example, "Press [[JUMP]] now" becomes "Press
        // " + the JUMP key + " now".
        return beforeBraces +
            expandControlKey(keyName) +
            expandKeyBrackets(afterBraces);
    }

    /**
     * Wraps a key name in the configured brackets.
     */
    private Function<String,String> keyWrapper = new Function<String,String>() {
        public String apply (String s) {
            return leftBracket + s + rightBracket;
        }
    };

    /** The projectx message bundle. */
    protected MessageBundle messageManager;

    /** message parameter for the start of a key name. */
    protected String leftBracket;

    /** message parameter for the end of a key name. */
    protected String rightBracket;

    /** Message for [no key Assigned]. */
    private String noneAssigned;

    /** Splits at the first opening double bracket. */
    private static Splitter openPattern = Splitter.on("[[").limit(2);

    /** Splits at the first closing double bracket. */
    private static Splitter closePattern = Splitter.on("]]").limit(2);
}
