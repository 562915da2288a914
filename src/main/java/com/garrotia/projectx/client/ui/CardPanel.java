package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.layout.GroupLayout;
import com.garrotia.projectx.util.ProjectXContext;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * A row of action cards: each card is a button showing its image and the translation of its key,
 * enabled as the card says, that runs the card's {@link Card#execute} when clicked.
 */
public class CardPanel extends Container
{
    /**
     * One action card.
     */
    public abstract static class Card
    {
        public Card (String key, String image)
        {
            // Cards are enabled unless stated otherwise.
            this(key, image, true);
        }

        public Card (String key, String image, boolean enabled)
        {
            _key = key;
            _image = image;
            _enabled = enabled;
        }

        /**
         * Performs the card's action.
         */
        public abstract void execute ();

        /**
         * Returns the tooltip text of the card's button, or null for none.
         */
        public String K ()
        {
            // The default of null gives the button no tooltip.
            return null;
        }

        protected String _key, _image;
        protected boolean _enabled;
    }

    public CardPanel (ProjectXContext ctx, String bundle, List<? extends Card> cards)
    {
        super(ctx, GroupLayout.makeHoriz(GroupLayout.CENTER));
        for (final Card card : cards) {
            // The card key is both the translation key of the label and the button's action.
            Button button = new Button(ctx, ctx.xlate(bundle, card._key), new ActionListener() {
                public void actionPerformed (ActionEvent event) {
                    // Each button runs the card it was made for, because the final loop variable
                    // is captured per iteration.
                    card.execute();
                }
            }, card._key);
            button.setIcon(IconUtil.getIcon(ctx, card._image));
            // The enabled state is read once here; changing _enabled later does not affect the
            // button.
            button.setEnabled(card._enabled);
            button.setTooltipText(card.K());
            add(button);
            _buttons.add(button);
        }
    }

    /**
     * Returns the buttons of the cards, in the order the cards were given.
     */
    public List<Button> getCardButtons ()
    {
        // This is the panel's own list, not a copy, so changes to it change the panel's list.
        return _buttons;
    }

    protected List<Button> _buttons = Lists.newArrayList();
}
