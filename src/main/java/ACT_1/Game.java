/*
 * MIDlet entry point. It builds the level and starts the loop thread only once, so a later
 * startApp, as after a pause, just shows the screen again.
 */
package ACT_1;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Game extends MIDlet
{
    Screen screen;

    protected void startApp()
    {
        if(screen == null)
        {
            Level.start();
            screen = new Screen();
            new Thread(screen).start();
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }
}
