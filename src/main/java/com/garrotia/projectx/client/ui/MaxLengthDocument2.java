/*
 * Adds nothing to MaxLengthDocument, so edits past the maximum length are still rejected.
 */
package com.garrotia.projectx.client.ui;

/**
 * A {@link MaxLengthDocument}.
 */
public class MaxLengthDocument2 extends MaxLengthDocument
{
    public MaxLengthDocument2 (int maxLength)
    {
        super(maxLength);
    }
}
