/*
 * Discards both success and failure results; the panel given to the constructor is not kept.
 */
package com.garrotia.projectx.client;

import com.garrotia.presents.client.ConfirmListener;

final class NoopConfirmListener implements ConfirmListener
{
  NoopConfirmListener (final LoadoutPanel panel)
  {
  }

  @Override public void requestProcessed ()
  {
  }
  @Override public void requestFailed (String reason)
  {
  }
}
