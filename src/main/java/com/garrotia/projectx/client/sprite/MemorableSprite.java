/*
 * Shows an interact icon model on the parent actor sprite, plus a minimap icon, only while the
 * player's memories map contains the configured memory exactly when config.set says it should.
 * Each update checks that condition and attaches or tears down both pieces. render draws the icon
 * at the parent actor's position, and dispose removes whatever is still attached.
 */
package com.garrotia.projectx.client.sprite;

import com.garrotia.expr.Scope;
import com.garrotia.math.Vector2f;
import com.garrotia.opengl.gui.Image;
import com.garrotia.opengl.model.Model;
import com.garrotia.projectx.client.Minimap;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.config.ProjectXActorSpriteConfig;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Adds a special effect and a minimap icon to an actor depending on whether a particular memory
 * is present in the memories map of the player's object.
 */
public class MemorableSprite extends ActorSprite.Acting
    implements Minimap.Element
{
    /**
     * Creates a new memorable sprite.
     */
    public MemorableSprite (
        TudeyContext ctx, Scope parentScope, ProjectXActorSpriteConfig.Memorable config)
    {
        super(ctx, parentScope);
        setConfig(config);
    }
    
    // from interface Minimap.Element
    public void render (Minimap minimap)
    {
        // The parent scope is cast to an ActorSprite, and its actor's 2D translation gives the
        // minimap position.
        Vector2f trans = ((ActorSprite)_parentScope).getActor().getTranslation();
        minimap.renderScaledIcon(_icon, trans.x, trans.y);
    }

    @Override
    public void update (Actor actor)
    {
        super.update(actor);

        // Only a ProjectXContext has a player object, so in other contexts the sprite shows
        // nothing.
        if (!(_ctx instanceof ProjectXContext)) {
            return;
        }
        ProjectXActorSpriteConfig.Memorable config = (ProjectXActorSpriteConfig.Memorable)_config;
        // The effect shows when memory presence equals config.set; with set false, it shows only
        // while the memory is absent.
        if (((ProjectXContext)_ctx).getPlayerObject().memories.containsKey(config.memory) !=
            config.set) {
            // A non-null _effect means the model and minimap element were both added, so both are
            // removed together.
            if (_effect != null) {
                ((ActorSprite)_parentScope).detachModel(_effect);
                _effect = null;
                ((ProjectXSceneView)_view).getHudWindow().getMinimap().removeElement(this);
                _icon = null;
            }
            return;
        }
        // Already showing, so return to avoid attaching a second model or minimap element.
        if (_effect != null) {
            return;
        }
        ((ActorSprite)_parentScope).attachModel(
            _effect = new Model(_ctx, "ui/icon/interact.dat",
            "Texture", config.sceneIcon));
        ((ProjectXSceneView)_view).getHudWindow().getMinimap().addElement(this);
        _icon = _ctx.getImageCache().getImage(config.mapIcon);
    }
    
    @Override
    public void dispose ()
    {
        super.dispose();
        
        // A non-null _icon means this sprite is still registered with the minimap.
        if (_icon != null) {
            ((ProjectXSceneView)_view).getHudWindow().getMinimap().removeElement(this);
        }
        if (_effect != null) {
            ((ActorSprite)_parentScope).detachModel(_effect);
            _effect = null;
        }
    }

    /** The model effect, or <code>null</code> for none. */
    protected Model _effect;
    
    /** The map icon. */
    protected Image _icon;
}
