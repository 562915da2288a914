/*
 * Watches a distributed object's sets and reacts only to the set named loadouts. Any add, removal
 * or update there makes the panel recompute its current loadout, and an added entry is also pushed
 * to the panel's list.
 */
package com.garrotia.projectx.client;

import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.data.Loadout;

final class LoadoutSetListener implements SetListener
{
  final LoadoutPanel panel;

  LoadoutSetListener (final LoadoutPanel panel)
  {
    this.panel = panel;
  }

  @Override public void entryAdded (final EntryAddedEvent event)
  {
    // Events for other set names are ignored.
    if (event.getName().equals("loadouts")) {
      this.panel.updateCurrentLoadout();
      final Loadout loadout = (Loadout)event.getEntry();
      // The list update is posted to the app's run queue rather than run inline. The loadout is
      // captured in a final local so the runnable sees this event's entry.
      this.panel._ctx.getApp().getRunQueue().postRunnable(new Runnable()
      {
        @Override public void run ()
        {
          LoadoutSetListener.this.panel._cclist.setLoadout(loadout);
        }
      });
    }
  }
  @Override public void entryRemoved (EntryRemovedEvent event)
  {
    if (event.getName().equals("loadouts")) {
      this.panel.updateCurrentLoadout();
    }
  }
  @Override public void entryUpdated (EntryUpdatedEvent event)
  {
    if (event.getName().equals("loadouts")) {
      this.panel.updateCurrentLoadout();
    }
  }
}
