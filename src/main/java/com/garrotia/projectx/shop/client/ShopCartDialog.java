/*
 * Side window that shows the shop's goods next to the cart. It picks a token-grouped or an
 * item-group view depending on the shop type, and ties its own dismissal to the owning ShopPanel.
 */
package com.garrotia.projectx.shop.client;

import com.garrotia.projectx.client.ClientPanel;
import com.garrotia.projectx.client.SidePanelWindow;
import com.garrotia.projectx.shop.data.ShopDialogInfo;
import com.garrotia.projectx.util.ProjectXContext;

final class ShopCartDialog extends SidePanelWindow<GoodsListBase>
{
    ShopCartDialog (ShopPanel shopPanel, ProjectXContext ctx, boolean shown)
    {
        super(ctx, false);
        _shopPanel = shopPanel;
    }

    @Override
    public final void dismiss ()
    {
        // While the shop panel is shown, closing this window closes the whole shop instead.
        // ShopPanel.wasRemoved in turn dismisses this window.
        if (_shopPanel.isAdded()) {
            _shopPanel.dismiss();
        } else {
            super.dismiss();
        }
    }

    @Override
    public final ClientPanel createPanel (ProjectXContext ctx)
    {
        return (_shopPanel._info.type == ShopDialogInfo.Type.TOKEN) ?
            new TokenGoodsView(ctx, _shopPanel) : new GroupGoodsView(ctx, _shopPanel);
    }

    private ShopPanel _shopPanel;
}
