import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class is responsible of handling key input, display of all
 * menu screens and the execution routines for the data held in various indices.
 */
public final class MenuCanvas extends Canvas
{
    /** Constructs a new canvas and loads loading.png & intro.png */
    public MenuCanvas(AirRacing airracing)
    {
        // Six slots, not five: the top score screen draws only rows 0 to 4 (its loop stops at
        // length - 1), and slot 5 is where the key handlers put the player's latest total and name
        // before the name form saves the table.
        topNames = new String[]
        {
            "A", "B", "C", "D", "E", "F"
        };
        topScores = new int[]
        {
            0, 0, 0, 0, 0, 0
        };
        // Wager-mode counterpart of topNames and topScores, with the same layout: rows 0 to 4 are
        // shown and slot 5 holds the candidate from the last wager game.
        wagerNames = new String[]
        {
            "A", "B", "C", "D", "E", "F"
        };
        wagerScores = new int[]
        {
            0, 0, 0, 0, 0, 0
        };
        // Index 0 is relabelled at run time ("Continue" or "Play Again"), and onSelect picks its
        // action by comparing that text, so the labels must stay exactly as written. Index 2 flips
        // between "Sound On" and "Sound Off". The other indices become states by adding 20: item 1
        // gives 21 (instructions), 3 gives 23, 4 gives 24, 5 gives 25 and 6 gives 26 (exit).
        mainMenuItems = (new String[]
                         {
                             "Start Game", "Instructions", "Sound On", "Top Score", "Global Scorecard", "About Examplesoft", "Exit"
                         });
        // Order matters: onSelect's pause branch maps pauseSelection 0 to 3 onto continue, new
        // game, main menu and exit in this sequence.
        pauseMenuItems = (new String[]
                          {
                              "Continue", "New Game", "Main Menu", "Exit"
                          });
        // modeSelection indexes this array: 0 starts race mode (gameMode 1) and 1 wager mode
        // (gameMode 2), and the instructions menu turns it into state 210 or 211.
        modeItems = (new String[]
                     {
                         "Race mode", "Wager mode"
                     });
        // 26 entries indexed by letterIndex, which wraps between 0 and 25; position i of this
        // array must match row i of countries.
        alphabet = (new String[]
                    {
                        "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w",
                        "x", "y", "z"
                    });
        midlet = airracing;
        // One row per letter in the same order as alphabet, and every row ends with "other", so
        // each row has at least one entry and countryIndex 0 is valid right after the letter
        // changes. The rows for w and x hold only "other".
        countries = (new String[][]
                     {
                         {
                             "Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"
                         }, {
                             "Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"
                         }, {
                             "Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"
                         }, {
                             "Denmark", "other"
                         }, {
                             "Ecuador", "Egypt", "Estonia", "Ethiopia", "other"
                         }, {
                             "Finland", "France", "other"
                         }, {
                             "Germany", "Ghana", "Greece", "other"
                         }, {
                             "Hong Kong", "Hungary", "other"
                         }, {
                             "India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"
                         }, {
                             "Jamaica", "Japan", "Jordan", "other"
                         }, {
                             "Kazakhstan", "Kenya", "Kuwait", "other"
                         }, {
                             "Latvia", "Lebanon", "Libya", "Lithuania", "other"
                         }, {
                             "Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"
                         }, {
                             "Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"
                         }, {
                             "Oman", "other"
                         }, {
                             "Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"
                         }, {
                             "Qatar", "other"
                         }, {
                             "Romania", "Russia", "other"
                         }, {
                             "Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", 
                             "Syria", "other"
                         }, {
                             "Taiwan", "Tanzania", "Thailand", "Turkey", "other"
                         }, {
                             "Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"
                         }, {
                             "Venezuela", "Vietnam", "other"
                         }, {
                             "other"
                         }, {
                             "other"
                         }, {
                             "Yemen", "other"
                         }, {
                             "Zambia", "Zimbabwe", "other"
                         }
                     });
        // If either image fails to load the exception is only printed and the field stays null,
        // and the constructor still completes.
        try
        {
            loadingImage = Image.createImage("/loading.png");
            introImage = Image.createImage("/intro.png");
            return;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return;
    }

    /** Sets all menu images to null then calls the garbage collector */
    public final void releaseImages()
    {
        // Dropping the references lets the System.gc call below reclaim them; every paint state
        // that calls this also calls loadMenuImages afterwards to rebuild the menu graphics.
        loadingImage = null;
        introImage = null;
        menuBg = null;
        modeImgs = null;
        System.gc();
    }

    /** Frees the game's resources and loads the menu background and mode images */
    private void loadMenuImages()
    {
        // Game images are freed first to make room before the menu art is loaded, so this needs
        // midlet.gameCanvas to exist already.
        midlet.gameCanvas.freeImages();
        try
        {
            modeImgs = new Image[2];
            for(int i = 0; i < modeImgs.length; i++)
            {
                // Builds the paths "/imgmode0.png" and "/imgmode1.png", one per entry of
                // modeItems, drawn beside each mode on the mode selection screen.
                modeImgs[i] = Image.createImage((new StringBuffer()).append("/imgmode").append(i).append(".png").toString());
            }

            // A failure while loading any earlier image jumps to the catch, so menuBg is then not
            // reloaded.
            menuBg = Image.createImage("/menubg.png");
            return;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return;
    }

    /** Draws the screen for the current menu state */
    public final void paint(Graphics g)
    {
        // textRenderer's drawString takes no Graphics argument, so the frame's Graphics is handed
        // to it before any state draws text through it.
        midlet.textRenderer.graphics = g;
        g.setFont(midlet.font);
        g.setColor(0, 0, 0);
        // Clears a fixed 250 by 320 area, independent of midlet.width and midlet.height.
        g.fillRect(0, 0, 250, 320);
        switch(AirRacing.state)
        {
        // Loading screen: progress grows by 5 per paint up to the 120-pixel bar width, so 24
        // repaints fill it. Then splashMode 0 goes to the intro (state 1) and 1 to the splash
        // image (8888); any other value keeps state 0, paints the bottom band itself and returns,
        // so the bar starts again from 0.
        case 0:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, midlet.width, midlet.height);
            g.drawImage(loadingImage, midlet.width / 2, midlet.height / 2, 3);
            g.setColor(255, 255, 255);
            g.fillRect(midlet.width / 2 - 60, midlet.height - 20, 120, 10);
            g.setColor(255, 0, 0);
            // progress is a byte; it never passes 120 before being reset, which stays inside the
            // byte range.
            progress += 5;
            g.fillRect(midlet.width / 2 - 60, midlet.height - 20, progress, 10);
            g.setColor(0, 0, 0);
            g.drawRect(midlet.width / 2 - 60, midlet.height - 20, 120, 10);
            if(progress >= 120)
            {
                progress = 0;
                int next;
                switch(midlet.settings.splashMode)
                {
                case 0:
                    next = 1;
                    break;

                case 1:
                    next = 8888;
                    break;

                default:
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 208, 250, 50);
                    return;
                }
                AirRacing.state = next;
            }
            break;

        case 1:
            // Music is (re)started on every repaint of this screen while sound is on (soundState
            // 0); a failing start is ignored so the screen still draws.
            if(midlet.soundState == 0)
            {
                try
                {
                    midlet.music.start();
                }
                catch(Exception ex) { }
            }
            g.drawImage(introImage, 0, 0, 20);
            break;

        case 2:
            if(midlet.soundState == 0)
            {
                try
                {
                    midlet.music.start();
                }
                catch(Exception ex) { }
            }
            // Reset on every main menu repaint so the mode, instructions, top score and scorecard
            // lists always open on their first item.
            if(modeSelection != 0)
            {
                modeSelection = 0;
            }
            // Anchor 20 is TOP|LEFT, so the background is drawn from the top-left corner of the
            // screen.
            g.drawImage(menuBg, 0, 0, 20);
            // Items are 18 pixels apart from y = 65 (item 6, "Exit", sits at 173); the item at
            // mainSelection uses style 2 and the rest style 1.
            for(int item = 0; item < mainMenuItems.length; item++)
            {
                int style;
                if(item != mainSelection)
                {
                    style = 1;
                } else
                {
                    style = 2;
                }
                midlet.fontRenderer.setStyle(style);
                midlet.fontRenderer.drawString(g, mainMenuItems[item], midlet.width / 2, 65 + item * 18, 17);
            }

            break;

        // Game over screen; FIRE moves it to the score submission prompt (state 13).
        case 9:
            // Anchor 3 is HCENTER|VCENTER, so the background is centred on the screen.
            g.drawImage(menuBg, midlet.width / 2, midlet.height / 2, 3);
            midlet.textRenderer.drawString("Game Over", midlet.width / 2, midlet.height / 2, 17);
            break;

        // Score submission prompt. In keyPressed, FIRE does nothing in states 10 and 13, '*' opens
        // the name form only in 13, and '#' in 13 saves the score and returns to the main menu.
        case 10:
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, midlet.width, midlet.height);
            g.drawImage(menuBg, midlet.width / 2, midlet.height / 2, 3);
            textLines = (new String[]
                           {
                               "Submit your", "score to compete", "with gamers all", "round the globe.", "(This feature", "will depend on", "carrier networks", "and handset", 
                               "compatibility.)"
                           });
            // Nine lines at nine per page give a single page, so no page markers appear.
            drawPagedList(g, textLines, midlet.width / 2, 80, 9, 12, 1);
            midlet.fontRenderer.setStyle(1);
            midlet.fontRenderer.drawString(g, "Yes(*)", 2, midlet.height - 4, 36);
            midlet.fontRenderer.drawString(g, "No(#)", midlet.width - 2, midlet.height - 4, 40);
            break;

        // Same drawing as state 10; this is the state that the post-game transitions (16, 18, 19,
        // 910) lead to.
        case 13:
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, midlet.width, midlet.height);
            g.drawImage(menuBg, midlet.width / 2, midlet.height / 2, 3);
            textLines = (new String[]
                           {
                               "Submit your", "score to compete", "with gamers all", "round the globe.", "(This feature", "will depend on", "carrier networks", "and handset", 
                               "compatibility.)"
                           });
            drawPagedList(g, textLines, midlet.width / 2, 80, 9, 12, 1);
            midlet.fontRenderer.setStyle(1);
            midlet.fontRenderer.drawString(g, "Yes(*)", 2, midlet.height - 4, 36);
            midlet.fontRenderer.drawString(g, "No(#)", midlet.width - 2, midlet.height - 4, 40);
            break;

