// Stand-in for the framework's SceneDirector, written from this project's callers.
package com.garrotia.whirled.client;

public class SceneDirector extends com.garrotia.presents.client.BasicDirector
{
}
