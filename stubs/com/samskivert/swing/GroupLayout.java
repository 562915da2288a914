// Stand-in for the maker's Swing group layout, written from this project's callers: lays the
// components of a container out in a row (HGroupLayout) or column (VGroupLayout) with a gap.
// Components added with the FIXED constraint keep their preferred size along the axis; with the
// STRETCH policy the others share the extra space, with NONE they keep their preferred size and
// the group is placed by the justification. Off the axis, STRETCH fills the container and NONE
// keeps the preferred size, centered.
package com.samskivert.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;

public abstract class GroupLayout
    implements LayoutManager2
{
    /** Policies. */
    public static final int NONE = 0, STRETCH = 1;

    /** Justifications. */
    public static final int CENTER = 0, LEFT = 1, RIGHT = 2, TOP = 3, BOTTOM = 4;

    /** The constraint of a component that keeps its preferred size along the axis. */
    public static final Object FIXED = new Object() {
        @Override public String toString () {
            return "FIXED";
        }
    };

    public static final int DEFAULT_GAP = 5;

    public static JPanel makeHBox ()
    {
        return new JPanel(new HGroupLayout());
    }

    public static JPanel makeHBox (int policy)
    {
        return new JPanel(new HGroupLayout(policy, NONE, DEFAULT_GAP, CENTER));
    }

    public static JPanel makeVBox ()
    {
        return new JPanel(new VGroupLayout());
    }

    public static JPanel makeVBox (int policy, int justification, int offAxisPolicy)
    {
        return new JPanel(new VGroupLayout(policy, offAxisPolicy, DEFAULT_GAP, justification));
    }

    public static JPanel makeVStretchBox (int gap)
    {
        return new JPanel(new VGroupLayout(STRETCH, STRETCH, gap, CENTER));
    }

    /** A row of the components (buttons) at their preferred sizes, centered. */
    public static JPanel makeButtonBox (Component... comps)
    {
        JPanel box = new JPanel(new HGroupLayout(NONE, NONE, DEFAULT_GAP, CENTER));
        for (Component comp : comps) {
            box.add(comp);
        }
        return box;
    }

    protected GroupLayout (int policy, int offAxisPolicy, int gap, int justification)
    {
        _policy = policy;
        _offAxisPolicy = offAxisPolicy;
        _gap = gap;
        _justification = justification;
    }

    /** The size of the dimension along (main) or across the layout's axis. */
    protected abstract int along (Dimension size);

    protected abstract int across (Dimension size);

    protected abstract Dimension make (int along, int across);

    /** Sets the bounds from positions along and across the axis. */
    protected abstract void place (Component comp, int alongPos, int acrossPos, int along,
                                   int across);

    public void addLayoutComponent (Component comp, Object constraints)
    {
        if (constraints == FIXED) {
            _fixed.add(comp);
        }
    }

    public void addLayoutComponent (String name, Component comp)
    {
    }

    public void removeLayoutComponent (Component comp)
    {
        _fixed.remove(comp);
    }

    public Dimension preferredLayoutSize (Container parent)
    {
        return computeSize(parent, true);
    }

    public Dimension minimumLayoutSize (Container parent)
    {
        return computeSize(parent, false);
    }

    public Dimension maximumLayoutSize (Container target)
    {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public float getLayoutAlignmentX (Container target)
    {
        return 0.5f;
    }

    public float getLayoutAlignmentY (Container target)
    {
        return 0.5f;
    }

    public void invalidateLayout (Container target)
    {
    }

    public void layoutContainer (Container parent)
    {
        Insets in = parent.getInsets();
        Dimension inner = new Dimension(parent.getWidth() - in.left - in.right,
                                        parent.getHeight() - in.top - in.bottom);
        int count = 0, fixedTotal = 0, freeTotal = 0, free = 0;
        for (Component comp : parent.getComponents()) {
            if (comp.isVisible()) {
                int size = along(comp.getPreferredSize());
                count++;
                if (_fixed.contains(comp)) {
                    fixedTotal += size;
                } else {
                    freeTotal += size;
                    free++;
                }
            }
        }
        if (count == 0) {
            return;
        }
        int space = along(inner) - _gap * (count - 1);
        boolean stretch = (_policy == STRETCH && free > 0);
        int extra = stretch ? Math.max(0, space - fixedTotal - freeTotal) : 0;
        int used = fixedTotal + freeTotal + extra;
        int pos = stretch ? 0 : justify(along(inner) - used - _gap * (count - 1));
        int origin = along(make(in.left, in.top)), corigin = across(make(in.left, in.top));
        for (Component comp : parent.getComponents()) {
            if (!comp.isVisible()) {
                continue;
            }
            Dimension pref = comp.getPreferredSize();
            int size = along(pref);
            if (stretch && !_fixed.contains(comp)) {
                int share = extra / free;
                size += share;
                extra -= share;
                free--;
            }
            int csize = (_offAxisPolicy == STRETCH) ? across(inner) :
                Math.min(across(pref), across(inner));
            place(comp, origin + pos, corigin + (across(inner) - csize) / 2, size, csize);
            pos += size + _gap;
        }
    }

    protected int justify (int slack)
    {
        if (_justification == CENTER) {
            return Math.max(0, slack / 2);
        }
        return (_justification == RIGHT || _justification == BOTTOM) ? Math.max(0, slack) : 0;
    }

    protected Dimension computeSize (Container parent, boolean preferred)
    {
        int total = 0, max = 0, count = 0;
        for (Component comp : parent.getComponents()) {
            if (comp.isVisible()) {
                Dimension size = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
                total += along(size);
                max = Math.max(max, across(size));
                count++;
            }
        }
        Insets in = parent.getInsets();
        Dimension size = make(total + Math.max(0, count - 1) * _gap, max);
        size.width += in.left + in.right;
        size.height += in.top + in.bottom;
        return size;
    }

    protected final int _policy, _offAxisPolicy, _gap, _justification;
    protected final Set<Component> _fixed = new HashSet<Component>();
}