        // Coming back from a paused game: the loading frame is drawn before the slow image work,
        // the first item becomes "Continue" and bSavedGameExists makes the mode screen hand
        // straight back to the game canvas, then the pause menu (100) is shown.
        case 15:
            drawLoading(g);
            loadMenuImages();
            mainMenuItems[0] = "Continue";
            bSavedGameExists = true;
            pauseSelection = 0;
            AirRacing.state = 100;
            screenMode = 0;
            midlet.display.setCurrent(midlet.menuCanvas);
            break;

        // After a finished game: menu art is rebuilt, the first item becomes "Play Again" and the
        // submission prompt (13) follows.
        case 16:
            drawLoading(g);
            releaseImages();
            loadMenuImages();
            mainMenuItems[0] = "Play Again";
            AirRacing.state = 13;
            screenMode = 0;
            midlet.display.setCurrent(midlet.menuCanvas);
            break;

        // Same rebuild as 16 but goes to the game over screen (9); here drawLoading runs after the
        // images load, so the loading text appears only after that work.
        case 17:
            releaseImages();
            loadMenuImages();
            drawLoading(g);
            mainMenuItems[0] = "Play Again";
            screenMode = 0;
            AirRacing.state = 9;
            midlet.display.setCurrent(midlet.menuCanvas);
            break;

        // Like 16 but keeps "Continue" as the first item, so selecting it later resumes the game
        // instead of starting a new one.
        case 18:
            drawLoading(g);
            releaseImages();
            loadMenuImages();
            mainMenuItems[0] = "Continue";
            screenMode = 0;
            AirRacing.state = 13;
            midlet.display.setCurrent(midlet.menuCanvas);
            break;

        case 19:
            drawLoading(g);
            releaseImages();
            loadMenuImages();
            mainMenuItems[0] = "Play Again";
            screenMode = 0;
            AirRacing.state = 13;
            midlet.display.setCurrent(midlet.menuCanvas);
            break;

        case 20:
            // Mode selection. With a game already in progress (bSavedGameExists), the list is
            // skipped and the display goes back to the game canvas with screenMode 2.
            if(midlet.soundState == 0)
            {
                try
                {
                    midlet.music.start();
                }
                catch(Exception ex) { }
            }
            if(!bSavedGameExists)
            {
                g.drawImage(menuBg, 0, 0, 20);
                for(int item = 0; item < modeItems.length; item++)
                {
                    int style;
                    if(item != modeSelection)
                    {
                        style = 1;
                    } else
                    {
                        style = 2;
                    }
                    midlet.fontRenderer.setStyle(style);
                    g.setColor(60, 60, 60);
                    // Each mode sits 50 pixels below the previous one. For item 1 the grey box
                    // covers y 145 to 163, the label starts at 150, and the mode image is anchored
                    // VCENTER|LEFT (6) at y 153 to the right of the label.
                    g.fillRect(30, 100 + item * 50 - 5, midlet.width - 85, 18);
                    midlet.fontRenderer.drawString(g, modeItems[item], midlet.width / 2 - 10, 100 + item * 50, 17);
                    g.drawImage(modeImgs[item], midlet.width / 2 + 20, 100 + item * 50 + 3, 6);
                }

            } else
            {
                screenMode = 2;
                midlet.display.setCurrent(midlet.gameCanvas);
            }
            break;

        // Instructions menu: selecting an item moves to 210 + modeSelection, and the text pages
        // there are scrolled with up and down.
        case 21:
            if(midlet.soundState == 0)
            {
                try
                {
                    midlet.music.start();
                }
                catch(Exception ex) { }
            }
            g.drawImage(menuBg, 0, 0, 20);
            midlet.textRenderer.setFont(AirRacing.titleFont);
            midlet.textRenderer.drawString(" Instructions", midlet.width / 2, 60, 17);
            for(int item = 0; item < modeItems.length; item++)
            {
                int style;
                if(item != modeSelection)
                {
                    style = 1;
                } else
                {
                    style = 2;
                }
                midlet.fontRenderer.setStyle(style);
                midlet.fontRenderer.drawString(g, modeItems[item], midlet.width / 2, 110 + item * 20, 17);
            }

            break;

        // Top score menu: onSelect goes to 230 without resetting modeSelection, so the table drawn
        // there follows this choice.
        case 23:
            g.drawImage(menuBg, 0, 0, 20);
            midlet.textRenderer.setFont(AirRacing.titleFont);
            midlet.textRenderer.drawString("Top Score", midlet.width / 2, 60, 17);
            for(int item = 0; item < modeItems.length; item++)
            {
                int style;
                if(item != modeSelection)
                {
                    style = 1;
                } else
                {
                    style = 2;
                }
                midlet.fontRenderer.setStyle(style);
                midlet.fontRenderer.drawString(g, modeItems[item], midlet.width / 2, 110 + item * 20, 17);
            }

            break;

