package com.garrotia.projectx.guild.client.sprite;

import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.expr.Scope;
import com.garrotia.opengl.model.a_2;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.c_2;
import com.garrotia.projectx.guild.config.GuildPlaceableConfig;
import com.garrotia.projectx.guild.data.GuildHallSceneObject;
import com.garrotia.tudey.a.b.m;

/**
 * Describes the status of the Mist Well.
 */
public final class MistWellSprite extends m.e
{
    /**
     * The possible states for this well.
     */
    public enum State {
        /**
         * Each state names the animation that leads into it: FULL plays empty-to-full.
         */
        FULL ("world/dynamic/guildhall/mistwell/animations/anim_empty-to-full.dat"),
        EMPTY ("world/dynamic/guildhall/mistwell/animations/anim_full-to-empty.dat");

        State (String animName) {
            this.animName = animName;
        }

        public final String animName;
    };

    public MistWellSprite (com.garrotia.tudey.util.TudeyContext scene, Scope parent,
        GuildPlaceableConfig.MistWell config)
    {
        super(scene, parent);
        setConfig(config);

        // Only a guild hall place is tracked. Elsewhere _hallObj stays null and refreshState must
        // not be called.
        PlaceObject plo = scene.getLocationDirector().getPlaceObject();
        if (plo instanceof GuildHallSceneObject) {
            _hallObj = (GuildHallSceneObject)plo;
            _hallObj.addListener(_energyListener);
            // _state starts as FULL, so a well that is already full plays no animation when
            // created.
            refreshState();
        }
    }

    // documentation inherited
    public final void dispose ()
    {
        super.dispose();
        if (_hallObj != null) {
            // The listener is removed and the reference dropped so the hall object stops notifying
            // a disposed sprite.
            _hallObj.removeListener(_energyListener);
            _hallObj = null;
        }
    }

    /**
     * Updates the state of the well from the hall's energy: full or empty.
     */
    public final void refreshState ()
    {
        int energy = _hallObj.energy;
        // Any positive energy counts as full. Zero or less counts as empty.
        State newState = energy > 0 ? State.FULL : State.EMPTY;
        // An animation plays only on a change of state, not on every energy update.
        if (newState != _state) {
            _state = newState;
            a_2 animation = _model.createAnimation(_state.animName);
            if (animation != null) {
                animation.start();
            }
        }
    }

    /** The state of the well: full or empty. */
    private State _state = State.FULL;

    /** Listens for changes to the energy of the hall. */
    private EnergyListener _energyListener = new EnergyListener();

    /** Reference to the guild hall attributes, gotten from place object. */
    private GuildHallSceneObject _hallObj;

    public final class EnergyListener
        implements c_2
    {
        protected EnergyListener () {
            _mistWellSprite = MistWellSprite.this;
        }

        public final void a (AttributeChangedEvent event) {
            // Changes to other hall attributes are ignored.
            if ("energy".equals(event.getName())) {
                _mistWellSprite.refreshState();
            }
        }

        private MistWellSprite _mistWellSprite;
    }
}
