// Short name for GroupLayout used by this project's callers (zh = FIXED, a = makeButtonBox).
package com.samskivert.swing;

import java.awt.Component;

import javax.swing.JPanel;

public abstract class h extends GroupLayout
{
    public static final Object zh = FIXED;

    protected h (int policy, int offAxisPolicy, int gap, int justification)
    {
        super(policy, offAxisPolicy, gap, justification);
    }
}
