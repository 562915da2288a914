// Short name, used by this project's callers in the com.samskivert.util.Log property, of the
// logging provider that writes through java.util.logging; the Logger stand-in always does that,
// so the class holds nothing.
package com.samskivert.util;

public class K
{
}
