// Short name for StringUtil used by this project's callers.
package com.samskivert.util;

public class aq extends StringUtil
{
}
