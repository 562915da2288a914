// Stand-in for a change to a scene model, written from this project's callers, which only name
// the type.
package com.garrotia.whirled.data;

import com.garrotia.io.SimpleStreamableObject;

public class SceneUpdate extends SimpleStreamableObject
{
}
