/*
 * Handles mouse input on one of the three knight card previews built by CharacterSelectView. A
 * press on a card whose delete button is showing selects that knight through the view. A press on
 * any other card posts a switch to a PrologueScreen that creates a character. Entering and leaving
 * the card swap the style configs of the backing and banner and recolor the preview model. They do
 * this through the ColorState the view gave that model, and they toggle the card's KnightCardModel
 * highlight. Every handler does nothing while the view's _busy flag is set.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.opengl.gui.event.MouseAdapter;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.opengl.renderer.state.ColorState;
import com.garrotia.util.Name;

/**
 * Listens for things to happen to the cards that represent the users knights.
 */
final class CardListener extends MouseAdapter
{
    CardListener (CharacterSelectView view,
                  e_2 deleteButton,
                  int cardIndex,
                  Label nameLabel,
                  q cardBacking,
                  q createBanner,
                  ColorState colorState)
    {
        this.view = view;
        this._deleteButton = deleteButton;
        this._cardIndex = cardIndex;
        this._nameLabel = nameLabel;
        this._cardBacking = cardBacking;
        this._createBanner = createBanner;
        this._colorState = colorState;
    }

    @Override // documentation inherited
    public void mousePressed (MouseEvent event)
    {
        // selectKnight sets _busy and only its failure callback clears it, so presses made while a
        // select request is pending are ignored.
        if (!view._busy) { // disable selection once an option has been chosen
            // clearCard hides the delete button, so a visible button means wasAdded filled this
            // card with a played knight.
            if (_deleteButton.isVisible()) {
                // select the specified character
                view.selectKnight(_cardIndex, new Name(_nameLabel.getText()));
            } else {
                // display a creating message
                view._status.setStatus(view._msgs.get("m.creating"), false);
                // wasAdded stores the knight's Name under "knight" only for knights whose
                // sessionSeconds is -1. The label text alone would give only a String.
                final Name property = (Name)_nameLabel.getProperty("knight");

                // create the specified character
                view._ctx.xb().getRunQueue().postRunnable(
                        new Runnable() {
                            // This runs later from the run queue, not inside the mouse handler.
                            public void run() {
                                    view._ctx.xb().c(
                                    new PrologueScreen(view._ctx, false, property));
                                }
                            });
            }
        }
    }

    @Override // documentation inherited
    public void mouseEntered (MouseEvent event)
    {
        if (!view._busy) {
            update(true);
            _cardBacking.setStyleConfig("CardBackingHover");
            _createBanner.setStyleConfig("CreateBannerHover");
        }
    }

    @Override // documentation inherited
    public void mouseExited (MouseEvent event)
    {
        if (!view._busy) {
            update(false);
            _cardBacking.setStyleConfig("CardBacking");
            _createBanner.setStyleConfig("CreateBanner");
        }
    }

    /**
     * Updates the color and animation of this card's model for the hover state.
     */
    private void update (boolean hover)
    {
        CharacterSelectView.KnightCardModel cardModel;
        // The preview model was given this same ColorState in the view's constructor, so changing
        // its color recolors the model: white while hovered, the view's 0.5 gray otherwise.
        // setDirty flags the change.
        _colorState.getColor().set(hover ? Color4f.WHITE : view._highlightColor);
        _colorState.setDirty(true);
        // The entry is null for cards that clearCard emptied, so only cards showing a knight model
        // animate.
        if ((cardModel = view._cardModels[_cardIndex]) != null) {
            cardModel.setHighlighted(hover);
        }
    }

    private e_2 _deleteButton;
    private Label _nameLabel;
    private int _cardIndex;
    private q _cardBacking;
    private ColorState _colorState;
    private q _createBanner;
    final CharacterSelectView view;
}
