/*
 * HUD for level scenes that supplies a level minimap and party panel, and adds or removes continue
 * and split panels at the south edge of its container. Its lock behaviour follows the party's free
 * flag: while the party is free the lock can't be toggled and the lock container is hidden.
 */
package com.garrotia.projectx.dungeon.client;

import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.layout.AnchorLayout;
import com.garrotia.projectx.client.Minimap;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * The HUD for {@link LevelSceneView}s.
 */
public class LevelHudWindow extends DungeonHudWindow
{
    public LevelHudWindow (ProjectXContext ctx, LevelSceneView view)
    {
        super(ctx, view);
    }

    /**
     * Shows or hides the continue panel, unless the party respawns automatically.
     */
    public void showContinue (boolean show)
    {
        // Acts only when the request changes the state: a show with no panel or a hide with one.
        // With autoRespawn no panel is added and the field stays null, so a later show checks the
        // flag again.
        if (show == (_continuePanel == null)) {
            Container cont = (Container)getComponent("container");
            if (show) {
                LevelPartyObject partyobj = _ctx.getPartyDirector().getDObject(
                    LevelPartyObject.class);
                if (!partyobj.autoRespawn) {
                    cont.add(_continuePanel = new ContinuePanel(_ctx), AnchorLayout.SOUTH);
                }
            } else {
                cont.remove(_continuePanel);
                _continuePanel = null;
            }
        }
    }

    /**
     * Shows or hides the split panel.
     */
    public void showSplit (boolean show)
    {
        // Same idiom as showContinue, but without any party flag check.
        if (show == (_splitPanel == null)) {
            Container cont = (Container)getComponent("container");
            if (show) {
                cont.add(_splitPanel = new SplitPanel(_ctx), AnchorLayout.SOUTH);
            } else {
                cont.remove(_splitPanel);
                _splitPanel = null;
            }
        }
    }

    // from DungeonHudWindow

    @Override // documentation inherited
    protected Minimap createMinimap ()
    {
        // The view was passed in as a LevelSceneView by the constructor, so the cast matches.
        return new LevelMinimap(_ctx, (LevelSceneView)_view);
    }

    @Override // documentation inherited
    protected PartyPanel createPartyPanel ()
    {
        return new LevelPartyPanel(_ctx);
    }

    @Override // from DungeonHudWindow
    protected void toggleHudLock ()
    {
        LevelPartyObject partyobj = _ctx.getPartyDirector().getDObject(
            LevelPartyObject.class);

        // A free party ignores the lock toggle.
        if (!partyobj.free) {
            super.toggleHudLock();
        }
    }

    @Override // from DungeonHudWindow
    protected void updateLockedState ()
    {
        LevelPartyObject partyobj = _ctx.getPartyDirector().getDObject(
            LevelPartyObject.class);

        // A missing party object is handled like a free party: the inherited lock state is left
        // alone and the lock container is hidden.
        if (partyobj != null && !partyobj.free) {
            super.updateLockedState();
            _lockCont.setVisible(true);
        } else {
            _lockCont.setVisible(false);
        }
    }

    /** The continue panel. */
    protected ContinuePanel _continuePanel;

    /** The split panel. */
    protected SplitPanel _splitPanel;
}
