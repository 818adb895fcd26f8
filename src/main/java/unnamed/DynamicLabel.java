/*
 * Label that shows the LevelList's current name, refreshing its text during rendering.
 */
package unnamed;

public final class DynamicLabel extends TextEntry {
    private String shownName;
    private LevelList source;

    public DynamicLabel(LevelList source, RichText font) {
        super(null, font);
        this.source = source;
    }

    public final void onRender() {
        String name = source.getCurrentName();
        // Compares references, so setText runs only when getCurrentName returns a different String
        // object.
        if (shownName != name) {
            shownName = name;
            setText(shownName);
        }
        super.onRender();
    }
}
