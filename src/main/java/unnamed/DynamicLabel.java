package unnamed;

public final class DynamicLabel extends TextEntry {
    private String text2;
    private LevelList source;

    public DynamicLabel(LevelList source, RichText font) {
        super(null, font);
        this.source = source;
    }

    public final void onRender() {
        String name = source.getCurrentName();
        if (text2 != name) {
            text2 = name;
            setText(text2);
        }
        super.onRender();
    }
}
