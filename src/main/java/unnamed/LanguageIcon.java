/*
 * Menu control that shows an image loaded from a locale-based path, with blinking bullet sprites
 * on both sides while it has focus. If the image or the first bullet sprite fails to load, the
 * size is left unset, and onRender draws nothing while the image or any bullet sprite is missing.
 */
package unnamed;

public final class LanguageIcon extends ValueControl {
    private boolean focused;
    private Sprite  image;

    public LanguageIcon(String locale) {

        // For locale "EN" the path is "/data/lang/en.png"; a null locale yields "/data/lang/.png".
        StringBuffer buffer = new StringBuffer("/data/lang/");
        if (locale != null)
            buffer.append(locale.toLowerCase());
        buffer.append(".png");
        String assetName = buffer.toString();

        this.image = Sprite.load(assetName, 0, 0);

        if (image == null || UserInterface.bulletSprite0 == null)
            return;

        // Removes the image from the AssetLoader cache once the sprite has been loaded.
        AssetLoader.evictImage(assetName);
        image.setRegion(0, 0, 64, 43);

        // Room for the image plus a bullet on each side and 20 pixels: with a 64-wide image and
        // 10-wide bullets, 64 + 20 + 20 = 104.
        width = image.width
                + ((UserInterface.bulletSprite0.width) << 1)
                + 20;

        height = image.height;
    }

    public final void onRender() {
        if (image == null
            || UserInterface.bulletSprite0 == null
            || UserInterface.bulletSprite2 == null
            || UserInterface.bulletSprite1 == null
            || UserInterface.bulletSprite3 == null)
            return;

        int x = getAnchoredX(8) - (image.width >> 1);
        int y = getAnchoredY(1);

        image.setPosition(x, y);
        image.draw();

        if (focused) { // draw selection icons?

            int bulletWidth  = UserInterface.bulletSprite0.width;
            int bulletY  = getAnchoredY(2) - (UserInterface.bulletSprite0.height >> 1);
            int bulletX = getAnchoredX(4);

            // Bit 9 of elapsedTicks switches the bullet pair every 512 ticks, which makes them
            // blink.
            if (((UserInterface.elapsedTicks >> 9) & 1) == 1) {
                UserInterface.bulletSprite2.setPosition(bulletX, bulletY);
                UserInterface.bulletSprite2.draw();
                bulletX = getAnchoredX(12) - bulletWidth;
                UserInterface.bulletSprite0.setPosition(bulletX, bulletY);
                UserInterface.bulletSprite0.draw();
            } else {
                UserInterface.bulletSprite3.setPosition(bulletX, bulletY);
                UserInterface.bulletSprite3.draw();
                bulletX = getAnchoredX(12) - bulletWidth;
                UserInterface.bulletSprite1.setPosition(bulletX, bulletY);
                UserInterface.bulletSprite1.draw();
            }
        }
    }

    public final void onFocus() {
        focused = true;
    }

    public final void onBlur() {
        focused = false;
    }

    public final void refresh() {
        fireEvent();
    }
}
