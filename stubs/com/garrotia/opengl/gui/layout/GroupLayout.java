package com.garrotia.opengl.gui.layout;

import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;

// Stand-in for the GUI toolkit's GroupLayout, written from this project's callers: a row or
// column with its gap, justification and policies, and the usual factories.
public class GroupLayout extends LayoutManager
{
    public enum Policy { NONE, STRETCH, EQUALIZE, CONSTRAIN }

    public enum Justification { LEFT, CENTER, RIGHT, TOP, BOTTOM }

    public static final Policy NONE = Policy.NONE, STRETCH = Policy.STRETCH,
        EQUALIZE = Policy.EQUALIZE, CONSTRAIN = Policy.CONSTRAIN;
    public static final Justification LEFT = Justification.LEFT, CENTER = Justification.CENTER,
        RIGHT = Justification.RIGHT, TOP = Justification.TOP, BOTTOM = Justification.BOTTOM;
    public static final LayoutPolicy FIXED = LayoutPolicy.FIXED;

    public static GroupLayout makeHoriz (Justification justification)
    {
        return new GroupLayout(true).setJustification(justification);
    }

    public static GroupLayout makeHoriz (Policy policy, Justification justification, Policy offAxisPolicy)
    {
        return makeHoriz(justification).setPolicy(policy).setOffAxisPolicy(offAxisPolicy);
    }

    public static GroupLayout makeVert (Justification justification)
    {
        return new VGroupLayout().setJustification(justification);
    }

    public static GroupLayout makeVert (Policy policy, Justification justification, Policy offAxisPolicy)
    {
        return makeVert(justification).setPolicy(policy).setOffAxisPolicy(offAxisPolicy);
    }

    public static Container makeHBox (AlContext ctx, Justification justification, Component... children)
    {
        return makeBox(ctx, makeHoriz(justification), children);
    }

    public static Container makeVBox (AlContext ctx, Justification justification, Component... children)
    {
        return makeBox(ctx, makeVert(justification), children);
    }

    protected static Container makeBox (AlContext ctx, GroupLayout layout, Component... children)
    {
        Container box = new Container(ctx, layout);
        for (Component child : children) {
            box.add(child);
        }
        return box;
    }

    public GroupLayout ()
    {
        this(true);
    }

    protected GroupLayout (boolean horizontal)
    {
        _horizontal = horizontal;
    }

    public boolean isHorizontal ()
    {
        return _horizontal;
    }

    public GroupLayout setGap (int gap)
    {
        _gap = gap;
        return this;
    }

    public GroupLayout setJustification (Justification justification)
    {
        _justification = justification;
        return this;
    }

    public GroupLayout setOffAxisJustification (Justification justification)
    {
        _offAxisJustification = justification;
        return this;
    }

    public GroupLayout setPolicy (Policy policy)
    {
        _policy = policy;
        return this;
    }

    public GroupLayout setOffAxisPolicy (Policy policy)
    {
        _offAxisPolicy = policy;
        return this;
    }

    /**
     * The direction, gap, justifications and policies are only stored here, and no method reads
     * them except isHorizontal. This stub inherits a layout that places nothing, so these settings
     * change no child's position or size. The toolkit's GroupLayout, by contrast, spaces and sizes
     * its children by them.
     */
    private boolean _horizontal;
    private int _gap = 5;
    private Justification _justification = CENTER, _offAxisJustification = CENTER;
    private Policy _policy = NONE, _offAxisPolicy = NONE;
}