        // Notice shown before a scorecard download; '*' goes on to the mode list (240) and '#'
        // returns to the main menu.
        case 24:
            if(midlet.soundState == 0)
            {
                try
                {
                    midlet.music.start();
                }
                catch(Exception ex) { }
            }
            g.drawImage(menuBg, 0, 0, 20);
            midlet.textRenderer.setFont(AirRacing.titleFont);
            midlet.textRenderer.drawString("Global Scorecard", midlet.width / 2, 50, 17);
            textLines = (new String[]
                           {
                               "Retrieval of", "Global Scorecard", "will depend on", "carrier networks", "and handset", "compatibility"
                           });
            drawPagedList(g, textLines, midlet.width / 2, 85, 6, 12, 1);
            midlet.fontRenderer.setStyle(1);
            midlet.fontRenderer.drawString(g, "Continue(*)", 2, midlet.height - 4, 36);
            midlet.fontRenderer.drawString(g, "Back(#)", midlet.width - 2, midlet.height - 4, 40);
            break;

        case 25:
            if(midlet.soundState == 0)
            {
                try
                {
                    midlet.music.start();
                }
                catch(Exception ex) { }
            }
            g.drawImage(menuBg, 0, 0, 20);
            midlet.textRenderer.setFont(AirRacing.titleFont);
            midlet.textRenderer.drawString("About Examplesoft", midlet.width / 2, 60, 17);
            // Nine lines at ten per page fit on one page.
            textLines = (new String[]
                           {
                               "Did you know that Fugu", "is a fatal delicacy?", "Now experience the", "same heart pounding", "but yet deliciously", "prepared menu of games", "@ www.examplesoft.example.", "What are you waiting", 
                               "for? Get Hooked!"
                           });
            drawPagedList(g, textLines, midlet.width / 2, 85, 9, 10, 1);
            break;

        // Exit path shared by the main menu, the pause menu and the trial screen: music is
        // stopped, settings are saved, then the MIDlet is destroyed and the platform is told.
        case 26:
            if(midlet.soundState == 0)
            {
                try
                {
                    midlet.music.stop();
                }
                catch(Exception ex) { }
            }
            midlet.settings.save();
            midlet.destroyApp(false);
            midlet.notifyDestroyed();
            break;

        // Pause menu, reached from state 15. Items are 20 pixels apart from y = 80, with the
        // pauseSelection item highlighted.
        case 100:
            if(midlet.soundState == 0)
            {
                try
                {
                    midlet.music.start();
                }
                catch(Exception ex) { }
            }
            g.drawImage(menuBg, 0, 0, 20);
            for(int item = 0; item < pauseMenuItems.length; item++)
            {
                int style;
                if(item != pauseSelection)
                {
                    style = 1;
                } else
                {
                    style = 2;
                }
                midlet.fontRenderer.setStyle(style);
                midlet.fontRenderer.drawString(g, pauseMenuItems[item], midlet.width / 2, 80 + item * 20, 17);
            }

            break;

        // Race mode instructions: ten lines at twelve per page make one page.
        case 210:
            if(midlet.soundState == 0)
            {
                try
                {
                    midlet.music.start();
                }
                catch(Exception ex) { }
            }
            g.drawImage(menuBg, 0, 0, 20);
            midlet.textRenderer.setFont(AirRacing.titleFont);
            midlet.textRenderer.drawString(modeItems[0], midlet.width / 2, 55, 17);
            textLines = (new String[]
                           {
                               "Use the mobile keypad", "(4&6) to control your", "plane. Press 5 for an", "burst of turbo speed.", "Navigate through the", "pylons and complete the", "course in the minumum", "time. For each pylon", 
                               "missed, you get a time", "penalty of 4 seconds."
                           });
            drawPagedList(g, textLines, midlet.width / 2, 75, 12, 10, 1);
            break;

        case 211:
            if(midlet.soundState == 0)
            {
                try
                {
                    midlet.music.start();
                }
                catch(Exception ex) { }
            }
            g.drawImage(menuBg, 0, 0, 20);
            midlet.textRenderer.setFont(AirRacing.titleFont);
            midlet.textRenderer.drawString(modeItems[1], midlet.width / 2, 55, 17);
            textLines = (new String[]
                           {
                               "You start with $500", "cash and can place", "bets in $10 increments.", "Select and press \'0\'", "to study the pilots and", "their past performance.", "The odds of winning", "change with each race", 
                               "and as with Air Racing,", "winning is always a", "mixture of skill and luck"
                           });
            drawPagedList(g, textLines, midlet.width / 2, 75, 11, 10, 1);
            break;

        case 230:
            if(midlet.soundState == 0)
            {
                try
                {
                    midlet.music.start();
                }
                catch(Exception ex) { }
            }
            // The table is drawn only while screenMode is 0, which every menu transition sets;
            // otherwise the frame is left mostly black.
            if(screenMode == 0)
            {
                g.drawImage(menuBg, 0, 0, 20);
                int rowY = 115;
                midlet.textRenderer.setFont(AirRacing.titleFont);
                midlet.textRenderer.drawString("Top Score", midlet.width / 2, 60, 17);
                midlet.fontRenderer.setStyle(1);
                midlet.fontRenderer.drawString(g, "Top5", 30, 85, 20);
                midlet.fontRenderer.drawString(g, "Score", 90, 85, 20);
                // Five rows, 15 pixels apart from rowY 115 to 175, with a separator drawn just
                // above each; slot 5 is never listed.
                for(int row = 0; row < topScores.length - 1; row++)
                {
                    midlet.fontRenderer.drawString(g, (new StringBuffer()).append("").append(row + 1).toString(), 35, rowY + 2, 20);
                    // modeSelection chosen on state 23 picks the table: 0 race scores, 1 wager
                    // scores.
                    switch(modeSelection)
                    {
                    case 0:
                        midlet.fontRenderer.drawString(g, (new StringBuffer()).append("").append(topScores[row]).toString(), 90, rowY + 2, 20);
                        break;

                    case 1:
                        midlet.fontRenderer.drawString(g, (new StringBuffer()).append("").append(wagerScores[row]).toString(), 90, rowY + 2, 20);
                        break;
                    }
                    g.setColor(255, 255, 255);
                    g.drawLine(10, rowY - 2, midlet.width - 10, rowY - 2);
                    rowY += 15;
                }

            }
            break;

        case 240:
            g.drawImage(menuBg, 0, 0, 20);
            midlet.textRenderer.setFont(AirRacing.titleFont);
            midlet.textRenderer.drawString("Global Scorecard", midlet.width / 2, 60, 17);
            for(int item = 0; item < modeItems.length; item++)
            {
                int style;
                if(item != modeSelection)
                {
                    style = 1;
                } else
                {
                    style = 2;
                }
                midlet.fontRenderer.setStyle(style);
                midlet.fontRenderer.drawString(g, modeItems[item], midlet.width / 2, 110 + item * 20, 17);
            }

            break;

        case 255:
        {
            g.drawImage(menuBg, 0, 0, 20);
            int rowY = 85;
            midlet.textRenderer.setFont(AirRacing.titleFont);
            midlet.textRenderer.drawString("Global Scorecard", midlet.width / 2, 60, 17);
            // Up to five entries are shown from scorecardOffset. With scorecardCount 10 the offset
            // runs from 0 to 5, so the last view shows entries 5 to 9.
            for(int row = 0; row < 5 && row + scorecardOffset < scorecardCount; row++)
            {
                midlet.fontRenderer.drawString(g, (new StringBuffer()).append("").append(allScorecardStrings[row + scorecardOffset]).toString(), midlet.width / 2, rowY + 2, 17);
                g.setColor(255, 255, 255);
                g.drawLine(10, (rowY - 2) + 15, midlet.width - 10, (rowY - 2) + 15);
                rowY = rowY + 15;
            }
            // "{" is bottom-anchored (33) and "}" top-anchored (17) at the same y, so both markers
            // can show together, one above and one below height - 12, when entries remain on both
            // sides.
            if(scorecardOffset > 0)
            {
                midlet.fontRenderer.drawString(g, "{", midlet.width / 2, midlet.height - 12, 33);
            }
            if(scorecardOffset < scorecardCount - 5)
            {
                midlet.fontRenderer.drawString(g, "}", midlet.width / 2, midlet.height - 12, 17);
            }
            break;
        }

