package com.garrotia.projectx.uplink.data;

/**
 * Points people to all that the web has to offer.
 */
public class WebAddress extends MailAttachment
{
    /** The URL, which you know you want to click. */
    public String url;

    @Override
    public String getAction (boolean valid)
    {
        // A link can be opened any number of times, so the caption ignores whether it is valid.
        return "b.open_link";
    }

    @Override
    public String getDescription ()
    {
        return "m.att_link";
    }
}
