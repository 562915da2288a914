/*
 * Runs the mail compose screen: recipient, subject and body fields, crown and crystal amounts, and
 * up to 14 distinct attached items. Items arrive by dragging onto the panel or a slot, or through
 * the TradeUtil callback. All of these go through maybeAddItem and modifyItemCount, which keep
 * per-item counts in _itemCounts and first-attach order in _itemOrder. Each count change then
 * refreshes the inventory display, the fee and the slots. deliver packs everything into a SentMail
 * and hands it to the MailPanel, which returns to the inbox on success.
 */
package com.garrotia.projectx.uplink.client;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.EditableTextComponent;
import com.garrotia.opengl.gui.TextField;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.text.Document;
import com.garrotia.projectx.client.ui.NameDialog;
import com.garrotia.projectx.client.ui.PlayerCrownsDocument;
import com.garrotia.projectx.client.ui.PlayerCrystalDocument;
import com.garrotia.projectx.item.client.ItemSlot;
import com.garrotia.projectx.item.client.ItemTransferHandler;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.trade.client.TradeUtil;
import com.garrotia.projectx.uplink.data.ReceivedMail;
import com.garrotia.projectx.uplink.data.SentMail;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.projectx.util.Resulting;
import com.garrotia.util.Name;

import java.util.Iterator;
import java.util.List;

/**
 * Displays the mail composition interface.
 */
