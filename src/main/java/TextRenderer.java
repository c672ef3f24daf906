import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Titles in the title font on the Graphics that the current paint hands over */
final class TextRenderer
{
    public final void setFont(Font f)
    {
        font = f;
    }

    public final void drawString(String s, int x, int y, int anchor)
    {
        graphics.setFont(font);
        graphics.setColor(0);
        graphics.drawString(s, x + 1, y + 1, anchor);
        graphics.setColor(0xffffff);
        graphics.drawString(s, x, y, anchor);
    }

    /**
     * Set by each paint before any title is drawn.
     */
    Graphics graphics;
    Font font;
}
