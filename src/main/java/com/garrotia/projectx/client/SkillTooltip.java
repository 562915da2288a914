/*
 * Builds a skill tooltip for an owning component from the shared tooltip layout. The name and
 * description come from the icon's keys in the sprites bundle, the type is the uppercased skill
 * label, and the flavor line states the cooldown.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.projectx.client.ui.ComponentTooltip;
import com.garrotia.projectx.sprites.config.BattleSpriteConfig;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

final class SkillTooltip extends ComponentTooltip
{
  /**
   * Two contexts are held. The inherited one builds the UserInterface, while this one supplies the
   * sprites bundle and the cooldown translation.
   */
  private ProjectXContext context;
  private BattleSpriteConfig.NamedIcon icon;
  private int cooldown;

  SkillTooltip (final ProjectXContext ctx, final Component owner,
                final ProjectXContext context, final BattleSpriteConfig.NamedIcon icon,
                final int cooldown)
  {
    super(ctx, owner);
    this.context = context;
    this.icon = icon;
    this.cooldown = cooldown;
  }

  @Override public Component createTooltipComponent ()
  {
    final MessageBundle bundle =
        this.context.getMessageManager().getBundle("sprites");
    // The cooldown is turned into a string and composed with the m.pet_skillcooldown key before
    // translation in the projectx bundle. For example, a cooldown of 3 is passed as the argument
    // "3".
    return new UserInterface(
        this._ctx, "ui/window/tooltip.dat",
        "Name", bundle.get(this.icon.name),
        "Type", bundle.get("m.skill").toUpperCase(),
        "Body", bundle.get(this.icon.desc),
        "Flavor",
        this.context.xlate(
            "projectx", MessageBundle.compose("m.pet_skillcooldown",
                                              String.valueOf(this.cooldown))),
        "Rarity", String.valueOf(-1));
  }
}
