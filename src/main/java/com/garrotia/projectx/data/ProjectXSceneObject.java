package com.garrotia.projectx.data;

import com.garrotia.tudey.data.TudeySceneObject;

/**
 * Contains runtime state information for Project X scenes.
 */
public class ProjectXSceneObject extends TudeySceneObject
{
    /** The field name of the <code>projectXSceneService</code> field. */
    public static final String PROJECT_XSCENE_SERVICE = "projectXSceneService";

    /** Provides the scene services. */
    public ProjectXSceneMarshaller projectXSceneService;

    /** The icons shown on the map of the scene. */
    public com.garrotia.presents.dobj.DSet<IconMapEntry> mapIcons =
        new com.garrotia.presents.dobj.DSet<IconMapEntry>();

    /**
     * Requests that the <code>projectXSceneService</code> field be
     * set to the specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners that the
     * attribute did change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setProjectXSceneService (ProjectXSceneMarshaller value)
    {
        // The old value is captured before the change so the event carries both values.
        ProjectXSceneMarshaller ovalue = this.projectXSceneService;
        requestAttributeChange(
            PROJECT_XSCENE_SERVICE, value, ovalue);
        // The local field is set after the change is requested, so listeners get old and new
        // values even before the event round trip.
        this.projectXSceneService = value;
    }
}
