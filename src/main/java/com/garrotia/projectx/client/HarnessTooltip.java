/*
 * Builds a harness tooltip from the shared tooltip layout. It is filled from the harness's
 * original config: the localized name, the translated harness type label, and the translated
 * description as flavor text.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.projectx.client.ui.ComponentTooltip;
import com.garrotia.projectx.sprites.config.HarnessConfig;
import com.garrotia.projectx.sprites.data.Harness;
import com.garrotia.projectx.util.ProjectXContext;

final class HarnessTooltip extends ComponentTooltip
{
  private Harness harness;

  HarnessTooltip (final ProjectXContext ctx, final Component owner,
                  final Harness harness)
  {
    super(ctx, owner);
    this.harness = harness;
  }

  @Override public Component createTooltipComponent ()
  {
    // The config is resolved each time a tooltip component is created, so it reflects the config
    // manager at that moment.
    final HarnessConfig.Original original =
        this.harness.getOriginal(this._ctx.getConfigManager());
    // Body is blank and Rarity is fixed at -1, unlike the perk tooltip, which passes the perk's
    // level.
    return new UserInterface(
        this._ctx, "ui/window/tooltip.dat",
        "Name", original.getName(this._ctx),
        "Type",
        this._ctx.xlate("sprites", "m.harness"),
        "Body", "",
        "Flavor",
        this._ctx.xlate(
            "sprites", original.desc),
        "Rarity", String.valueOf(-1));
  }
}
