package unnamed;

/**
 * <p>Cannon meter shown on the HUD. The meter uses two sprites from the same image: a frame
 * (123x13) and a bar (111x3) that fills based on the combine() value, 0-1000.
 *
 * <p>The bar width is scaled proportionally: {@code barMaxWidth * value / 1000},
 * clamped to [0, barMaxWidth].
 */
public final class CannonMeter extends ListItem {

    /** Meter frame sprite (123x13). */
    private static Sprite meterFrame;

    /** Meter bar sprite (111x3), taken from row 13 of the image. */
    private static Sprite meterBar;

    /** Width of the meter bar when full (111 pixels). */
    private static int barMaxWidth;

    static {
        // Both sprites share one image; the bar strip sits directly below the 13-row frame.
        final String barName = "/data/hud_cannon_meter.png";
        CannonMeter.meterFrame = Sprite.load(barName, 0, 0);
        CannonMeter.meterFrame.setRegion(0, 0, 123, 13);
        CannonMeter.meterBar = Sprite.load(barName, 0, 0);
        CannonMeter.meterBar.setRegion(0, 13, 111, 3);
        // Taken now from the full 111-pixel region, because onRender narrows meterBar's region on
        // every frame.
        CannonMeter.barMaxWidth = CannonMeter.meterBar.width;
    }

    public CannonMeter() {
        // Without a frame sprite the item keeps its default size.
        if (CannonMeter.meterFrame == null) return;
        width = CannonMeter.meterFrame.width;
        height = CannonMeter.meterFrame.height;
    }

    /**
     * Draws the meter frame, then clips the bar sprite horizontally to the current
     * value and draws it. The combine() method on the listener is called
     * each frame to get the latest value.
     */
    public final void onRender() {
        if (CannonMeter.meterFrame == null || CannonMeter.meterBar == null) return;
        int _tmpX = getAnchoredX(4);
        int _tmpY = getAnchoredY(1);
        CannonMeter.meterFrame.setPosition(_tmpX, _tmpY);
        CannonMeter.meterFrame.draw();
        int _mod = (super.listener == null)
                ? (0)
                : (super.listener.combine(eventId, super.offset));
        // Multiplying before dividing keeps precision: 500 gives 500*111/1000 = 55 pixels. The
        // clamps below catch values outside 0-1000.
        _mod *= barMaxWidth;
        _mod /= 1000;
        if (_mod > barMaxWidth)
            _mod = barMaxWidth;
        else if (_mod < 0)
            _mod = 0;
        CannonMeter.meterBar.setRegion(0, 13, _mod, CannonMeter.meterBar.height);
        // The 6,5 offset places the bar inside the frame.
        CannonMeter.meterBar.setPosition(_tmpX + 6, _tmpY + 5);
        CannonMeter.meterBar.draw();
    }

}
