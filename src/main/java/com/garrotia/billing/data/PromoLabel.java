/*
 * Streamable promo with label, image, button and banner strings, all null until set; toString
 * returns buttonLabel alone.
 */
package com.garrotia.billing.data;

import com.garrotia.io.SimpleStreamableObject;

public class PromoLabel extends SimpleStreamableObject
{
    public String label;

    public String imageUrl;

    public String buttonLabel;

    public String bannerUrl;

    public String toString ()
    {
        return buttonLabel;
    }
}
