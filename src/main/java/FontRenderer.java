import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in the small system font. Style 0 (soft-key labels, markers, the pilot bios) is black for
 * the light panels it sits on; 1 is white and 2, for the selected row and verdict lines, bold
 * yellow, both with a dark shadow so they read on black and on the menu background.
 */
final class FontRenderer
{
    public final void setStyle(int i)
    {
        style = i;
    }

    public final void drawString(Graphics g, String s, int x, int y, int anchor)
    {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, style == 2 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if(style != 0)
        {
            g.setColor(0);
            g.drawString(s, x + 1, y + 1, anchor);
        }
        g.setColor(style == 0 ? 0 : style == 2 ? 0xffff00 : 0xffffff);
        g.drawString(s, x, y, anchor);
    }

    int style;
}
