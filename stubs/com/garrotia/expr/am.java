// Stand-in for the engine's Scope under its short name, written from this project's callers.
package com.garrotia.expr;

public interface am extends Scope
{
}
