/*
 * Builds a map screen of place icons laid out in centered horizontal rows, and keeps each icon's
 * friend marker current. The constructor loads the UI definition, sets the title and empties the
 * "rows" container; rows are then appended with addRow and filled with PlacePanel instances. While
 * the panel is added, a listener on the player object watches the "friends" set, and each change
 * walks every row to refresh each PlacePanel's friend marker. On every render, each Row asks its
 * PlacePanels to draw current-connection lines and then path lines. PlacePanel supplies neutral
 * defaults, and TownPanel overrides them with data from a town summary.
 */
package com.garrotia.projectx.client;

import com.google.common.collect.Lists;
import com.garrotia.media.image.Colorization;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.background.ImageBackground;
import com.garrotia.opengl.gui.layout.GroupLayout;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.opengl.renderer.Renderer;
import com.garrotia.opengl.renderer.config.ColorizationConfig;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.NamedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.item.client.ItemSlot;
import com.garrotia.projectx.social.data.FriendEntry;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.projectx.town.data.TownSummary;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

import org.lwjgl.opengl.GL11;

/**
 * Abstract because each concrete map must supply its own title through getTitle.
 */
public abstract class BaseMapPanel extends UserInterface
{
    public BaseMapPanel (ProjectXContext ctx, String name)
    {
        super(ctx, name);
        _ctx = ctx;
        // getTitle runs inside this constructor, before any subclass constructor body, so an
        // override must not depend on fields that the subclass sets in its own constructor.
        setText("title", getTitle());
        _rows = (Container)getComponent("rows");
        // Empties the loaded "rows" container so it holds only what addRow appends; friendsUpdated
        // casts every child of it to Container and relies on this.
        _rows.removeAll();
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();
        // The listener is attached only while the panel is added and is detached in wasRemoved, so
        // a panel off screen gets no friend updates.
        _ctx.getPlayerObject().addListener(_friendlist);
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();
        _ctx.getPlayerObject().removeListener(_friendlist);
    }

    protected abstract String getTitle ();

    /**
     * Walks two levels, rows and then their children, and refreshes only PlacePanel children; any
     * other component in a row is skipped.
     */
    protected void friendsUpdated ()
    {
        int rowCount = _rows.getComponentCount();
        for (int i = 0; i < rowCount; i++) {
            Container row = (Container)_rows.getComponent(i);
            int count = row.getComponentCount();
            for (int j = 0; j < count; j++) {
                Component comp = row.getComponent(j);
                if (comp instanceof PlacePanel) {
                    ((PlacePanel)comp).friendsUpdated();
                }
            }
        }
    }

    /**
     * Appends the new row below the existing ones and returns it so the caller can fill it; gap is
     * handed to the row's GroupLayout as the spacing between its children.
     */
    protected Row addRow (int gap)
    {
        Row row = new Row(_ctx, gap);
        _rows.add(row);
        return row;
    }

    public class Row extends Container
    {
        public Row (ProjectXContext ctx, int gap)
        {
            super(ctx, GroupLayout.makeHoriz(GroupLayout.CENTER));
            ((GroupLayout)_layout).setGap(gap);
        }

        /**
         * Returns the container's own child list rather than a new list, so changes made through
         * it change the row.
         */
        public List<Component> getChildren ()
        {
            return _children;
        }

        @Override // documentation inherited
        protected void renderComponent (Renderer renderer)
        {
            // Connection lines are drawn only after the container's own rendering has run.
            super.renderComponent(renderer);

            // Two separate passes make every current connection in the row draw before any path
            // connection, so path lines are laid over current ones where they cross.
            int count = getComponentCount();
            for (int i = 0; i < count; i++) {
                Component comp = getComponent(i);
                if (comp instanceof PlacePanel) {
                    ((PlacePanel)comp).drawCurrentConnections(CURRENT_CONNECTION);
                }
            }

            int pathCount = getComponentCount();
            for (int i = 0; i < pathCount; i++) {
                Component comp = getComponent(i);
                if (comp instanceof PlacePanel) {
                    ((PlacePanel)comp).drawPathConnections();
                }
            }
        }
    }

