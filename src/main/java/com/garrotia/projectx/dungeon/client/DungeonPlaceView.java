/*
 * Scene view for a dungeon party. It finds the nearest acceptable actor inside a triangular cone
 * in front of a dungeoneer, hands out the party's speak service as the actor logic host, and
 * adapts chat, HUD and preloading to the current party object. The HUD controller it builds is a
 * SpriteUtil, which DungeonInputController.didInit casts back to reach the weapon switch panel.
 * Preloading walks the weapon references of every party member.
 */
package com.garrotia.projectx.dungeon.client;

import com.google.common.collect.Lists;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.dungeon.client.dungeoneer.DungeoneerSprite;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.dungeon.data.actor.Dungeoneer;
import com.garrotia.projectx.dungeon.util.ActorLogic;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.data.actor.Actor;

import java.util.List;

public class DungeonPlaceView extends SceneView
    implements DungeonCodes, ActorLogic.ActorLogicHost
{
    /**
     * Constructs a place view with the supplied context.
     */
    public DungeonPlaceView (ProjectXContext ctx, DungeonInputController ctrl)
    {
        super(ctx, ctrl);
    }

    /**
     * Returns a reference to the actor nearest the specified point and within
     * the specified range, or <code>null</code> for none.
     */
    public final Actor findNearestTarget (Dungeoneer actor, float range,
            float angle, int pflags)
    {
        com.garrotia.tudey.c.b_2 collman = Oj();
        // A non-positive range or angle can contain nothing, so no shape is built and null comes
        // back.
        if ((range <= 0f) || (angle <= 0f)) {
            return null; // nothing's in range!
        }

        // construct a triangle shape representing the trajectory cone
        List<com.garrotia.tudey.space.SpaceElement> objects = Lists.newArrayList();
        Vector2f point = actor.mH();
        final float orientation = actor.mI();
        float half = angle/2f;
        // Converts the half angle from degrees to radians; for an angle of 90, half is 45 and
        // lhalf is about 0.785.
        float lhalf = half*0.017453292f;
        // start and end are the far corners of a triangle whose apex is point: a vector of length
        // range is turned by orientation minus or plus lhalf and moved to point. With range 10,
        // orientation 0 and angle 90 they sit near point plus (7.07, -7.07) and point plus (7.07,
        // 7.07), so straight ahead the far edge lies only about 7.07 away.
        Vector2f start = new Vector2f(range, 0f).rotate(
                orientation - lhalf).addLocal(point);
        Vector2f end = new Vector2f(range, 0f).rotate(
                orientation + lhalf).addLocal(point);
        com.garrotia.tudey.shape.g coneShape = new com.garrotia.tudey.shape.g(point, start, end);
        // The loop below examines whatever collman.a leaves in objects for this triangle.
        collman.a(coneShape, objects);

        // find the closest target out of those in the cone
        Actor target = null;
        // Starting at infinity lets the first accepted actor win; if none is accepted the result
        // stays null.
        float bestDist = Float.POSITIVE_INFINITY;
        for (int ii = 0, ll = objects.size(); ii < ll; ii++) {
            com.garrotia.tudey.space.SpaceElement object = objects.get(ii);
            Object ud = object.getUserObject();
            // Elements whose user object is not an a_2 are skipped.
            if (!(ud instanceof com.garrotia.tudey.data.actor.a_2)) {
                continue;
            }
            com.garrotia.tudey.data.actor.a_2 sobj = 
                (com.garrotia.tudey.data.actor.a_2)ud;
            Actor oactor = sobj.OK();
            // Actors rejected by d.a, given this view, the candidate, the searching actor and
            // pflags, are not considered.
            if (!com.garrotia.openal.d.a(this, oactor, actor, pflags)) {
                continue;
            }
            // Squared distance orders candidates the same as true distance without a square root;
            // with the strict comparison a tie keeps the one found first.
            float dist = point.distanceSquared(oactor.mH());
            if (dist < bestDist) {
                target = oactor;
                bestDist = dist;
            }
        }
        return target;
    } 

    @Override // documentation inherited from interface ActorLogic.ActorLogicHost
    public com.garrotia.crowd.chat.client.SpeakService getSpeakService ()
    {
        // Satisfies ActorLogicHost by handing out the speak service of the current party object.
        return _ctx.getPartyDirector().getPartyObject().speakService;
    }

    @Override // documentation inherited
    public final void j (Runnable action)
    {
        // After the inherited handling, a player sprite whose OJ() is a DungeoneerSprite has its
        // heat expel cleared.
        super.j(action);

        com.garrotia.tudey.a.b.a_2 player = Ot();
        if ((player != null) && (player.OJ() instanceof DungeoneerSprite)) {
            ((DungeoneerSprite)player.OJ()).clearHeatExpel();
        }
    }

    @Override // documentation inherited
    protected final String getChatHost ()
    {
        String host = super.getChatHost();
        PartyObject pobj = _ctx.getPartyDirector().getPartyObject();
        // Without a party object the inherited host is used unchanged; otherwise the party maps
        // it.
        return (pobj == null) ? host : pobj.mapChatHost(host);
    }

    @Override // documentation inherited
    protected ClientController createHudController ()
    {
        // DungeonInputController casts the returned controller to SpriteUtil, so this type must
        // stay.
        return new SpriteUtil(_ctx, this);
    }

    @Override // documentation inherited
    protected final String getChatChannel ()
    {
        return "partyChat";
    }

    @Override // documentation inherited
    protected final void preloadResources ()
    {
        ConfigManager cfgmgr = _ctx.getConfigManager();
        PartyObject server = _ctx.getPartyDirector().getPartyObject();
        for (PartyMember party : server.members) {
            for (ConfigReference ref : party.weapons) {
                if (ref != null) {
                    // Null weapon slots are skipped; each resolved item config adds its preloads
                    // to _preloadSet.
                    Item.resolveConfig(cfgmgr, ref).getPreloads(cfgmgr, _preloadSet);
                }
            }
        }
    }
}
