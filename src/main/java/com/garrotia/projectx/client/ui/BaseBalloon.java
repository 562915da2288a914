package com.garrotia.projectx.client.ui;

import com.samskivert.util.StringUtil;
import com.garrotia.math.Vector3f;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.util.Dimension;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.opengl.renderer.Renderer;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A base class for user interface balloons.
 */
public abstract class BaseBalloon extends UserInterface
    implements Comparable<BaseBalloon>
{
    /**
     * Creates a new base balloon interface.
     */
    public BaseBalloon (ProjectXContext ctx)
    {
        super(ctx);
    }

    /**
     * Returns a reference to the location.
     */
    public Vector3f getLocation ()
    {
        return _location;
    }

    /**
     * Sets the contents of the balloon.
     *
     * @param type the type of the balloon interface.
     */
    public void setBalloon (
        String message, String title, Color4f titleColor, String type)
    {
        setBalloon(message, title, titleColor, null, type);
    }

    /**
     * Sets the contents of the balloon.
     *
     * @param type the type of the balloon interface.
     */
    public void setBalloon (String message, String icon, String type)
    {
        setBalloon(message, null, null, icon, type);
    }

    /**
     * Sets the contents of the balloon.
     *
     * @param type the type of the balloon interface.
     */
    public void setBalloon (
        String message, String title, Color4f titleColor, String icon,
        String type)
    {
        setBalloon(message, title, titleColor, icon, type, 200);
    }

    /**
     * Sets the contents of the balloon.
     *
     * @param type the type of the balloon interface.
     */
    public void setBalloon (
        String message, String title, final Color4f titleColor,
        String icon, String type, int width)
    {
        // The type names an interface file, so "chat" loads "ui/wordballoon/chatinterface.dat";
        // only the icon variant passes the "Message Icon" parameter.
        String path = "ui/wordballoon/" + type + "interface.dat";
        if (icon != null) {
            setConfig(path, "Message Icon", icon, "Width", width);
        } else {
            setConfig(path, "Width", width);
        }

        // if setting a title, create the second, special container
        if (!StringUtil.isBlank(title)) {
            // The "name" component is lifted into a replacement container whose render pass draws
            // it last, so the title sits on top of its siblings.
            final Component ncomp = getComponent("name");
            final Container ocont = ncomp.getParent();
            final Container ncont = new Container(_ctx) {
                protected void renderComponent (Renderer renderer) {
                    for (int ii = 0, nn = getComponentCount(); ii < nn; ii++) {
                        Component comp = getComponent(ii);
                        if (comp != ncomp) {
                            comp.render(renderer);
                        }
                    }
                    ncomp.render(renderer);
                }
            };
            // Each child is detached before re-adding because a component must have no parent when
            // added elsewhere; count is read once since ocont is not modified by removing parents
            // here.
            for (int ii = 0, nn = ocont.getComponentCount(); ii < nn; ii++) {
                Component comp = ocont.getComponent(ii);
                comp.setParent(null);
                ncont.add(comp);
            }
            // The replacement keeps the original layout so the moved children land where they
            // were.
            ncont.setLayoutManager(ocont.getLayoutManager());
            ocont.getParent().replace(ocont, ncont);
            setHoverable(false);

            // Looked up again after the swap; it is the same component, now under the new
            // container.
            Label name = (Label)getComponent("name");
            name.setText(title);
            if (titleColor != null) {
                name.setStyleConfig("name", "Color", titleColor);
            }
        }

        setText("message", message);

        // Height is computed for a fixed width, e.g. width 200 yields the wrapped text height at
        // 200 pixels.
        Dimension size = getPreferredSize(width, -1);
        setSize(size.width, size.height);
        validate();
    }

    /**
     * Causes the balloon fo fade in to full alpha over the specified duration.
     */
    public void show (long fadeIn)
    {
        show(fadeIn, 1f);
    }

    /**
     * Causes the balloon fo fade in to the specified alpha over
     * the specified duration.
     */
    public void show (long fadeIn, float end)
    {
        fade(fadeIn, 0f, end);
    }

    /**
     * Causes the balloon to fade out from full alpha over the specified
     * duration.
     */
    public void hide (long fadeOut)
    {
        hide(fadeOut, 1f);
    }

    /**
     * Causes the balloon to fade out from the specified alpha over the
     * specified duration.
     */
    public void hide (long fadeOut, float start)
    {
        fade(fadeOut, start, 0f);
    }

    /**
     * Causes the balloon to fade from <code>start</code> to <code>end</code>
     * over the specified duration.
     */
    public void fade (long time, float start, float end)
    {
        // Records a fade window; update interpolates alpha linearly across it.
        _startTime = System.currentTimeMillis();
        _endTime = _startTime + time;
        _end = end;
        // A zero or negative duration jumps straight to the end alpha, and update then sees now >=
        // _endTime without dividing by zero.
        _start = (time <= 0) ? end : start;
        setAlpha(_start);
    }

    /**
     * Updates the state of the balloon.  Subclasses must implement
     * {@link #generateLocation}.
     *
     * @return false if the balloon has completely faded out, at which point it
     * should be removed.
     */
    public boolean update ()
    {
        long now = System.currentTimeMillis();
        // Past the end time alpha is pinned to its final value; a final alpha of exactly zero
        // means the balloon is finished and location is no longer generated.
        if (now >= _endTime) {
            setAlpha(_end);
            if (_end == 0f) {
                return false;
            }
        } else {
            // Linear interpolation, e.g. start 0, end 1, 250 ms into a 1000 ms fade gives alpha
            // 0.25.
            setAlpha(_start + ((_end - _start) * (now - _startTime) /
                (_endTime - _startTime)));
        }
        generateLocation();
        return true;
    }

    // documentation inherited from interface Comparable
    public int compareTo (BaseBalloon other)
    {
        // Orders balloons by clip-space depth so they can be sorted for drawing.
        return Float.compare(_location.z, other._location.z);
    }

    // documentation inherited
    public void render (Renderer renderer)
    {
        // Maps clip space -1..1 to pixels and centres horizontally, e.g. x 0 on an 800 wide screen
        // with a 200 wide balloon gives 300.
        setLocation(
            (int)((_location.x + 1f) * renderer.getWidth() / 2f) - getWidth()/2,
            (int)((_location.y + 1f) * renderer.getHeight() / 2f));
        super.render(renderer);
    }

    /**
     * Generates a new location for the balloon.
     *
     * @return true if the balloon is now visible, false if it isn't
     */
    protected abstract boolean generateLocation ();

    /** The balloon's location in clip space (-1 to 1, -1 to 1, -1 to 1). */
    protected Vector3f _location = new Vector3f();

    /** The time at which we started fading. */
    protected long _startTime;

    /** The time at which we'll finish fading. */
    protected long _endTime;

    /** The starting and ending alphas. */
    protected float _start, _end;
}
