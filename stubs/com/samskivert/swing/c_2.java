// Short name for Controller used by this project's callers.
package com.samskivert.swing;

public abstract class c_2 extends Controller
{
}
