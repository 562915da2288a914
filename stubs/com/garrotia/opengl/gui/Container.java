package com.garrotia.opengl.gui;

import java.util.ArrayList;
import java.util.List;

import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.gui.layout.LayoutManager;
import com.garrotia.opengl.gui.util.Dimension;

// Stand-in for the GUI toolkit's Container, written from this project's callers: it keeps its
// children in order with their layout constraints and tells them when they are added or
// removed; the layout manager sizes nothing, as nothing is drawn.
public class Container extends q
{
    public Container (AlContext ctx)
    {
        this(ctx, null);
    }

    public Container (AlContext ctx, LayoutManager layout)
    {
        super(ctx);
        _layout = layout;
    }

    public void setLayoutManager (LayoutManager layout)
    {
        _layout = layout;
        invalidate();
    }

    public LayoutManager getLayoutManager ()
    {
        return _layout;
    }

    public void add (Component child)
    {
        add(kids().size(), child, null);
    }

    public void add (Component child, Object constraints)
    {
        add(kids().size(), child, constraints);
    }

    public void add (int index, Component child)
    {
        add(index, child, null);
    }

    public void add (int index, Component child, Object constraints)
    {
        if (child.getParent() != null) {
            child.getParent().remove(child);
        }
        addChild(index, child);
        child.setParent(this);
        if (_layout != null) {
            _layout.addLayoutComponent(child, constraints);
        }
        if (isAdded()) {
            child.wasAdded();
        }
        invalidate();
    }

    public void remove (Component child)
    {
        int idx = kids().indexOf(child);
        if (idx >= 0) {
            remove(idx);
        }
    }

    public void remove (int index)
    {
        Component child = kids().remove(index);
        if (_layout != null) {
            _layout.removeLayoutComponent(child);
        }
        if (child.isAdded()) {
            child.wasRemoved();
        }
        child.setParent(null);
        invalidate();
    }

    public void removeAll ()
    {
        for (int ii = kids().size() - 1; ii >= 0; ii--) {
            remove(ii);
        }
    }

    /** Puts the new component where the old one was, with the old one's constraints. */
    public void replace (Component oldc, Component newc)
    {
        int idx = kids().indexOf(oldc);
        if (idx < 0) {
            return;
        }
        Object constraints = (_layout == null) ? null : _layout.getConstraints(oldc);
        remove(idx);
        add(idx, newc, constraints);
    }

    public int getComponentCount ()
    {
        return kids().size();
    }

    /** The child at the index, as the type the caller takes it for. */
    @SuppressWarnings("unchecked")
    public <T extends Component> T getComponent (int index)
    {
        return (T)kids().get(index);
    }

    public int getComponentIndex (Component child)
    {
        return kids().indexOf(child);
    }

    public List<? extends Component> getChildren ()
    {
        return kids();
    }

    public List<Component> getDownwards ()
    {
        return getDescendants();
    }

    /** All the components below this one, depth first. */
    public List<Component> getDescendants ()
    {
        List<Component> list = new ArrayList<Component>();
        for (Component child : kids()) {
            list.add(child);
            if (child instanceof Container) {
                list.addAll(((Container)child).getDescendants());
            }
        }
        return list;
    }

    @Override
    public Component getHitComponent (int mx, int my)
    {
        if (!isVisible() || !contains(mx - getAbsoluteX(), my - getAbsoluteY())) {
            return null;
        }
        for (int ii = kids().size() - 1; ii >= 0; ii--) {
            Component hit = kids().get(ii).getHitComponent(mx, my);
            if (hit != null) {
                return hit;
            }
        }
        return isHoverable() ? this : null;
    }

    @Override
    protected Dimension computePreferredSize (int whint, int hhint)
    {
        return (_layout == null) ? super.computePreferredSize(whint, hhint) :
            _layout.computePreferredSize(this, whint, hhint);
    }

    @Override
    protected void layout ()
    {
        if (_layout != null) {
            _layout.layoutContainer(this);
        }
        for (Component child : kids()) {
            child.validate();
        }
    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();
        for (Component child : new ArrayList<Component>(kids())) {
            child.wasAdded();
        }
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();
        for (Component child : new ArrayList<Component>(kids())) {
            child.wasRemoved();
        }
    }

    private void addChild (int index, Component child)
    {
        kids().add(index, child);
    }

    @SuppressWarnings("unchecked")
    private List<Component> kids ()
    {
        return _children;
    }

    protected LayoutManager _layout;
    /** The children, raw: callers read them as components or as the short type q. */
    @SuppressWarnings("rawtypes")
    protected List _children = new ArrayList();
}
