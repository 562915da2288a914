/*
 * Wraps the generic editable field editor so that storing a new announcements array first stamps a
 * send time on newly activated entries and gives unsaved entries ids. Both steps run inside the
 * accessor's set method, before the array is written to the object.
 */
package com.garrotia.projectx.admin.client;

import com.garrotia.admin.client.EditableFieldEditor;
import com.garrotia.admin.client.FieldEditor;
import com.garrotia.presents.util.PresentsContext;
import com.garrotia.projectx.admin.data.Announcement;
import com.garrotia.projectx.admin.data.AnnouncementConfigObject;

import java.lang.reflect.Field;

/**
 * Allows editing of the dynamic announcement list field.
 */
public class AnnouncementFieldEditor extends EditableFieldEditor
{
    public AnnouncementFieldEditor (PresentsContext ctx, Field field, AnnouncementConfigObject obj)
    {
        super(ctx, field, obj);

        // update sent times and allocate new ids
        setAccessor(new FieldEditor.DObjectAccessor(obj) {
            @Override
            public void set (Field field, Object value)
            {
                // New ids count down from obj.nextId. For example, with nextId 5, two new entries
                // get ids 4 and 3, and nextId becomes 3.
                long nextId = obj.nextId;
                for (Announcement ann : (Announcement[])value) {
                    // The send time is set only when an entry goes from inactive or absent to
                    // active, judged against the array still stored on the object.
                    if (ann.active && !wasActive(ann.id)) {
                        ann.sent = System.currentTimeMillis();
                    }
                    // An id of 0 marks an entry that has not been given an id yet.
                    if (ann.id == 0L) {
                        ann.id = --nextId;
                    }
                }
                // nextId is published only when at least one id was handed out.
                if (nextId != obj.nextId) {
                    obj.setNextId(nextId);
                }
                // The array is stored last, so that wasActive above still reads the previous
                // announcements.
                super.set(field, value);
            }

            protected boolean wasActive (long id)
            {
                for (Announcement ann : obj.announcements) {
                    if (ann.id == id) {
                        return ann.active;
                    }
                }
                return false;
            }
        });
    }
}
