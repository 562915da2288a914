package com.garrotia.projectx.client;

import com.garrotia.opengl.camera.OrbitCameraHandler;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Viewer;
import com.garrotia.opengl.util.Tickable;

final class LoadoutPanelClosure27 implements Tickable
{
  private Button leftKey, rightKey;
  private Viewer view;

  LoadoutPanelClosure27 (final Button leftKey, final Button rightKey, final Viewer view)
  {
    this.leftKey = leftKey;
    this.rightKey = rightKey;
    this.view = view;
  }

  /**
   * State 3 on a button counts as held. The left button takes precedence when both are held.
   */
  public void tick (final float elapsed)
  {
    float x = 0f;

    // orbit the camera while one of the two buttons is held
    if (this.leftKey.getState() == 3) {
      x = 1f;
    } else if (this.rightKey.getState() == 3) {
      x = -1f;
    } else {
      return;
    }

    // Orbits at pi radians per second. Example: an elapsed time of 0.1 turns the camera about
    // 0.314 radians.
    x = x * (float)Math.PI * elapsed;

    // The viewer's camera handler must be an OrbitCameraHandler, or the cast throws.
    final OrbitCameraHandler camera = (OrbitCameraHandler)this.view.getCameraHandler();
    camera.orbit(x, 0f);
  }
}
