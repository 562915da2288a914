/*
 * ButtonSet subclass that carries the gift-unwrap response to a LockboxView. The b handler shows
 * the exception message as the lockbox's status key. The ag handler casts the response to a
 * multiset of items, dismisses the gift window and then shows those rewards in the lockbox.
 */
package com.garrotia.projectx.item.client;

import com.google.common.collect.Multiset;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;

final class GiftUnwrapListener extends ButtonSet
{
    private LockboxView lockboxView;
    private GiftUnwrapWindow window;

    GiftUnwrapListener
         (GiftUnwrapWindow window,
          ProjectXContext ctx, String bundle,
          LockboxView lockboxView)
    {
        super(ctx, bundle);
        this.window = window;
        this.lockboxView = lockboxView;
    }

    @Override
    public final void b (Exception cause) {
        lockboxView.setStatusKey(cause.getMessage());
    }

    @Override
    public final void ag (Object rsp) {
        @SuppressWarnings("unchecked")
        Multiset<Item> rewards = (Multiset<Item>)rsp;

        final GiftUnwrapWindow window = this.window;
        window.dismiss();
        lockboxView.showRewards(rewards);
    }
}
