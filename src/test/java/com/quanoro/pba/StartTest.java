/*
 * Starts the game with no record stores and checks the first screen. The language screen lists one
 * icon per locale, linked through next, with values 0 and 1 and the first focused. The focus
 * markers are checked in the drawn pixels, so they must follow the focus when DOWN is pressed.
 */
package com.quanoro.pba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {
    /** Whether the focus markers are drawn left of the icon's flag. */
    private static boolean marked(Object icon) throws Exception {
        // Scans one pixel column, 6 px right of the anchor that getAnchoredX(4) gives, from 8 px
        // above getAnchoredY(1) down to getAnchoredY(3). Any pixel that is not black, alpha masked
        // off, counts as a marker.
        int x = (Integer) Phone.call(icon, "getAnchoredX", 4) + 6;
        int bottom = (Integer) Phone.call(icon, "getAnchoredY", 3);
        for (int y = (Integer) Phone.call(icon, "getAnchoredY", 1) - 8; y < bottom; y++) {
            if ((Phone.frame().getRGB(x, y) & 0xFFFFFF) != 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstStartShowsOneIconPerLocaleWithTheFirstFocused() throws Exception {
        Phone phone = Phone.start(true);
        final Object languageScreen = phone.get("unnamed.UserInterface", "languageScreen");
        phone.waitUntil("the language screen shows", new Phone.Check() {
            public boolean ok(Phone p) throws Exception {
                return languageScreen != null && p.get("unnamed.UserInterface", "currentScreen") == languageScreen;
            }
        });
        Object first = Phone.field(languageScreen, "focused");
        Object second = Phone.field(first, "next");
        assertEquals(0, Phone.field(first, "value"));
        assertEquals(1, Phone.field(second, "value"));
        assertNull(Phone.field(second, "next"));
        // Gives the game a frame to draw before the pixels are read.
        Thread.sleep(300);
        assertEquals(true, marked(first));
        assertEquals(false, marked(second));

        phone.press(Phone.DOWN);
        assertSame(second, Phone.field(languageScreen, "focused"));
        assertEquals(false, marked(first));
        assertEquals(true, marked(second));
    }
}
