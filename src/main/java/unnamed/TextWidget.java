/*
 * Focusable menu control showing one fixed text whose font switches between the active and
 * inactive menu fonts; its size is taken from the label once at construction.
 */
package unnamed;

public final class TextWidget extends ValueControl {
    private TextEntry label;

    public TextWidget(String content) {
        label = new TextEntry(content, UserInterface.menuInactiveFont);
        label.setAnchor(5);
        addChild(label, 5);
        width = label.getWidth();
        height = label.getHeight();
    }

    public final void onFocus() {
        label.setFont(UserInterface.menuActiveFont);
    }

    public final void onBlur() {
        label.setFont(UserInterface.menuInactiveFont);
    }

    public final void refresh() {
        fireEvent();
    }
}
