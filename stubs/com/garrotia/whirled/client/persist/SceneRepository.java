// Stand-in for the framework's SceneRepository, written from this project's callers.
package com.garrotia.whirled.client.persist;

public interface SceneRepository
{
}
