// Stand-in for the framework's SceneController (the controller of a scene place), written from
// this project's callers.
package com.garrotia.whirled.client;

import com.garrotia.crowd.client.PlaceController;

public class SceneController extends PlaceController
{
}
