/*
 * Shows a window where the player places items into sockets and writes a message to wrap them with
 * a source item, then sends the source item id, the socket counts and the message through
 * ItemService.lockboxContents. Items picked in the TradeArsenalController are passed to the socket
 * panel's tryAdd, so every item faces the same ItemUtils.canReplaceItem check against the source
 * item. Every socket refresh enables the wrap_gift component only while the panel holds something,
 * and copies the item's count back to the trade panel. The arsenal is shown while the window is
 * attached and hidden when it is removed. The window closes on dismiss or when the ButtonSet's ag
 * override runs.
 */
package com.garrotia.projectx.item.client;

import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.TextArea;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.client.ui.InterfaceWindow;
import com.garrotia.projectx.client.ui.MaxLengthDocument2;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.equip.ItemUtils;
import com.garrotia.projectx.trade.cart.TradeArsenalController;
import com.garrotia.projectx.util.ProjectXContext;

public final class GiftWrapWindow extends InterfaceWindow
{
    /**
     * Construct a {@link GiftWrapWindow}.
     */
    public GiftWrapWindow (ProjectXContext ctx, Item item)
    {
        // The components below are looked up by name in the interface loaded from this file, so
        // the names and casts must match that file.
        super(ctx, "ui/gift/interface_wrap.dat");
        _ctx = ctx;
        _player = _ctx.getPlayerObject();
        _source = item;

        // get components
        _error = (StatusLabel) _interface.getComponent("error_msg");
        // _error is fetched before anything else because the document and socket-panel overrides
        // below write to it; it starts cleared.
        _error.setStatus("", false);
        _message = (TextArea) _interface.getComponent("message");
        _message.setDocument(new MaxLengthDocument2(300) {
            @Override protected boolean validateEdit (String ot, String nt) {
                // An edit that would make the text longer than _maxLength is refused with an error
                // status and the text is left as it was; an accepted edit clears the error before
                // the superclass check runs.
                if (nt.length() > _maxLength) {
                    _error.setStatus("item", "e.message_too_long", true);
                    return false;
                }
                _error.setStatus("", false);
                return super.validateEdit(ot, nt);
            }
        });

        // button listener
        _wrap = (e_2) _interface.getComponent("wrap_gift");
        _wrap.addListener$2eebd3b8(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                submitGift();
            }
        });
        // The button starts disabled because the socket panel starts empty; the refresh override
        // below enables it once an item is present.
        _wrap.setEnabled(false);

        // item panel
        _gift = new ItemSocketPanel(_ctx, _giftListMode) {
            @Override public boolean tryAdd (final Item item, int index) {
                // An item that fails the replace check against the source item shows
                // e.not_wrapable and is not added; an accepted item clears the error first.
                if (!ItemUtils.canReplaceItem(_ctx.getConfigManager(), _player, item, _source)) {
                    _error.setStatus("item", "e.not_wrapable", true);
                    return false;
                }
                _error.setStatus("", false);
                return super.tryAdd(item, index);
            }

            @Override public boolean refresh (final Item item, int count) {
                // The superclass result is returned unchanged; this override only adds the button
                // update and the count update.
                boolean removed = super.refresh(item, count);
                _wrap.setEnabled(!isEmpty());

                // update the item's count in the trade panel
                _itemTradePanel.updateItemCount(item.getItemId(), counts.count(item.getItemId()));
                return removed;
            }
        };
        _gift.addSockets((Container) getComponent("gifts"));

        // dismiss button
        _interface.addListener$77688d7e("dismiss", new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                dismiss();
            }
        });

        // Item panel for cart
        _itemTradePanel = new TradeArsenalController(_ctx) {
            @Override public void addToCart (Item item, int count) {
                // Items chosen in the trade panel go through _gift.tryAdd, so they face the same
                // wrap check as any other add.
                _gift.tryAdd(item, count);
            }
        };

        // finish layout
        pack();

        // add the window to the interface and center it
        ctx.getRoot().addWindow(this, true);
        // Centering happens after pack and addWindow, so it uses the packed size.
        center();
    }

    protected void submitGift ()
    {
        // Sends the source item id, the socket counts and the current message text. The ButtonSet
        // gets the error label, the "item" key and the wrap component, and its ag override closes
        // the window.
        _ctx.getClient().
            aR(ItemService.class).
            lockboxContents(
                    _source.getItemId(), _gift.getCounts(), _message.getText(),
                    new ButtonSet(_ctx, _error, "item") {
                        @Override public void ag (Object result) {
                            dismiss();
                        }
                    }.add(_wrap));
    }

    @Override // from InterfaceWindow
    protected void wasAdded ()
    {
        super.wasAdded();

        // The arsenal is visible only while this window is attached; wasRemoved hides it again.
        _itemTradePanel.setArsenalVisible(true);
    }

    @Override // from InterfaceWindow
    protected void wasRemoved ()
    {
        super.wasRemoved();

        _itemTradePanel.setArsenalVisible(false);
    }

    protected ProjectXContext _ctx;
    protected PlayerObject _player;
    protected e_2 _wrap;
    private TextArea _message;
    protected StatusLabel _error;

    protected TradeArsenalController _itemTradePanel;

    protected ItemSocketPanel _gift;

    protected Item _source;
    private static int _giftListMode = 1;
}
