package com.garrotia.projectx.client.ui;

/**
 * A {@link NumericDocument} for prices: a non-negative number of at most nine digits.
 */
public class PriceDocument extends NumericDocument
{
    public PriceDocument ()
    {
        super(9);
    }

    @Override
    protected boolean validateEdit (String oldText, String newText)
    {
        // A leading minus is refused whatever NumericDocument allows; length is limited by the 9
        // passed to NumericDocument.
        return !newText.startsWith("-") && super.validateEdit(oldText, newText);
    }
}
