package com.garrotia.projectx.admin.data;

import com.garrotia.admin.data.EditableConfigObject;
import com.garrotia.editor.Editable;
import com.garrotia.presents.util.PresentsContext;
import com.garrotia.projectx.admin.client.AnnouncementFieldEditor;

import java.lang.reflect.Field;

import javax.swing.JPanel;

/**
 * Configures the announcements.
 */
public class AnnouncementConfigObject
    extends EditableConfigObject
{
    /** The field name of the <code>announcements</code> field. */
    public static final String ANNOUNCEMENTS = "announcements";

    /** The field name of the <code>nextId</code> field. */
    public static final String NEXT_ID = "nextId";

    /** The configured announcements. */
    @Editable
    public Announcement[] announcements = new Announcement[0];

    /** The id to assign to the next added announcement. */
    public long nextId;

    /**
     * Fields are given custom editors by name; all other fields fall back to the default editor.
     */
    @Override // documentation inherited
    public JPanel getEditor (PresentsContext ctx, Field field)
    {
        String name = field.getName();
        if (NEXT_ID.equals(name)) {
            // The nextId field gets an empty panel, so administrators cannot edit the id counter
            // directly.
            return new JPanel();

        } else if (ANNOUNCEMENTS.equals(name)) {
            // Announcements get a dedicated editor that is handed this config object as well as
            // the field.
            return new AnnouncementFieldEditor(ctx, field, this);

        } else {
            return super.getEditor(ctx, field);
        }
    }

    // AUTO-GENERATED: METHODS START
    /**
     * Requests that the <code>announcements</code> field be set to the
     * specified value.
     */
    public void setAnnouncements (Announcement[] value)
    {
        Announcement[] ovalue = this.announcements;
        requestAttributeChange(
            ANNOUNCEMENTS, value, ovalue);
        // The local field stores a shallow clone of the array; the Announcement elements
        // themselves are shared with the caller.
        this.announcements = (value == null) ? null : value.clone();
    }

    /**
     * Requests that the <code>index</code>th element of
     * <code>announcements</code> field be set to the specified value.
     * The local value will be updated immediately and an event will be
     * propagated through the system to notify all listeners that the
     * attribute did change. Proxied copies of this object (on clients)
     * will apply the value change when they received the attribute
     * changed notification.
     */
    public void setAnnouncementsAt (Announcement value, int index)
    {
        // Throws ArrayIndexOutOfBoundsException when index is outside the array, before any event
        // is requested.
        Announcement ovalue = this.announcements[index];
        requestElementUpdate(
            ANNOUNCEMENTS, index, value, ovalue);
        // The element is replaced in place in the current array, so any holder of that array sees
        // the change.
        this.announcements[index] = value;
    }

    /**
     * Requests that the <code>nextId</code> field be set to the
     * specified value.
     */
    public void setNextId (long value)
    {
        long ovalue = this.nextId;
        // Primitive values are boxed because the change event carries objects.
        requestAttributeChange(
            NEXT_ID, Long.valueOf(value), Long.valueOf(ovalue));
        this.nextId = value;
    }
    // AUTO-GENERATED: METHODS END
}
