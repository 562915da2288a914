// Stand-in for the invocation constants, written from this project's callers.
package com.garrotia.presents.data;

public interface InvocationCodes
{
    /** The answer of a request that succeeded. */
    String SUCCESS = "success";

    /** The failure of a request that hit an internal error. */
    String INTERNAL_ERROR = "m.internal_error";
}
