// Stand-in for the recent updates of a scene, written from this project's callers, which only
// create and pass it along; the scene store here keeps no updates.
package com.garrotia.whirled.util;

public class UpdateList
{
}
