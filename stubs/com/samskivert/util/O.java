// Short name for ListUtil used by this project's callers (a = indexOf).
package com.samskivert.util;

public class O extends ListUtil
{
}
