// Stand-in for the framework's SceneObject (the distributed object of a scene), written from
// this project's callers.
package com.garrotia.whirled.data;

public class SceneObject extends com.garrotia.crowd.data.PlaceObject
{
}
