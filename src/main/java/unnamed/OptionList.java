/*
 * Menu control that cycles through text entries, each paired with an integer id that becomes the
 * control's value; the title line shows the name and the subtitle the current entry's text. index
 * stays -1 and the subtitle reads "???" until the first entry is added, which selects it. Focus
 * switches both lines to the active font and turns on the arrows drawn in onRender.
 */
package unnamed;

import java.util.Vector;

public final class OptionList extends ValueControl { // small list widget
    private TextEntry title;
    private TextEntry subtitle;
    private Vector entries = new Vector();
    private int index = -1;
    private boolean running;

    public OptionList(String name) {
        width = -1;
        // Two lines tall, one for the title and one for the subtitle.
        height = UserInterface.menuInactiveFont.lineHeight << 1;

        title = new TextEntry(name, UserInterface.menuInactiveFont);
        title.setAnchor(9);
        addChild(title, 9);

        subtitle = new TextEntry("???", UserInterface.menuInactiveFont);
        subtitle.setAnchor(11);
        addChild(subtitle, 11);
    }

    /**
     * Returns the new entry's position, not its id.
     */
    public final int addEntry(String text, int id) {
        int i = entries.size();
        entries.addElement(new Entry(text, id));
        if (index == -1) {
            index = 0;
            showCurrent();
        }
        return i;
    }

    /**
     * Selects the first entry whose id equals value; on no match the selection and value stay as
     * they were and false is returned.
     */
    public final boolean setValue(int value) {
        int len = entries.size();
        for (int i = 0; i < len; i++) {
            Entry entry = (Entry)entries.elementAt(i);
            if (entry.entryValue == value) {
                index = i;
                showCurrent();
                return true;
            }
        }
        return false;
    }

    private void showCurrent() {
        Entry entry = (Entry)entries.elementAt(index);
        this.value = entry.entryValue;
        subtitle.setText(entry.entryText);
    }

    public final void onFocus() {
        running = true;
        title.setFont(UserInterface.menuActiveFont);
        subtitle.setFont(UserInterface.menuActiveFont);
    }

    public final void onBlur() {
        running = false;
        title.setFont(UserInterface.menuInactiveFont);
        subtitle.setFont(UserInterface.menuInactiveFont);
    }

    public final void increment() {
        if (entries.isEmpty()) return;
        // Wraps around: with 3 entries, index 2 becomes 0.
        index++; index %= entries.size();

        showCurrent();
    }

    public final void decrement() {
        if (entries.isEmpty()) return;
        index--;
        // With 3 entries, index 0 becomes -1 and then 2.
        if (index < 0) index += entries.size();

        showCurrent();
    }

    public final void refresh() {
        fireEvent();
    }

    public final void onRender() {
        if (running) {
            UserInterface.drawArrows(this, true, true);
        }
    }

    private static final class Entry {
        public String entryText;
        public int entryValue;

        Entry(String text, int val) {
            entryText = text;
            entryValue = val;
        }
    }
}
