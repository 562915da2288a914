/*
 * Streamable promotion with description, image and banner strings, an end value held as a long,
 * and a flag for showing the banner; toString lists all fields.
 */
package com.garrotia.billing.data;

import com.samskivert.util.StringUtil;
import com.garrotia.io.SimpleStreamableObject;

public class Promotion extends SimpleStreamableObject
{
    public String description;

    public String imageUrl;
    
    public String bannerUrl;

    public long endDate;
    
    public boolean showBanner;

    public String toString ()
    {
        return StringUtil.fieldsToString(this);
    }
}
