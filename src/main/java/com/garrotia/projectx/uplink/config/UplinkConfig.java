package com.garrotia.projectx.uplink.config;

import com.google.common.collect.ImmutableList;
import com.samskivert.util.ArrayUtil;
import com.garrotia.config.ManagedConfig;
import com.garrotia.config.Reference;
import com.garrotia.editor.Editable;
import com.garrotia.editor.q;
import com.garrotia.editor.u;
import com.garrotia.export.Exportable;
import com.garrotia.projectx.event.config.EventConfig;
import com.garrotia.util.DeepObject;

import java.util.List;

/**
 * Contains the information about an uplink.
 */
@u
public class UplinkConfig extends ManagedConfig
    implements q
{
    /** The event with which this uplink is associated. */
    @Editable(nullable=true)
    @Reference(EventConfig.class)
    public String event;

    /** The months associated with this uplink. */
    @Editable
    public int[] months = ArrayUtil.AD;

    /** The reward ids associated with this uplink. */
    @Editable
    public int[] rewardIds = ArrayUtil.AD;

    /** If true, display this uplink as large. */
    @Editable(iS="attr")
    public boolean large;

    /** The weight of the uplink. */
    @Editable(min=0, iS="attr")
    public double weight = 1;

    /** The ending duration in minutes; controls promo suppression or use of the
     * endsSoonImage. */
    @Editable(min=0, iX="~minutes. Controls promo suppression or use of endsSoonImage")
    public int endingDuration;

    /** The default display information for this uplink. */
    @Editable
    public DisplayInfo displayInfo;

    /** Display information for the uplink. */
    public static class DisplayInfo extends DeepObject
        implements Exportable
    {
        /** An optional image path in the servlet. */
        @Editable(width=40, iX="~the image path in the servlet")
        public String image = "";

        /** An optional image path for when the uplink ends soon. If present, it must be
         * specified alongside the image. */
        @Editable(width=40, iX="~if present, must be specified alongside image")
        public String endsSoonImage = "";

        /** The tool-tip for the image. Typically left blank. */
        @Editable(iX="~typically blank")
        public String tip = "";

        /** A link to visit for this uplink. */
        @Editable(width=20, iX="~a url destination")
        public String url = "";

        /** An action to execute for this uplink instead of the url. */
        @Editable(iS="action", iX="~the action instead of url")
        public String action = "";

        /** The argument for an action. */
        @Editable(iS="action", iX="~an optional argument for the action")
        public String argument = "";
    }

    /** Alternate display information for the uplink. */
    @Editable
    public List<AlternateDisplayInfo> alternates = ImmutableList.of();

    /** Info about an alternate uplink. */
    public static class AlternateDisplayInfo extends DeepObject
        implements q, Exportable
    {
        /** The required player locale. */
        @Editable(editor="choice")
        public String locale;

        /** The minimum player rank. */
        @Editable(iS="opt", iX="~minimum required player rank")
        public int rank;

        /** The alternate display info. */
        @Editable
        public DisplayInfo displayInfo;

        /**
         * Gives a newly edited alternate a non-null display info, since the field has no
         * initializer.
         */
        public void prepareInstanceToEdit ()
        {
            displayInfo = new DisplayInfo();
        }
    }

    /**
     * Same as for alternates: the default display info starts null until the editor prepares the
     * instance.
     */
    public void prepareInstanceToEdit ()
    {
        displayInfo = new DisplayInfo();
    }
}
