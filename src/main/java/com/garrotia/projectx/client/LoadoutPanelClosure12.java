package com.garrotia.projectx.client;

/**
 * Passes the enabled flag on to the row's tick listener.
 */
final class LoadoutPanelClosure12 implements Runnable
{
  private LoadoutPanel.HungerPanel row;
  private boolean enabled;

  LoadoutPanelClosure12 (final LoadoutPanel.HungerPanel row, final boolean enabled)
  {
    this.row = row;
    this.enabled = enabled;
  }

  @Override
  public void run ()
  {
    // Runs deferred, so the tick listener's enabled state changes when the runnable executes, not
    // when it is created.
    this.row._tickListener.setArsenalVisible(this.enabled);
  }
}
