package com.garrotia.projectx.dungeon.client;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.eventbus.Subscribe;
import com.garrotia.config.ConfigGroup;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.projectx.client.Command;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.SceneController;
import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.client.chat.ProjectXChatDirector;
import com.garrotia.projectx.config.EmoteConfig;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ProjectXSceneObject;
import com.garrotia.projectx.dungeon.data.DungeonInputFrame;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.data.InputFrame;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class DungeonInputController extends SceneController
    implements ProjectXCodes
{
    /**
     * A key held down for a sprite action, identified by its key code.
     */
    public static final class QueuedKey
    {
        /**
         * Construct a queued key object.
         */
        public QueuedKey (int key, int idx)
        {
            _key = key;
            this.idx = idx;
        }

        @Override // documentation inherited
        public final int hashCode ()
        {
            return _key;
        }

        @Override // documentation inherited
        public final boolean equals (Object other)
        {
            if ((other instanceof QueuedKey) && 
                    ((QueuedKey)other)._key == _key) {
                return true;
            }
            return false;
        }

        /** The key code. */
        private int _key;

        /** The key index. */
        public final int idx;
    }

    @Override // documentation inherited
    public void c (PlaceObject place)
    {
        super.c(place);

        // read the party object and listen to it
        _partyObj = _pxctx.getPartyDirector().getPartyObject();
        // Listening is undone in e, where the reference is also cleared.
        _partyObj.addListener(this, true);

        // register for preference events
        _pxctx.getEventBus().register(this);

        // and read the prefs
        rereadPrefs(null);
    }

    @Override // documentation inherited
    public void e (PlaceObject place)
    {
        super.e(place);

        // stop listening to the party and clear our reference
        _partyObj.removeListener(this);
        _partyObj = null;

        // unregister from preference events
        _pxctx.getEventBus().unregister(this);
    }

    /**
     * Called when the preferences change. May be called with null, in which
     * case just read prefs.
     */
    @Subscribe
    public void rereadPrefs (ProjectXPrefs.PrefChangedEvent event)
    {
        _autoTarget = ProjectXPrefs.getAutoTarget();
        // The auto-target bit depends on the preference, so it is recomputed on every change.
        updateFlag(512);
    }

    /**
     * Push the key handler onto our queue. 
     */
    public final void pushKey (int code, int idx)
    {
        QueuedKey key = new QueuedKey(code, idx);
        // The newest key goes at the head, and the head decides the sprite action.
        _queuedKeys.addFirst(key);
        // Pressing a key again cancels a release that is still pending for the same code.
        _releasedKeys.remove(key);
        updateFlagsFromQueue();
    }

    /**
     * Release the key handler.
     */
    public final void releaseKey (int code)
    {
        // Releases are only recorded here and applied in b, so a press and release within one step
        // still register.
        _releasedKeys.add(new QueuedKey(code, 0));
    }

    @Override
    protected final com.garrotia.crowd.client.A a (com.garrotia.presents.b.b_2 ctx)
    {
        ProjectXContext xcontext = (ProjectXContext)ctx;
        return (_placeView = createDungeonView(
                xcontext, xcontext.getPartyDirector().getPartyObject()));
    }

    /**
     * Construct the appropriate place view for this partyobject and context 
     */
    protected DungeonPlaceView createDungeonView (
            ProjectXContext ctx, PartyObject pobj)
    {
        return new DungeonPlaceView(ctx, this);
    }

    @Override
    protected final void didInit ()
    {
        super.didInit();

        // restore our current weapon
        int equipped = _pxctx.getPlayerObject().getSavedWeapon();
        // -1 means no saved weapon, and the current weapon is left unchanged.
        if (equipped != -1) {
            setWeapon(equipped);
            _pendingWeapon = -1;
        }
        // grab the weapon switch panel for use below
        _statusPanel = ((SpriteUtil)((DungeonPlaceView)_placeView).getHudController()).getStatusPanel();
    }

    @Override // documentation inherited
    protected void createBindings ()
    {
        super.createBindings();
        // give up if we can't bind stuff
        if (_bindingCount <= 0) {
            return;
        }
        // These bits match getKeyFlags: 64 is 0x40 and 512 is 0x200.
        bindWithValue(Command.DEFEND, 64);
        bindWithValue(Command.AUTO_TARGET, 512);
        bindWithValue(Command.DODGE, 1024);
        bindWithValue(Command.SHIELD_BASH, 2048);
        bindSpriteKey(Command.SPRITE_ACTION_1, 0);
        bindSpriteKey(Command.SPRITE_ACTION_2, 1);
        bindSpriteKey(Command.SPRITE_ACTION_3, 2);
        bindToggle2(Command.PREV_WEAPON, true);
        bindToggle2(Command.NEXT_WEAPON, false);
        bindWeaponKey(Command.WEAPON_1, 0);
        bindWeaponKey(Command.WEAPON_2, 1);
        bindWeaponKey(Command.WEAPON_3, 2);
        bindWeaponKey(Command.WEAPON_4, 3);

        // grab all hotkeys for emotes and bind them.
        ConfigGroup egroup = _pxctx.getConfigManager().
            am(EmoteConfig.class);
        for (Iterator it = egroup.gI().iterator(); it.hasNext(); ) {
            EmoteConfig conf = (EmoteConfig)it.next();
            // Emotes with no default key are skipped, even if the preferences list keys for them.
            if (conf.defaultKey == 0) {
                continue; // nothing to bind;
            }
            final String emote = conf.getName();
            final boolean transnt = conf.spawnsTransient;
            for (Integer keyCode : ProjectXPrefs.getEmoteKeys(conf)) {
                bindKey(keyCode.intValue(), new com.garrotia.opengl.gui.e.f.a_2() {
                    @Override
                    public void keyPressed (long when, int code, float time) {
                        // The emote is sent only if the chat throttle allows it.
                        if (((ProjectXChatDirector)_ctx.getChatDirector()).checkNotTooChatty(transnt)) {
                            ((ProjectXSceneObject)Fu).projectXSceneService.
                                sendEmote(
                                        emote, null, new ChatEntryListener(_pxctx, "chat"));
                        }
                    }

                });  
            }
        }
    }

    @Override
    protected final void resetFlags ()
    {
        super.resetFlags();

        // turn on auto target flag if we need
        if (_autoTarget) {
            // 0x200 is the 512 auto-target bit, on by default when the preference is set.
            _flags |= 0x200;
        }
    }

    @Override // documentation inherited
    protected final int getKeyFlags ()
    {
        // These bits are key-driven: 0x40 (64), 0x200 (512), and 0x180 (128 and 256).
        return super.getKeyFlags() | 0x40 | 0x200 | 0x180;
    }

    @Override // documentation inherited
    protected final void updateFlag (int bit)
    {
        switch (bit) {
        case 512:
            boolean autoTarget = boundKeys.containsKey(512);
            // Holding the key inverts the preference: preference on with the key held clears the
            // bit, and preference off with the key held sets it.
            if (autoTarget ^ _autoTarget) {
                // set the bit when exactly one of the key and the preference is on
                _flags |= 0x200;
            } else {
                _flags &= ~0x200;
            }
            break;
        default:
            super.updateFlag(bit);
        }
    }

    @Override // documentation inherited
    protected final InputFrame a (
            int timeoff, float xdir, float ydir, int flags)
    {
        // set the action change bits
        markActionChanged(timeoff, flags);

        return new DungeonInputFrame(
                timeoff, xdir, ydir, flags, _actionChanged);
    }

    @Override // documentation inherited
    protected void b (long timestamp, float x, float y)
    {
        super.b(timestamp, x, y);
        // update queued keys
        if (!_releasedKeys.isEmpty()) {
            _queuedKeys.removeAll(_releasedKeys);
            _releasedKeys.clear();
            updateFlagsFromQueue();
        }
    }

    /**
     * Bind a specific command that toggles between two weapons.
     */
    private void bindToggle2 (Command command, final boolean toggle)
    {
        bindCommand(command, new com.garrotia.opengl.gui.e.f.a_2() {
            @Override
            public final void keyPressed (long when, int code, float time) {
                onCommandPressed(when, toggle);
            }
        });
    }

    /**
     * Handle the command.
     */
    protected final void onCommandPressed (long when, boolean prev)
    {
        // Presses within 200 ms of the last weapon change are ignored; a press that finds no next
        // weapon does not restart that window.
        if ((when - _lastKeyTime) < 200) {
            return;
        }
        int curWeapon = DungeonInputFrame.getWeapon(_flags);
        int newWeapon = _pxctx.getPlayerObject().getNextWeapon(curWeapon, prev);
        if (newWeapon != -1) {
            _lastKeyTime = when;
            // The scroll is recorded only when the weapon actually changes.
            if (curWeapon != newWeapon) {
                setWeapon(newWeapon);
                if (_statusPanel != null) {
                    _statusPanel.recordScroll(prev);
                }
            }
        }
    }

    /**
     * Bind a command that switches to a particular weapon.
     */
    private void bindWeaponKey (Command command, final int weaponIdx)
    {
        bindCommand(command, new com.garrotia.opengl.gui.e.f.a_2() {
            @Override
            public void keyPressed (long when, int code, float time) {
                // Switches only when that weapon slot holds an item, meaning a nonzero id.
                if (_pxctx.getPlayerObject().equipment[
                        ItemCodes.weaponSlots[weaponIdx]] != 0L) {
                    setWeapon(weaponIdx);
                } 
            }
        });
    }

    private void bindSpriteKey (Command command, final int ax)
    {
        bindCommand(command, new com.garrotia.opengl.gui.e.f.a_2() {
            @Override
            public void keyPressed (long when, int code, float time) {
                pushKey(code, ax);
            }

            @Override
            public void keyReleased (long when, int code) {
                releaseKey(code);
            }
        });
    }

    /**
     * Update the sprite action flags from our head queue.
     */
    private void updateFlagsFromQueue ()
    {
        // implicitly unshift the 0 id if we're empty
        _flags = DungeonInputFrame.withSpriteAction(_flags, 
                _queuedKeys.isEmpty() ? 0 : _queuedKeys.peek().idx+1);
    }

    /**
     * Update the current weapon and the weapon flags.
     */
    protected final void setWeapon (int weaponIdx)
    {
        // The player object and the input flags are updated together so they agree on the weapon.
        _pxctx.getPlayerObject().currentWeapon = weaponIdx;
        _flags = DungeonInputFrame.withWeapon(_flags, weaponIdx);
    }

    /** The party object. */
    protected PartyObject _partyObj;

    /**
     * Our list of queued keys for sprite actions.
     */
    private LinkedList<QueuedKey> _queuedKeys = Lists.newLinkedList();

    /** The released keys. */
    private Set<QueuedKey> _releasedKeys = Sets.newHashSet();

    /** The time of the last toggle key action. */
    private long _lastKeyTime;

    /** The status panel. */
    private WeaponSwitchPanel _statusPanel;

    /** Should we target by default? */
    private boolean _autoTarget;
}
