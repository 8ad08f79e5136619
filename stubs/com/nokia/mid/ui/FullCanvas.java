/*
Stand-in for Nokia's com.nokia.mid.ui.FullCanvas, which no registry
serves: a Canvas that paints the whole screen (MIDP 2 full screen mode),
so the soft keys reach keyPressed() as -6 and -7.
*/

package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Nokia's FullCanvas also defines soft key constants such as KEY_SOFTKEY1, which this stub lacks.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
