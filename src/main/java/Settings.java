import javax.microedition.lcdui.Image;

/** Games played, splash showings and activation, kept in the record store, and the splash image */
final class Settings
{
    Settings()
    {
        String s = SaveStore.read("settings");
        if(s != null)
        {
            playCount = Integer.parseInt(s.substring(0, s.indexOf(',')));
            splashCount = Integer.parseInt(s.substring(s.indexOf(',') + 1, s.lastIndexOf(',')));
            activated = Integer.parseInt(s.substring(s.lastIndexOf(',') + 1));
        }
        try
        {
            splashImage = Image.createImage("/splash.png");
            splashMode = 1;
        }
        catch(Exception ex)
        {
            splashMode = 0;
        }
    }

    final void save()
    {
        SaveStore.write("settings", (new StringBuffer()).append(playCount).append(',').append(splashCount).append(',').append(activated).toString());
    }

    int playCount;
    int splashCount;
    int activated;
    Image splashImage;
    /**
     * 1 shows the splash before the intro and before a new game; 0 skips it.
     */
    int splashMode;
}
