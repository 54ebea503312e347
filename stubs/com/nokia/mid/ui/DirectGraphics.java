// Stand-in for the Nokia UI API (com.nokia.mid.ui), not the real library:
// only what this game calls, built on MIDP 2.0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/** Drawing with a manipulation; only 0 (none) and FLIP_HORIZONTAL are supported. */
public interface DirectGraphics {
    int FLIP_HORIZONTAL = 8192;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
