package com.garrotia.projectx.dungeon.client;

import com.garrotia.config.ConfigGroup;
import com.garrotia.crowd.client.PlaceView;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.crowd.util.CrowdContext;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.util.PseudoKeys;
import com.garrotia.projectx.client.Command;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.ProjectXSceneController;
import com.garrotia.projectx.client.chat.FeedbackListener;
import com.garrotia.projectx.client.chat.ProjectXChatDirector;
import com.garrotia.projectx.config.EmoteConfig;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ProjectXSceneObject;
import com.garrotia.projectx.dungeon.data.DungeonInputFrame;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.item.client.ItemPopupMenu;
import com.garrotia.projectx.item.client.ItemTransferHandler;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.data.InputFrame;

/**
 * Handles interactions with the dungeon scene.
 */
public class DungeonSceneController extends ProjectXSceneController
    implements ProjectXCodes, ItemCodes
{
    // documentation inherited
    public void willEnterPlace (PlaceObject plobj)
    {
        super.willEnterPlace(plobj);

        // we need a reference to the party object
        _partyobj = _xctx.getPartyDirector().getDObject();
        // The listener is removed and the field nulled in didLeavePlace, so _partyobj is only
        // usable between entering and leaving the place.
        _partyobj.addListener(this, true);
    }

    // documentation inherited
    public void didLeavePlace (PlaceObject plobj)
    {
        super.didLeavePlace(plobj);

        // clear the party object
        _partyobj.removeListener(this);
        _partyobj = null;
    }

    // documentation inherited
    protected PlaceView createPlaceView (CrowdContext ctx)
    {
        ProjectXContext xctx = (ProjectXContext)ctx;
        // Keep the view in _tsview, because didInit and the transfer handler reach the input
        // window through it. Subclasses can override the two-argument form to supply a different
        // view.
        return _tsview = createPlaceView(xctx, xctx.getPartyDirector().getDObject());
    }

    /**
     * Creates and returns the place view to display.
     */
    protected DungeonSceneView createPlaceView (ProjectXContext ctx, PartyObject partyobj)
    {
        // The default view does not use the party object it is given.
        return new DungeonSceneView(ctx, this);
    }

    // documentation inherited
    protected void didInit ()
    {
        super.didInit();

        // select the first occupied weapon slot
        int idx = _xctx.getPlayerObject().getFirstOccupiedWeaponIndex();
        // A value of -1 means no weapon slot is occupied, so the selection bits in _flags are left
        // as they are.
        if (idx != -1) {
	    setWeaponSelection(idx);
	    _lastFlags = -1; // force an update
        }

        _tsview.getInputWindow().setTransferHandler(
            new ItemTransferHandler(_xctx) {
                protected boolean canImport (Component comp) {
                    // Drops are only accepted while the player controls a character, the same
                    // condition bindKeys uses.
                    return (comp == _tsview.getInputWindow()) && (_controlledId > 0);
                }
                protected boolean importObject (Component comp, Item item) {
                    return (comp == _tsview.getInputWindow()) &&
                        ItemPopupMenu.dropItem(_xctx, item);
                }
            });
    }

    // documentation inherited
    protected void bindKeys ()
    {
        super.bindKeys();

        // there's no reason to configure these if the player doesn't actually control a character
        if (_controlledId <= 0) {
	    return;
        }

        // bind the defend and auto-target flags
        bindKeyFlags(Command.DEFEND, 0x40);
        // These two bits must stay in step with the bits added in getInputMask.
        bindKeyFlags(Command.AUTO_TARGET, 0x80);

        // keys for cycling through the weapons
        bindKeyWeaponCycle(Command.PREV_WEAPON, true);
        bindKeyWeaponCycle(Command.NEXT_WEAPON, false);

        // add an observer to each emote's key
        ConfigGroup<EmoteConfig> group = _xctx.getConfigManager().getGroup(EmoteConfig.class);
        for (EmoteConfig config : group.getConfigs()) {
            // Emotes with no default key are skipped entirely, even if the preferences list keys
            // for them.
            if (config.defaultKey == 0) {
                continue;
            }
            final String emote = config.getName();
            for (int key : ProjectXPrefs.getKeys(config)) {
                // A zero entry is an unbound key slot.
                if (key == 0) {
                    continue;
                }
                addKeyObserver(key, new PseudoKeys.Adapter() {
                    @Override
                    public void keyPressed (long when, int code, float time) {
                        // The emote request is only sent if the chat director allows chatting
                        // right now.
                        if (((ProjectXChatDirector)_ctx.getChatDirector()).ensureCanChat()) {
                            ((ProjectXSceneObject)_plobj).projectXSceneService.
                                performEmote(emote, null,
                                    new FeedbackListener(_xctx, "chat"));
                        }
                    }
                });
            }
        }
    }

    // documentation inherited
    protected int getInputMask ()
    {
        // These are the defend and auto-target bits bound in bindKeys. Change both places
        // together.
        return super.getInputMask() | 0x40 | 0x80;
    }

    // documentation inherited
    protected InputFrame createInputFrame (int timestamp, float yaw, float pitch, int flags)
    {
        // This runs before the frame is built, so _actionChanged reflects these flags.
        updateActionChanged(timestamp, flags);

        // add/clear the bit based on whether the player has requested auto-target
        boolean autoTarget = (flags & 0x80) != 0;
        flags &= ~0x80;
        // XOR makes the key invert the preference. With auto-target preferred and the key up, the
        // bit is set. With it preferred and the key held, the bit is cleared. With it not
        // preferred and the key held, the bit is set.
        if (autoTarget ^ ProjectXPrefs.getAutoTarget()) {
            flags |= 0x80;
        }

        return new DungeonInputFrame(timestamp, yaw, pitch, flags, _actionChanged);
    }

    /**
     * Binds the given key to cycle through the weapons.
     */
    protected void bindKeyWeaponCycle (Command command, final boolean before)
    {
        addKeyObserver(command, new PseudoKeys.Adapter() {
            public void keyPressed (long when, int code, float time) {
                cycleWeaponSelection(when, before);
            }
        });
    }

    /**
     * Cycles the current weapon selection.
     *
     * @param when the time of the command
     * @param before cycle to weapons before the current one
     */
    protected void cycleWeaponSelection (long when, boolean before)
    {
        // don't let it cycle more than once in 200ms
        if (when - _weaponCycled < 200L) {
            // For example, after a cycle at 1000, a press at 1150 is ignored and one at 1200 is
            // accepted.
            return;
        }

        // select the next/previous occupied weapon
        int oidx = DungeonInputFrame.getWeaponSelection(_flags);
        int nidx = _xctx.getPlayerObject().getNextOccupiedWeaponIndex(oidx, before);
	if (nidx != -1) {
	    setWeaponSelection(nidx);
	    // The timestamp only advances on a successful cycle, so a press that finds no weapon does
	    // not start the 200ms lockout.
	    _weaponCycled = when;
	}
    }

    /**
     * Sets the weapon selection to the given weapon index.
     */
    protected void setWeaponSelection (int idx)
    {
        // The player's preferred weapon and the selection bits in _flags are updated together so
        // they never disagree.
        _xctx.getPlayerObject().preferredWeapon = idx;
        _flags = DungeonInputFrame.setWeaponSelection(_flags, idx);
    }

    /** The party object. */
    protected PartyObject _partyobj;

    /** The time at which we last cycled weapons. */
    protected long _weaponCycled;
}
