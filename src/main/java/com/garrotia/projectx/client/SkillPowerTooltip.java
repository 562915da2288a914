/*
 * Tooltip provider for a skill power icon. After a half-second timeout it builds the shared
 * tooltip layout in the default window style. The name and description come from the icon's keys
 * in the sprites bundle, and the type is the uppercased skill power label. It supplies empty plain
 * text, and createComponent ignores its text argument.
 */
package com.garrotia.projectx.client;

import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.TooltipProvider;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.projectx.sprites.config.BattleSpriteConfig;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

final class SkillPowerTooltip extends TooltipProvider
{
  private ProjectXContext context;
  private BattleSpriteConfig.NamedIcon icon;

  SkillPowerTooltip (final ProjectXContext context, final BattleSpriteConfig.NamedIcon icon)
  {
    this.context = context;
    this.icon = icon;
  }

  @Override public float getTimeout ()
  {
    return 0.5f;
  }
  @Override public String getWindowStyle ()
  {
    return "Default/Window";
  }
  @Override public String getText ()
  {
    return "";
  }
  @Override public Component createComponent (final AlContext source,
                                              final String text)
  {
    final MessageBundle bundle =
        this.context.getMessageManager().getBundle("sprites");
    // The icon's name and desc are looked up directly as bundle keys. toUpperCase uses the default
    // locale, and Rarity is fixed at -1.
    return new UserInterface(
        this.context, "ui/window/tooltip.dat",
        "Name", bundle.get(this.icon.name),
        "Type", bundle.get("m.skill_power").toUpperCase(),
        "Body", bundle.get(this.icon.desc),
        "Flavor", "",
        "Rarity", String.valueOf(-1));
  }
}
