package com.garrotia.projectx.dungeon.util;

import com.google.common.collect.Lists;
import com.garrotia.math.FloatMath;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.dungeon.data.actor.Monster;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.data.actor.Mobile;
import com.garrotia.tudey.shape.Circle;
import com.garrotia.tudey.space.Space;
import com.garrotia.tudey.space.SpaceElement;

import java.util.List;

/**
 * Picks the target that a dungeoneer turns to on its own: the nearest visible monster in reach
 * within a cone about its heading.
 */
public class AutoTargeter
{
    /**
     * Returns the nearest monster in the space within the given distance of the source and the
     * given angle (in degrees, the cone's full width) of its heading, or null if there is none.
     */
    public static Actor findNearestTarget (
        Mobile source, float maxDist, float maxAngle, Space space, int timestamp)
    {
        // No reach or no cone means no target, and the space is not queried.
        if (maxDist <= 0f || maxAngle <= 0f) {
            return null;
        }
        Vector2f origin = source.getTranslation();
        List<SpaceElement> elements = Lists.newArrayList();
        // The intersection test is only a broad pass. An element may touch the circle while its
        // actor stands beyond reach, hence the distance test below.
        space.getIntersecting(new Circle(origin, maxDist), elements);

        // The full width in degrees becomes a half width in radians: 90 gives 45 degrees, about
        // 0.785.
        float halfAngle = maxAngle / 2f * FloatMath.PI / 180f;
        Actor target = null;
        float bestDist = Float.POSITIVE_INFINITY;
        for (SpaceElement element : elements) {
            Object ud = element.getUserObject();
            Actor actor = (ud instanceof ActorSprite) ? ((ActorSprite)ud).getActor() : null;
            // Elements without an actor sprite, actors that are not monsters, and camouflaged
            // monsters are skipped.
            if (!(actor instanceof Monster) || actor.isSet(Monster.CAMO)) {
                continue;
            }
            Vector2f trans = actor.getTranslation();
            float dist = origin.distance(trans);
            // The strict less-than keeps the first one found among targets at equal distance.
            if (dist < bestDist && dist <= maxDist && FloatMath.getAngularDistance(
                    source.getRotation(), origin.direction(trans)) <= halfAngle) {
                target = actor;
                bestDist = dist;
            }
        }
        return target;
    }
}
