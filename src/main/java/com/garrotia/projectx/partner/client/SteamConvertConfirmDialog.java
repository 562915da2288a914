package com.garrotia.projectx.partner.client;

import com.garrotia.projectx.client.ui.OptionDialog;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Asks once more before converting the account to a Steam account; on acceptance the director
 * logs off and logs on again with the Steam credentials.
 */
final class SteamConvertConfirmDialog extends OptionDialog
{
    SteamConvertConfirmDialog (SteamDirector director, ProjectXContext ctx, String bundle,
        String prompt, String cancel, String accept)
    {
        super(ctx, bundle, prompt, cancel, accept);
        _director = director;
    }

    @Override
    protected void wasAccepted ()
    {
        // Cancelling does nothing here; only acceptance hands over to the director.
        _director.showWhenLoggedOn();
    }

    private SteamDirector _director;
}
