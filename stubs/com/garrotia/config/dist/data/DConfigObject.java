// Stand-in for the engine's DConfigObject, written from this project's callers.
package com.garrotia.config.dist.data;

public class DConfigObject
{
}
