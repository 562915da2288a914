package com.garrotia.projectx.client.ui;

/**
 * A {@link NumericDocument} for prices: a non-negative number of at most nine digits.
 */
public class EnergyDocument2 extends NumericDocument
{
    public EnergyDocument2 ()
    {
        super(9);
    }

    @Override
    protected boolean validateEdit (String oldText, String newText)
    {
        return !newText.startsWith("-") && super.validateEdit(oldText, newText);
    }
}