public class ComposePanel extends UserInterface
{
    /**
     * The arg chooses the prefill. A ReceivedMail sets up a reply with a locked recipient. A Name
     * or String sets only the recipient. An Iterable is read as recipient, subject, body in that
     * order, stopping at the first missing element. Any other value, including null, leaves the
     * fields blank.
     */
    public ComposePanel (final ProjectXContext ctx, MailPanel mpanel, Object arg)
    {
        super(ctx, "ui/uplink/parts/interface_mailcompose.dat");
        _ctx = ctx;
        _mpanel = mpanel;

        _attachArea = (Container)getComponent("attachment_area");

        // listen for inventory items being added, removed, etc.
        _tradeUtil = new TradeUtil(ctx) {
            @Override public void maybeTradeItem (Item item) {
                maybeAddItem(item);
            }
        };

        // listen for inventory items being dragged
        setTransferHandler(new ItemTransferHandler(ctx) {
            // Always accepts and opens the attach area as a side effect, so whether an item is
            // really taken is decided later in importObject.
            @Override protected boolean canImport (Component comp) {
                // when item dragging starts, begin attaching
                startAttaching();
                return true;
            }

            @Override protected boolean importObject (Component comp, Item item) {
                return maybeAddItem(item);
            }
        });

        // hide the attach area
        _attachArea.setVisible(false);

        // create the listeners
        addListener("button_attach", new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                startAttaching();
            }
        });
        setVisible("button_attach", true);

        addListener("button_discard", new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                _mpanel.showPane(MailPanel.Pane.INBOX);
            }
        });

        _deliver = (Button)getComponent("button_send");
        _deliver.addListener(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                deliver();
            }
        });

        _subject = (EditableTextComponent)getComponent("form_subject");
        _body = (EditableTextComponent)getComponent("form_body");

        _crowns = (EditableTextComponent)getComponent("crowns");
        _crystal = (EditableTextComponent)getComponent("crystal");
        // One listener serves both amount documents, so editing either crowns or crystal
        // recomputes the displayed fee.
        Document.Listener docListener = new Document.Listener() {
            public void textInserted (Document doc, int offset, int length) {
                updateCost();
            }
            public void textRemoved (Document doc, int offset, int length) {
                updateCost();
            }
        };

        Document doc = new PlayerCrownsDocument(ctx);
        doc.addListener(docListener);
        _crowns.setDocument(doc);

        doc = new PlayerCrystalDocument(ctx);
        doc.addListener(docListener);
        _crystal.setDocument(doc);

        configureSlots();

        // Swaps the layout's plain form_to field for a name field, copying its styles and
        // preferred size so the layout does not shift.
        _to = NameDialog.createNameField(ctx);
        TextField oldField = (TextField)getComponent("form_to");
        _to.setStyleConfigs(oldField.getStyleConfigs());
        _to.setPreferredSize(oldField.getPreferredSize(-1, -1));
        replace("form_to", _to);

        // Run once up front so the fee label is filled before any input; with nothing attached it
        // shows only mailFee.
        updateCost();

        if (arg instanceof ReceivedMail) {
            // setup a reply to receivedMail
            ReceivedMail regarding = (ReceivedMail)arg;
            _to.setText(String.valueOf(regarding.sender));
            _to.setEnabled(false);
            _subject.setText(createReplySubject(regarding.subject));

        } else if (arg instanceof Name || arg instanceof String) {
            _to.setText(String.valueOf(arg));

        } else if (arg instanceof Iterable<?>) {
            // setup from a sequence of: "to", "subject", "body"
            Iterator<?> itr = ((Iterable<?>)arg).iterator();
            if (itr.hasNext()) {
                _to.setText(String.valueOf(itr.next()));
                if (itr.hasNext()) {
                    _subject.setText(String.valueOf(itr.next()));
                    if (itr.hasNext()) {
                        _body.setText(String.valueOf(itr.next()));
                    }
                }
            }
        }

        NameDialog.createNameValidator(_to, _deliver, false);
    }

    /**
     * Creates exactly 14 slots, matching the size of _slots and the limit of 14 used in
     * maybeAddItem and updateSlots.
     */
    protected void configureSlots ()
    {
        Container tainer = (Container)getComponent("attachments");
        for (int ii = 0; ii < 14; ii++) {
            final ItemSlot slot = _slots[ii] = new ItemSlot(_ctx) {
                // Pressing a slot or dragging its item out removes one unit of that item, while
                // dropping onto a slot adds one.
                @Override protected void itemPressed () {
                    maybeRemoveItem(_item);
                }

                @Override protected boolean dropItem (Item item) {
                    return maybeAddItem(item);
                }

                @Override protected void itemMoved () {
                    maybeRemoveItem(_item);
                }
            };
            slot.setDragEnabled(true);
            slot.setDropEnabled(true);
            slot.setItem(null);
            tainer.add(slot);
        }
    }

    @Override protected void wasAdded ()
    {
        super.wasAdded();

        // show the inventory if the attach area is visible
        _tradeUtil.showInventory(_attachArea.isVisible());

        // Focus goes to the first blank of recipient and subject, otherwise the body. For a reply
        // both are filled, so the body gets focus.
        if ("".equals(_to.getText().trim())) {
            _to.requestFocus();
        } else if ("".equals(_subject.getText().trim())) {
            _subject.requestFocus();
        } else {
            _body.requestFocus();
        }
    }

    @Override protected void wasRemoved ()
    {
        super.wasRemoved();

        // leaving this interface, hide the inventory
        _tradeUtil.showInventory(false);
    }

    /**
     * Creates the subject of a reply, adding the regarding prefix unless it is already there.
     */
    protected String createReplySubject (String subject)
    {
        // If the translated prefix were "Re:", then "Hello" becomes "Re: Hello", while "Re: Hello"
        // is returned unchanged so replies do not stack prefixes.
        String re = _ctx.xlate("uplink", "m.regarding");
        return subject.startsWith(re) ? subject : (re + " " + subject);
    }

    protected void updateCost ()
    {
        // The attach fee is added once whenever crowns or crystal is positive or any item is
        // attached, regardless of how many. For example, a fee of 10 plus an attach fee of 5 gives
        // 15.
        int cost = _ctx.getServerObject().mailFee;
        if (getCrowns() > 0 || getCrystal() > 0 || !_itemCounts.isEmpty()) {
            cost += _ctx.getServerObject().mailAttachFee;
        }
        setText("cost", String.valueOf(cost));
    }

    protected void startAttaching ()
    {
        // Return early because drag starts call this repeatedly, and the inventory only needs
        // showing once.
        if (_attachArea.isVisible()) {
            return;
        }
        _attachArea.setVisible(true);
        setVisible("button_attach", false);

        // show the inventory
        _tradeUtil.showInventory(true);
    }

    protected boolean maybeAddItem (Item item)
    {
        if (!_ctx.getPlayerObject().canTrade(_ctx.getConfigManager(), item)) {
            _mpanel.getStatusLabel().setStatus("item", "e.untradeable", true);
            return false;
        } else {
            _mpanel.getStatusLabel().setText("");
        }

        // A new distinct item is refused once 14 distinct ids are attached, since each id needs
        // its own slot. More units of an item already attached are still allowed.
        if (!_itemCounts.contains(item.getItemId()) &&
                _itemCounts.elementSet().size() >= 14) {
            return false;
        }
        return modifyItemCount(item, +1);
    }

    protected boolean maybeRemoveItem (Item item)
    {
        return modifyItemCount(item, -1);
    }

    /**
     * Clamps the count to the range from 0 to the item's own stack size. For example, with a stack
     * of 3 and 3 already attached, +1 stays at 3 and returns false, so the drop is refused.
     * Removing at 0 likewise stays at 0.
     */
    protected boolean modifyItemCount (Item item, int delta)
    {
        Long itemId = item.getItemId();
        int oldCount = _itemCounts.count(itemId);
        int max = item.getCount();
        int newCount = Math.max(0, Math.min(max, oldCount + delta));
        _itemCounts.setCount(itemId, newCount);

        // Ids leave _itemOrder when their count reaches zero, so the remaining slots close the gap
        // when updateSlots refills them in order.
        if (newCount == 0) {
            _itemOrder.remove(itemId);
        } else if (!_itemOrder.contains(itemId)) {
            _itemOrder.add(itemId);
        }

        // Tells TradeUtil the attached count so the inventory view can reflect what is committed
        // to the mail.
        _tradeUtil.updateItemCount(itemId, newCount);
        updateCost();
        updateSlots();
        return newCount != oldCount;
    }

    protected void updateSlots ()
    {
        int ii = 0, nn = _itemOrder.size();
        for ( ; ii < nn; ii++) {
            // Each attached id is looked up in the player's current items to fill slots in attach
            // order. The loop below clears every slot past the last attached item.
            Item item = _ctx.getPlayerObject().items.get(_itemOrder.get(ii));
            _slots[ii].setItem(item);
            _slots[ii].setCount(_itemCounts.count(item.getItemId()));
        }
        for ( ; ii < 14; ii++) {
            _slots[ii].setItem(null);
        }
    }

    protected int getCrowns ()
    {
        // Blank or non-numeric text counts as 0, so such input neither triggers the attach fee nor
        // sends any amount.
        try {
            return Integer.parseInt(_crowns.getText().trim());
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    protected int getCrystal ()
    {
        try {
            return Integer.parseInt(_crystal.getText().trim());
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    protected void deliver ()
    {
        // create the mail and send it
        final SentMail out = new SentMail();
        out.recipient = new Name(_to.getText().trim());
        out.subject = _subject.getText().trim();
        out.body = _body.getText();
        // itemIds is left unset when nothing is attached; otherwise it maps each item id to the
        // number of units attached.
        if (!_itemCounts.isEmpty()) {
            out.itemIds = Maps.newHashMap();
            for (Multiset.Entry<Long> entry : _itemCounts.entrySet()) {
                out.itemIds.put(entry.getElement(), Integer.valueOf(entry.getCount()));
            }
        }
        out.crowns = getCrowns();
        out.crystal = getCrystal();

        // Send stays disabled while the request is pending so it cannot be delivered twice. Only a
        // failure re-enables it, since success leaves this pane.
        _deliver.setEnabled(false);
        _mpanel.deliver(out, new Resulting<Void>("") {
            // return to the inbox
            @Override public void requestCompleted (Void result) {
                _mpanel.showPane(MailPanel.Pane.INBOX);
            }

            @Override public void requestFailed (Exception cause) {
                _deliver.setEnabled(true);
            }
        });
    }

    protected ProjectXContext _ctx;
    protected MailPanel _mpanel;
    protected Button _deliver;
    protected TextField _to;
    protected EditableTextComponent _subject;
    protected EditableTextComponent _body;
    protected EditableTextComponent _crowns;
    protected EditableTextComponent _crystal;
    protected ItemSlot[] _slots = new ItemSlot[14];
    /**
     * Number of units attached per item id; ids whose count drops to zero no longer appear in its
     * elementSet.
     */
    protected Multiset<Long> _itemCounts = HashMultiset.create();
    /**
     * Distinct attached ids in the order they were first added; it holds exactly the ids with a
     * nonzero count in _itemCounts.
     */
    protected List<Long> _itemOrder = Lists.newArrayList();
    protected Container _attachArea;
    protected TradeUtil _tradeUtil;
}