    /**
     * One map icon built from a fixed UI definition; by default it is never the player's location,
     * never locked and never clickable.
     */
    public class PlacePanel extends UserInterface
    {
        public PlacePanel (ProjectXContext ctx)
        {
            super(ctx, "ui/adventureboard/parts/map_levelicon.dat");
            _ctx = ctx;

            _icon = getComponent("icon");
            final Button oldButton = (Button)getComponent("button");
            // Swaps the definition's button for an ItemButton whose state, tooltip and click
            // behaviour depend on this place, and keeps a reference to it in _button.
            oldButton.getParent().replace(oldButton, _button =
                new ItemSlot.ItemButton(_ctx) {
                @Override
                public int getState () {
                    // report the hover state instead of state 3 when the place can't be clicked
                    int state = super.getState();
                    // For example, a non-clickable place whose button reports 3 reports 1 instead,
                    // while a clickable place keeps 3; isHovered therefore treats both 1 and this
                    // remapped 3 as hovered.
                    return (state == 3 && !PlacePanel.this.isClickable()) ? 1 : state;
                }
                @Override
                protected Component createTooltipComponent (String tiptext) {
                    // The tiptext argument is ignored; the tooltip content comes from this place's
                    // name and description.
                    Component tcomp = PlacePanel.this.createTooltipComponent();
                    return ItemSlot.createButtonTooltip(ctx, tcomp,
                        PlacePanel.this, 20);
                }
                @Override
                protected void fireAction (long when, int modifiers) {
                    // The button's normal action always fires, but wasClicked runs only when the
                    // place is clickable at that moment.
                    super.fireAction(when, modifiers);
                    if (PlacePanel.this.isClickable()) {
                        PlacePanel.this.wasClicked();
                    }
                }
            });
            // Copies the styles and preferred size of the replaced button so the new one looks and
            // sizes the same.
            _button.setStyleConfigs(oldButton.getStyleConfigs());
            _button.setPreferredSize(oldButton.getPreferredSize(-1, -1));
            _button.setTooltipText("");

            _here = getComponent("youarehere");
            _friend = getComponent("friendhere");
        }

        public boolean isHovered ()
        {
            return (_button.getState() == 1);
        }

        public void friendsUpdated ()
        {
            _friend.setVisible(anyFriendsHere());
        }

        public void drawCurrentConnections (Color4f color)
        {
            // do nothing
        }

        public void drawPathConnections ()
        {
            // do nothing
        }

        @Override // documentation inherited
        protected void wasAdded ()
        {
            super.wasAdded();

            // The icon, visited border, here marker and locked state are computed once, when the
            // panel is added; only the friend marker is refreshed afterwards, by the map's
            // listener.
            updateIcon();

            // A place the player has visited gets a selected border drawn as the button's
            // background at index 0.
            if (wasHere()) {
                ImageBackground bg = new ImageBackground(0,
                    _ctx.getImageCache().getImage("ui/adventureboard/images/mapicons/" +
                    "border_selected.png"));
                _button.setBackground(0, bg);
            }

            _here.setVisible(isHere());
            // A locked place keeps its icon but shows it disabled.
            _icon.setEnabled(!isLocked());

            friendsUpdated();
        }

        protected void updateIcon ()
        {
            // Configs that yield no colorization are dropped; for example, three configs with one
            // null result give two colorizations for the image lookup.
            List<Colorization> list = Lists.newArrayList();
            for (ColorizationConfig config : getColorizations()) {
                Colorization colorization = config.getColorization(_ctx);
                if (colorization != null) {
                    list.add(colorization);
                }
            }

            // The background reports a minimum size of 1 by 1 whatever the image size is.
            ImageBackground bg = new ImageBackground(3,
                _ctx.getImageCache().getImage(getIconPath(),
                list.toArray(new Colorization[list.size()]))) {
                public int getMinimumWidth () {
                    return 1;
                }
                public int getMinimumHeight () {
                    return 1;
                }
            };
            _icon.setBackground(0, bg);

        }

        protected String getName ()
        {
            return "";
        }

        protected String getDescription ()
        {
            return "";
        }

        protected String getIconPath ()
        {
            // With the default icon this gives "ui/icon/map/pawn.png".
            return "ui/icon/map/" + getIcon() + ".png";
        }

        protected String getIcon ()
        {
            return "pawn";
        }

        protected ColorizationConfig[] getColorizations ()
        {
            return new ColorizationConfig[0];
        }

        protected boolean wasHere ()
        {
            return false;
        }

        protected boolean isHere ()
        {
            return false;
        }

        /**
         * Returns true at the first friend whose whereabouts match this place, and false for an
         * empty friend set; since the default isHere(Whereabouts) is false, the base class never
         * shows a friend marker.
         */
        protected boolean anyFriendsHere ()
        {
            for (FriendEntry entry : _ctx.getPlayerObject().friends) {
                if (isHere(entry.whereabouts)) {
                    return true;
                }
            }
            return false;
        }

        protected boolean isHere (Whereabouts whereabouts)
        {
            return false;
        }

        protected boolean isLocked ()
        {
            return false;
        }

        protected boolean isClickable ()
        {
            return false;
        }

        protected void wasClicked ()
        {
            // do nothing by default
        }

        /**
         * A '|' in the name becomes a line break, so "Old|Town" shows on two lines.
         */
        public Component createTooltipComponent ()
        {
            return new UserInterface(_ctx, "ui/adventureboard/parts/tooltip.dat",
                "Name", getName().replace('|', '\n'), "Description", getDescription());
        }

        /**
         * Connects the top center of this panel, 3 units below its top edge, to the bottom center
         * of otherComp, 3 units above its bottom edge; the other point is converted into the
         * parent's coordinates by subtracting the parent's absolute position. For example, _x 40
         * and _width 20 give a start x of 50.
         */
        protected void drawConnection (Component otherComp, Color4f color)
        {
            drawConnection(
                _x + _width/2, _y + 3,
                otherComp.getAbsoluteX() - _parent.getAbsoluteX()
                    + otherComp.getWidth()/2,
                otherComp.getAbsoluteY() - _parent.getAbsoluteY()
                    + otherComp.getHeight() - 3, color);
        }

