/*
 * Builds the action menu for one battle sprite and sends the chosen equip, unequip or rename
 * request through SpriteService. The constructor picks the actions once from the current equip
 * rules and the equipped sprite, and handleAction then dispatches on the action string. Equip and
 * rename requests both get a fresh listener from createChatListener. If setToggleButton has been
 * called before an equip action, the toggle is disabled while the request is sent and re-enabled
 * by that listener's callbacks.
 */
package com.garrotia.projectx.sprites.ui;

import com.garrotia.opengl.gui.aE;
import com.garrotia.opengl.gui.q;
import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.client.ui.ActionPanel;
import com.garrotia.projectx.client.ui.NameInputDialog;
import com.garrotia.projectx.item.client.ItemRules;
import com.garrotia.projectx.sprites.data.BattleSprite;
import com.garrotia.projectx.sprites.data.SpriteCodes;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.Name;

/**
 * Provides a menu of options for a sprite.
 */
public final class SpriteMenu extends ActionPanel
    implements SpriteCodes
{
    /**
     * Creates a new sprite menu.
     */
    public SpriteMenu (ProjectXContext ctx, aE parent, BattleSprite sprite)
    {
        super(ctx, parent);
        _sprite = sprite;

        // set up the title
        setTitle(_sprite.getDisplayName(ctx));

        if (ItemRules.canEquipAny(ctx)) {
            // Offers unequip only when the player's equipped sprite id matches this sprite's id,
            // so the menu never shows both actions.
            if (ctx.getPlayerObject().equippedSprite == sprite.getId()) {
                addAction("sprites", "unequip_sprite");

            } else {
                addAction("sprites", "equip_sprite");
            }
        } else {
            // When no equipping is allowed, a message takes the place of both equip actions, while
            // preview and rename are still added.
            addMessage("sprites", "m.cant_equip");
        }
        // Uses the "item" message bundle for the label but "preview" as the action key, which is
        // what handleAction matches.
        addLabeledAction("item", "m.preview", "preview");
        addAction("sprites", "rename_sprite");
    }

    /**
     * Set the set toggle button.
     */
    public final void setToggleButton (q toggle)
    {
        // The toggle may stay null; every use of _ctOn checks for null first.
        _ctOn = toggle;
    }

    @Override // from ActionPanel
    public final void handleAction (String action, Object arg)
    {
        if (action.equals("equip_sprite")) {
            sendEquipRequest(true);

        } else if (action.equals("unequip_sprite")) {
            sendEquipRequest(false);

        } else if (action.equals("rename_sprite")) {
            // The dialog subclass sends the rename only once a name is entered, passing the
            // filtered Name together with a new listener.
            new NameInputDialog(_ctx, "sprites",
                "t.rename_sprite", "m.new_name", "m.cancel",
                "m.rename_sprite") {
                @Override
                protected void nameEntered (Name filtered) {
                    _ctx.getClient().aR(SpriteService.class).
                        rename(_sprite.getId(), filtered, createChatListener());
                }
            }.show();

        } else if ("preview".equals(action)) {
            _ctx.getPreviewer().preview(_sprite);
        }
    }

    /**
     * Sends an equip request for this sprite, or an unequip request if the
     * flag is false.
     */
    private void sendEquipRequest (final boolean fl)
    {
        // Unequipping sends sprite id 0, which SpriteService treats as removing the equipped
        // sprite; for example, fl false gives equip(0, listener).
        Runnable r = new Runnable() {
            public void run () {
                _ctx.getClient().aR(SpriteService.class).
                    equip(fl ? _sprite.getId() : 0, createChatListener());
            }
        };
        // The toggle is disabled before the request goes out so it stays off until one of the
        // listener's callbacks turns it back on; the return keeps the request from being sent
        // twice.
        if (_ctOn != null) {
            _ctOn.setEnabled(false);
            r.run();
            return;
        }
        r.run();
    }

    /**
     * Obtain a listener that re-enables the set toggle button when the
     * request completes.
     */
    protected final ChatEntryListener createChatListener ()
    {
        // Both overrides call super first and then re-enable the toggle, so it comes back
        // whichever of the two callbacks the client invokes.
        return new ChatEntryListener(_ctx, "sprites") {
            @Override
            public final void pQ ()
            {
                super.pQ();
                if (_ctOn != null) {
                    _ctOn.setEnabled(true);
                }
            }
            @Override
            public final void aq (String reason)
            {
                super.aq(reason);
                if (_ctOn != null) {
                    _ctOn.setEnabled(true);
                }
            }
        };
    }

    /**
     * Set once in the constructor and read by every request the menu sends.
     */
    protected BattleSprite _sprite;
    /**
     * Null until setToggleButton is called.
     */
    protected q _ctOn;
}