        // Scorecard banner after a game, entered from state 9999; selecting it moves to the
        // submission prompt (13).
        case 910:
            g.drawImage(menuBg, 0, 0, 20);
            RaceScreen.drawText(g, "scorecard", midlet.width / 2, 100, 20, 0, RaceScreen.normalImage);
            break;
        // Shown while a game resumes; onSelect sets this state just before switching the display
        // to the game canvas.
        case 999:
            drawLoading(g);
            break;
            
        // Trial screen reached once the free play count is used up. trialOption 0 to 2 fills one
        // of three boxes red (y 10 to 70, 90 to 150 and 170 to 190); white outlines are then drawn
        // around all three.
        case 7777:
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xff, 0, 0);
            switch(trialOption)
            {
            case 0:
                g.fillRect(5, 10, midlet.width - 10, 60);
                break;
            case 1:
                g.fillRect(5, 90, midlet.width - 10, 60);
                break;
            case 2:
                g.fillRect(5, 170, midlet.width - 10, 20);
                break;
            }
            midlet.fontRenderer.setStyle(1);
            midlet.fontRenderer.drawString(g, "Thoi gian su dung da het,", midlet.width/2, 25, 17);
            midlet.fontRenderer.drawString(g, "de choi tiep hay bam vao", midlet.width/2, 35, 17);
            midlet.fontRenderer.drawString(g, "day de gui tin nhan kich,", midlet.width/2, 45, 17);
            midlet.fontRenderer.drawString(g, "hoat.", midlet.width/2, 55, 17);
            midlet.fontRenderer.drawString(g, "Nhap ma so vao day de tiep", midlet.width/2, 115, 17);
            midlet.fontRenderer.drawString(g, "tuc choi", midlet.width/2, 125, 17);
            midlet.fontRenderer.drawString(g, "Thoat", midlet.width/2, 175, 17);
            
            g.setColor(0xff, 0xff, 0xff);
            g.drawRect(5,10,midlet.width - 10, 60);
            g.drawRect(5,90,midlet.width - 10, 60);
            g.drawRect(5, 170, midlet.width - 10, 20);
            break;
        // Starts a race-mode game: round, total score, qualifying time and mode are set on the
        // game canvas before resetRace runs, then the display switches to it with screenMode 2.
        case 7778:
            if(midlet.soundState == 0)
            {
                try
                {
                    midlet.music.stop();
                }
                catch(Exception ex) { }
            }
            midlet.gameCanvas.roundNumber = 1;
            midlet.gameCanvas.totalScore = 0;
            midlet.gameCanvas.qualifyTime = 120;
            midlet.gameCanvas.gameMode = 1;
            midlet.gameCanvas.resetRace();
            midlet.gameCanvas.screenState = 22;
            screenMode = 2;
            midlet.display.setCurrent(midlet.gameCanvas);
            break;
            
        // Wager-mode start; same steps as 7778 except that qualifyTime is not set.
        case 7779:
            if(midlet.soundState == 0)
            {
                try
                {
                    midlet.music.stop();
                }
                catch(Exception ex) { }
            }
            midlet.gameCanvas.roundNumber = 1;
            midlet.gameCanvas.totalScore = 0;
            midlet.gameCanvas.gameMode = 2;
            midlet.gameCanvas.resetRace();
            midlet.gameCanvas.screenState = 22;
            screenMode = 2;
            midlet.display.setCurrent(midlet.gameCanvas);
            break;

        // Splash image shown before the intro: 24 repaints at 5 per paint, then state 1 and a
        // higher splashCount.
        case 8888:
            g.setColor(0xff, 0xff, 0xff);
            g.fillRect(0, 0, midlet.width, midlet.height);
            g.drawImage(midlet.settings.splashImage, midlet.width / 2, midlet.height / 2, 3);
            progress += 5;
            if(progress >= 120)
            {
                progress = 0;
                AirRacing.state = 1;
                midlet.settings.splashCount ++;
            }
            break;
            
        // Leads to the scorecard banner (910) with "Play Again" as the first main menu item.
        case 9999:
            drawLoading(g);
            releaseImages();
            loadMenuImages();
            mainMenuItems[0] = "Play Again";
            screenMode = 0;
            AirRacing.state = 910;
            midlet.display.setCurrent(midlet.menuCanvas);
            break;

        // Same splash timing as 8888, but it is shown before a new game and ends on the mode
        // selection screen (20).
        case 88888:
            g.setColor(0xff, 0xff, 0xff);
            g.fillRect(0, 0, midlet.width, midlet.height);
            g.drawImage(midlet.settings.splashImage, midlet.width / 2, midlet.height / 2, 3);
            progress += 5;
            if(progress >= 120)
            {
                progress = 0;
                AirRacing.state = 20;
                midlet.settings.splashCount++;
            }
            break;

        // Reached by selecting on the intro: progress is reset and menu art reloaded, then the
        // main menu shows from the next repaint; nothing but the black fill is drawn in this
        // frame.
        case 11112:
        {
            progress = 0;
            releaseImages();
            loadMenuImages();
            AirRacing.state = 2;
            break;
        }
        // Country picker. The strip shows 15 of the 26 letters, 10 pixels apart from x 18. While
        // letterIndex is below 15 it shows a to o with the selected one highlighted; beyond that
        // the window slides so the selected letter sits in the last slot, e.g. letterIndex 20
        // shows g to u with u highlighted.
        case 99999:
            RaceScreen.drawText(g, "select your country", midlet.width / 2, 10, 20, 0, RaceScreen.highlightImage);
            RaceScreen.drawText(g, "{", 10, 30, 20, 0, RaceScreen.highlightImage);
            RaceScreen.drawText(g, "}", midlet.width - 9, 30, 20, 0, RaceScreen.highlightImage);
            for(int i = 0; i < 15; i++)
            {
                if(letterIndex < 15)
                {
                    if(i == letterIndex)
                    {
                        RaceScreen.drawText(g, alphabet[i], 18 + i * 10, 30, 20, 0, RaceScreen.highlightImage);
                    } else
                    {
                        RaceScreen.drawText(g, alphabet[i], 18 + i * 10, 30, 20, 0, RaceScreen.normalImage);
                    }
                } else
                if(i == 14)
                {
                    RaceScreen.drawText(g, alphabet[i + (letterIndex - 14)], 18 + i * 10, 30, 20, 0, RaceScreen.highlightImage);
                } else
                {
                    RaceScreen.drawText(g, alphabet[i + (letterIndex - 14)], 18 + i * 10, 30, 20, 0, RaceScreen.normalImage);
                }
            }

            // Lists the current letter's countries 10 pixels apart from y 50; the longest row (12
            // entries) ends at y 160.
            for(int k = 0; k < countries[letterIndex].length; k++)
            {
                if(k == countryIndex)
                {
                    RaceScreen.drawText(g, countries[letterIndex][k], midlet.width / 2, 50 + k * 10, 20, 0, RaceScreen.highlightImage);
                } else
                {
                    RaceScreen.drawText(g, countries[letterIndex][k], midlet.width / 2, 50 + k * 10, 20, 0, RaceScreen.normalImage);
                }
            }

            break;
        }
        // Runs after every state except the early return in state 0, painting a black band over y
        // 208 to 257 across 250 pixels.
        g.setColor(0, 0, 0);
        g.fillRect(0, 208, 250, 50);
    }

    public final void refresh()
    {
        // Only schedules a repaint; the state changes that live in paint take effect when that
        // paint runs.
        repaint();
    }

    public final void keyPressed(int keyCode)
    {
        // Switches on the game action for keyCode; soft keys, '*' and '#' have no game action and
        // land in the default branch, which checks the raw keyCode instead.
        int action = getGameAction(keyCode);
        switch(action)
        {
        case FIRE:
        case KEY_NUM5:
            // inputLocked blocks the FIRE, arrow and number-key branches; the soft key branch
            // below does not check it.
            if(!inputLocked)
            {
                // FIRE is ignored on the submission prompts (10, 13) and states 7 and 11; on game
                // over (9) it opens the prompt; every other state goes through onSelect.
                if(AirRacing.state == 10 || AirRacing.state == 7 || AirRacing.state == 13 || AirRacing.state == 11 || AirRacing.state == 9)
                {
                    if(AirRacing.state == 9)
                    {
                        AirRacing.state = 13;
                        midlet.display.setCurrent(midlet.menuCanvas);
                    }
                } else
                {
                    onSelect();
                }
                break;
            }
            break;
        case UP:
        case KEY_NUM2:
            if(!inputLocked)
            {
                if(AirRacing.state == 2)
                {
                    // Wraps around: from item 0, up moves to the last item (6 of the 7 main menu
                    // entries).
                    mainSelection = mainSelection > 0 ? mainSelection - 1 : mainSelection + (mainMenuItems.length - 1);
                } else
                if(AirRacing.state == 21 || AirRacing.state == 20 || AirRacing.state == 23 || AirRacing.state == 240)
                {
                    // The mode list is shared by the mode, instructions, top score and scorecard
                    // menus, all with two entries.
                    modeSelection = modeSelection > 0 ? modeSelection - 1 : modeSelection + (modeItems.length - 1);
                } else
                if(AirRacing.state == 100)
                {
                    pauseSelection = pauseSelection > 0 ? pauseSelection - 1 : pauseSelection + (pauseMenuItems.length - 1);
                } else
                if(AirRacing.state == 99999)
                {
                    // Wraps within the current letter's row, e.g. from 0 to 6 in the seven-entry
                    // "A" row.
                    countryIndex = countryIndex > 0 ? countryIndex - 1 : countryIndex + (countries[letterIndex].length - 1);
                } else
                if(AirRacing.state == 255)
                {
                    // Stops at the first entry rather than wrapping.
                    if(scorecardOffset > 0)
                    {
                        --scorecardOffset;
                    }
                } else if(AirRacing.state == 7777)
                {
                    // Cycles 0 to 2 upwards, wrapping from the first box to "Thoat".
                    if(trialOption > 0)
                        --trialOption;
                    else
                        trialOption = 2;
                } else
                if(AirRacing.state == 210 || AirRacing.state == 211 || AirRacing.state == 212 || AirRacing.state == 213 || AirRacing.state == 214
                        || AirRacing.state == 25)
                {
                    // Not bounded here; drawPagedList clamps page into 1..pageCount on the next
                    // paint, so pressing up on page 1 sets 0, which is drawn as page 1.
                    page--;
                }
            }
            break;

        case DOWN:
        case KEY_NUM8:
            if(!inputLocked)
            {
                if(AirRacing.state == 2)
                {
                    // Wraps from the last item back to 0.
                    mainSelection = mainSelection >= mainMenuItems.length - 1 ? 0 : mainSelection + 1;
                } else
                if(AirRacing.state == 21 || AirRacing.state == 20 || AirRacing.state == 23 || AirRacing.state == 240)
                {
                    modeSelection = modeSelection >= modeItems.length - 1 ? 0 : modeSelection + 1;
                } else
                if(AirRacing.state == 100)
                {
                    pauseSelection = pauseSelection >= pauseMenuItems.length - 1 ? 0 : pauseSelection + 1;
                } else if(AirRacing.state == 255)
                {
                    // Keeps the last view full: with 10 entries the offset stops at 5, and with 5
                    // or fewer it never moves.
                    if(scorecardOffset < scorecardCount - 5)
                    {
                        ++scorecardOffset;
                    }
                } else
                if(AirRacing.state == 99999)
                {
                    countryIndex = countryIndex >= countries[letterIndex].length - 1 ? 0 : countryIndex + 1;
                } else if(AirRacing.state == 7777)
                {
                    if(trialOption < 2)
                        ++trialOption;
                    else
                        trialOption = 0;
                } else
                if(AirRacing.state == 210 || AirRacing.state == 211 || AirRacing.state == 212 || AirRacing.state == 213 || AirRacing.state == 214
                        || AirRacing.state == 25)
                {
                    page++;
                } 
            }
            break;

        case LEFT:
        case KEY_NUM4:
            if(!inputLocked && AirRacing.state == 99999)
            {
                // Wraps between a (0) and z (25); countryIndex returns to 0 because the new row
                // may be shorter than the old one.
                letterIndex = letterIndex <= 0 ? letterIndex + 25 : letterIndex - 1;
                countryIndex = 0;
            }
            break;

        case RIGHT:
        case KEY_NUM6:
            if(!inputLocked && AirRacing.state == 99999)
            {
                // Wraps from z back to a, resetting countryIndex for the same reason as the left
                // key.
                letterIndex = letterIndex >= 25 ? 0 : letterIndex + 1;
                countryIndex = 0;
            }
            break;

        default:
            // left soft key or '*'
            if(keyCode == -21 || keyCode == KEY_STAR || keyCode == 21)
            {
                // On the score form (11) or submission prompt (13) the left soft key or '*' shows
                // the matching form; formShown records that the name form was used, and onSelect
                // later checks it to show the score form.
                if(AirRacing.state == 11)
                {
                    formShown = true;
                    midlet.display.setCurrent(midlet.scoreForm);
                } else
                if(AirRacing.state == 13)
                {
                    formShown = true;
                    midlet.display.setCurrent(midlet.nameForm);
                }
                // The same key selects in every other state, so it acts like FIRE there, apart
                // from state 9, where onSelect changes nothing.
                if(AirRacing.state != 10 && AirRacing.state != 7 && AirRacing.state != 13 && AirRacing.state != 11)
                {
                    onSelect();
                }
            }
            // right soft key or '#'
            if(keyCode != -22 && keyCode != KEY_POUND && keyCode != 22)
            {
                // Any key other than the right soft key or '#' stops here; '*' therefore never
                // reaches the code below.
                break;
            }
            // On the scorecard notice the key only goes back to the main menu; return skips the
            // setCurrent at the end since the menu canvas is already showing.
            if(AirRacing.state == 24)
            {
                AirRacing.state = 2;
                return;
            } else if(AirRacing.state == 13)
            {
                // '#' on the prompt skips the name form, so formShown is cleared and the score is
                // stored with whatever name the form already holds.
                formShown = false;
                switch(midlet.gameCanvas.gameMode)
                {
                case 1:
                    // Slot 5 always takes the new total; the name is added and the table saved
                    // only if the total ties or beats one of the five listed scores. With scores
                    // 50, 40, 30, 20, 10 a total of 10 qualifies, while 9 only changes slot 5's
                    // score.
                    topScores[5] = midlet.gameCanvas.totalScore;
                    if(midlet.gameCanvas.totalScore >= topScores[0] || midlet.gameCanvas.totalScore >= topScores[1] || midlet.gameCanvas.totalScore >= topScores[2] || midlet.gameCanvas.totalScore >= topScores[3] || midlet.gameCanvas.totalScore >= topScores[4])
                    {
                        midlet.menuCanvas.topScores[5] = midlet.gameCanvas.totalScore;
                        midlet.menuCanvas.topNames[5] = midlet.nameForm.playerName;
                        midlet.nameForm.saveRaceScore();
                    }
                    break;

                case 2:
                    wagerScores[5] = midlet.gameCanvas.totalScore;
                    if(midlet.gameCanvas.totalScore >= wagerScores[0] || midlet.gameCanvas.totalScore >= wagerScores[1] || midlet.gameCanvas.totalScore >= wagerScores[2] || midlet.gameCanvas.totalScore >= wagerScores[3] || midlet.gameCanvas.totalScore >= wagerScores[4])
                    {
                        midlet.menuCanvas.wagerScores[5] = midlet.gameCanvas.totalScore;
                        midlet.menuCanvas.wagerNames[5] = midlet.nameForm.playerName;
                    }
                    // Unlike race mode, the cash total and a save happen after every wager game
                    // whether or not it makes the table.
                    wagerCash = midlet.gameCanvas.totalScore;
                    midlet.nameForm.saveWagerScore();
                    break;
                }
                AirRacing.state = 2;
            } else
            {
                // Any other state ignores the key.
                return;
            }
            midlet.display.setCurrent(midlet.menuCanvas);
            break;
        }
    }

    private void onSelect()
    {
        // From the about, instruction and scorecard screens, selecting returns to the main menu.
        if(AirRacing.state == 25 || AirRacing.state == 210 || AirRacing.state == 211 || AirRacing.state == 212 || AirRacing.state == 213
                || AirRacing.state == 214 || AirRacing.state == 255)
        {
            AirRacing.state = 2;
        } else
        if(AirRacing.state == 1)
        {
            AirRacing.state = 11112;
        } else
        if(AirRacing.state == 21)
        {
            // Mode 0 gives race instructions (210), mode 1 wager instructions (211); modeSelection
            // is reset for the next list.
            AirRacing.state = 210 + modeSelection;
            modeSelection = 0;
        } else if(AirRacing.state == 23)
        {
            AirRacing.state = 230;
        } else if(AirRacing.state == 230)
        {
            modeSelection = 0;
            AirRacing.state = 2;
        } else if(AirRacing.state == 2)
        {
            // Item 0 is handled by its current label below; item 2 toggles sound in place; every
            // other item becomes state 20 + index, e.g. item 4 gives 24.
            if(mainSelection > 0)
            {
                if(mainSelection == 2)
                {
                    // When sound goes back on, soundState is still 1 at this check, so start is
                    // not called here; the music restarts from the next repaint of a screen that
                    // calls start while soundState is 0.
                    if(mainMenuItems[2].equals("Sound On"))
                    {
                        mainMenuItems[2] = "Sound Off";
                        if(midlet.soundState == 0)
                        {
                            try
                            {
                                midlet.music.stop();
                            }
                            catch(Exception ex) { }
                        }
                        midlet.soundState = 1;
                    } else if(mainMenuItems[2].equals("Sound Off"))
                    {
                        mainMenuItems[2] = "Sound On";
                        if(midlet.soundState == 0)
                        {
                            try
                            {
                                midlet.music.start();
                            }
                            catch(Exception ex) { }
                        }
                        midlet.soundState = 0;
                    }
                } else
                {
                    AirRacing.state = mainSelection + 20;
                }
            } else
            {
                // The three labels are mutually exclusive. "Play Again" clears the in-progress
                // flag so the mode screen is shown, going through the splash (88888) first when
                // splashMode is 1.
                if(mainMenuItems[0].equals("Play Again"))
                {
                    bSavedGameExists = false;
                    if(midlet.settings.splashMode == 1)
                    {
                        AirRacing.state = 88888;
                    } else
                    {
                        AirRacing.state = 20;
                        midlet.display.setCurrent(midlet.menuCanvas);
                    }
                }
                if(mainMenuItems[0].equals("Start Game"))
                {
                    AirRacing.state = 20;
                    midlet.display.setCurrent(midlet.menuCanvas);
                }
                if(mainMenuItems[0].equals("Continue"))
                {
                    // Resuming: game images are loaded, the loading state is set and the game
                    // canvas takes over the display.
                    AirRacing.state = 999;
                    midlet.gameCanvas.loadImages();
                    screenMode = 2;
                    midlet.display.setCurrent(midlet.gameCanvas);
                }
            }
        } else if(AirRacing.state == 20)
        {
            // Activated copies start the chosen mode directly. Otherwise each start adds to
            // playCount and saves it, so with playCount 6 one more game is allowed (count becomes
            // 7) and the next attempt goes to the trial screen.
            if(midlet.settings.activated != 0)
            {
                switch(modeSelection)
                {
                case 0:
                    AirRacing.state = 7778;
                    break;
                case 1:
                    AirRacing.state = 7779;
                    break;
                }
                midlet.display.setCurrent(midlet.menuCanvas);
            } else if(midlet.settings.playCount < 7)
            {
                midlet.settings.playCount++;
                midlet.settings.save();
                switch(modeSelection)
                {
                case 0:
                    AirRacing.state = 7778; 
                    break;
                case 1:
                    AirRacing.state = 7779;
                    break;
                }
            } else
            {
                AirRacing.state = 7777;
                midlet.display.setCurrent(midlet.menuCanvas);
            }
        } else if(AirRacing.state == 7777)
        {
            // "Thoat" (exit) ends the game like the menu's Exit. The two activation boxes have
            // nothing behind them and leave the player here.
            if(trialOption == 2)
            {
                // Ends the MIDlet through the exit state.
                AirRacing.state = 26;
            }
        } else if(AirRacing.state == 24)
        {
            // From the scorecard notice to the mode list for the download.
            AirRacing.state = 240;
        } else if(AirRacing.state == 240)
        {
            // Downloads and parses synchronously inside the key handler; on failure the state
            // becomes 2, and on success parseScorecard moves it to 255.
            fetchGlobalScorecard();
        } else if(AirRacing.state == 100)
        {
            // Cases follow the order of pauseMenuItems.
            switch(pauseSelection)
            {
            case 0:
                AirRacing.state = 999;
                screenMode = 2;
                midlet.display.setCurrent(midlet.gameCanvas);
                break;

            case 1:
                bSavedGameExists = false;
                // New game: the in-progress flag is cleared so the mode screen is shown, with the
                // splash first when splashMode is 1.
                AirRacing.state = midlet.settings.splashMode != 1 ? 20 : 88888;
                midlet.display.setCurrent(midlet.menuCanvas);
                break;

            case 2:
                AirRacing.state = 2;
                midlet.display.setCurrent(midlet.menuCanvas);
                break;

            case 3:
                AirRacing.state = 26;
                break;
            }
        } else
        {
            // The scorecard banner leads to the submission prompt.
            if(AirRacing.state == 910)
            {
                AirRacing.state = 13;
                midlet.display.setCurrent(midlet.menuCanvas);
                scorecardOffset = 0;
                page = 0;
                return;
            }
            // Any other state reaching this branch only resets paging.
            if(AirRacing.state != 99999)
            {
                scorecardOffset = 0;
                page = 0;
                return;
            }
            // Country picker confirm: the picked country goes to the name form, then the score is
            // stored as in the '#' branch of keyPressed.
            midlet.nameForm.country = countries[letterIndex][countryIndex];
            switch(midlet.gameCanvas.gameMode)
            {
            case 1:
                topScores[5] = midlet.gameCanvas.totalScore;
                if(midlet.gameCanvas.totalScore >= topScores[0] || midlet.gameCanvas.totalScore >= topScores[1] || midlet.gameCanvas.totalScore >= topScores[2] || midlet.gameCanvas.totalScore >= topScores[3] || midlet.gameCanvas.totalScore >= topScores[4])
                {
                    midlet.menuCanvas.topScores[5] = midlet.gameCanvas.totalScore;
                    midlet.menuCanvas.topNames[5] = midlet.nameForm.playerName;
                    midlet.nameForm.saveRaceScore();
                }
                break;

            case 2:
                wagerScores[5] = midlet.gameCanvas.totalScore;
                if(midlet.gameCanvas.totalScore >= wagerScores[0] || midlet.gameCanvas.totalScore >= wagerScores[1] || midlet.gameCanvas.totalScore >= wagerScores[2] || midlet.gameCanvas.totalScore >= wagerScores[3] || midlet.gameCanvas.totalScore >= wagerScores[4])
                {
                    midlet.menuCanvas.wagerScores[5] = midlet.gameCanvas.totalScore;
                    midlet.menuCanvas.wagerNames[5] = midlet.nameForm.playerName;
                }
                wagerCash = midlet.gameCanvas.totalScore;
                midlet.nameForm.saveWagerScore();
                break;
            }
            // If the name form was shown (formShown), the score form follows with the total and
            // player name; otherwise the main menu.
            if(formShown)
            {
                AirRacing.state = 11;
                midlet.scoreForm.setScore(midlet.gameCanvas.totalScore, midlet.nameForm.playerName);
                midlet.display.setCurrent(midlet.scoreForm);
                scorecardOffset = 0;
                page = 0;
                return;
            }
            AirRacing.state = 2;
            midlet.display.setCurrent(midlet.menuCanvas);
        }
        // Each path resets scrolling, so the next list or text screen starts at its first entry
        // and page (page 0 is drawn as page 1).
        scorecardOffset = 0;
        page = 0;
        return;
    }

    private void drawLoading(Graphics g)
    {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, midlet.width, midlet.height);
        g.setColor(255, 255, 255);
        // Drawn with the plain Graphics font; anchor 17 is TOP|HCENTER, so the text sits centred
        // 18 pixels above the bottom edge.
        g.drawString("LOADING...", midlet.width / 2, midlet.height - 18, 17);
    }

    /** Draws the current page of the given lines, with markers for further pages above or below */
    public final void drawPagedList(Graphics g, String lines[], int x, int y, int perPage, int lineHeight, int style)
    {
        // Rounds up: 11 lines at 10 per page give 2 pages and 9 lines at 9 per page give 1. Every
        // caller here passes a non-empty array.
        pageCount = lines.length % perPage != 0 ? lines.length / perPage + 1 : lines.length / perPage;
        // page is clamped into 1..pageCount, so the keys can move it freely and onSelect can reset
        // it to 0.
        if(page < 1)
        {
            page = 1;
        }
        if(page > pageCount)
        {
            page = pageCount;
        }
        midlet.fontRenderer.setStyle(style);
        for(int line = page * perPage - perPage; line < page * perPage; line++)
        {
            midlet.fontRenderer.drawString(g, lines[line], x, y + (line - page * perPage + perPage) * lineHeight, 17);
            // Jumps past the end once the last line is drawn so a short final page does not read
            // beyond the array; this relies on page * perPage being at most 101.
            if(line == lines.length - 1)
            {
                line = 100;
            }
        }

        // First page of several shows only the "more below" marker, the last page only "more
        // above", a middle page both, and a single page none.
        if(page == 1 && pageCount != 1)
        {
            midlet.fontRenderer.drawString(g, "}", midlet.width / 2, midlet.height - 12, 17);
        } else
        if(page == pageCount && pageCount != 1)
        {
            midlet.fontRenderer.drawString(g, "{", midlet.width / 2, midlet.height - 12, 33);
        } else
        {
            if(pageCount <= 1)
            {
                return;
            }
            midlet.fontRenderer.drawString(g, "}", midlet.width / 2, midlet.height - 12, 17);
            midlet.fontRenderer.drawString(g, "{", midlet.width / 2, midlet.height - 12, 33);
        }
    }

    /** Parses the race mode top scores from a record of the form name@score/name*score~name^score(name)score!name#score%name&score$extra */
    final void parseRaceScores(String s)
    {
        try
        {
            // Each field runs between the first occurrences of its two delimiters, e.g.
            // "A@50/B*40~C^30(D)20!E#10%F&0" fills names A to F with scores 50, 40, 30, 20, 10 and
            // 0. A name containing one of the delimiter characters would shift the fields.
            topNames[0] = s.substring(0, s.indexOf('@'));
            topScores[0] = Integer.parseInt(s.substring(s.indexOf('@') + 1, s.indexOf('/')));
            topNames[1] = s.substring(s.indexOf('/') + 1, s.indexOf('*'));
            topScores[1] = Integer.parseInt(s.substring(s.indexOf('*') + 1, s.indexOf('~')));
            topNames[2] = s.substring(s.indexOf('~') + 1, s.indexOf('^'));
            topScores[2] = Integer.parseInt(s.substring(s.indexOf('^') + 1, s.indexOf('(')));
            topNames[3] = s.substring(s.indexOf('(') + 1, s.indexOf(')'));
            topScores[3] = Integer.parseInt(s.substring(s.indexOf(')') + 1, s.indexOf('!')));
            topNames[4] = s.substring(s.indexOf('!') + 1, s.indexOf('#'));
            topScores[4] = Integer.parseInt(s.substring(s.indexOf('#') + 1, s.indexOf('%')));
            topNames[5] = s.substring(s.indexOf('%') + 1, s.indexOf('&'));
            // The '$' part is optional; without it the last score runs to the end of the string.
            if(s.indexOf("$") != -1)
            {
                topScores[5] = Integer.parseInt(s.substring(s.indexOf('&') + 1, s.indexOf('$')));
                midlet.extraInfo = s.substring(s.indexOf('$') + 1, s.length());
            } else
            {
                topScores[5] = Integer.parseInt(s.substring(s.indexOf('&') + 1, s.length()));
            }
            midlet.extraInfo = s.substring(s.indexOf('$') + 1, s.length() - 1);
        }
        catch(Exception exception)
        {
            // A missing delimiter (indexOf -1) or non-numeric score throws and is only printed;
            // fields parsed before the failure keep their new values and later ones keep their old
            // ones.
            exception.printStackTrace();
        }
        return;
    }

    /** Parses the wager mode top scores in the same format, followed by the cash amount in [brackets] */
    final void parseWagerScores(String s)
    {
        try
        {
            // Same field layout as parseRaceScores, filling the wager arrays.
            wagerNames[0] = s.substring(0, s.indexOf('@'));
            wagerScores[0] = Integer.parseInt(s.substring(s.indexOf('@') + 1, s.indexOf('/')));
            wagerNames[1] = s.substring(s.indexOf('/') + 1, s.indexOf('*'));
            wagerScores[1] = Integer.parseInt(s.substring(s.indexOf('*') + 1, s.indexOf('~')));
            wagerNames[2] = s.substring(s.indexOf('~') + 1, s.indexOf('^'));
            wagerScores[2] = Integer.parseInt(s.substring(s.indexOf('^') + 1, s.indexOf('(')));
            wagerNames[3] = s.substring(s.indexOf('(') + 1, s.indexOf(')'));
            wagerScores[3] = Integer.parseInt(s.substring(s.indexOf(')') + 1, s.indexOf('!')));
            wagerNames[4] = s.substring(s.indexOf('!') + 1, s.indexOf('#'));
            wagerScores[4] = Integer.parseInt(s.substring(s.indexOf('#') + 1, s.indexOf('%')));
            wagerNames[5] = s.substring(s.indexOf('%') + 1, s.indexOf('&'));
            if(s.indexOf("$") != -1)
            {
                wagerScores[5] = Integer.parseInt(s.substring(s.indexOf('&') + 1, s.indexOf('$')));
                midlet.extraInfo = s.substring(s.indexOf('$') + 1, s.length());
            } else
            {
                wagerScores[5] = Integer.parseInt(s.substring(s.indexOf('&') + 1, s.length()));
            }
            midlet.extraInfo = s.substring(s.indexOf('$') + 1, s.length() - 1);
            // The cash amount between '[' and ']' is read last, so any earlier parse failure
            // leaves wagerCash unchanged.
            wagerCash = Integer.parseInt(s.substring(s.indexOf('[') + 1, s.indexOf(']')));
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return;
    }

    private void fetchGlobalScorecard()
    {
        try
        {
            // A null or empty detail is sent as an empty string.
            name = midlet.nameForm.userDetails[0] == null || midlet.nameForm.userDetails[0].equals("") ? "" : midlet.nameForm.userDetails[0];
            email = midlet.nameForm.userDetails[1] == null || midlet.nameForm.userDetails[1].equals("") ? "" : midlet.nameForm.userDetails[1];
            content = "";
            // The game name in the query ends with modeSelection + 1, so 1 asks for race scores
            // and 2 for wager scores; name and email are percent-encoded by urlEncode.
            url = (new StringBuffer()).append("http://www.examplesoft.example/backend/globalhighscore1.asp?game=AirRacing").append(modeSelection + 1).append("&name=").append(urlEncode(name)).append("&email=").append(urlEncode(email)).toString();
            connection = (HttpConnection)Connector.open(url);
            InputStream inputstream = connection.openInputStream();
            // getLength returns -1 when the server sends no length; then the else branch reads
            // until end of stream instead of counting bytes.
            int length = (int)connection.getLength();
            connection.getResponseCode();
            if(length > 0)
            {
                int ch;
                for(int j = 0; j < length && (ch = inputstream.read()) != -1; j++)
                {
                    // Each byte becomes one char, so the text is read byte by byte rather than
                    // decoded as UTF-8.
                    content = (new StringBuffer()).append(content).append((char)ch).toString();
                }

            } else
            {
                int ch;
                while((ch = inputstream.read()) != -1) 
                {
                    content = (new StringBuffer()).append(content).append((char)ch).toString();
                }
            }
            inputstream.close();
            parseScorecard();
        }
        catch(Exception exception)
        {
            // Any failure in the request or parsing returns to the main menu.
            AirRacing.state = 2;
            exception.printStackTrace();
        }
        finally
        {
            // Closing runs whether or not the request succeeded; an error while closing, including
            // a connection that was never opened, is only printed.
            try{
                connection.close();
                connection = null;
                System.gc();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return;        
    }

    /** Percent-encodes a value for use in a URL query string */
    static String urlEncode(String value) throws UnsupportedEncodingException
    {
        // Works on UTF-8 bytes and masks each with 0xff to get 0..255, so a byte of -61 becomes
        // 195 and is written as "%C3".
        byte bytes[] = value.getBytes("UTF-8");
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < bytes.length; i++)
        {
            int ch = bytes[i] & 0xff;
            // Letters, digits and "-", "_", ".", "@" pass through unchanged; everything else
            // becomes '%' followed by two uppercase hex digits, so a space becomes "%20" and "é"
            // (bytes C3 A9) becomes "%C3%A9".
            if((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '-' || ch == '_' || ch == '.' || ch == '@')
            {
                buffer.append((char)ch);
            } else
            {
                buffer.append('%').append("0123456789ABCDEF".charAt(ch >> 4)).append("0123456789ABCDEF".charAt(ch & 15));
            }
        }
        return buffer.toString();
    }

    /** Splits the downloaded scorecard into "~~"-separated entries; the entry count follows the last '{' */
    private void parseScorecard()
    {
        try
        {
            // The count is read from after the first '{' to the end of the text, e.g. "Ann
            // 120~~Bob 90~~{2" gives 2; trailing characters after the digits make parseInt throw.
            scorecardCount = Integer.parseInt(content.substring(content.indexOf('{') + 1, content.length()));
            // Negative counts or ones larger than the text are rejected, and the catch below
            // prints the error, leaving the state unchanged.
            if(scorecardCount < 0 || scorecardCount > content.length())
            {
                throw new IllegalArgumentException("Invalid scorecard count: " + scorecardCount);
            }
            allScorecardStrings = new String[scorecardCount];
            int i = 0;
            do
            {
                if(content.indexOf("~~") == -1)
                {
                    break;
                }
                // Each pass takes the text before the next "~~" as an entry and drops it together
                // with the separator; the loop ends when no "~~" remains, leaving only the
                // "{count" tail.
                allScorecardStrings[i] = content.substring(0, content.indexOf("~~"));
                content = content.substring(content.indexOf("~~") + 2);
                // i advances only while below scorecardCount - 1 and the scorecard screen opens
                // when it reaches that value. In the trace above, the screen opens after "Ann 120"
                // and "Bob 90" then fills slot 1. Once i is at the last slot it stops moving, so
                // any further pieces overwrite that slot.
                if(i < scorecardCount - 1 && ++i == scorecardCount - 1)
                {
                    AirRacing.state = 255;
                    midlet.display.setCurrent(midlet.menuCanvas);
                }
            } while(true);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return;
    }

    /**
     * The owning MIDlet, giving access to the display, the game canvas, the forms, settings, music
     * and text renderers.
     */
    AirRacing midlet;
    /**
     * Wager cash after the last wager game or read from the saved record; updated before
     * saveWagerScore runs.
     */
    int wagerCash;
    /**
     * Recomputed on every drawPagedList call from the lines passed in.
     */
    int pageCount;
    /**
     * Index into modeItems (0 race, 1 wager), shared by the mode, instructions, top score and
     * scorecard menus and reset to 0 whenever the main menu is drawn.
     */
    int modeSelection;
    Image loadingImage;
    Image introImage;
    Image menuBg;
    Image modeImgs[];
    /**
     * Current text page; the keys move it without bounds and drawPagedList clamps it into
     * 1..pageCount before use.
     */
    public int page;
    /**
     * Loading bar and splash counter, raised by 5 per paint and reset to 0 at 120.
     */
    byte progress;
    /**
     * While true, FIRE and the arrow keys are ignored; the soft keys and '*' and '#' are still
     * handled.
     */
    boolean inputLocked;
    /**
     * Set when '*' opens the name form on the submission prompt and cleared when '#' skips it;
     * onSelect uses it to decide whether the score form follows the country picker.
     */
    boolean formShown;
    /**
     * True while a game is paused behind the menu, so the mode screen returns straight to the game
     * canvas; cleared when a new game is chosen.
     */
    boolean bSavedGameExists;
    String topNames[];
    int topScores[];
    String wagerNames[];
    int wagerScores[];
    String mainMenuItems[];
    String pauseMenuItems[];
    String modeItems[];
    /**
     * Scratch array rebuilt on each paint for the text screens, then handed to drawPagedList.
     */
    String textLines[];
    /**
     * Main menu cursor, 0 to 6, wrapping at both ends.
     */
    int mainSelection;
    /**
     * Pause menu cursor, 0 to 3, wrapping at both ends.
     */
    int pauseSelection;
    /**
     * Set to 0 whenever the menu takes over and to 2 whenever the game canvas is shown; the top
     * score table draws only while it is 0.
     */
    int screenMode;
    String alphabet[];
    String countries[][];
    /**
     * Selected letter, 0 to 25, indexing both alphabet and the rows of countries.
     */
    int letterIndex;
    /**
     * Selected country within countries[letterIndex], reset to 0 when the letter changes.
     */
    int countryIndex;
    /**
     * Highlighted box on the trial screen, 0 to 2; only 2 leads anywhere from onSelect.
     */
    int trialOption;
    /**
     * Number of scorecard entries announced after '{' in the download, checked to be between 0 and
     * the text length.
     */
    int scorecardCount;
    /**
     * Entries split from the download, listed five at a time from scorecardOffset.
     */
    String allScorecardStrings[];
    /**
     * Name last sent with a scorecard request, empty when none is stored.
     */
    String name;
    /**
     * Email last sent with a scorecard request, empty when none is stored.
     */
    String email;
    /**
     * Response text built up by fetchGlobalScorecard, then consumed piece by piece by
     * parseScorecard.
     */
    private String content;
    private String url;
    /**
     * Kept as a field so the finally block can close it whichever step failed.
     */
    HttpConnection connection;
    /**
     * First scorecard entry shown; the keys keep it between 0 and scorecardCount - 5.
     */
    int scorecardOffset;

}
