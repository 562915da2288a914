// Short name for ArrayUtil used by this project's callers.
package com.samskivert.util;

public class c_2 extends ArrayUtil
{
}
