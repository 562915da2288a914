package com.garrotia.projectx.shop.client;

import com.samskivert.util.StringUtil;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.Spacer;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.InputEvent;
import com.garrotia.opengl.gui.icon.Icon;
import com.garrotia.projectx.item.client.ItemSlot;
import com.garrotia.projectx.shop.config.GoodConfig;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Displays information about a particular good.
 */
public class GoodSlot extends UserInterface
{
    /** The visual state of the good slot. */
    public enum Mode {
        /**
         * Each mode pairs a button style with a price label style; PRICELESS has no price style.
         */
        NORMAL("Socket/Socket", "StatusLabel_money"),
        BUY("Socket/Buy/Socket", "StatusLabel_cost"),
        SELL("Socket/Sell/Socket", "StatusLabel_money"),
        PRICELESS("Socket/Priceless/Socket", null);

        public String getButtonStyle () {
            return _buttonStyle;
        }

        public String getPriceStyle () {
            return _priceStyle;
        }

        Mode (String buttonStyle, String priceStyle) {
            _buttonStyle = buttonStyle;
            _priceStyle = priceStyle;
        }
        protected String _buttonStyle;
        protected String _priceStyle;
    }

    public static Icon createIcon (ProjectXContext ctx, GoodConfig good)
    {
        return good.createIcon(ctx, ICON_SIZE);
    }

    /**
     * True when any bit of this mask is set in the event modifiers.
     */
    public static boolean isSecondary (InputEvent event)
    {
        return (0 != (event.getModifiers() & 0x18));
    }

    public GoodSlot (final ProjectXContext ctx)
    {
        super(ctx, "ui/shop/slot_tag/interface.dat");
        _ctx = ctx;

        // replace the good button with a tooltip good button
        Button obutton = (Button)getComponent("slot_ring");
        obutton.getParent().replace(obutton,
            _button = new ItemSlot.ItemButton(ctx) {
            @Override protected q createTooltipComponent (String tiptext) {
                // No tooltip when the slot is empty or the good gives no tooltip component.
                Component tcomp = _good == null ? null : 
                    _good.createTooltipComponent(ctx, _locked);
                return tcomp == null ? null :
                    ItemSlot.createButtonTooltip(ctx, tcomp, GoodSlot.this, 20);
            }
        });
        _button.setStyleConfigs(obutton.getStyleConfigs());
        _button.setPreferredSize(obutton.getPreferredSize(-1, -1));

        _label = (Label)getComponent("slot_label");
        _count = (Label)getComponent("itemcount");
        _name = (Label)getComponent("name_tag");
        _price = (Label)getComponent("price_tag");
        _currency = (Spacer)getComponent("crown_icon");
        _root = getComponent("slot");

        // listen for clicks on the icon
        _button.addListener(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                // Clicks on an empty slot do nothing.
                if (_good != null) {
                    goodPressed(isSecondary(event));
                }
            }
        });

        // support transfers from the slot
        _button.setTransferHandler(new GoodTransferHandler(ctx) {
            public int getSourceActions (Component comp) {
                // transfers are allowed if we have a good, unless it is in normal mode with
                // no remaining items
                return _good == null || (_mode == Mode.NORMAL && "0".equals(_count.getText())) ?
                    0 : 2;
            }
            protected GoodConfig getObject (Component comp) {
                return _good;
            }
        });

        // The top label starts hidden.
        setLabel("");
    }

    /**
     * Sets a text label to display at the top of the slot.
     */
    public void setLabel (String text)
    {
        // A blank text hides the label and leaves its old text in place.
        if (StringUtil.isBlank(text)) {
            _label.setVisible(false);
        } else {
            _label.setVisible(true);
            _label.setText(text);
        }
    }

    /**
     * Sets item configuration to display.
     */
    public void setGood (GoodConfig good)
    {
        setGood(good, Mode.NORMAL);
    }

    /**
     * Sets the item configuration to display and the mode.
     */
    public void setGood (GoodConfig good, Mode mode)
    {
        _good = good;
        // An empty slot hides the whole tree and keeps the previous mode.
        if (_good == null) {
            _root.setVisible(false);
            _button.setTooltipText(null);
        } else {
            // The mode must be set before setCount below, since it picks the hide rule.
            _mode = mode;
            _root.setVisible(true);
            _button.setStyleConfig(mode.getButtonStyle());
            _button.setIcon(createIcon(_good));
            // A non-null tooltip text here, against null for an empty slot; the content shown is
            // built from the good, not from this text.
            _button.setTooltipText("");
            _name.setText(_good.getName(_ctx));
            _price.setStyleConfig(mode.getPriceStyle());
            _currency.setStyleConfig(good.getStyleName());
            setPrice(_good.getCost());
            // Starts from the config's own count; callers may override it afterwards, as GoodInfo
            // does.
            setCount(_good.getCount());
        }
    }

    /**
     * Return the good that is being displayed.  If this returns null, the slot is empty.
     */
    public GoodConfig getGood ()
    {
        return _good;
    }

    /**
     * Sets the text to display in the slot's count indicator.  In normal mode the count
     * watermark is hidden for negative counts; in other modes, for counts of one or less.
     */
    public void setCount (int count)
    {
        // Normal mode hides only negative counts, so 0 still shows. Other modes hide 1 or less, so
        // buying a single unit shows no count. Before any good is set, the mode is null and the
        // second rule applies.
        if (_mode == Mode.NORMAL ? (count < 0) : (count <= 1)) {
            _count.setVisible(false);
        } else {
            _count.setVisible(true);
            _count.setText(String.valueOf(count));
        }
    }

    /**
     * Sets the item as being locked, which does nothing but gets passed through to good for
     * tooltip creation.
     */
    public void setLocked (boolean locked)
    {
        // Read only when a tooltip is built, so it can be set after setGood.
        _locked = locked;
    }

    /**
     * Sets the text to display in the slot's price.
     */
    public void setPrice (int price)
    {
        _price.setText(String.valueOf(price));
    }

    /**
     * Creates an icon for the specified item configuration.
     */
    protected Icon createIcon (GoodConfig good)
    {
        return createIcon(_ctx, good);
    }

    /**
     * Called when the item's icon is pressed.
     *
     * @param secondary true for a secondary press.
     */
    protected void goodPressed (boolean secondary)
    {
    }

    /** Used to show tooltips. */
    protected ProjectXContext _ctx;

    /** The root of our interface tree. */
    protected Component _root;

    /** The interactive button that makes up the good icon. */
    protected Button _button;

    /** Displays our label string (top text). */
    protected Label _label;

    /** Displays our count watermark. */
    protected Label _count;

    /** Displays the name of the good. */
    protected Label _name;

    /** Displays our price watermark. */
    protected Label _price;

    /** The icon for the currency. */
    protected Spacer _currency;

    /** The item that is displayed. */
    protected GoodConfig _good;

    /** The visual mode for the slot. */
    protected Mode _mode;

    /** Whether the good is shown as locked. */
    protected boolean _locked;

    /** The size of the good icons in pixels. */
    protected static final int ICON_SIZE = 38;
}
