/*
 * Defines a family of actor sprite configurations, each nested under ActorSpriteConfig or one of
 * its inner kinds, that hold editable settings and build the matching client sprite. All seven
 * nested configs override a(ctx, scope, sprite) the same way. If the sprite passed in is exactly
 * the matching sprite class, it is kept and given this config through setConfig. Otherwise a new
 * sprite is built from ctx, scope and this config, and that is returned. Stranger and Memorable
 * extend Named, so they inherit description and nameOffset but produce their own sprite classes,
 * and BalloonStyle pairs each balloon kind with a string prefix and a byte mode that Balloon keeps
 * in its style field.
 */
package com.garrotia.projectx.config;

import com.garrotia.config.ConfigReference;
import com.garrotia.editor.c_2;
import com.garrotia.editor.e;
import com.garrotia.editor.g;
import com.garrotia.expr.Scope;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.projectx.client.sprite.BalloonSprite;
import com.garrotia.projectx.client.sprite.KnightSprite;
import com.garrotia.projectx.client.sprite.LiftSprite;
import com.garrotia.projectx.client.sprite.MemorableSprite;
import com.garrotia.projectx.client.sprite.NamedSprite;
import com.garrotia.projectx.client.sprite.NamedStatefulEntrySprite;
import com.garrotia.projectx.client.sprite.StrangerSprite;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.design.config.DesignActorSpriteConfig;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.town.config.TownActorSpriteConfig;
import com.garrotia.tudey.a.b.a_2;
import com.garrotia.tudey.config.ActorSpriteConfig;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Additional sprite configurations.
 */
@e({
    ProjectXActorSpriteConfig.Knight.class, ProjectXActorSpriteConfig.Named.class,
    ProjectXActorSpriteConfig.NamedStatefulEntry.class, ProjectXActorSpriteConfig.Stranger.class,
    ProjectXActorSpriteConfig.Balloon.class, ProjectXActorSpriteConfig.Memorable.class,
    ProjectXActorSpriteConfig.Lift.class, DesignActorSpriteConfig.class,
    DungeonActorSpriteConfig.class, TownActorSpriteConfig.class
})
public abstract class ProjectXActorSpriteConfig extends ActorSpriteConfig
{
    /**
     * Configurable balloon styles.
     */
    public enum BalloonStyle
    {
        /**
         * HELP and TALK share mode 0, so only type() tells them apart. TALK's prefix is the empty
         * string, while the other four constants each have a distinct non-empty prefix.
         */
        HELP("help_", (byte)0),
        TALK("", (byte)0),
        SHOUT("shout_", (byte)3),
        EMOTE("emote_", (byte)2),
        THINK("think_", (byte)1);

        /**
         * type() returns the prefix passed to the constructor, and mode() returns the byte exactly
         * as given.
         */
        public final String type () { return _type; }
        public final byte mode () { return _mode; }

        /**
         * Enum constructors are implicitly private, so the five constants above are the only
         * instances. The (byte) casts are required because an int literal cannot be passed to a
         * byte parameter without one.
         */
        BalloonStyle (String prefix, byte mode) {
            _type = prefix;
            _mode = mode;
        }

        /**
         * Both fields are final and assigned only in the constructor, so a constant's prefix and
         * mode never change after the enum is loaded.
         */
        protected final String _type;
        protected final byte _mode;
    }

    /**
     * Sprite for a player knight.
     */
    public static class Knight extends ActorSpriteConfig.Moving
    {
        /** The height of the knight. */
        @c_2
        public ProjectXCodes.KnightHeight height = ProjectXCodes.KnightHeight.BASE;

        // documentation inherited
        @Override
        public a_2.b_2 a (TudeyContext ctx, Scope scope, a_2.b_2 sprite)
        {
            // The test uses getClass() == rather than instanceof, so only a sprite whose class is
            // exactly KnightSprite is reused. Null or any other sprite is replaced, which is why
            // callers must use the returned value rather than the argument they passed.
            if (sprite != null && sprite.getClass() == KnightSprite.class) {
                ((KnightSprite)sprite).setConfig(this);
            } else {
                // The new sprite receives this config through its constructor, so no setConfig
                // call is needed on this path.
                sprite = new KnightSprite(ctx, scope, this);
            }
            // The result is either the very object passed in or the newly built one.
            return sprite;
        }
    }

    /**
     * Sprite with a name to display.
     */
    public static class Named extends ActorSpriteConfig.Moving
    {
        /** The description to display. */
        @c_2(jh=true)
        public ConfigReference<DescriptionConfig> description;

        /** The name offset */
        @c_2(ja=0.0, jc=0.1f)
        public float nameOffset = 2.0f;

        // documentation inherited
        @Override
        public a_2.b_2 a (TudeyContext ctx, Scope scope, a_2.b_2 sprite)
        {
            // Because the match is exact, a StrangerSprite passed in with a plain Named config
            // fails here, since StrangerSprite is not NamedSprite, and a new NamedSprite is built
            // in its place.
            if (sprite != null && sprite.getClass() == NamedSprite.class) {
                ((NamedSprite)sprite).setConfig(this);
            } else {
                sprite = new NamedSprite(ctx, scope, this);
            }
            return sprite;
        }
    }

    /**
     * Sprite with a name to display.
     */
    public static class NamedStatefulEntry extends ActorSpriteConfig.StatefulEntry
    {
        /** The scale for attached actors */
        @c_2(ja=0.0, jc=.01, iS="s")
        public float attachedScale = 1.0f;

