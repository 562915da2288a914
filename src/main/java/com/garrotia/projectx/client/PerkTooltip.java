/*
 * Builds a perk tooltip from the shared tooltip layout. The name comes from the perk's name key,
 * the type is the translated perk label, and the rarity shows the perk's level. It then fills the
 * layout's pill container with one entry per resolved variant of the perk.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.projectx.client.ui.ComponentTooltip;
import com.garrotia.projectx.item.config.VariantConfig;
import com.garrotia.projectx.sprites.data.SpritePerk;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

final class PerkTooltip extends ComponentTooltip
{
  private SpritePerk perk;

  PerkTooltip (final ProjectXContext ctx, final Component owner,
               final SpritePerk perk)
  {
    super(ctx, owner);
    this.perk = perk;
  }

  @Override public Component createTooltipComponent ()
  {
    final UserInterface tooltip = new UserInterface(
        this._ctx, "ui/window/tooltip.dat",
        "Name", this._ctx.xlate("sprites", this.perk.nameKey()),
        "Type",
        this._ctx.xlate("sprites", "m.perk"),
        "Body", "",
        "Flavor", "",
        "Rarity", String.valueOf(this.perk.level));
    // The layout's tooltip_pills component must be a Container, or this cast throws
    // ClassCastException.
    final Container container =
          (Container)tooltip.getComponent(
              "tooltip_pills");
    final MessageBundle bundle =
        this._ctx.getMessageManager().getBundle("item");
    // Each variant the config manager resolves adds one pill, built with the item bundle. When
    // none resolve, the container stays empty.
    for (final VariantConfig.Original original :
             VariantConfig.resolveAll(this._ctx.getConfigManager(), this.perk.variants)) {
      container.add(original.createTooltip(this._ctx, bundle));
    }
    return tooltip;
  }
}
