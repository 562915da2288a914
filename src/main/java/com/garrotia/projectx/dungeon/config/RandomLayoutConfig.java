package com.garrotia.projectx.dungeon.config;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.editor.c_2;
import com.garrotia.editor.e;
import com.garrotia.editor.u;
import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;
import com.garrotia.projectx.dungeon.server.random.Prefab;
import com.garrotia.tudey.config.TagConfig;
import com.garrotia.tudey.util.Direction;
import com.garrotia.util.aa;
import com.garrotia.util.DeepObject;

import java.util.List;

/**
 * Configures a procedural layout.
 */
@u
public class RandomLayoutConfig extends ParameterizedConfig
{
    /**
     * Base class for room specs.
     */
    @e({
        // EntranceDirectionSpec is not in this list, so the editor does not offer it as a spec
        // kind.
        RequireTagsSpec.class,
        HasAttributesSpec.class,
        MonsterSpec.class })
    public static abstract class Spec extends DeepObject
        implements Predicate<Prefab>, Exportable, Streamable
    {
    }

    /**
     * Matches prefabs with specified tags.
     */
    public static class RequireTagsSpec extends Spec
    {
        /** The desired tags. */
        @c_2
        public TagConfig tags = new TagConfig();

        @Override
        public boolean apply (Prefab prefab)
        {
            // Every tag must be present; an empty tag set matches any prefab.
            for (String tag : tags.getTags()) {
                if (!prefab.tags.contains(tag)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Matches prefabs with defined attributes.
     */
    public static class HasAttributesSpec extends Spec
    {
        /** The desired attributes. */
        @c_2
        public List<Prefab.Attribute> attrs = ImmutableList.of();

        @Override
        public boolean apply (Prefab prefab)
        {
            // An empty attribute list matches any prefab.
            return prefab.attributes.containsAll(attrs);
        }
    }

    /**
     * Monster configuration.
     */
    public static class MonsterSpec extends Spec
        implements aa
    {
        /** The min number of monsters */
        @c_2(
            ja = 0)
        public int minMonsters = 0;

        /** The maximum number of monsters */
        @c_2(
            ja = 0)
        public int maxMonsters = 10;

        @Override
        public boolean isValid ()
        {
            // The editor treats a range where the minimum exceeds the maximum as invalid; apply
            // would match nothing for such a range.
            return (maxMonsters >= minMonsters);
        }

        @Override
        public boolean apply (Prefab prefab)
        {
            // Both bounds are inclusive.
            return (prefab.monsterCount >= minMonsters && prefab.monsterCount <= maxMonsters);
        }
    }

    /**
     * Matches prefabs whose entrance, or else one of whose links, has orientation zero.
     */
    public static class EntranceDirectionSpec extends Spec
    {
        /** The desired entrance direction. */
        @c_2
        public Direction entranceDirection = Direction.SOUTH;

        @Override
        public boolean apply (Prefab prefab)
        {
            System.err.println("dir to orient");

            Prefab.Connection entr;
            // When there are several entrances only the first is checked, and entranceDirection is
            // never consulted; orientation must be zero.
            if ((entr = Iterables.getFirst(
                    Iterables.filter(prefab.connections, Prefab.Connection.Type.ENTRANCE), null)) != null) {
                return entr.orientation == 0;

            } else {
                // With no entrance, any link with orientation zero is enough.
                for (Prefab.Connection conn : prefab.connections) {
                    if (conn.type == Prefab.Connection.Type.LINK &&
                            conn.orientation == 0) {
                        return true;
                    }
                }
                return false;
            }
        }
    }

    /**
     * A spec describes the requirements for a room.
     */
    public static class Room extends DeepObject
        implements Exportable, Streamable
    {
        /** The room specs. */
        @c_2
        public List<Spec> specs = ImmutableList.of();

        /** The rooms to place after this room. */
        @c_2
        public List<NextRoom> branches = ImmutableList.of();
    }

    /**
     * A room that follows another on the path.
     */
    public static class NextRoom extends DeepObject
        implements Exportable, Streamable
    {
        /** The room. */
        @c_2
        public Room room = new Room();
    }

    /**
     * A reference to a layout config.
     */
    public static class LayoutReference extends DeepObject
        implements Exportable, Streamable
    {
        /** The ref. */
        @c_2
        public ConfigReference<RandomLayoutConfig> layout;
    }

    /** The rooms. */
    @c_2
    public List<NextRoom> path = ImmutableList.of();
}
