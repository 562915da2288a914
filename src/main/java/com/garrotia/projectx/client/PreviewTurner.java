/*
 * Spins a preview viewer's orbit camera while the left or right turn button is held, at π radians,
 * or half a turn, per second.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.camera.OrbitCameraHandler;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Viewer;
import com.garrotia.opengl.util.Tickable;

final class PreviewTurner implements Tickable
{
  private Button leftButton, rightButton;
  private Viewer view;

  PreviewTurner (final Button leftButton, final Button rightButton, final Viewer view)
  {
    this.leftButton = leftButton;
    this.rightButton = rightButton;
    this.view = view;
  }

  public void tick (final float elapsed)
  {
    float x = 0f;

    // orbit the camera while one of the two buttons is held
    if (this.leftButton.getState() == 3) {
      // If both buttons are held, left wins because it is checked first.
      x = 1f;
    } else if (this.rightButton.getState() == 3) {
      x = -1f;
    } else {
      return;
    }

    // Scaling by elapsed keeps the speed independent of frame rate. For example, an elapsed time
    // of 0.5 seconds with the left button gives π × 0.5 ≈ 1.571 radians.
    x = x * (float)Math.PI * elapsed;

    // The cast requires the viewer's camera handler to be an OrbitCameraHandler.
    final OrbitCameraHandler camera = (OrbitCameraHandler)this.view.getCameraHandler();
    camera.orbit(x, 0f);
  }
}
