/*
 * Draws text from a bitmap font strip instead of a system font, with two strips (normal and
 * highlight) loaded once when the class is first used. drawText takes the cell size from the strip
 * it is given, moves the origin as the anchor flags ask, then copies one cell for each character.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The bitmap font: each glyph strip holds ASCII 32 to 126 in fixed-width cells, one per
 * character.
 */
final class RaceScreen
{
    /** Draws s from the strip, placed by anchor as Graphics.drawString would place it */
    static void drawText(Graphics g, String s, int x, int y, int anchor, int spacing, Image font)
    {
        // Printable ASCII 32 to 126 is 95 characters, so a strip 570 pixels wide gives 6-pixel
        // cells.
        int cellWidth = font.getWidth() / 95;
        int cellHeight = font.getHeight();
        // The last character gets no trailing gap: "ABC" with 6-pixel cells and spacing 1 is 3 * 7
        // - 1 = 20 pixels.
        int textWidth = s.length() * (cellWidth + spacing) - spacing;
        if((anchor & Graphics.HCENTER) != 0)
        {
            x -= textWidth / 2;
        } else
        if((anchor & Graphics.RIGHT) != 0)
        {
            x -= textWidth;
        }
        // BASELINE is placed like BOTTOM, so the whole cell sits above y.
        if((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
        {
            y -= cellHeight;
        }
        for(int i = 0; i < s.length(); i++)
        {
            int ch = s.charAt(i);
            // A character outside the strip is not drawn but still takes its slot, because the
            // position comes from i.
            if(ch >= 32 && ch <= 126)
            {
                g.drawRegion(font, (ch - 32) * cellWidth, 0, cellWidth, cellHeight, Sprite.TRANS_NONE, x + i * (cellWidth + spacing), y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    static Image normalImage;
    static Image highlightImage;

    static
    {
        try
        {
            normalImage = Image.createImage("/font.png");
            highlightImage = Image.createImage("/fonth.png");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
