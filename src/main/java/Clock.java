import javax.microedition.lcdui.Displayable;

/** The frame loop: about 20 times a second it refreshes whichever canvas is shown */
final class Clock extends Thread
{
    Clock(AirRacing airracing)
    {
        midlet = airracing;
    }

    public void run()
    {
        while(running)
        {
            Displayable current = midlet.display.getCurrent();
            if(current == midlet.menuCanvas)
            {
                midlet.menuCanvas.refresh();
            } else
            if(current == midlet.gameCanvas)
            {
                midlet.gameCanvas.refresh();
            }
            try
            {
                Thread.sleep(50);
            }
            catch(InterruptedException ex) { }
        }
    }

    AirRacing midlet;
    volatile boolean running = true;
    /**
     * Advanced by RaceCanvas every tenth game paint.
     */
    int ticks;
}
