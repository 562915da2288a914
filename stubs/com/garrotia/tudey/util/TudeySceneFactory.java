// Stand-in for the engine's TudeySceneFactory, written from this project's callers.
package com.garrotia.tudey.util;

public class TudeySceneFactory
{
}
