/*
 * Holds a product's display text in one language, defaulting to "en", with name, subtitle, fine
 * print and banner strings starting empty and an empty bullet list; PaymentMethod reads name from
 * it.
 */
package com.garrotia.billing.data;

import com.samskivert.util.StringUtil;
import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.util.StreamableArrayList;

public class ProductDetails extends SimpleStreamableObject
{
    public String language = "en";

    public String name = "";

    public String subtitle = "";

    public String finePrint = "";

    public String smallBanner = "";

    public String banner = "";

    public StreamableArrayList<BulletPoint> bullets = new StreamableArrayList<BulletPoint>();

    public String toString ()
    {
        return StringUtil.fieldsToString(this);
    }
}
