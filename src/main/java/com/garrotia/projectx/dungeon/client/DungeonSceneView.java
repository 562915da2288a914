/*
 * Supplies the dungeon scene's view and acts as the DungeoneerAdvancer environment: actors are
 * looked up through their sprites, and nearest-target searches go to AutoTargeter over this view's
 * actor space. Speech uses the party object's speak service, chat is typed as party chat, the HUD
 * is a dungeon HUD and notification popups are suppressed. Before loading, each non-null weapon of
 * each party member adds its preloads, and fading out also clears the controlled dungeoneer
 * sprite's heat.
 */
package com.garrotia.projectx.dungeon.client;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.crowd.chat.client.SpeakService;
import com.garrotia.projectx.client.HudWindow;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.dungeon.client.sprite.DungeoneerSprite;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.dungeon.util.AutoTargeter;
import com.garrotia.projectx.dungeon.util.DungeoneerAdvancer;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.social.data.Notification;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.data.actor.Mobile;

/**
 * Represents the view of a dungeon scene.
 */
public class DungeonSceneView extends ProjectXSceneView
    implements DungeonCodes, DungeoneerAdvancer.Environment
{
    /**
     * Creates a new dungeon scene view.
     */
    public DungeonSceneView (ProjectXContext ctx, DungeonSceneController ctrl)
    {
        super(ctx, ctrl);
    }

    // documentation inherited from interface DungeoneerAdvancer.Environment
    public Actor getActor (int id)
    {
        ActorSprite sprite = getActorSprite(id);
        // An id with no sprite yields null rather than an error, so callers must handle missing
        // actors.
        return (sprite == null) ? null : sprite.getActor();
    }

    // documentation inherited from interface DungeoneerAdvancer.Environment
    public Actor findNearestTarget (
        Mobile source, float maxDist, float maxAngle, int timestamp)
    {
        // The limits and timestamp pass through unchanged; only the searched space comes from this
        // view.
        return AutoTargeter.findNearestTarget(source, maxDist, maxAngle, getActorSpace(), timestamp);
    }

    // documentation inherited
    public boolean shouldPopup (Notification notification)
    {
        // Returns false for any notification, so none pop up while in a dungeon.
        return false;
    }

    @Override // documentation inherited
    public SpeakService getSpeakService ()
    {
        // Uses the party object's speak service, so what is said here goes to the party.
        return ((PartyObject)_ctx.getPartyDirector().getDObject()).speakService;
    }

    @Override // documentation inherited
    public void fadeOut (Runnable action)
    {
        super.fadeOut(action);

        // clear the heat of our controlled dungeoneer
        ActorSprite sprite = getControlledSprite();
        // The type check guards the cast, so heat is left alone when nothing is controlled or the
        // sprite is not a dungeoneer.
        if (sprite != null && sprite.getImplementation() instanceof DungeoneerSprite) {
            ((DungeoneerSprite)sprite.getImplementation()).clearHeat();
        }
    }

    // documentation inherited
    protected HudWindow createHudWindow ()
    {
        return new DungeonHudWindow(_ctx, this);
    }

    // documentation inherited
    protected String getChatType ()
    {
        return "partyChat";
    }

    // documentation inherited
    protected void addExtraPreloads ()
    {
        ConfigManager cfgmgr = _ctx.getConfigManager();
        for (PartyMember member : ((PartyObject)_ctx.getPartyDirector().getDObject()).members) {
            for (ConfigReference<ItemConfig> weapon : member.weapons) {
                if (weapon != null) {
                    // The weapon reference is resolved to its item, whose resources are added to
                    // the shared preload set; empty weapon slots are skipped.
                    Item.getOriginal(cfgmgr, weapon).getPreloads(cfgmgr, _preloads);
                }
            }
        }
    }
}
