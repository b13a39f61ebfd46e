/*
 * Full-screen canvas that runs the game loop on its own thread and passes key presses to Level.
 */
package ACT_1;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Screen extends Canvas implements Runnable
{
    Screen()
    {
        setFullScreenMode(true);
    }

    public void run()
    {
        // About 15 ticks a second.
        while(true)
        {
            Level.update();
            repaint();
            // Waits until the pending paint has run before sleeping, so each tick is drawn once.
            serviceRepaints();
            try
            {
                Thread.sleep(66);
            }
            catch(InterruptedException exception)
            {
                // An interrupt ends the loop and, with it, the thread.
                return;
            }
        }
    }

    protected void paint(Graphics g)
    {
        Level.paint(g);
    }

    protected void keyPressed(int keyCode)
    {
        // key clears on release, but pressed clears only when updateHero reads it, so a press
        // released before the next tick still acts once.
        Level.key = Level.pressed = getGameAction(keyCode);
    }

    protected void keyReleased(int keyCode)
    {
        Level.key = 0;
    }
}
