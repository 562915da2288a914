package com.garrotia.projectx.client;

import com.google.common.base.Predicate;
import com.garrotia.projectx.sprites.data.Harness;

/**
 * Predicate for the harness option listing. Accepts only the harnesses that the current sprite
 * can equip.
 */
final class HarnessCompatiblePredicate implements Predicate
{
  private LoadoutPanel.HarnessList harnessList;
  private final LoadoutPanel panel;

  /**
   * The panel is read on every apply, so filtering follows whichever sprite is loaded at that
   * time.
   */
  HarnessCompatiblePredicate (final LoadoutPanel.HarnessList harnessList, final LoadoutPanel panel)
  {
    this.harnessList = harnessList;
    this.panel = panel;
  }

  /**
   * A current sprite is required. With _sprite null, apply throws NullPointerException.
   */
  @Override
  public boolean apply (final Object element)
  {
    // Elements must be Harness instances. Anything else throws ClassCastException instead of being
    // filtered out.
    final Harness harness = (Harness)element;
    // Equivalent to returning canEquip directly. Harnesses the sprite cannot equip are hidden.
    if (this.panel._sprite.isHarnessCompatible(
            this.panel._ctx.getConfigManager(), harness)) {
      return true;
    }
    return false;
  }
}
