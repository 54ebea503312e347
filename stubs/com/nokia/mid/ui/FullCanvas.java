// Stand-in for the Nokia UI API (com.nokia.mid.ui), not the real library:
// only what this game calls, built on MIDP 2.0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/** A Canvas that fills the whole screen. */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