        protected void drawConnection (int x1, int y1, int x2, int y2, Color4f color)
        {
            Renderer renderer = _ctx.getRenderer();
            // Scales the color channels by alpha before use; the three colors defined here have
            // alpha 1, so they pass through unchanged.
            renderer.setColorState(
                color.r * color.a, color.g * color.a, color.b * color.a, color.a);
            // With no texture bound, the quads are filled with the flat color.
            renderer.setTextureState(null);

            GL11.glBegin(GL11.GL_QUADS);
            // Equal x values give a single vertical bar; otherwise the line bends at the midpoint,
            // so y1 10 and y2 50 give vertical bars to and from y 30, joined by a horizontal bar
            // at y 30.
            if (x1 == x2) {
                drawVertical(x1, y1, y2);

            } else {
                int mid = (y1 + y2) / 2;
                drawVertical(x1, y1, mid);
                drawVertical(x2, mid, y2);
                // The horizontal bar spans from 2 left of the leftmost x to 1 right of the
                // rightmost x, matching the vertical bars' width so the corners are filled.
                drawHorizontal(Math.min(x1, x2) - 2, Math.max(x1, x2) + 1, mid);
            }
            GL11.glEnd();
        }

        /**
         * Emits one quad 3 units wide, from x-2 to x+1; it must be called between
         * glBegin(GL_QUADS) and glEnd.
         */
        protected void drawVertical (int x, int y1, int y2)
        {
            GL11.glVertex2f(x - 2, y1);
            GL11.glVertex2f(x - 2, y2);
            GL11.glVertex2f(x + 1, y2);
            GL11.glVertex2f(x + 1, y1);
        }

        /**
         * Emits one quad 3 units tall, from y-2 to y+1, with the same glBegin and glEnd
         * requirement.
         */
        protected void drawHorizontal (int x1, int x2, int y)
        {
            GL11.glVertex2f(x1, y + 1);
            GL11.glVertex2f(x1, y - 2);
            GL11.glVertex2f(x2, y - 2);
            GL11.glVertex2f(x2, y + 1);
        }

        protected ProjectXContext _ctx;
        protected Component _icon;
        protected Button _button;
        protected Component _here, _friend;
    }

    /**
     * A place backed by a TownSummary, which supplies its name, description, icon and
     * colorizations.
     */
    public class TownPanel extends PlacePanel
    {
        public TownPanel (ProjectXContext ctx, TownSummary summary)
        {
            super(ctx);
            _summary = summary;
        }

        @Override
        protected String getName ()
        {
            // Name and description are translated through the "town" bundle using the summary's
            // keys.
            return _ctx.xlate("town", _summary.name);
        }

        @Override
        protected String getDescription ()
        {
            return _ctx.xlate("town", _summary.description);
        }

        @Override
        protected String getIcon ()
        {
            return _summary.icon;
        }

        @Override
        protected ColorizationConfig[] getColorizations ()
        {
            return _summary.colorizations;
        }

        @Override
        protected boolean isHere ()
        {
            // The player counts as here when their zone id equals the town's zone id.
            return (_ctx.getPlayerObject().zoneId == _summary.getZoneId());
        }

        @Override
        protected boolean isHere (Whereabouts whereabouts)
        {
            // Only online whereabouts in the same zone count; any other kind of whereabouts never
            // matches.
            return (whereabouts instanceof Whereabouts.Online) &&
                (((Whereabouts.Online)whereabouts).zoneId == _summary.getZoneId());
        }

        protected TownSummary _summary;
    }

    protected SetListener<FriendEntry> _friendlist = new SetListener<FriendEntry>() {
        public void entryAdded (EntryAddedEvent<FriendEntry> event) {
            maybeUpdate(event);
        }
        public void entryUpdated (EntryUpdatedEvent<FriendEntry> event) {
            maybeUpdate(event);
        }
        public void entryRemoved (EntryRemovedEvent<FriendEntry> event) {
            maybeUpdate(event);
        }
        // Several sets on the player object can raise these events, and only changes to the
        // "friends" set trigger a refresh.
        protected void maybeUpdate (NamedEvent event) {
            if (event.getName().equals("friends")) {
                BaseMapPanel.this.friendsUpdated();
            }
        }
    };

    protected ProjectXContext _ctx;
    protected Container _rows;

    protected static final Color4f PATH_CONNECTION = new Color4f(0.64f, 0.11f, 0f, 1f);
    protected static final Color4f NEXT_PATH_CONNECTION = new Color4f(0.82f, 0.55f, 0.50f, 1f);
    /**
     * CURRENT_CONNECTION is the color each Row passes to drawCurrentConnections; the two path
     * colors are for subclasses.
     */
    protected static final Color4f CURRENT_CONNECTION = new Color4f(0.29f, 0.43f, 0.55f, 1f);
}
