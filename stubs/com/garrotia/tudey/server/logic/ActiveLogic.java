// Stand-in for the engine's ActiveLogic, written from this project's callers.
package com.garrotia.tudey.server.logic;

public class ActiveLogic extends MobileLogic
{
}
