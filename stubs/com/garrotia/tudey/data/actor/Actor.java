// Stand-in for the engine's Actor, written from this project's callers: the state of an
// entity in a scene (config, id, times, translation, rotation, flags), copied and streamed to
// clients (short names as the callers use them).
package com.garrotia.tudey.data.actor;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.util.ActorAdvancer;
import com.garrotia.tudey.util.TudeyContext;

public class Actor
    implements Streamable, Exportable, Cloneable
{
    public Actor (ConfigReference<ActorConfig> config, int id, int created,
        Vector2f translation, float rotation)
    {
        _config = config;
        _id = id;
        _created = created;
        _translation.set(translation);
        _rotation = rotation;
    }

    public Actor ()
    {
    }

    /** Resolves the config through the manager. */
    public void init (ConfigManager cfgmgr)
    {
        ActorConfig config = cfgmgr.getConfig(ActorConfig.class, _config);
        _original = (config == null) ? null : config.getOriginal(cfgmgr);
        if (_original == null) {
            _original = new ActorConfig.Original();
        }
        bbC = _original;
    }

    public void setConfig (ConfigReference<ActorConfig> config) { _config = config; setDirty(true); }
    public ConfigReference<ActorConfig> getConfig () { return _config; }
    public ActorConfig.Original getOriginal () { return _original; }
    public ActorConfig.Original Pu () { return getOriginal(); }

    public int getId () { return _id; }
    public int getCreated () { return _created; }
    public void setDestroyed (int destroyed) { _destroyed = destroyed; setDirty(true); }
    public int getDestroyed () { return _destroyed; }

    public void setTranslation (float x, float y) { _translation.set(x, y); setDirty(true); }
    public Vector2f getTranslation () { return _translation; }
    public Vector2f mH () { return getTranslation(); }
    public void setRotation (float rotation) { _rotation = rotation; setDirty(true); }
    public float getRotation () { return _rotation; }
    public float mI () { return getRotation(); }

    public boolean isSet (int flag) { return (_flags & flag) != 0; }
    public void set (int flag) { set(flag, true); }
    public void clear (int flag) { set(flag, false); }

    public void set (int flag, boolean value)
    {
        int oflags = _flags;
        _flags = value ? (_flags | flag) : (_flags & ~flag);
        if (_flags != oflags) {
            setDirty(true);
        }
    }

    public void setDirty (boolean dirty) { _dirty = dirty; }
    public boolean isDirty () { return _dirty; }

    public int Cv () { return (bbC == null) ? 0 : bbC.collisionFlags; }
    public int getCollisionFlags () { return Cv(); }
    public int Cw () { return (bbC == null) ? 0 : bbC.collisionMask; }
    public int getCollisionMask () { return Cw(); }

    /** Adds the resources the actor's client needs to preload. */
    public void getPreloads (com.garrotia.config.ConfigManager cfgmgr,
        com.garrotia.opengl.util.PreloadableSet preloads)
    {
        a(cfgmgr, preloads);
    }

    /** The same under its short name, as subclasses override it. */
    public void a (com.garrotia.config.ConfigManager cfgmgr,
        com.garrotia.opengl.util.PreloadableSet preloads)
    {
    }

    /** Whether this actor may collide with the other. */
    public boolean canCollide (Actor oactor)
    {
        return (getCollisionMask() & oactor.getCollisionFlags()) != 0;
    }

    public boolean e (Actor oactor) { return canCollide(oactor); }

    /** Whether the client moves this actor itself. */
    public boolean isClientControlled (TudeyContext ctx, TudeySceneView view)
    {
        return false;
    }

    /** Creates the advancer that moves this actor, or null if it does not move. */
    public ActorAdvancer createAdvancer (ActorAdvancer.Environment env, int timestamp)
    {
        return null;
    }

    /** Finds the state between this one (at start) and the other (at end). */
    public Actor interpolate (Actor oactor, int start, int end, int timestamp, Actor result)
    {
        float t = (end == start) ? 1f : (timestamp - start) / (float)(end - start);
        result = (Actor)copy(result);
        result._translation.set(_translation).lerpLocal(oactor._translation, t);
        result._rotation = _rotation + t * com.garrotia.math.FloatMath.normalizeAngle(
            oactor._rotation - _rotation);
        return result;
    }

    /** Extrapolates the state the given time ahead. */
    public Actor extrapolate (float elapsed, int timestamp, Actor result)
    {
        return (Actor)copy(result);
    }

    /** Copies this actor into dest (or a new instance if dest is of another class). */
    public Object copy (Object dest)
    {
        try {
            Actor copy = (Actor)clone();
            copy._translation = new Vector2f(_translation);
            if (dest != null && dest.getClass() == getClass()) {
                for (Class<?> c = getClass(); c != Object.class; c = c.getSuperclass()) {
                    for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                        if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                            field.setAccessible(true);
                            field.set(dest, field.get(copy));
                        }
                    }
                }
                return dest;
            }
            return copy;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString ()
    {
        return getClass().getSimpleName() + "[id=" + _id + ", config=" + _config + "]";
    }

    protected ConfigReference<ActorConfig> _config;
    protected int _id, _created, _destroyed = Integer.MAX_VALUE;
    protected Vector2f _translation = new Vector2f();
    protected float _rotation;
    protected int _flags;

    /** The resolved config, under both the names that subclasses use. */
    protected transient ActorConfig.Original _original, bbC;
    protected transient boolean _dirty;
}
