package com.garrotia.projectx.client.hud;

import com.garrotia.crowd.client.PlaceControllerContext;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.export.GridUtil;
import com.garrotia.math.Vector3f;
import com.garrotia.opengl.camera.OrbitCameraHandler;
import com.garrotia.opengl.gui.y;
import com.garrotia.opengl.renderer.Renderer;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.map.client.AbstractMapComponent;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.a.c.b_2;
import com.garrotia.tudey.a.k;
import com.garrotia.tudey.util.TudeyContext;

import org.lwjgl.opengl.GL11;

/**
 * The heads up display panel.
 */
public class HudPanel extends AbstractMapComponent
    implements PlaceControllerContext
{
    /**
     * Creates a new HUD panel.
     */
    public HudPanel (ProjectXContext ctx, SceneView hctrl)
    {
        super(ctx, hctrl);
    }

    @Override // documentation inherited from interface PlaceControllerContext
    public final void setPlaceObject (PlaceObject plobj)
    {
        // The map scene enters the place before the superclass, so it already holds it when
        // the superclass handling runs.
        getMapScene().willEnterPlace(plobj);
        super.setPlaceObject(plobj);
    }

    @Override // documentation inherited from interface PlaceControllerContext
    public final void clearPlaceObject (PlaceObject plobj)
    {
        // Same order as setPlaceObject: the map scene leaves before the superclass reacts.
        getMapScene().didLeavePlace(plobj);
        super.clearPlaceObject(plobj);
    }

    @Override // documentation inherited
    protected final b_2 createMapScene (TudeyContext ctx, k view)
    {
        // The HUD draws the plain scene map; AbstractMapComponent leaves it to this class.
        return new b_2(ctx, view);
    }

    @Override // documentation inherited
    protected final void drawImage (
        Renderer renderer, y qualifier, y minQualifier, boolean horiz, float x0,
        float y0, float y1, float x1, float z1, boolean clip, float angle, float angleCos)
    {
        // determine the offset of the image from the camera target
        Vector3f target = ((OrbitCameraHandler)_ctx.getCameraHandler()).getTarget();
        // Offset from the camera target in panel units, for example x1 = 10, target.x = 8, scale 4
        // gives tx0 = 8.
        float tx0 = (x1 - target.x) * getScale(), tz0 = (z1 - target.y) * getScale();
        GridUtil.instance.offset(tx0, tz0);
        
        // draw the HUD image
        int swidth = qualifier.getWidth(), sheight = qualifier.getHeight();
        // A rotated image is drawn about its own centre: translate to the centre, rotate, then
        // render at minus half its size.
        if (angle != 0f) {
            GL11.glPushMatrix();
            try {
                GL11.glTranslatef(Math.round(_width / 2 + tx0), Math.round(_height / 2 + tz0), 0f);
                // 57.295776 is 180/π, so this converts radians to degrees for glRotatef.
                GL11.glRotatef(angle * 57.295776f, 0f, 0f, 1f);
                qualifier.render(renderer, -swidth / 2, -sheight / 2, swidth, sheight, angleCos);
            } finally {
                GL11.glPopMatrix();
            }
        } else {
            // Panel centre plus offset, minus half the image, gives the top-left corner. For
            // example width 200, tx0 8, swidth 32 gives 100 + 8 - 16 = 92.
            qualifier.render(
                renderer, Math.round(_width / 2 + tx0) - swidth / 2,
                Math.round(_height / 2 + tz0) - sheight / 2, swidth, sheight, angleCos);
        }
    }
}
