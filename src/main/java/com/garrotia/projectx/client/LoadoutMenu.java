/*
 * Builds a popup for one Loadout. The constructor runs an ordered chain of checks on the player,
 * the party and equipment locking to decide whether "equip" is added or a message key is passed to
 * B instead. It then adds save-as, pvp toggling and remove options, depending on whether the
 * loadout is current. j dispatches the chosen action name. Equip may detour through
 * EquipLockedDialog, which calls back equipLoadout. Remove goes through RemoveLoadoutDialog. The
 * pvp and save-as paths use static helpers that need only a context.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.aE;
import com.garrotia.opengl.gui.au;
import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.client.ui.ActionPanel;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.data.Loadout;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.item.client.ItemService;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * A popup menu with various loadout options.
 */
public final class LoadoutMenu extends ActionPanel
    implements ProjectXCodes
{
    /**
     * Sets the pvp loadout state.
     */
    public static void setPvp (final ProjectXContext ctx, final Loadout loadout, final boolean pvp)
    {
        // if it's already in the desired state, or it's not usable
        // anyway, do nothing
        if (loadout.pvp == pvp || !ctx.uk().c(loadout)) {
            return;
        }

        // The response to the pvp change goes to a ChatEntryListener using the "projectx" bundle.
        IdentService ls = ctx.getClient().aR(IdentService.class);
        ls.a(loadout.getName(), pvp, new ChatEntryListener(ctx, "projectx"));
    }

    /**
     * Shows the "save loadout as" dialog.
     */
    public static void showSaveAs (final ProjectXContext ctx)
    {
        new ConfirmDialog(ctx, "projectx", null, "m.save_loadout", true, "m.cancel", "m.save") {
            @Override
            protected com.garrotia.opengl.gui.TextField createInput ()
            {
                return new com.garrotia.opengl.gui.TextField(ctx, 20);
            }

            @Override
            protected void ce (String result)
            {
                // The text typed into the 20-column field is the argument sent with the request.
                ctx.getClient().aR(ItemService.class).
                    l(result, new ChatEntryListener(_ctx, "projectx"));
            }
        }.show();
    }

    /**
     * Creates a loadout menu.
     */
    public LoadoutMenu (ProjectXContext ctx, aE owner, Loadout loadout)
    {
        super(ctx, owner);

        // store the loadout for later
        this.loadout = loadout;

        PlayerObject player = _ctx.uk();
        // Equipment locking is treated as being in a pvp zone for both the equip branch and the
        // save/pvp options below.
        boolean inPvpZone = player.isEquipmentLocked();
        PartyObject party = _ctx.getPartyDirector().getPartyObject();
        setTitle(this.loadout.getDisplayName(ctx));

        // indicate whether we can equip this loadout
        if (loadout.isCompatibleWith(player, party)) {
            B("projectx", "l.equipped");

        } else if (!player.b(loadout)) {
            B("projectx", "l.invalid");

        } else if (inPvpZone) {
            // Inside a pvp zone, equip is offered only when the loadout is pvp-flagged, passes
            // player.c, and the equip policy is PVP_LOADOUT.
            if (!loadout.pvp || !player.c(loadout)) {
                B("projectx", "l.not_pvp");

            } else if (player.equipPolicy !=
                    PlayerObject.EquipPolicy.PVP_LOADOUT) {
                B("projectx", "l.not_safe");

            } else {
                addAction("equip");
            }

        } else if (party != null &&
            !party.allowsEquipChange(true, player)) {
            // The party check is reached only outside a pvp zone, after the loadout passed
            // player.b.
            B("projectx", "l.cant_loadout");

        } else {
            addAction("equip");
        }

        // offer saving for the current loadout, pvp and remove options for the others
        if (this.loadout.isCurrent()) {
            // The current loadout never gets pvp or remove options, and save-as is withheld while
            // equipment is locked.
            if (inPvpZone) {
                B("projectx", "l.pvp_blocked");
            } else {
                addAction("save_as");
            }

        } else if (!inPvpZone) {
            // add pvp menu items
            if (!player.c(loadout)) {
                // While equipment is locked, non-current loadouts get no further options at all.
                B("projectx", "l.has_unbound_items");

            } else if (loadout.pvp) {
                addAction("unset_pvp");

            } else {
                addAction("set_pvp");
            }

            // the remove option
            if (!loadout.isCompatibleWith(player, party)) {
                // Remove is offered only for loadouts for which isCompatibleWith returns false.
                addAction("remove");
            }
        }
    }

    @Override // documentation inherited
    public void j (String action, Object argument)
    {
        if (action.equals("equip")) {
            // determine whether we're equipping anything lockOnEquip
            PlayerObject player = _ctx.uk();
            // An entry is skipped if it has no matching item in player.items, if the item is
            // already locked, or if its config is not a Level with lockOnEquip. The first entry
            // that passes all of these opens the confirm dialog and returns, so equipping then
            // waits for the dialog.
            for (int ii = 0; ii < loadout.equipment.length; ii++) {
                Item item;
                ItemConfig.Original config;
                if ((item = player.items.f(loadout.equipment[ii])) == null ||
                    item.isLocked() || !(
                        (config = item.getConfig(_ctx.getConfigManager()))
                            instanceof ItemConfig.Level) ||
                    !((ItemConfig.Level)config).lockOnEquip) {
                    continue;
                }
                String msg = MessageBundle.tcompose(
                    "m.equip_loadout_locked", loadout.getDisplayName(_ctx));
                new EquipLockedDialog(this, _ctx, "projectx", msg,
                    "m.cancel", "m.ok").show();
                return;
            }
            // This is reached only when no equipped item would lock, so the request goes out
            // without confirmation.
            equipLoadout();

        } else if (action.equals("remove")) {
            String msg = MessageBundle.tcompose("m.remove_loadout_prompt", loadout.getDisplayName(_ctx));
            new RemoveLoadoutDialog(this, _ctx, "projectx", msg, "m.cancel", "m.ok",
                ProjectXPrefs.ConfirmPrompt.REMOVE_LOADOUT).show();

        } else if (action.equals("unset_pvp")) {
            setPvp(_ctx, loadout, false);

        } else if (action.equals("set_pvp")) {
            setPvp(_ctx, loadout, true);

        } else if (action.equals("save_as")) {
            showSaveAs(_ctx);
        }
    }

    /**
     * Called to equip the loadout this menu represents.
     */
    protected void equipLoadout ()
    {
        ItemService ls = _ctx.getClient().aR(ItemService.class);
        // The response listener is wrapped by LoadoutRequests.track together with this loadout.
        ls.k(loadout.getName(), LoadoutRequests.track(
            _ctx, loadout, new ChatEntryListener(_ctx, "projectx")));
    }

    /**
     * Convenience method to add an action.
     */
    private void addAction (String action)
    {
        y("projectx", action);
    }

    /** The loadout that this menu represents. */
    protected Loadout loadout;
}