        /** The description to display. */
        @c_2(jh=true)
        public ConfigReference<DescriptionConfig> description;

        /** The name offset */
        @c_2(ja=0.0, jc=0.1f)
        public float nameOffset = 2.0f;

        // documentation inherited
        @Override
        public final a_2.b_2 a (TudeyContext ctx, Scope scope, a_2.b_2 sprite)
        {
            // This config extends StatefulEntry rather than Named, so it declares description and
            // nameOffset itself and adds attachedScale. Reuse again requires a sprite of exactly
            // NamedStatefulEntrySprite.
            if (sprite != null && sprite.getClass() == NamedStatefulEntrySprite.class) {
                ((NamedStatefulEntrySprite)sprite).setConfig(this);
            } else {
                sprite = new NamedStatefulEntrySprite(ctx, scope, this);
            }
            return sprite;
        }
    }

    /**
     * Sprite for a stranger.
     */
    public static class Stranger extends Named
    {
        // documentation inherited
        @Override
        public final a_2.b_2 a (TudeyContext ctx, Scope scope, a_2.b_2 sprite)
        {
            // The override is final, so subclasses of Stranger cannot change which sprite class is
            // produced. A NamedSprite created earlier for a Named config is not reused here.
            if (sprite != null && sprite.getClass() == StrangerSprite.class) {
                ((StrangerSprite)sprite).setConfig(this);
            } else {
                sprite = new StrangerSprite(ctx, scope, this);
            }
            return sprite;
        }
    }

    /**
     * Sprite for a lift.
     */
    public static class Lift extends ActorSpriteConfig.Moving
    {
        // documentation inherited
        @Override
        public a_2.b_2 a (TudeyContext ctx, Scope scope, a_2.b_2 sprite)
        {
            // Lift declares no fields of its own, so the sprite class it produces is its only
            // difference from Moving.
            if (sprite != null && sprite.getClass() == LiftSprite.class) {
                ((LiftSprite)sprite).setConfig(this);
            } else {
                sprite = new LiftSprite(ctx, scope, this);
            }
            return sprite;
        }
    }

    /**
     * Sprite that displays a speech balloon.
     */
    public static class Balloon extends ActorSpriteConfig.Default
    {
        /** The message to display. */
        @c_2(iY=35)
        public String message = "";

        /** The title of the balloon */
        @c_2(iY=35)
        public String title = "";

        /** The style of the balloon */
        @c_2
        public BalloonStyle style = BalloonStyle.HELP;

        /** The default title color */
        @c_2
        public Color4f titleColor = new Color4f();

        /** The balloon width. */
        @c_2(ja=200, iS="c")
        public int width = 200;

        /** The balloon Z offset. */
        @c_2(ja=0.0, jc=0.01, iS="c")
        public float zOffset = 0.5f;

        /** The icon to display in the title bar. */
        @c_2(iU="resource", jh=true)
        @g(jm="image_dir",
            description="m.image_files_desc", jl={ ".png", ".jpg", ".dds" })
        public String icon;

        /** The distance within which the balloon is visible. */
        @c_2(ja=0, jc=1, iS="v")
        public float visibleDistance = 7;

        /** The local switch flag. */
        @c_2(iS="v")
        public boolean localSwitch = false;

        // documentation inherited
        @Override
        public final a_2.b_2 a (TudeyContext ctx, Scope scope, a_2.b_2 sprite)
        {
            // A reused BalloonSprite keeps its identity and is handed this config, with its
            // message, title, style, width, zOffset, icon and visibility settings. Only null or a
            // sprite of another class leads to a new BalloonSprite.
            if (sprite != null && sprite.getClass() == BalloonSprite.class) {
                ((BalloonSprite)sprite).setConfig(this);
            } else {
                sprite = new BalloonSprite(ctx, scope, this);
            }
            return sprite;
        }
    }

    /**
     * Sprite that can have a memory alerts.
     */
    public static class Memorable extends Named
    {
        /** The memory to display alerts for. */
        @c_2(iS="m")
        public String memory = "";

        /** Whether the memory is expected to be set. */
        @c_2(iS="m")
        public boolean set;

        /** The scene icon to display. */
        @c_2(iU="resource", jh=true)
        @g(jm="image_dir",
            description="m.image_files_desc", jl={ ".png", ".jpg", ".dds" })
        public String sceneIcon = "ui/icon/context/npc_newconversation.png";

        /** The map icon to display. */
        @c_2(iU="resource", jh=true)
        @g(jm="image_dir",
            description="m.image_files_desc", jl={ ".png", ".jpg", ".dds" })
        public String mapIcon = "ui/minimap/newconversation.png";

        // documentation inherited
        @Override
        public final a_2.b_2 a (TudeyContext ctx, Scope scope, a_2.b_2 sprite)
        {
            // Memorable inherits description and nameOffset from Named and adds the memory, set
            // and icon fields. A NamedSprite or StrangerSprite passed in is not reused, because
            // the match is on MemorableSprite exactly.
            if (sprite != null && sprite.getClass() == MemorableSprite.class) {
                ((MemorableSprite)sprite).setConfig(this);
            } else {
                sprite = new MemorableSprite(ctx, scope, this);
            }
            return sprite;
        }
    }

}
