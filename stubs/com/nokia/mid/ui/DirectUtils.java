// Stand-in for the Nokia UI API (com.nokia.mid.ui), not the real library:
// only what this game calls, built on MIDP 2.0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {
    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                int transform;
                if (manipulation == 0) {
                    transform = Sprite.TRANS_NONE;
                } else if (manipulation == FLIP_HORIZONTAL) {
                    transform = Sprite.TRANS_MIRROR;
                } else {
                    throw new IllegalArgumentException("manipulation " + manipulation);
                }
                // A null img throws NullPointerException, as on the phone.
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }
        };
    }
}
