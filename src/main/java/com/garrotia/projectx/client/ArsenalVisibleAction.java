package com.garrotia.projectx.client;

/**
 * Passes the enabled flag on to the row's tick listener.
 */
final class ArsenalVisibleAction implements Runnable
{
  /**
   * Both values are fixed at construction and never changed, so run() always applies the flag
   * given here.
   */
  private LoadoutPanel.HungerPanel hungerPanel;
  private boolean enabled;

  ArsenalVisibleAction (final LoadoutPanel.HungerPanel hungerPanel, final boolean enabled)
  {
    this.hungerPanel = hungerPanel;
    this.enabled = enabled;
  }

  @Override
  public void run ()
  {
    // Runs deferred, so the tick listener's enabled state changes when the runnable executes, not
    // when it is created.
    this.hungerPanel._tickListener.setArsenalVisible(this.enabled);
  }
}
