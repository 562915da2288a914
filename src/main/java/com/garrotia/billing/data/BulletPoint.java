/*
 * Streamable display item made of icon, content and item strings, all null until set; toString
 * lists the fields.
 */
package com.garrotia.billing.data;

import com.samskivert.util.StringUtil;
import com.garrotia.io.SimpleStreamableObject;

public class BulletPoint extends SimpleStreamableObject
{
    public String icon;

    public String content;

    public String item;

    public String toString ()
    {
        return StringUtil.fieldsToString(this);
    }
}
