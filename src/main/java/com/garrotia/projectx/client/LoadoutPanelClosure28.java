package com.garrotia.projectx.client;

import com.garrotia.presents.client.ConfirmListener;

final class LoadoutPanelClosure28 implements ConfirmListener
{
  /**
   * Both success and failure are ignored.
   */
  LoadoutPanelClosure28 (final LoadoutPanel panel)
  {
  }

  @Override public void requestProcessed ()
  {
  }
  @Override public void requestFailed (String reason)
  {
  }
}
