/*
 * A one-line spinner that shows the selected string between two arrow triangles. A touch on either
 * arrow zone, or the up and down keys, steps the selection with wrap-around. A touch in the
 * middle, or the select key, reports to the single EventListener. selectedIndex stays -1 until the
 * first item is added; stepping an empty list can set it to 0, and getSelectedItem treats that as
 * no item.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ListBox extends UiComponent {
    private Vector items = new Vector();
    private int selectedIndex = -1;
    private int selectedBackColor = 38550;
    private int selectedTextColor = 65535;
    private EventListener listener = null;
    private boolean navigable = true;

    public ListBox() {
        navigable = true;
    }

    /**
     * Accepts -1, which clears the selection, or an index inside the list, then repaints; any
     * other value is ignored.
     */
    public final void setSelectedIndex(final int index) {
        if((index == -1) || (index >= 0 && index < items.size())) {
            selectedIndex = index;
            onSelectionChanged();
        }
    }

    public final void setListener(final EventListener listener) {
        this.listener = listener;
    }

    public final void addListener(final EventListener listener) {
        setListener(listener);
    }

    public final String getSelectedText() {
        return getSelectedItem();
    }

    public final void setEnabled(final boolean enabled) {
        setNavigable(enabled);
    }

    private void onSelectionChanged() {
        repaintBounds();
    }

    /**
     * The first item added becomes selected, and later additions keep the current selection.
     */
    public final void addItem(final String addedItem) {
        items.addElement(addedItem);

        if(selectedIndex == -1) {
            selectedIndex = 0;
        }
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final String getSelectedItem() {
        if(selectedIndex >= 0 && selectedIndex < items.size()) {
            return (String)items.elementAt(selectedIndex);
        }
        else {
            return null;
        }
    }

    public final boolean contains(final int x, final int y) {
        if(bounds != null && bounds.contains(x, y)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Each arrow zone runs from 2 pixels inside its edge to half the height in. For a box at left
     * 10 that is 20 high, x from 13 to 19 steps back. Any touch inside the box focuses it, and a
     * touch outside removes focus.
     */
    public final boolean hitTest(final int x, final int y) {
        if(bounds != null && bounds.contains(x, y)) {
            if(bounds.left+2 < x && x < bounds.left+bounds.getHeight()/2) {
                if(navigable) {
                    final int pos = selectedIndex;
                    if(selectedIndex == 0) {
                        selectedIndex = items.size()-1;
                    }
                    else {
                        selectedIndex--;
                    }
                    // Guards the empty list: stepping back from 0 with no items gives -1, and
                    // stepping back from -1 gives -2; both become 0.
                    if(selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    onSelectionChanged();
                    if(pos != selectedIndex && listener != null) {
                    }
                }
            }
            else if(bounds.right-bounds.getHeight()/2 < x && x < bounds.right-2) {
               if(navigable) {
                   final int pos = selectedIndex;
                   if(selectedIndex == items.size()-1) {
                       selectedIndex = 0;
                   }
                   else {
                       selectedIndex++;
                   }
                   onSelectionChanged();
                   if(pos != selectedIndex && listener != null) {
                   }
               }
            }
            else {
                // A middle touch selects only if the box already had focus, so the first touch
                // just focuses it.
                if(listener != null && isSelected()) {
                    listener.onItemSelected(this);
                }
            }

            setSelected(true);
            return true;
        }
        else {
            setSelected(false);
            return false;
        }
    }

    /**
     * Returns true when the key is consumed. An empty list consumes nothing. Select works with a
     * single item, but up and down need at least two items and are consumed even when navigation
     * is off.
     */
    public final boolean handleKey(final int keyCode) {
        if(items.size() <= 0) {
            return false;
        }
        else if(keyCode == Keys.select) {
            if(listener != null) listener.onItemSelected(this);
            return true;
        }
        else if(items.size() <= 1) {
            return false;
        }
        else if(keyCode == Keys.up) {
            if(navigable) {
            // Wraps: with 3 items, up from 0 goes to 2, and down from 2 goes to 0.
            if(selectedIndex == 0) {
                selectedIndex = items.size()-1;
            }
            else {
                selectedIndex--;
            }
            if(selectedIndex < 0) {
                selectedIndex = 0;
            }
			onSelectionChanged();
			}
            return true;
        }
        else if(keyCode == Keys.down) {
            if(navigable) {
            if(selectedIndex == items.size()-1) {
                selectedIndex = 0;
            }
            else {
                selectedIndex++;
            }
            onSelectionChanged();
            }
            return true;
        }
        else {
            return false;
        }
    }

    public final void paintContent(final Graphics g) {
        g.setColor(selected?selectedBackColor:0);
        // The inner area between the arrows is filled with the selection colour while the box has
        // focus, and with black (0) otherwise.
        g.fillRect(bounds.left+1+bounds.getHeight()/2, bounds.top+2, bounds.getWidth()-1-bounds.getHeight(), bounds.getHeight()-4);
        final String selectedItem = getSelectedItem();
        if(selectedItem != null) {
            g.setColor(selected?selectedTextColor:normalColor);
            // Saves the current clip so the text can be clipped to the inner area and the old clip
            // restored.
            final Rect rect = new Rect();
            {
                rect.left = g.getClipX();
                rect.top = g.getClipY();
                rect.right = rect.left+g.getClipWidth();
                rect.bottom = rect.top+g.getClipHeight();
            }
            g.setClip(bounds.left+1+bounds.getHeight()/2, bounds.top+2, bounds.getWidth()-1-bounds.getHeight(), bounds.getHeight()-4);
            g.setFont(font);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, and the text is centred vertically inside
            // the 2-pixel inset.
            g.drawString(selectedItem, bounds.left+2+bounds.getHeight()/2, bounds.top+2+(bounds.getHeight()-font.getHeight()-4)/2, 20);
            g.setClip(rect.left, rect.top, rect.getWidth(), rect.getHeight());
        }
        g.setColor(selected ? focusColor : disabledColor);
        // Two nested rectangles make a 2-pixel border that uses the focus colour only while the
        // box is selected.
        g.drawRect(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
        g.drawRect(bounds.left+1, bounds.top+1, bounds.getWidth()-2, bounds.getHeight()-2);
        g.setColor(navigable && selected ? focusColor : disabledColor);
        // Each triangle spans the height, with its point 2 pixels from its end. They use the focus
        // colour only when the box is both navigable and selected.
        g.fillTriangle(bounds.left+bounds.getHeight()/2, bounds.top+2, bounds.left+2, bounds.top+1+bounds.getHeight()/2, bounds.left+bounds.getHeight()/2, bounds.bottom-2);
        g.fillTriangle(bounds.right-2, bounds.top+1+bounds.getHeight()/2, bounds.right-bounds.getHeight()/2, bounds.top+2, bounds.right-bounds.getHeight()/2, bounds.bottom-2);
    }

    public final void setNavigable(final boolean enabled) {
        navigable = false;
    }
}
