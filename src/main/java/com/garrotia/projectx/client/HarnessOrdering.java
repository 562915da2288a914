/*
 * Orders harnesses for display by the ordinal of their original config's damage type, then by that
 * config's localized name. Each comparison resolves both harnesses through the panel's config
 * manager, so the panel's context must be set before sorting.
 */
package com.garrotia.projectx.client;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.garrotia.projectx.sprites.config.HarnessConfig;
import com.garrotia.projectx.sprites.data.Harness;

final class HarnessOrdering extends Ordering
{
  private LoadoutPanel.HarnessList harnessList;
  private final LoadoutPanel panel;

  HarnessOrdering (final LoadoutPanel.HarnessList harnessList, final LoadoutPanel panel)
  {
    this.harnessList = harnessList;
    this.panel = panel;
  }

  @Override public int compare (final Object element1, final Object element2)
  {
    final Harness harness1 = (Harness)element1;
    final Harness harness2 = (Harness)element2;
    final HarnessConfig.Original original1 = harness1.getOriginal(
        this.panel._ctx.getConfigManager());
    final HarnessConfig.Original original2 = harness2.getOriginal(
        this.panel._ctx.getConfigManager());
    // For example, a harness whose damage type has ordinal 0 sorts before one with ordinal 2
    // whatever their names. Equal ordinals fall back to the names, which ComparisonChain compares
    // with compareTo, so case matters.
    return ComparisonChain.start()
        .compare(original1.damageType.ordinal(), original2.damageType.ordinal())
        .compare(
            original1.getName(this.panel._ctx),
            original2.getName(this.panel._ctx))
        .result();
  }
}
