/*
 * Window showing a received gift's sender and message, with buttons to unwrap, report the sender
 * or dismiss. Unwrapping opens a LockboxView for the gift box's config, wraps the unwrap button in
 * a GiftUnwrapListener and sends the unwrap request with it. On success that listener closes this
 * window and shows the rewards. Reporting opens a complaint dialog naming the sender and carrying
 * the gift's item id.
 */
package com.garrotia.projectx.item.client;

import com.garrotia.config.ConfigManager;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.client.SupportComplaintDialog;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.client.ui.InterfaceWindow;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.GiftBoxItem;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

/**
 * Shows a received gift and lets the player unwrap it or report the sender.
 */
public final class GiftUnwrapWindow extends InterfaceWindow
{
    private ProjectXContext ctx;
    private MessageBundle _msgs;
    private GiftBoxItem giftBox;
    private e_2 unwrapButton;

    public GiftUnwrapWindow (ProjectXContext ctx, GiftBoxItem item) {
        super(ctx, "ui/gift/interface_unwrap.dat");
        this.ctx = ctx;
        giftBox = item;

        _msgs = this.ctx.getMessageManager().dI("item");

        unwrapButton = (e_2) _interface.getComponent("unwrap_gift");
        unwrapButton.addListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                unwrapGift();
            }
        });

        _interface.setText("from", giftBox.getWrapperName());
        _interface.setText("message", giftBox.getMessage());

        _interface.addListener("report_player", new ActionListener() {
            @Override
            public void actionPerformed (ActionEvent event) {
                reportSender();
            }
        });
        _interface.addListener("dismiss", dismissListener());

        // center runs after pack, so it positions the window using its packed size.
        pack();
        ctx.getRoot().addWindow(this, true);
        center();
    }

    protected final void unwrapGift() {
        ConfigManager configManager = this.ctx.getConfigManager();
        // The cast assumes the gift box item's original config is an ItemConfig.GiftBox.
        ItemConfig.GiftBox giftBoxConfig = (ItemConfig.GiftBox)giftBox.getOriginal(configManager);
        LockboxView lockboxView = new LockboxView(this.ctx, giftBoxConfig);
        lockboxView.setTitle(_msgs.get("m.unwrapping"));
        ButtonSet listener = new GiftUnwrapListener(
            this, this.ctx, "item", lockboxView).add(unwrapButton);
        // The lockbox opens before the request is sent, so the listener always has a view to
        // update.
        this.ctx.getRoot().addWindow(lockboxView, true);
        this.ctx.getClient().aR(ItemService.class).unwrapGift(giftBox.getItemId(), listener);
    }

    protected final void reportSender () {
        // The complaint targets the sender by the wrapper name stored on the gift.
        Name name = new Name(giftBox.getWrapperName());
        new SupportComplaintDialog(ctx, name).setGiftboxId(giftBox.getItemId()).show(true);
    }
}
