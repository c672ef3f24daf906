/*
 * Runs both game modes of an air-racing game on one MIDP canvas. Mode 1 is a top-down time trial:
 * the player flies down a course of pylon gates and back up, and is scored against a qualifying
 * time. Mode 2 is a side-scrolling race between six computer racers that the player bets on. Each
 * paint call draws one frame and also advances the current state machine, so paint does the
 * simulation work as well as the drawing. The key handlers only change shared fields (screenState,
 * racePhase, planeState, inputLatch, the stakes and the dialog flags), and the next paint acts on
 * them. Loading states 22, 2210, 2220 and 2011 swap the image set and then jump straight to a
 * display state.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The platform calls paint, keyPressed, keyReleased and showNotify. Because paint also steps the
 * game, the game runs at the rate at which repaints are requested, for example through refresh.
 */
final class RaceCanvas extends Canvas {

  /**
   * The owning application. It supplies the screen size, the display, the menu canvas and its
   * wager cash, the text and font renderers, the music player, the clock and the saved record
   * string.
   */
  AirRacing app;
  /**
   * The width of the screen in pixels.
   */
  int screenWidth;
  
  /**
   * Copied from the parent's height in the constructor. It is used for culling off-screen tiles
   * and for the bounds on plane and camera movement.
   */
  int screenHeight;

  /**
   * Points earned in the last time-trial round, computed as (qualifyTime - raceTime) * 1150 and
   * only when the player qualified. resetRace sets it back to 0.
   */
  int levelScore;
  /**
   * The total score, also used as the betting balance.
   */
  int totalScore;
  /**
   * The frame counter of the running race; drives the race clock and animations.
   */
  int frameCounter;
  /**
   * The paint counter; every tenth frame advances the application clock.
   */
  int tickCounter;
  /**
   * The current round number in the race event.
   */
  int roundNumber;
  /**
   * The current screen/state index controlling which screen is displayed.
   */
  int screenState;
  /**
   * Elapsed race time; also the countdown step before a bet race.
   */
  int raceTime;
  /**
   * The current game mode (1=time trial, 2=bet race).
   */
  int gameMode;
  /**
   * Current phase of the race countdown and progress state machine.
   */
  int racePhase;
  /**
   * Whether the game is currently paused.
   */
  boolean paused;
  /**
   * The background tile images, reloaded for each mode.
   */
  Image bgImage1;
  /**
   * In mode 1 these eight images are the course tiles, drawn in left/right pairs. In mode 2
   * bgImage1 to bgImage5 are reused as the ground and scenery layers. On the racer choice screen
   * and the scorecard, bgImage1 holds the menu background.
   */
  Image bgImage2;
  Image bgImage3;
  Image bgImage4;
  Image bgImage5;
  Image bgImage6;
  Image bgImage7;
  Image bgImage8;
  /**
   * The checkpoint image.
   */
  Image checkpointImg1;
  /**
   * The gate pole image drawn on both sides of each checkpoint.
   */
  Image checkpointImg2;
  /**
   * The image shown at the start line of the race track.
   */
  Image startImg;
  /**
   * The turn-around animation frames of the player plane.
   */
  Image[] planeBottomFrames;
  /**
   * The player plane sprite while flying down the screen.
   */
  Image planeDownImg;
  /**
   * The player plane frames banking left while flying down.
   */
  Image[] planeDownLeftFrames;
  /**
   * The player plane frames banking right while flying down.
   */
  Image[] planeDownRightFrames;
  /**
   * The player plane sprite while flying up the screen.
   */
  Image planeUpImg;
  /**
   * The player plane frames banking left while flying up.
   */
  Image[] planeUpLeftFrames;
  /**
   * The player plane frames banking right while flying up.
   */
  Image[] planeUpRightFrames;
  /**
   * The pilot portrait images shown in the pilot info dialog.
   */
  Image[] pilotImgs;
  /**
   * The start gate image displayed at the beginning of the race.
   */
  Image startGateImg;
  /**
   * The marker image drawn beside racers that carry a stake.
   */
  Image arrowImg;
  /**
   * The racer plane sprites (also the racer choice pictures).
   */
  Image[] planeSprites;
  /**
   * The smoke trail frames animated behind the plane to render exhaust.
   */
  Image[] smokeFrames;
  /**
   * The afterburner frames shown while turbo is held.
   */
  Image[] fireFrames;
  /**
   * Shadow image drawn under the plane when it flies down.
   */
  Image shadowDownImg;
  /**
   * Shadow image drawn under the plane when it flies up.
   */
  Image shadowUpImg;
  /**
   * The primary cloud image used to decorate the background sky.
   */
  Image cloudImg;
  /**
   * The bottom HUD panel image.
   */
  Image panelImg;
  /**
   * Numeric digit images for the qualification timer display.
   */
  Image[] qDigitImgs;
  /**
   * Digit images for the race timer, or the countdown images in the bet race.
   */
  Image[] tDigitImgs;
  /**
   * The sky background image used in game mode 2.
   */
  Image skyImg;
  /**
   * The first cloud image for game mode 2's layered parallax clouds.
   */
  Image cloudImg1;
  /**
   * The second cloud image for game mode 2's layered parallax clouds.
   */
  Image cloudImg2;
  /**
   * The third cloud image for game mode 2's layered parallax clouds.
   */
  Image cloudImg3;
  /**
   * The HUD lights: idle, gate passed, gate missed.
   */
  Image[] lightImgs;
  /**
   * The header icons of the ranking and result panels.
   */
  Image[] modeImgs;
  /**
   * Horizontal camera offset in pixels used for panning the background in game mode 1.
   */
  int cameraX;
  /**
   * Vertical camera offset in pixels used for panning the background in game mode 1.
   */
  int cameraY;
  /**
   * The index of the currently selected player plane (0-5).
   */
  int selectedPlane;
  /**
   * X position of the player plane on screen.
   */
  int planeX;
  /**
   * Y position of the player plane on screen.
   */
  int planeY;
  /**
   * Base movement speed of the player plane per game tick.
   */
  int planeSpeed;
  /**
   * Current animation state of the player plane (controls sprite selection and movement direction).
   */
  int planeState;
  /**
   * Set while a bank key is held.
   */
  int inputLatch;
  /**
   * Horizontal step size in pixels applied per game tick for plane steered movement.
   */
  int moveStep;
  /**
   * Index into the turn-around animation frames.
   */
  int animIndex;
  /**
   * Course X position of the start line in game mode 1.
   */
  int titleX = 109;
  /**
   * Course Y position of the start line in game mode 1.
   */
  int titleY = 50;
  /**
   * Qualification time threshold in seconds; the player must finish under this to advance.
   */
  int qualifyTime;
  /**
   * Vertical distance between successive background tiles in pixels (one track segment height).
   */
  int trackLength = 676;
  /**
   * The length of the bet race course in pixels.
   */
  int courseWidth = 2500;
  /**
   * Horizontal spacing between repeats of the scenery group in the bet race.
   */
  int cloudSpacing = 117;
  /**
   * Vertical offset of the plane sprite while turbo is held.
   */
  int planeOffsetY;
  /**
   * Current exhaust phase: 0=smoke or afterburner build-up, 1=full or fading afterburner.
   */
  int smokeState;
  /**
   * Frame index within the fire animation sequence.
   */
  int fireIndex;
  /**
   * Frame index within the smoke animation sequence.
   */
  int smokeIndex;
  /**
   * Random first hundredths digit shown on the race clock.
   */
  int randDigitA;
  /**
   * Random second hundredths digit shown on the race clock.
   */
  int randDigitB;
  /**
   * Step of the slide animation on the racer choice screen.
   */
  int chooseStep;
  /**
   * Running count of checkpoint gates the player has missed during the race.
   */
  int gatesMissed;
  /**
   * Gate flash indicator: 1=green (gate passed), -1=red (gate missed), 0=neutral.
   */
  int gateFlash;
  /**
   * Frames the gate light has stayed lit.
   */
  int gateFlashTimer;
  /**
   * Set once the betting intro has been dismissed.
   */
  int bettingActive;
  /**
   * Checkpoint X positions.
   */
  int[] pylonX = { 92, 72, 158, 158, 100, 130, 122, 96, 78, 155, 130, 85, 115, 122, 85, 85, 158, 130, 85, 120, 122, 82,
      150, 138, 93 };
  /**
   * Checkpoint Y positions on the course.
   */
  int[] pylonY = { 130, 205, 306, 384, 510, 615, 720, 810, 895, 988, 1105, 1200, 1300, 1400, 1500, 1585, 1668, 1780, 1880,
      1955, 2076, 2207, 2335, 2450, 2600 };
  /**
   * Offset of each gate pole from the checkpoint centre in pixels.
   */
  int[] pylonGap = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  /**
   * Per-gate pass state for both legs: 0=not yet evaluated, 1=passed, -1=missed.
   */
  int[] pylonPassed = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  /**
   * Second-place finishes for each of the six pilots. It is incremented when a bet-race result is
   * recorded, written out by saveRecord and read back by parseRecord.
   */
  int[] secondsCounts = { 0, 0, 0, 0, 0, 0 };
  /**
   * First-place finishes for each pilot. Kept in the same way as secondsCounts and shown in the
   * pilot info dialog.
   */
  int[] winsCounts = { 0, 0, 0, 0, 0, 0 };
  /**
   * Cloud X-positions in game mode 1 (first group).
   */
  int[] cloudAX = { 60, 203, 24, 90, 20, 80, 16, 66, 132, 24, 86, 24, 108, 72, 36, 120 };
  /**
   * Cloud X-positions in game mode 1 (second group).
   */
  int[] cloudBX = { 60, 203, 24, 90, 20, 80, 16, 66, 132, 24, 86, 24, 108, 72, 36, 120 };
  /**
   * Cloud Y-positions in game mode 1 (first group).
   */
  int[] cloudAY = { 120, 151, 288, 492, 695, 727, 900, 950, 1130, 1325, 1548, 1872, 2142, 2178, 2394, 2570 };
  /**
   * Cloud Y-positions in game mode 1 (second group).
   */
  int[] cloudBY = { 120, 151, 288, 492, 695, 727, 900, 950, 1130, 1325, 1548, 1872, 2142, 2178, 2394, 2570 };
  /**
   * Stored starting X positions of each cloud for reset.
   */
  int[] cloudStartX = { 60, 203, 24, 90, 20, 80, 16, 66, 132, 24, 86, 24, 108, 72, 36, 120 };
  /**
   * The six pilot display names shown in the betting panel.
   */
  String[] pilotNames;
  /**
   * The six plane display names shown in the betting panel; updated to show odds strings at runtime.
   */
  String[] planeNames;
  /**
   * Per-plane specification label rows shown when browsing the fleet.
   */
  String[][] specLabels;
  /**
   * Per-plane specification value rows; first column is the plane name.
   */
  String[][] specValues;
  /**
   * Pre-computed odds display strings for each pilot, kept in sync by updateOddsStrings().
   */
  String oddsStringA;
  /**
   * Pre-computed odds display strings for each pilot, kept in sync by updateOddsStrings().
   */
  String oddsStringB;
  /**
   * Pre-computed odds display strings for each pilot, kept in sync by updateOddsStrings().
   */
  String oddsStringC;
  /**
   * Pre-computed odds display strings for each pilot, kept in sync by updateOddsStrings().
   */
  String oddsStringD;
  /**
   * Pre-computed odds display strings for each pilot, kept in sync by updateOddsStrings().
   */
  String oddsStringE;
  /**
   * Pre-computed odds display strings for each pilot, kept in sync by updateOddsStrings().
   */
  String oddsStringF;
  /**
   * X position of each racer when the finish line was reached, sorted into ranking order.
   */
  int[] racerRankX;
  /**
   * Current X position of each of the six racers on the race track.
   */
  int[] racerX;
  /**
   * Y anchor position of each racer on the track (the row they start on).
   */
  int[] racerY;
  /**
   * Current vertical bob offset for each racer that produces a natural floating effect.
   */
  int[] racerBob;
  /**
   * Per-tick random bob direction for each racer (0=hold, 1=float down, 2=float up).
   */
  int[] racerMove;
  /**
   * Numerator of the betting odds for each racer (e.g. 2 means 2-to-1).
   */
  int[] oddsNumer;
  /**
   * Denominator of the betting odds for each racer.
   */
  int[] oddsDenom;
  /**
   * Amount of virtual money the player has staked on each racer.
   */
  int[] stakes;
  /**
   * Potential return payout for each racer if the player wins, calculated from stake and odds.
   */
  int[] payouts;
  /**
   * X position of each racer's progress marker on the bottom panel.
   */
  int[] barX;
  /**
   * Current speed tier for each racer, updated every 20 frames.
   */
  int[] speedTier;
  /**
   * Previous speed tier for each racer; used to compute how much tier changed.
   */
  int[] prevTier;
  /**
   * Per-turn random roll used to determine whether a racer uses an odds-based or random speed mode.
   */
  int[] tierRoll;
  /**
   * Randomly chosen sub-mode (0 or 1) derived from tierRoll, used to determine which speed tier to apply.
   */
  int[] tierChoice;
  /**
   * Speed tier change since the last update for each racer.
   */
  int[] tierDelta;
  /**
   * Cleared by resetRace. Its length of 12 also sets how many spriteFrameIdx entries resetRace
   * restaggers.
   */
  int[] trailFlags;
  /**
   * Reset by resetRace to -screenHeight, one screen above the top edge.
   */
  int[] trailY;
  /**
   * Current smoke frame index for each trail segment (wraps at 5).
   */
  int[] spriteFrameIdx;
  /**
   * Display order of the six racers on the ranking screen (index 0 = first place).
   */
  int[] rankOrder;
  /**
   * Extra X-scroll of the ground layers during the bet race countdown.
   */
  int bgOffsetA;
  /**
   * The X-scroll offset for the ground layers in mode 2.
   */
  int bgScroll;
  /**
   * The X-scroll offset for the sky and cloud layers in mode 2.
   */
  int skyScroll;
  /**
   * Independent random draw 1 used during odd generation.
   */
  int oddsRollA;
  /**
   * Independent random draw 2, used during odd generation.
   */
  int oddsRollB;
  /**
   * Independent random draw 3, used during odd generation.
   */
  int oddsRollC;
  /**
   * Independent random draw 4, used during odd generation.
   */
  int oddsRollD;
  /**
   * Independent random draw 5, used during odd generation.
   */
  int oddsRollE;
  /**
   * Independent random draw 6, used during odd generation.
   */
  int oddsRollF;
  /**
   * Independent random draw 7, used during odd generation.
   */
  int oddsRollG;
  /**
   * Hint toast state: 1=sliding in, 0=sliding out.
   */
  int toastState;
  /**
   * Vertical Y position of the hint toast bar.
   */
  int toastY;
  /**
   * Frame counter for the toast display duration (counts 0..16 while fully shown).
   */
  int toastTimer;
  /**
   * Racer movement mode; 1 moves the racers.
   */
  int raceScene;
  /**
   * X position of the leading racer.
   */
  int maxRacerX;
  /**
   * Vertical pixel offset added to the photo finish scene.
   */
  int horizonY;
  /**
   * Scroll offset for the pilot bio text in the info dialog.
   */
  int bioScroll;
  /**
   * Bounce offset (0-3) of the course markers in the bet race.
   */
  int arrowOffset;
  /**
   * Marker bounce direction: 0=increasing, 1=decreasing.
   */
  int arrowDir;
  /**
   * Per-pilot scroll offset of the selected pilot name in the betting panel.
   */
  int[] nameShake;
  /**
   * Index of the currently highlighted row in the betting panel (0-5).
   */
  int selectedRacer;
  /**
   * Sum of all stakes placed.
   */
  int totalStake;
  /**
   * Largest single-pilot payout across all six wagers (best-case result).
   */
  int maxReturn;
  /**
   * Finish sequence step of the bet race.
   */
  int raceStep;
  /**
   * Dialog visibility flags: >0 shows the respective dialog.
   */
  int showMinBetDialog;
  /**
   * Set to 1 when # is pressed during stake entry. While it is set, up, down and selection are
   * blocked; fire or 5 clears it.
   */
  int showAffirmDialog;
  /**
   * Toggled by key 0 on the betting screen. Fire does not close it; # or 0 does.
   */
  int showInfoDialog;
  /**
   * Set to 1 by resetRace so the hint toast appears. drawToast clears it once the toast has slid
   * back out.
   */
  int showToast;
  /**
   * Total number of races completed this session.
   */
  int totalRaces;
  /**
   * First line of the hint message shown in the toast tip bar.
   */
  String hintLine1;
  /**
   * Second line of the hint message shown in the toast tip bar.
   */
  String hintLine2;
  /**
   * The serialised pilot history record saved between game sessions.
   */
  String saveData;
  /**
   * Random number generator used for odds, animations, and racer motion.
   */
  Random rng;
  /**
   * Result of the last collision test.
   */
  boolean collided;
  /**
   * True when the user is in the betting-input sub-state of the stake screen.
   */
  boolean betPhase;
  /**
   * Set while the toast slides back out.
   */
  boolean toastDone;
  /**
   * Temporary storage for swapping racers during sort.
   */
  int swapTemp;
  /**
   * Number of swaps made in the most recent pass of sortRankOrder. A pass with zero swaps means
   * the ranking is sorted.
   */
  int swapCount;
  /**
   * Holds the racer id from rankOrder while its pair is swapped alongside the racerRankX values.
   */
  int swapTempId;

  /**
   * Builds the fixed tables and per-racer arrays, seeds the random generator and takes the screen
   * size from the parent. Images are not loaded here; that happens in the loading states and in
   * loadImages.
   */
  public RaceCanvas(AirRacing parent) {
    pilotNames = new String[] { "Malcom Speed","Zack Ovlander","Scott Spirit","Sergei Ivanov","Adam Ansell","Johnny Midnight" };
    planeNames = new String[] { "Hunter","Bull Dog","Saturn","Viking","Air Wing","Nemesis" };
    specLabels = new String[][]{
      {"Plane 1:","Length:","Wing Span:","Weight:","Power:","Top Speed:","Roll Rate:"},
      {"Plane 2:","Length:","Wing Span:","Weight:","Power:","Top Speed:","Roll Rate:"},
      {"Plane 3:","Length:","Wing Span:","Weight:","Power:","Top Speed:","Roll Rate:"},
      {"Plane 4:","Length:","Wing Span:","Weight:","Power:","Top Speed:","Roll Rate:"},
      {"Plane 5:","Length:","Wing Span:","Weight:","Power:","Top Speed:","Roll Rate:"},
      {"Plane 6:","Length:","Wing Span:","Weight:","Power:","Top Speed:","Roll Rate:"}
    };
    specValues = new String[][]{
      {"Hunter","6.70 m","8.00 m","550 kg","340 HP","407 km/h","360 degrees/second"},
      {"Bull Dog","6.30 m","7.34 m","530 kg","340 HP","426 km/h","320 degrees/second"},
      {"Saturn","7.10 m","6.24 m","590 kg","365 HP","445 km/h","300 degrees/second"},
      {"Viking","6.40 m","7.08 m","520 kg","345 HP","420 km/h","335 degrees/second"},
      {"Air Wing","6.60 m","7.20 m","545 kg","335 HP","430 km/h","320 degrees/second"},
      {"Nemesis","7.05 m","8.10 m","570 kg","370 HP","480 km/h","290 degrees/second"}
    };
    racerRankX = new int[] { 0, 0, 0, 0, 0, 0 };
    racerX = new int[] { 0, 0, 0, 0, 0, 0 };
    // Six racer rows 25 px apart, starting at y 18. They are the vertical-centre anchors used for
    // bet-race sprites, smoke and markers.
    racerY = new int[] { 18, 43, 68, 93, 118, 143 };
    racerBob = new int[] { 0, 0, 0, 0, 0, 0 };
    racerMove = new int[] { 0, 0, 0, 0, 0, 0 };
    oddsNumer = new int[] { 0, 0, 0, 0, 0, 0 };
    oddsDenom = new int[] { 0, 0, 0, 0, 0, 0 };
    stakes = new int[] { 0, 0, 0, 0, 0, 0 };
    payouts = new int[] { 0, 0, 0, 0, 0, 0 };
    barX = new int[] { 0, 0, 0, 0, 0, 0 };
    speedTier = new int[] { 0, 0, 0, 0, 0, 0 };
    tierRoll = new int[] { 0, 0, 0, 0, 0, 0 };
    tierChoice = new int[] { 0, 0, 0, 0, 0, 0 };
    prevTier = new int[] { 0, 0, 0, 0, 0, 0 };
    tierDelta= new int[] { 0, 0, 0, 0, 0, 0 };
    // The three trail arrays have 12 entries. The smoke-drawing code reads spriteFrameIdx indices
    // 0 to 10 and uses smokeIndex for the puff at the plane itself.
    trailFlags = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    trailY = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    spriteFrameIdx = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    // Starts as the identity order 0 to 5. sortRankOrder permutes it after a finish, and state 22
    // restores the identity before the next race.
    rankOrder = new int[] { 0, 1, 2, 3, 4, 5 };
    // Moves the whole photo-finish scene 28 px down so it sits below that screen's title bar.
    horizonY = 28;
    nameShake = new int[] { 0, 0, 0, 0, 0, 0 };
    hintLine1 = "Select and press 0";
    hintLine2 = "to see Pilot history";
    rng = new Random();
    app = parent;
    // The size is captured once. Everything after this uses screenWidth and screenHeight, but some
    // fills use a fixed 240x320 or 176x208 area.
    screenWidth = parent.width;
    screenHeight = parent.height;
  }

  /** Load images */
  public final void loadImages() {
    // The menu canvas images are released first so both image sets are not held in memory
    // together. Loading then happens only while screenState is 0 (a race on screen), choosing the
    // set by gameMode, so a race returning to view gets back the images that freeImages dropped.
    app.menuCanvas.releaseImages();
    try {
      // In any other screen state nothing is loaded here, because the loading states inside paint
      // load their own images.
      if (screenState == 0) {
        switch(gameMode) {
          case 1:
            bgImage1 = Image.createImage("/bg1.png");
            bgImage2 = Image.createImage("/bg2.png");
            bgImage3 = Image.createImage("/bg3.png");
            bgImage4 = Image.createImage("/bg4.png");
            bgImage5 = Image.createImage("/bg5.png");
            bgImage6 = Image.createImage("/bg6.png");
            bgImage7 = Image.createImage("/bg7.png");
            bgImage8 = Image.createImage("/bg8.png");
            checkpointImg1 = Image.createImage("/checkpoint1.png");
            checkpointImg2 = Image.createImage("/checkpoint2.png");
            startGateImg = Image.createImage("/start3.png");
            startImg = Image.createImage("/start.png");
            shadowDownImg = Image.createImage("/shadowd.png");
            shadowUpImg = Image.createImage("/shadowu.png");
            cloudImg = Image.createImage("/cloud.png");
            panelImg = Image.createImage("/panel1.png");
            // Eleven images per digit set: indices 0 to 9 are digits and index 10 is the separator
            // that drawRaceTime and drawQualifyTime place between fields.
            qDigitImgs = new Image[11];
            tDigitImgs = new Image[11];
            for(int i = 0; i < qDigitImgs.length; i++) {
              qDigitImgs[i] = Image.createImage("/q" + i + ".png");
              tDigitImgs[i] = Image.createImage("/t" + i + ".png");
            }
            planeBottomFrames = new Image[8];
            for(int i = 0; i < planeBottomFrames.length; i++) {
              // Plane file names are prefixed with selectedPlane, so the racer chosen on the
              // choice screen decides every player sprite. The turn-around uses eight frames,
              // numbered 1 to 8 in the file names.
              planeBottomFrames[i] = Image.createImage("/" + selectedPlane + "planeb" + (i + 1) + ".png");
            }
            lightImgs = new Image[3];
            for(int i = 0; i < lightImgs.length; i++) {
              lightImgs[i] = Image.createImage("/light" + i + ".png");
            }
            planeDownImg = Image.createImage("/" + selectedPlane + "planed.png");
            planeUpImg = Image.createImage("/" + selectedPlane + "planeu.png");
            planeDownLeftFrames = new Image[2];
            planeDownRightFrames = new Image[2];
            planeUpLeftFrames = new Image[2];
            planeUpRightFrames = new Image[2];
            fireFrames = new Image[10];
            smokeFrames = new Image[6];
            for(int i = 0; i < fireFrames.length; i++) {
              fireFrames[i] = Image.createImage("/fire" + i + ".png");
            }
            for(int i = 0; i < smokeFrames.length; i++) {
              smokeFrames[i] = Image.createImage("/smoke" + i + ".png");
            }
            for(int i = 0; i < planeDownLeftFrames.length; i++) {
              planeDownLeftFrames[i] = Image.createImage("/" + selectedPlane + "planedl" + (i + 1) + ".png");
              planeDownRightFrames[i] = Image.createImage("/" + selectedPlane + "planedr" + (i + 1) + ".png");
              planeUpLeftFrames[i] = Image.createImage("/" + selectedPlane + "planeul" + (i + 1) + ".png");
              planeUpRightFrames[i] = Image.createImage("/" + selectedPlane + "planeur" + (i + 1) + ".png");
            }
            break;
          case 2:
            planeSprites = new Image[6];
            // In mode 2 tDigitImgs holds only four countdown images, indexed by raceTime 0 to 3
            // during the bet-race countdown.
            tDigitImgs = new Image[4];
            for(int i = 0; i < planeSprites.length; i++) {
              planeSprites[i] = Image.createImage("/p" + (i + 1) + "0.png");
            }
            for(int i = 0; i < tDigitImgs.length; i++) {
              tDigitImgs[i] = Image.createImage("/start" + i + ".png");
            }
            smokeFrames = new Image[6];
            for(int i = 0; i < smokeFrames.length; i++) {
              smokeFrames[i] = Image.createImage("/smoke" + i + ".png");
            }
            bgImage1 = Image.createImage("/bbg1.png");
            bgImage2 = Image.createImage("/bbg2.png");
            bgImage3 = Image.createImage("/bbg3.png");
            bgImage4 = Image.createImage("/bbg4.png");
            bgImage5 = Image.createImage("/bbg5.png");
            startImg = Image.createImage("/start.png");
            arrowImg = Image.createImage("/arl.png");
            skyImg = Image.createImage("/sky.png");
            panelImg = Image.createImage("/panel2.png");
            cloudImg1 = Image.createImage("/cloud1.png");
            cloudImg2 = Image.createImage("/cloud2.png");
            cloudImg3 = Image.createImage("/cloud3.png");
            checkpointImg1 = Image.createImage("/checkpoint3.png");
            modeImgs = new Image[2];
            for(int i = 0; i < modeImgs.length; i++) {
              modeImgs[i] = Image.createImage("/imgmode" + i + ".png");
            }
            break;
          default:
            break;
        }
      }
    }
    catch(Exception e) {
      System.out.println("Error in image loading" + e);
    }
    // Unpausing here pairs with freeImages setting paused, so a race resumes drawing only after
    // its images are back.
    paused = false;
  }

  /**
   * Drops every image reference and hints a collection. It then sets paused, and because paint
   * touches the images only while paused is false, no frame draws the released images until
   * loadImages clears the flag.
   */
  public final void freeImages() {
    try {
      bgImage1 = null;
      bgImage2 = null;
      bgImage3 = null;
      bgImage4 = null;
      bgImage5 = null;
      bgImage6 = null;
      bgImage7 = null;
      bgImage8 = null;
      startGateImg = null;
      checkpointImg1 = null;
      checkpointImg2 = null;
      startImg = null;
      planeBottomFrames = null;
      planeDownImg = null;
      planeDownLeftFrames = null;
      planeDownRightFrames = null;
      planeUpImg = null;
      planeUpLeftFrames = null;
      planeUpRightFrames = null;
      arrowImg = null;
      planeSprites = null;
      smokeFrames = null;
      fireFrames = null;
      shadowDownImg = null;
      shadowUpImg = null;
      cloudImg = null;
      panelImg = null;
      qDigitImgs = null;
      tDigitImgs = null;
      skyImg = null;
      cloudImg1 = null;
      cloudImg2 = null;
      cloudImg3 = null;
      lightImgs = null;
      modeImgs = null;
      // System.gc only requests a collection; memory is freed when the runtime chooses.
      System.gc();
    }
    catch(Exception e) {
      System.out.println("Error in image loading" + e);
    }
    paused = true;
  }

  /**
   * Same release as freeImages but paused is left unchanged. The loading states call it in the
   * middle of a running paint before they load the next set.
   */
  private void clearImages() {
    try {
      bgImage1 = null;
      bgImage2 = null;
      bgImage3 = null;
      bgImage4 = null;
      bgImage5 = null;
      bgImage6 = null;
      bgImage7 = null;
      bgImage8 = null;
      startGateImg = null;
      checkpointImg1 = null;
      checkpointImg2 = null;
      startImg = null;
      planeBottomFrames = null;
      planeDownImg = null;
      planeDownLeftFrames = null;
      planeDownRightFrames = null;
      planeUpImg = null;
      planeUpLeftFrames = null;
      planeUpRightFrames = null;
      arrowImg = null;
      planeSprites = null;
      smokeFrames = null;
      fireFrames = null;
      shadowDownImg = null;
      shadowUpImg = null;
      cloudImg = null;
      panelImg = null;
      qDigitImgs = null;
      tDigitImgs = null;
      skyImg = null;
      cloudImg1 = null;
      cloudImg2 = null;
      cloudImg3 = null;
      lightImgs = null;
      modeImgs = null;
      System.gc();
    }
    catch(Exception e) {
      System.out.println("Error in image loading" + e);
    }
  }

  /**
   * The platform calls this each time the canvas becomes visible, so the race images are restored
   * after the menu or another screen was shown.
   */
  public final void showNotify() {
    loadImages();
  }

  /**
   * Rectangle overlap test between a thin 4 px strip at the plane's centre x and the opening
   * between two gate poles. The plane counts as inside when p1x lies in [p2x - 2, p2x + 2*halfW +
   * 2] and its height overlaps the pole height vertically. With a pylonGap of 20 the callers pass
   * p2x = base + 11 and halfW = 16, so a plane centre x from base + 9 to base + 45 hits.
   */
  private static boolean hitsGate(Image plane, Image gate, int p1x, int p1y, int p2x, int p2y, int halfW) {
    int planeHeight = plane.getHeight();
    int gapWidth = halfW * 2;
    int gateHeight = gate.getHeight();
    // The 4 px band is centred on p1x because the plane sprites are drawn with their horizontal
    // centre at planeX.
    int left1 = p1x - 2;
    return left1 + 4 >= p2x && left1 <= p2x + gapWidth && p2y + gateHeight >= p1y && p1y + planeHeight >= p2y;
  }

  /**
   * Overlap test between an image placed at (p1x, p1y) and a screen-sized rectangle whose top-left
   * is (p2x, p2y). The bet race passes the finish position as p2x, so the test becomes true once a
   * racer's right edge reaches that x.
   */
  private boolean overlapsScreenAt(Image image, int p1x, int p1y, int p2x, int p2y) {
    int width = image.getWidth();
    int height = image.getHeight();
    int areaWidth = app.width;
    int areaHeight = app.height;
    return p1x + width >= p2x && p1x <= p2x + areaWidth && p2y + areaHeight >= p1y && p1y + height >= p2y;
  }

  /**
   * One frame: advance the application clock, clear the screen and branch on screenState. State 0
   * is the race itself, 1 the scorecard, 22 loads the choice or betting screen, 221 racer choice,
   * 222 betting, 2011 end of a time-trial level, 2210 loads mode 1 and 2220 loads mode 2. While
   * paused nothing advances and only the PAUSED bar is drawn.
   */
  public final void paint(Graphics g) {
    // The text renderer draws through this field, so it has to point at this frame's Graphics
    // before any title text is drawn.
    app.textRenderer.graphics = g;
    if (!paused) {
      // tickCounter wraps from 1000 to 0, and app.clock gains one tick on each paint whose counter
      // is a multiple of ten.
      tickCounter = tickCounter < 1000 ? tickCounter + 1 : 0;
      if (tickCounter % 10 == 0) {
        app.clock.ticks++;
      }
      g.setColor(0, 0, 0);
      // A fixed 240x320 area is blacked out regardless of the actual screen size.
      g.fillRect(0, 0, 240, 320);
      switch(screenState) {
        case 0:
          // While app.soundState is 0, music.start is called on every race frame, and any
          // exception it throws is ignored.
          if (app.soundState == 0) {
            try {
              app.music.start();
            }
            catch(Exception e) {}
          }
          switch(gameMode) {
            case 1:
              // The course is four segments spaced trackLength (676) px apart, each a column of
              // four tile rows. Odd tiles are anchored TOP|RIGHT and even tiles TOP|LEFT at the
              // same x (screen centre minus cameraX), so each pair meets on one vertical seam. A
              // row is drawn only when its top lies within one screen height of the visible area.
              for(int i = 0; i < 4; i++) {
                if (0 - cameraY + i * trackLength > -screenHeight && 0 - cameraY + i * trackLength < screenHeight) {
                  g.drawImage(bgImage1, screenWidth / 2 - cameraX, 0 - cameraY + i * trackLength, 24);
                  g.drawImage(bgImage2, screenWidth / 2 - cameraX, 0 - cameraY + i * trackLength, 20);
                }
                if (bgImage1.getHeight() - cameraY + i * trackLength > -screenHeight && bgImage1.getHeight() - cameraY + i * trackLength < screenHeight) {
                  g.drawImage(bgImage3, screenWidth / 2 - cameraX, bgImage1.getHeight() - cameraY + i * trackLength, 24);
                  g.drawImage(bgImage4, screenWidth / 2 - cameraX, bgImage1.getHeight() - cameraY + i * trackLength, 20);
                }
                if ((bgImage1.getHeight() + bgImage3.getHeight()) - cameraY + i * trackLength > -screenHeight && (bgImage1.getHeight() + bgImage3.getHeight()) - cameraY + i * trackLength < screenHeight) {
                  g.drawImage(bgImage5, screenWidth / 2 - cameraX, (bgImage1.getHeight() + bgImage3.getHeight()) - cameraY + i * trackLength, 24);
                  g.drawImage(bgImage6, screenWidth / 2 - cameraX, (bgImage1.getHeight() + bgImage3.getHeight()) - cameraY + i * trackLength, 20);
                }
                if ((bgImage1.getHeight() + bgImage3.getHeight() + bgImage5.getHeight()) - cameraY + i * trackLength > -screenHeight && (bgImage1.getHeight() + bgImage3.getHeight() + bgImage5.getHeight()) - cameraY + i * trackLength < screenHeight) {
                  g.drawImage(bgImage7, screenWidth / 2 - cameraX, (bgImage1.getHeight() + bgImage3.getHeight() + bgImage5.getHeight()) - cameraY + i * trackLength, 24);
                  g.drawImage(bgImage8, screenWidth / 2 - cameraX, (bgImage1.getHeight() + bgImage3.getHeight() + bgImage5.getHeight()) - cameraY + i * trackLength, 20);
                }
              }
              // Course x is turned into screen x by subtracting cameraX and (bgImage1 width -
              // screenWidth/2), so course x 0 is the left edge of the left tile. The left pole is
              // drawn TOP|LEFT at +29 - pylonGap and the right pole TOP|RIGHT at +29 + pylonGap.
              // With a gap of 20 the opening runs from +9 to +49.
              for(int i = 0; i < pylonX.length; i++) {
                if ((pylonY[i] - cameraY) > (0 - checkpointImg1.getHeight()) && (pylonY[i] - cameraY) < screenHeight) {
                  g.drawImage(checkpointImg1, pylonX[i] - cameraX - (bgImage1.getWidth() - screenWidth / 2), pylonY[i] - cameraY, 20);
                  g.drawImage(checkpointImg2, pylonX[i] - cameraX - (bgImage1.getWidth() - screenWidth / 2) + 29 - pylonGap[i], pylonY[i] - cameraY - 1, 20);
                  g.drawImage(checkpointImg2, pylonX[i] - cameraX - (bgImage1.getWidth() - screenWidth / 2) + 29 + pylonGap[i], pylonY[i] - cameraY - 1, 24);
                }
              }
              // The start line is ten copies of startImg laid side by side from titleX. The
              // visibility test does not depend on i, so either all ten are drawn or none.
              for(int i = 0; i < 10; i++) {
                if (titleY - cameraY > 0 - startImg.getHeight() && titleY - cameraY < screenHeight) {
                  g.drawImage(startImg, titleX - cameraX - (bgImage1.getWidth() - screenWidth / 2) + i * startImg.getWidth(), titleY - cameraY, 20);
                }
              }
              // Both cloud groups are drawn only when cloud A is within a screen height of view.
              // From racePhase 1 onward every cloud drifts right, and it wraps to just off the
              // left edge once its x passes the combined width of the first two tiles.
              for(int i = 0; i < cloudAX.length; i++) {
                if (cloudAY[i] - cameraY > -screenHeight && cloudAY[i] - cameraY < screenHeight) {
                  g.drawImage(cloudImg, cloudAX[i] - cameraX, cloudAY[i] - cameraY, 20);
                  g.drawImage(cloudImg, cloudBX[i] - cameraX, cloudBY[i] - cameraY, 20);
                }
                if (racePhase > 0) {
                  // Math.abs(nextInt() % 5) gives 0 to 4, so each cloud moves 2 to 6 px per frame.
                  cloudAX[i] = cloudAX[i] < bgImage1.getWidth() + bgImage2.getWidth() ? cloudAX[i] + (2 + Math.abs(rng.nextInt() % 5)) : -cloudImg.getWidth();
                  cloudBX[i] = cloudBX[i] < bgImage1.getWidth() + bgImage2.getWidth() ? cloudBX[i] + (2 + Math.abs(rng.nextInt() % 5)) : -cloudImg.getWidth();
                }
              }
              // Plane states: 8 is straight down, 2 straight up, and 100 the turn-around. 84/86
              // and 24/26 are the first bank frame left/right going down/up, and 844/866 and
              // 244/266 the sliding bank states. A first bank frame lasts one paint: if the key is
              // still latched it moves on to the sliding state, otherwise it returns to straight
              // flight.
              switch(planeState) {
                case 8:
                  // Shadow, then exhaust, then the plane itself, so the plane is drawn on top.
                  drawShadowDown(g);
                  drawExhaustAbove(g);
                  g.drawImage(planeDownImg, planeX, planeY + planeOffsetY, 17);
                  break;
                case 84:
                  drawShadowDown(g);
                  drawExhaustAbove(g);
                  g.drawImage(planeDownLeftFrames[0], planeX, planeY + planeOffsetY, 17);
                  // keyReleased sets the first bank frame again with inputLatch 0, so after a
                  // release the plane shows one unbanking frame and then returns to straight.
                  switch(inputLatch) {
                    case 0:
                      planeState = 8;
                      break;
                    case 1:
                      planeState = 844;
                      break;
                    default:
                      break;
                  }
                  break;
                case 844:
                  drawShadowDown(g);
                  drawExhaustAbove(g);
                  g.drawImage(planeDownLeftFrames[1], planeX, planeY + planeOffsetY, 17);
                  slidePlaneLeft();
                  break;
                case 86:
                  drawShadowDown(g);
                  drawExhaustAbove(g);
                  g.drawImage(planeDownRightFrames[0], planeX, planeY + planeOffsetY, 17);
                  switch(inputLatch) {
                    case 0:
                      planeState = 8;
                      break;
                    case 1:
                      planeState = 866;
                      break;
                    default:
                      break;
                  }
                  break;
                case 866:
                  drawShadowDown(g);
                  drawExhaustAbove(g);
                  g.drawImage(planeDownRightFrames[1], planeX, planeY + planeOffsetY, 17);
                  slidePlaneRight();
                  break;
                case 2:
                  drawShadowUp(g);
                  drawExhaustBelow(g);
                  g.drawImage(planeUpImg, planeX, planeY + planeOffsetY, 17);
                  break;
                case 24:
                  drawShadowUp(g);
                  drawExhaustBelow(g);
                  g.drawImage(planeUpLeftFrames[0], planeX, planeY + planeOffsetY, 17);
                  switch(inputLatch) {
                    case 0:
                      planeState = 2;
                      break;
                    case 1:
                      planeState = 244;
                      break;
                    default:
                      break;
                  }
                  break;
                case 244:
                  drawShadowUp(g);
                  drawExhaustBelow(g);
                  g.drawImage(planeUpLeftFrames[1], planeX, planeY + planeOffsetY, 17);
                  slidePlaneLeft();
                  break;
                case 26:
                  drawShadowUp(g);
                  drawExhaustBelow(g);
                  g.drawImage(planeUpRightFrames[0], planeX, planeY + planeOffsetY, 17);
                  switch(inputLatch) {
                    case 0:
                      planeState = 2;
                      break;
                    case 1:
                      planeState = 266;
                      break;
                    default:
                      break;
                  }
                  break;
                case 266:
                  drawShadowUp(g);
                  drawExhaustBelow(g);
                  g.drawImage(planeUpRightFrames[1], planeX, planeY + planeOffsetY, 17);
                  slidePlaneRight();
                  break;
                // Plays the eight turn-around frames, one per paint. The plane drops 2 px on each
                // of the first two frames.
                case 100:
                  if (animIndex <= 7) {
                    g.drawImage(planeBottomFrames[animIndex], planeX, planeY + planeOffsetY, 0x11);
                  }
                  if (animIndex < 7) {
                    if (animIndex < 2) {
                      planeY += 2;
                    }
                    animIndex++;
                  }
                  else {
                    // After the last frame the exhaust goes back to plain smoke, speed returns to
                    // 4 and the return leg (phase 4) starts in state 24 with the latch clear,
                    // which falls back to 2 on the next paint.
                    inputLatch = 0;
                    smokeState = 0;
                    fireIndex = 0;
                    smokeIndex = 0;
                    planeSpeed = 4;
                    racePhase = 4;
                    planeState = 24;
                  }
                  break;
                default:
                  break;
              }
              // Mode 1 phases: -1 instructions, 0 round and qualifying info, 1 fly to the start
              // line, 2 outbound leg, 3 turn-around, 4 return leg, 5 finished. Fire or 5 moves the
              // game from -1 to 0 and from 0 to 1; every later step happens here in paint.
              switch(racePhase) {
                case -1:
                  g.setColor(0xffffff);
                  g.fillRect(10, 40, screenWidth - 0x14, 100);
                  g.setColor(0);
                  g.fillRect(0xc, 0x2a, (screenWidth - 0xc) - 0xc, 96);
                  // The instruction text is stored in the menu canvas and drawn with its
                  // paged-list helper.
                  app.menuCanvas.textLines = new String[] { "Navigate through the", "pylons and complete", "the course in the", "minumum time.", "Press 5 for an extra", "burst of turbo speed." };
                  app.menuCanvas.drawPagedList(g, app.menuCanvas.textLines, screenWidth / 2, 50, 6, 12, 1);
                  break;
                case 0: // race start info
                  g.setColor(255, 255, 255);
                  g.fillRect(10, 40, screenWidth - 20, 90);
                  g.setColor(0, 0, 0);
                  g.fillRect(12, 42, screenWidth - 24, 86);
                  g.setColor(106, 20, 20);
                  g.fillRect(12, 42, (screenWidth - 24), 30);
                  app.textRenderer.setFont(AirRacing.titleFont);
                  app.textRenderer.drawString("Round " + roundNumber, screenWidth / 2, 50, 17);
                  app.fontRenderer.setStyle(1);
                  // Qualifying Time
                  if (qualifyTime < 60) {
                    if (qualifyTime < 10) {
                      app.fontRenderer.drawString(g, "Qualifying Time", app.width / 2, 90, 17);
                      app.fontRenderer.drawString(g, "00:0" + qualifyTime + ":99", app.width / 2, 102, 17);
                    }
                    else {
                      app.fontRenderer.drawString(g, "Qualifying Time", app.width / 2, 90, 17);
                      app.fontRenderer.drawString(g, "00:" + qualifyTime + ":99", app.width / 2, 102, 17);
                    }
                  }
                  else if ((qualifyTime - (qualifyTime / 0x3c) * 0x3c) < 10) {
                    app.fontRenderer.drawString(g, "Qualifying Time", app.width / 2, 90, 17);
                    app.fontRenderer.drawString(g, "0" + (qualifyTime / 0x3c) + ":0" + (qualifyTime - (qualifyTime / 0x3c) * 0x3c) + ":99", app.width / 2, 102, 17);
                  }
                  else {
                    app.fontRenderer.drawString(g, "Qualifying Time", app.width / 2, 90, 17);
                    app.fontRenderer.drawString(g, "0" + (qualifyTime / 0x3c) + ":" + (qualifyTime - (qualifyTime / 0x3c) * 0x3c) + ":99", app.width / 2, 102, 17);
                  }
                  break;
                // Each frame the plane moves down until it reaches a quarter of the screen height,
                // and after that the camera scrolls instead. Both use the position after the step.
                // Once that position would reach the start line's screen y, the outbound leg
                // begins.
                case 1: // fly to the start line
                  g.drawImage(startGateImg, screenWidth / 2, (screenHeight / 2) - 15, 3);
                  // titleY - cameraY is the start line's current screen y.
                  if (planeY + planeOffsetY + planeSpeed < titleY - cameraY) {
                    if (planeY + planeOffsetY + planeSpeed < screenHeight / 4) {
                      planeY += planeSpeed;
                      break;
                    }
                    else {
                      cameraY += planeSpeed;
                      break;
                    }
                  }
                  else {
                    racePhase = 2;
                    break;
                  }
                case 2: // outbound leg, flying down the course
                  // The hundredths digits of the race clock are random each frame; they have no
                  // link to elapsed time.
                  randDigitA = Math.abs(rng.nextInt() % 10);
                  randDigitB = Math.abs(rng.nextInt() % 10);
                  // Every pylon in view gets a hit test, and a gate's slot is set to passed only
                  // the first time. The miss check runs for every pylon, visible or not.
                  for(int j = 0; j < pylonX.length; j++) {
                    if (pylonY[j] - cameraY > 0 - checkpointImg1.getHeight() && pylonY[j] - cameraY < screenHeight) {
                      //  Plane rectangle vs gate rectangle
                      collided = hitsGate(planeDownImg, checkpointImg2, planeX, planeY + planeOffsetY, (pylonX[j] - cameraX - (bgImage1.getWidth() - screenWidth / 2)) + 29 - pylonGap[j] + 2, pylonY[j] - cameraY - 1, pylonGap[j] - 4);
                      // A slot that is already -1 or 1 is never overwritten, so each gate scores
                      // at most once per leg.
                      if ((collided) && (pylonPassed[j] == 0)) {
                        pylonPassed[j] = 1;
                        gateFlashTimer = 0;
                        gateFlash = 1;
                      }
                    }
                    // The gate counts as missed when the plane's top is below the bottom of the
                    // poles and no hit was recorded. Each miss adds 4 to raceTime and to the
                    // penalty count.
                    if (pylonPassed[j] == 0 && planeY + planeOffsetY > pylonY[j] - cameraY - 1 + checkpointImg2.getHeight()) {
                      pylonPassed[j] = -1;
                      gateFlashTimer = 0;
                      gateFlash = -1;
                      gatesMissed++;
                      raceTime += 4;
                    }
                  }
                  // Movement order on the outbound leg: the plane descends until it is a quarter
                  // of the way down, then the camera scrolls until it is one screen short of the
                  // course end (4 * 676 - screenHeight).
                  if (planeY + planeOffsetY + planeSpeed < (screenHeight / 4)) {
                    planeY += planeSpeed;
                    break;
                  }
                  else if (cameraY + planeSpeed < (trackLength * 4) - screenHeight) {
                    cameraY += planeSpeed;
                    break;
                  }
                  else if (planeY + planeOffsetY < screenHeight - ((trackLength * 4) - pylonY[(pylonY.length - 1)]) + checkpointImg1.getHeight() * 3) {
                    // With the camera stopped, the plane flies on until it is three checkpoint
                    // heights below the last pylon. That pylon's screen y is screenHeight - (2704
                    // - 2600), which is where the 104 comes from.
                    planeY += planeSpeed;
                    break;
                  }
                  else {
                    racePhase = 3;
                    // Starts the turn-around animation. animIndex is reset only by resetRace,
                    // which runs before every race.
                    planeState = 100;
                    break;
                  }
                case 3: // turn-around animation between the two legs
                  randDigitA = Math.abs(rng.nextInt() % 10);
                  randDigitB = Math.abs(rng.nextInt() % 10);
                  break;
                case 4: // return leg, flying back up the course
                  randDigitA = Math.abs(rng.nextInt() % 10);
                  randDigitB = Math.abs(rng.nextInt() % 10);
                  // Return-leg results go into slot 49 - j (pylon 0 to slot 49, pylon 24 to slot
                  // 25), so the 50-entry array keeps the two legs apart.
                  for(int j = 0; j < pylonX.length; j++) {
                    // return-leg gates use the upper half of pylonPassed
                    if (pylonY[j] - cameraY > 0 - checkpointImg1.getHeight() && pylonY[j] - cameraY < screenHeight) {
                      //  Plane rectangle vs gate rectangle
                      collided = hitsGate(planeUpImg, checkpointImg2, planeX, planeY + planeOffsetY, (pylonX[j] - cameraX - (bgImage1.getWidth() - screenWidth / 2)) + 29 - pylonGap[j] + 2, pylonY[j] - cameraY - 1, pylonGap[j] - 4);
                      if ((collided) && (pylonPassed[(49 - j)] == 0)) {
                        pylonPassed[(49 - j)] = 1;
                        gateFlashTimer = 0;
                        gateFlash = 1;
                      }
                    }
                    // On the way up a gate is missed when the plane's bottom edge has risen above
                    // the top of the poles without a hit.
                    if (pylonPassed[(49 - j)] == 0 && planeY + planeOffsetY + planeUpImg.getHeight() < pylonY[j] - cameraY - 1) {
                      pylonPassed[(49 - j)] = -1;
                      gateFlashTimer = 0;
                      gateFlash = -1;
                      gatesMissed++;
                      raceTime += 4;
                    }
                  }
                  // Return-leg movement mirrors the outbound leg. The plane rises to three
                  // quarters of the screen, then the camera scrolls back to 0, then the plane
                  // climbs past the start line. The step that crosses it starts the finish.
                  if (planeY + planeOffsetY + planeSpeed > screenHeight * 3 / 4) {
                    planeY -= planeSpeed;
                  }
                  else if (cameraY - planeSpeed > 0) {
                    cameraY -= planeSpeed;
                  }
                  else if (planeY + planeOffsetY > titleY + startImg.getHeight()) {
                    planeY -= planeSpeed;
                  }
                  else {
                    planeY -= planeSpeed;
                    racePhase = 5;
                  }
                  break;
                // The plane keeps climbing until its whole sprite is above the screen. Then the
                // score is awarded and the level-end state is entered. Fire or 5 in this phase
                // does the same without waiting.
                case 5: // finish
                  app.textRenderer.setFont(AirRacing.titleFont);
                  app.textRenderer.drawString("Finished", screenWidth / 2, ((screenHeight / 2) - 15) + 8, 17);
                  if (planeY + planeOffsetY + planeDownImg.getHeight() > 0) {
                    planeY -= planeSpeed;
                  }
                  else {
                    // Qualifying means raceTime, penalties included, does not exceed qualifyTime.
                    // For example qualifyTime 40 and raceTime 35 give levelScore 5 * 1150 = 5750,
                    // which is added to totalScore.
                    if (qualifyTime >= raceTime) {
                      int qualifyScoreMultiplier = 1150;
                      levelScore = (qualifyTime - raceTime) * qualifyScoreMultiplier;
                      totalScore = levelScore + totalScore;
                    }
                    screenState = 2011;
                  }
                  break;
                default:
                  break;
              }
              // The idle light is always drawn. A passed or missed light is drawn over it while
              // gateFlash is set.
              g.drawImage(lightImgs[0], 0, 0, 0x14);
              if (racePhase >= 2 && racePhase <= 4) {
                // The race clock runs only during phases 2 to 4. raceTime goes up by one every ten
                // frames, and frameCounter wraps at 10000.
                frameCounter = frameCounter < 10000 ? frameCounter + 1 : 0;
                if (frameCounter % 10 == 0) {
                  raceTime++;
                }
                // A gate light stays lit for 16 frames: the timer counts 0 to 15 while drawing,
                // and the frame at 15 clears it. A new gate event restarts the timer at 0.
                switch(gateFlash) {
                  case 1:
                    g.drawImage(lightImgs[1], 13, 1, 0x14);
                    if (gateFlashTimer < 15) {
                      gateFlashTimer++;
                    }
                    else {
                      gateFlash = 0;
                      gateFlashTimer = 0;
                    }
                    break;
                  case -1:
                    g.drawImage(lightImgs[2], 3, 1, 0x14);
                    if (gateFlashTimer < 15) {
                      gateFlashTimer++;
                    }
                    else {
                      gateFlash = 0;
                      gateFlashTimer = 0;
                    }
                    break;
                  default:
                    break;
                }
              }
              // The panel is anchored BOTTOM|LEFT at the screen's bottom edge. The race time is
              // drawn at (116, 196) and the qualifying time at (5, 196) over it.
              g.drawImage(panelImg, 0, screenHeight, 0x24);
              drawRaceTime(g, 0x74, 0xc4);
              drawQualifyTime(g, 5, 0xc4);
              break;
            // The bet-race scene is built from back to front: a sky-blue fill, tiled sky, clouds
            // moved by skyScroll, then ground layers moved by bgScroll + bgOffsetA. Both scroll
            // values only decrease, so the course slides left past the racers.
            case 2:
              g.setColor(0x66, 0xcc, 0xff);
              g.fillRect(0, 0, screenWidth, screenHeight);
              // One more sky tile than fits across the screen covers the remainder of the width.
              for(int i = 0; i < (screenWidth / skyImg.getWidth()) + 1; i++) {
                g.drawImage(skyImg, (0) + (skyImg.getWidth() * i), (0), 0x14);
              }
              //  Cloud layer: three different cloud sprites interleaved
              for(int i = 0; i < ((courseWidth / screenWidth) + 2); i++) {
                // A block of four clouds repeats every screen width and is drawn only if its
                // origin is within one screen width of view.
                if (((0) + skyScroll) + (i * screenWidth) > -screenWidth && ((0) + skyScroll) + (i * screenWidth) < screenWidth) {
                  g.drawImage(cloudImg3, (0x86) + skyScroll + (i * screenWidth), (0x31), 0x14);
                  g.drawImage(cloudImg2, (0x13) + skyScroll + (i * screenWidth), (0x22), 0x14);
                  g.drawImage(cloudImg3, (0x56) + skyScroll + (i * screenWidth), (0x14), 0x14);
                  g.drawImage(cloudImg1, (0x6c) + skyScroll + (i * screenWidth), (0x0d), 0x14);
                }
              }
              // The bgImage2 strip is tiled and culled like the clouds, with its bottom at y 142.
              for(int i = 0; i < ((courseWidth / bgImage2.getWidth()) + 3); i++) {
                if (((0) + (bgScroll + bgOffsetA)) + (i * bgImage2.getWidth()) > -screenWidth && ((0) + (bgScroll + bgOffsetA)) + (i * bgImage2.getWidth()) < screenWidth) {
                  g.drawImage(bgImage2, (0) + (bgScroll + bgOffsetA) + (i * bgImage2.getWidth()), ((0x8e)), 0x24);
                }
              }
              // The scenery group (bgImage3, 4, 5 with 2 px gaps between them) repeats every
              // cloudSpacing (117) px. It is not culled, so every copy is drawn each frame.
              for(int i = 0; i < ((courseWidth / cloudSpacing) + 3); i++) {
                g.drawImage(bgImage3, ((0) + (bgScroll + bgOffsetA)) + (i * cloudSpacing), ((0x8e)), 0x24);
                g.drawImage(bgImage4, 0 + (bgScroll + bgOffsetA) + (bgImage3.getWidth() + 2) + (i * cloudSpacing), ((0x8e)), 0x24);
                g.drawImage(bgImage5, 0 + (bgScroll + bgOffsetA) + (bgImage3.getWidth() + 2) + (bgImage4.getWidth() + 2) + (i * cloudSpacing), ((0x8e)), 0x24);
              }
              // The foreground ground strip sits with its bottom 23 px above the screen bottom.
              for(int i = 0; i < ((courseWidth / bgImage1.getWidth()) + 3); i++) {
                if ((0 + ((bgScroll + bgOffsetA))) + (i * bgImage1.getWidth()) > -screenWidth && ((0) + (bgScroll + bgOffsetA)) + (i * bgImage1.getWidth()) < screenWidth) {
                  g.drawImage(bgImage1, ((0) + (bgScroll + bgOffsetA)) + (i * bgImage1.getWidth()), (screenHeight - 23), 0x24);
                }
              }
              // Nine marker pairs at course x 250, 500, ..., 2250 (courseWidth/10 * (i+1)). The
              // upper marker bounces up and the lower one down with arrowOffset. The last pass
              // draws the finish line at courseWidth. A constant 138 (10 + 128) moves course x to
              // screen x.
              for(int i = 0; i < 10; i++) {
                if (i < 0) {
                  continue;
                }
                else if (i < 9) {
                  g.drawImage(checkpointImg1, (((courseWidth / 10 * (i + 1)) + (bgScroll + bgOffsetA)) - 5) + (10) + 128, 147 - arrowOffset, 0x14);
                  g.drawImage(checkpointImg1, (((courseWidth / 10 * (i + 1)) + (bgScroll + bgOffsetA)) + 5) + (10) + 128, 167 + arrowOffset, 0x14);
                }
                else {
                  for(int j = 0; j < 5; j++) {
                    // Five startImg copies are stacked downward from y 146 to form the finish
                    // post.
                    g.drawImage(startImg, ((courseWidth + (bgScroll + bgOffsetA)) - (startImg.getWidth() / 2)) + (10) + 128, 169 + (j * startImg.getHeight()) - 23, 0x14);
                  }
                }
              }
              // Mode 2 phases: -1 moves to 0 on the next frame, 0 countdown, 1 race, 2 photo
              // finish, 3 ranking, 4 result. Phases 2 to 4 advance only on fire or 5.
              switch(racePhase) {
                case -1:
                  racePhase = 0;
                  break;
                case 0: // countdown
                  // During the countdown the racers stay at their start x and only bob. Each frame
                  // every racer gets a new random direction, and the bob stays within ±3 px.
                  for(int i = 0; i < oddsNumer.length; i++) {
                    g.drawImage(planeSprites[i], racerX[i], racerY[i] + racerBob[i], 6);
                  }
                  // Math.abs(nextInt() % 3) gives 0 (hold), 1 (down) or 2 (up).
                  for(int i = 0; i < racerMove.length; i++) {
                    racerMove[i] = Math.abs(rng.nextInt() % 3);
                  }
                  for(int i = 0; i < racerBob.length; i++) {
                    switch(racerMove[i]) {
                      case 1: // float down
                        if (racerBob[i] < 3) {
                          racerBob[i] = racerBob[i] + 1;
                        }
                        break;
                      case 2: // float up
                        if (racerBob[i] > -3) {
                          racerBob[i] = racerBob[i] - 1;
                        }
                        break;
                      default:
                        break;
                    }
                  }
                  // arrowOffset runs 0 to 3 and back, moving one step per frame and spending one
                  // frame at each end while arrowDir flips.
                  switch(arrowDir) {
                    case 0:
                      if (arrowOffset < 3) {
                        arrowOffset++;
                      }
                      else {
                        arrowDir = 1;
                      }
                      break;
                    case 1:
                      if (arrowOffset > 0) {
                        arrowOffset--;
                      }
                      else {
                        arrowDir = 0;
                      }
                      break;
                    default:
                      break;
                  }
                  // Each racer trails a row of smoke puffs to its left, anchored VCENTER|RIGHT.
                  // Every puff reads its own spriteFrameIdx entry, so neighbouring puffs show
                  // different frames.
                  for(int j = 0; j < planeSprites.length; j++) {
                    g.drawImage(smokeFrames[spriteFrameIdx[0]], (racerX[j] - 10) - 6, racerY[j] + racerBob[j], 0xa);
                    g.drawImage(smokeFrames[spriteFrameIdx[1]], (racerX[j] - 10) - 12, racerY[j] + racerBob[j], 0xa);
                    g.drawImage(smokeFrames[spriteFrameIdx[2]], (racerX[j] - 10) - 18, racerY[j] + racerBob[j], 0xa);
                    g.drawImage(smokeFrames[spriteFrameIdx[3]], (racerX[j] - 10) - 24, racerY[j] + racerBob[j], 0xa);
                    g.drawImage(smokeFrames[spriteFrameIdx[4]], (racerX[j] - 10) - 30, racerY[j] + racerBob[j], 0xa);
                    g.drawImage(smokeFrames[spriteFrameIdx[5]], (racerX[j] - 10) - 36, racerY[j] + racerBob[j], 0xa);
                    g.drawImage(smokeFrames[spriteFrameIdx[6]], (racerX[j] - 10) - 42, racerY[j] + racerBob[j], 0xa);
                    g.drawImage(smokeFrames[spriteFrameIdx[7]], (racerX[j] - 10) - 48, racerY[j] + racerBob[j], 0xa);
                    g.drawImage(smokeFrames[spriteFrameIdx[8]], (racerX[j] - 10) - 5, racerY[j] + racerBob[j], 0xa);
                    g.drawImage(smokeFrames[spriteFrameIdx[9]], (racerX[j] - 10) - 60, racerY[j] + racerBob[j], 0xa);
                    g.drawImage(smokeFrames[spriteFrameIdx[10]], (racerX[j] - 10) - 66, racerY[j] + racerBob[j], 0xa);
                    g.drawImage(smokeFrames[smokeIndex], (racerX[j] - 10), racerY[j] + racerBob[j], 0xa);
                  }
                  // All trail indices and smokeIndex advance once per frame and wrap from 5 to 0,
                  // matching the six smoke images.
                  for(int i = 0; i < spriteFrameIdx.length; i++) {
                    spriteFrameIdx[i] = spriteFrameIdx[i] < 5 ? spriteFrameIdx[i] + 1 : 0;
                  }
                  smokeIndex = smokeIndex < 5 ? smokeIndex + 1 : 0;
                  frameCounter = frameCounter < 10000 ? frameCounter + 1 : 0;
                  // Shows countdown image raceTime. raceTime moves from 0 to 3 on frames 15, 30
                  // and 45, then on the following frame the speed tiers are rolled and the race
                  // phase begins with frameCounter reset to 0.
                  g.drawImage(tDigitImgs[raceTime], (screenWidth) / 2, (screenHeight) / 2, 3);
                  if (raceTime < 3) {
                    app.textRenderer.setFont(AirRacing.titleFont);
                  }
                  else {
                    rollSpeedTiers();
                    app.textRenderer.setFont(AirRacing.titleFont);
                    racePhase = 1;
                    frameCounter = 0;
                  }
                  // Only counts while raceTime is below 3, so the index into the four countdown
                  // images never goes past 3.
                  if ((frameCounter % 15 == 0) && (raceTime < 3)) {
                    raceTime++;
                  }
                  // Racers carrying any stake get a marker just to the right of their sprite.
                  for(int j = 0; j < oddsNumer.length; j++) {
                    if (stakes[j] > 0) {
                      g.drawImage(arrowImg, racerX[j] + planeSprites[0].getWidth() + 5, racerY[j] + racerBob[j], 6);
                    }
                  }
                  // During the countdown the ground moves 3 px and the sky 1 px per frame.
                  // bgOffsetA is not reset when the race starts, so the ground keeps that lead.
                  bgOffsetA -= 3;
                  skyScroll -= 1;
                  break;
                case 1:
                  // raceStep 0 moves and draws the racers until one reaches the finish, step 1
                  // records the final positions, and step 2 sorts them into ranking order.
                  switch(raceStep) {
                    case 0:
                      // drawRacers does the scrolling, speed tiers, bobbing and movement, and
                      // draws the sprites and stake markers.
                      drawRacers(g);
                      switch(arrowDir) {
                        case 0:
                          if (arrowOffset < 3) {
                            arrowOffset++;
                          }
                          else {
                            arrowDir = 1;
                          }
                          break;
                        case 1:
                          if (arrowOffset > 0) {
                            arrowOffset--;
                          }
                          else {
                            arrowDir = 0;
                          }
                          break;
                        default:
                          break;
                      }
                      for(int j = 0; j < planeSprites.length; j++) {
                        g.drawImage(smokeFrames[spriteFrameIdx[0]], (racerX[j] - 10) - 6, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[1]], (racerX[j] - 10) - 12, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[2]], (racerX[j] - 10) - 18, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[3]], (racerX[j] - 10) - 24, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[4]], (racerX[j] - 10) - 30, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[5]], (racerX[j] - 10) - 36, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[6]], (racerX[j] - 10) - 42, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[7]], (racerX[j] - 10) - 48, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[8]], (racerX[j] - 10) - 5, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[9]], (racerX[j] - 10) - 60, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[10]], (racerX[j] - 10) - 66, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[smokeIndex], (racerX[j] - 10), racerY[j] + racerBob[j], 0xa);
                      }
                      for(int i = 0; i < spriteFrameIdx.length; i++) {
                        spriteFrameIdx[i] = spriteFrameIdx[i] < 5 ? spriteFrameIdx[i] + 1 : 0;
                      }
                      smokeIndex = smokeIndex < 5 ? smokeIndex + 1 : 0;
                      // Each racer is tested against a rectangle whose left edge is startImg's
                      // full width past the finish post's centre. As soon as one racer reaches it,
                      // the next frame freezes every racer.
                      for(int i2 = 0; i2 < racerX.length; i2++) {
                        collided = overlapsScreenAt(planeSprites[0], racerX[i2], racerY[i2] + racerBob[i2], ((courseWidth + (bgScroll + bgOffsetA)) + 10) + 128 + startImg.getWidth(), 0);
                        if (collided) {
                          raceStep = 1;
                        }
                      }
                      break;
                    case 1:
                      // Copies each racer's final x into racerRankX. Step 2 is set when the loop
                      // reaches the last racer, so the snapshot always covers all six.
                      for(int j = 0; j < rankOrder.length; j++) {
                        g.drawImage(planeSprites[j], racerX[j], racerY[j] + racerBob[j], 6);
                        racerRankX[j] = racerX[j];
                        if (j == rankOrder.length - 1) {
                          raceStep = 2;
                        }
                      }
                      for(int j = 0; j < planeSprites.length; j++) {
                        g.drawImage(smokeFrames[spriteFrameIdx[0]], (racerX[j] - 10) - 6, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[1]], (racerX[j] - 10) - 12, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[2]], (racerX[j] - 10) - 18, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[3]], (racerX[j] - 10) - 24, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[4]], (racerX[j] - 10) - 30, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[5]], (racerX[j] - 10) - 36, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[6]], (racerX[j] - 10) - 42, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[7]], (racerX[j] - 10) - 48, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[8]], (racerX[j] - 10) - 5, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[9]], (racerX[j] - 10) - 60, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[10]], (racerX[j] - 10) - 66, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[smokeIndex], (racerX[j] - 10), racerY[j] + racerBob[j], 0xa);
                      }
                      break;
                    case 2:
                      // From here on drawRacers is not called, so racers stay frozen at their last
                      // positions while the smoke keeps animating.
                      for(int j = 0; j < rankOrder.length; j++) {
                        g.drawImage(planeSprites[j], racerX[j], racerY[j] + racerBob[j], 6);
                      }
                      for(int j = 0; j < planeSprites.length; j++) {
                        g.drawImage(smokeFrames[spriteFrameIdx[0]], (racerX[j] - 10) - 6, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[1]], (racerX[j] - 10) - 12, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[2]], (racerX[j] - 10) - 18, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[3]], (racerX[j] - 10) - 24, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[4]], (racerX[j] - 10) - 30, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[5]], (racerX[j] - 10) - 36, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[6]], (racerX[j] - 10) - 42, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[7]], (racerX[j] - 10) - 48, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[8]], (racerX[j] - 10) - 5, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[9]], (racerX[j] - 10) - 60, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[spriteFrameIdx[10]], (racerX[j] - 10) - 66, racerY[j] + racerBob[j], 0xa);
                        g.drawImage(smokeFrames[smokeIndex], (racerX[j] - 10), racerY[j] + racerBob[j], 0xa);
                      }
                      // Each frame runs one bubble pass; sortRankOrder switches to the photo
                      // finish once a pass swaps nothing.
                      sortRankOrder();
                      break;
                    default:
                      break;
                  }
                  break;
                // The photo finish stays on screen until fire or 5 moves to the ranking.
                case 2: // photo finish
                  drawPhotoFinish(g);
                  break;
                // The ranking panel: a title band, then six alternating grey and black rows 16 px
                // tall starting at y 52, listed first place first.
                case 3: // ranking
                  g.setColor(0xffffff);
                  g.fillRect(10, 0x16, (screenWidth - 0x14), 127);
                  g.setColor(106, 20, 20);
                  g.fillRect(0xb, 0x17, (screenWidth - 11) - 11, 29);
                  g.setColor(109, 109, 109);
                  g.fillRect(0xb, 0x34, (screenWidth - 0xb) - 11, 0x10);
                  g.setColor(0, 0, 0);
                  g.fillRect(0xb, 0x44, (screenWidth - 0xb) - 11, 0x10);
                  g.setColor(109, 109, 109);
                  g.fillRect(0xb, 0x54, (screenWidth - 0xb) - 11, 0x10);
                  g.setColor(0, 0, 0);
                  g.fillRect(0xb, 0x64, (screenWidth - 0xb) - 11, 0x10);
                  g.setColor(109, 109, 109);
                  g.fillRect(0xb, 0x74, (screenWidth - 0xb) - 11, 0x10);
                  g.setColor(0, 0, 0);
                  g.fillRect(0xb, 0x84, (screenWidth - 0xb) - 11, 0x10);
                  g.setFont(app.font);
                  app.textRenderer.setFont(AirRacing.titleFont);
                  app.textRenderer.drawString("RANKING", screenWidth / 2, 0x1e, 17);
                  g.drawImage(modeImgs[0], 0x11, 0x1a, 0x14);
                  g.drawImage(modeImgs[0], 0x8b, 0x1a, 0x14);
                  for(int i = 0; i < rankOrder.length; i++) {
                    app.fontRenderer.setStyle(1);
                    // Each row shows the place, the racer number (id + 1) and the pilot's name,
                    // with a marker if the player staked on that racer.
                    app.fontRenderer.drawString(g, " " + (i + 1) + ":  " + "No" + (rankOrder[i] + 1) + " " + pilotNames[rankOrder[i]], 20, 0x34 + (i * 0x10) + 4, 20);
                    if (stakes[rankOrder[i]] > 0) {
                      g.drawImage(arrowImg, (screenWidth - 22) - 2, 0x34 + (i * 0x10) + 4, 24);
                    }
                  }
                  break;
                // Only the winner's stake and payout are shown. The payout is credited to the
                // balance when fire or 5 leaves this screen.
                case 4: // game result
                  g.setColor(0xffffff);
                  g.fillRect(10, 0x16, (screenWidth - 0x14), 95);
                  g.setColor(106, 20, 20);
                  g.fillRect(0xb, 0x17, (screenWidth - 11) - 11, 29);
                  g.setColor(109, 109, 109);
                  g.fillRect(0xb, 0x34, (screenWidth - 0xb) - 11, 0x10);
                  g.setColor(0, 0, 0);
                  g.fillRect(0xb, 0x44, (screenWidth - 0xb) - 11, 0x10);
                  g.setColor(109, 109, 109);
                  g.fillRect(0xb, 0x54, (screenWidth - 0xb) - 11, 0x10);
                  g.setColor(0, 0, 0);
                  g.fillRect(0xb, 0x64, (screenWidth - 0xb) - 11, 0x10);
                  g.setFont(app.font);
                  app.textRenderer.setFont(AirRacing.titleFont);
                  app.textRenderer.drawString("RESULT", screenWidth / 2, 0x1e, 17);
                  g.drawImage(modeImgs[0], 0x11, 0x1a, 0x14);
                  g.drawImage(modeImgs[0], 0x8b, 0x1a, 0x14);
                  app.fontRenderer.setStyle(1);
                  app.fontRenderer.drawString(g, "Winner is No" + (rankOrder[0] + 1), screenWidth / 2, 0x38, 17);
                  app.fontRenderer.drawString(g, "Name: " + pilotNames[rankOrder[0]], screenWidth / 2, 0x48, 17);
                  // stakes were taken from the balance when they were placed, so "Your Return"
                  // (stake plus winnings) is the full amount credited.
                  app.fontRenderer.drawString(g, "Your stake: " + stakes[rankOrder[0]], screenWidth / 2, 0x58, 17);
                  app.fontRenderer.drawString(g, "Your Return: " + payouts[rankOrder[0]], screenWidth / 2, 0x68, 17);
                  break;
                default:
                  break;
              }
              //  HUD bottom panels (skipped during photo finish)
              if (racePhase != 2) {
                g.drawImage(panelImg, 0, screenHeight, 0x24);
                g.setColor(0, 0, 0);
                // The grid coordinates are fixed pixels, not derived from screenWidth.
                g.drawLine(9, 180, 9, 203);
                g.drawLine(25, 180, 25, 203);
                g.drawLine(41, 180, 41, 203);
                g.drawLine(57, 180, 57, 203);
                g.drawLine(73, 180, 73, 203);
                g.drawLine(89, 180, 89, 203);
                g.drawLine(105, 180, 105, 203);
                g.drawLine(121, 180, 121, 203);
                g.drawLine(137, 180, 137, 203);
                g.drawLine(153, 180, 153, 203);
                g.drawLine(169, 180, 169, 203);
                g.setColor(0, 0, 0);
                g.drawLine(9, 183, 169, 183);
                g.drawLine(9, 187, 169, 187);
                g.drawLine(9, 191, 169, 191);
                g.drawLine(9, 195, 169, 195);
                g.drawLine(9, 199, 169, 199);
                g.setColor(0xff, 0x33, 0);
                // Marker x is 5 + barX minus bgScroll * 160 / courseWidth. bgScroll is negative,
                // so the second term adds the distance scrolled; at bgScroll -1250 it adds 80 px.
                // The six colours match the row swatches on the betting screen.
                g.fillRect(5 - ((bgScroll * 160) / courseWidth) + barX[0], 179, 4, 4);
                g.setColor(51, 51, 153);
                g.fillRect(5 - ((bgScroll * 160) / courseWidth) + barX[1], 183, 4, 4);
                g.setColor(0, 0, 0);
                g.fillRect(5 - ((bgScroll * 160) / courseWidth) + barX[2], 187, 4, 4);
                g.setColor(51, 204, 4);
                g.fillRect(5 - ((bgScroll * 160) / courseWidth) + barX[3], 191, 4, 4);
                g.setColor(0xff, 0, 0xcc);
                g.fillRect(5 - ((bgScroll * 160) / courseWidth) + barX[4], 195, 4, 4);
                g.setColor(0xff, 0xcc, 0);
                g.fillRect(5 - ((bgScroll * 160) / courseWidth) + barX[5], 199, 4, 4);
              }
              break;
            default:
              break;
          }
          break;
        // Time-trial scorecard. "Time" is raceTime minus the miss penalties, "Penalty" is 4 per
        // missed gate, "Total Time" is raceTime, and the random hundredths from the last race
        // frame are repeated.
        case 1: // scoreboard
          g.drawImage(bgImage1, 0, 0, 20);
          app.textRenderer.setFont(AirRacing.titleFont);
          app.textRenderer.drawString("SCORECARD", screenWidth / 2, 0x3c, 17);
          app.fontRenderer.setStyle(1);
          app.fontRenderer.drawString(g, "Time:", app.width / 2 - 0x41, (screenHeight / 2) - 20, 20);
          // Same mm:ss formatting as the qualifying display. A net time of 125 gives "02:05:"
          // followed by the two hundredths digits.
          if ((raceTime - gatesMissed * 4) < 60) {
            if ((raceTime - gatesMissed * 4) < 10) {
              app.fontRenderer.drawString(g, "00:0" + (raceTime - gatesMissed * 4) + ":" + randDigitA + "" + randDigitB, app.width / 2 + 0x14, (screenHeight / 2) - 20, 20);
            }
            else {
              app.fontRenderer.drawString(g, "00:" + (raceTime - gatesMissed * 4) + ":" + randDigitA + "" + randDigitB, app.width / 2 + 0x14, (screenHeight / 2) - 20, 20);
            }
          }
          else {
            if (((raceTime - gatesMissed * 4) - ((raceTime - gatesMissed * 4) / 60) * 60) < 10) {
              app.fontRenderer.drawString(g, "0" + ((raceTime - gatesMissed * 4) / 60) + ":0" + (((raceTime - gatesMissed * 4) - ((raceTime - gatesMissed * 4) / 60) * 60) + ":" + randDigitA + "" + randDigitB), app.width / 2 + 0x14, (screenHeight / 2) - 20, 20);
            }
            else {
              app.fontRenderer.drawString(g, "0" + ((raceTime - gatesMissed * 4) / 60) + ":" + (((raceTime - gatesMissed * 4) - ((raceTime - gatesMissed * 4) / 60) * 60) + ":" + randDigitA + "" + randDigitB), app.width / 2 + 0x14, (screenHeight / 2) - 20, 20);
            }
          }
          app.fontRenderer.drawString(g, "Gates Missed:", app.width / 2 - 0x41, (screenHeight / 2) - 5, 20);
          app.fontRenderer.drawString(g, "" + gatesMissed, app.width / 2 + 0x14, (screenHeight / 2) - 5, 20);
          app.fontRenderer.drawString(g, "Penalty:", app.width / 2 - 0x41, (screenHeight / 2) + 10, 20);
          // The penalty uses the same format with ":00" hundredths; 3 misses give "00:12:00".
          if (gatesMissed * 4 < 60) {
            if (gatesMissed * 4 < 10) {
              app.fontRenderer.drawString(g, "00:0" + gatesMissed * 4 + ":00", app.width / 2 + 0x14, (screenHeight / 2) + 10, 20);
            }
            else {
              app.fontRenderer.drawString(g, "00:" + gatesMissed * 4 + ":00", app.width / 2 + 0x14, (screenHeight / 2) + 10, 20);
            }
          }
          else {
            if (gatesMissed * 4 - (gatesMissed * 4 / 60) * 60 < 10) {
              app.fontRenderer.drawString(g, "0" + (gatesMissed * 4) / 60 + ":0" + (gatesMissed * 4 - ((gatesMissed * 4) / 60) * 60) + ":00", app.width / 2 + 0x14, (screenHeight / 2) + 10, 20);
            }
            else {
              app.fontRenderer.drawString(g, "0" + (gatesMissed * 4) / 60 + ":" + (gatesMissed * 4 - ((gatesMissed * 4) / 60) * 60) + ":00", app.width / 2 + 0x14, (screenHeight / 2) + 10, 20);
            }
          }
          app.fontRenderer.drawString(g, "Total Time:", app.width / 2 - 0x41, (screenHeight / 2) + 25, 20);
          // The total includes the penalties and is the value compared with qualifyTime below.
          if (raceTime < 60) {
            if (raceTime < 10) {
              app.fontRenderer.drawString(g, "00:0" + raceTime + ":" + randDigitA + "" + randDigitB, app.width / 2 + 0x14, (screenHeight / 2) + 25, 20);
            }
            else {
              app.fontRenderer.drawString(g, "00:" + raceTime + ":" + randDigitA + "" + randDigitB, app.width / 2 + 0x14, (screenHeight / 2) + 25, 20);
            }
          }
          else {
            if (raceTime - (raceTime / 0x3c) * 0x3c < 10) {
              app.fontRenderer.drawString(g, "0" + (raceTime / 0x3c) + ":0" + ((raceTime - (raceTime / 0x3c) * 0x3c) + ":" + randDigitA + "" + randDigitB), app.width / 2 + 0x14, (screenHeight / 2) + 25, 20);
            }
            else {
              app.fontRenderer.drawString(g, "0" + (raceTime / 0x3c) + ":" + ((raceTime - (raceTime / 0x3c) * 0x3c) + ":" + randDigitA + "" + randDigitB), app.width / 2 + 0x14, (screenHeight / 2) + 25, 20);
            }
          }
          app.fontRenderer.drawString(g, "Level Score:", app.width / 2 - 0x41, (screenHeight / 2) + 40, 20);
          app.fontRenderer.drawString(g, "" + levelScore, app.width / 2 + 0x14, (screenHeight / 2) + 40, 20);
          app.fontRenderer.drawString(g, "Total Score:", app.width / 2 - 0x41, (screenHeight / 2) + 55, 20);
          app.fontRenderer.drawString(g, "" + totalScore, app.width / 2 + 0x14, (screenHeight / 2) + 55, 20);
          app.fontRenderer.setStyle(2);
          // This verdict uses the same test as the scoring step and as the fire handler that
          // starts the next round.
          if (qualifyTime >= raceTime) {
            app.fontRenderer.drawString(g, "You have qualified", (screenWidth) / 2, (screenHeight / 2) + 70, 17);
            app.fontRenderer.drawString(g, "for the next round", (screenWidth) / 2, (screenHeight / 2) + 80, 17);
          }
          else {
            app.fontRenderer.drawString(g, "You are disqualified.", (screenWidth) / 2, (screenHeight / 2) + 70, 17);
            app.fontRenderer.drawString(g, "Game Over", (screenWidth) / 2, (screenHeight / 2) + 80, 17);
          }
          break;
        // Runs for one frame only: the previous images are released, the set for the next screen
        // is loaded, and state moves to 221 (mode 1) or 222 (mode 2).
        case 22: // load the racer choice or betting screen
          clearImages();
          switch(gameMode) {
            case 1:
              try {
                bgImage1 = Image.createImage("/menubg.png");
                // Six racer-choice pictures for the choice screen. They share planeSprites with
                // the bet-race sprites, which replace them in state 2220.
                planeSprites = new Image[6];
                for(int i = 0; i < planeSprites.length; i++) {
                  planeSprites[i] = Image.createImage("/sp" + i + ".png");
                }
              }
              catch(Exception e) {
                System.out.println("Error in image loading" + e);
              }
              // Name scrolling starts from the beginning for every pilot.
              for(int i = 0; i < nameShake.length; i++) {
                nameShake[i] = 0;
              }
              screenState = 221;
              break;
            case 2:
              clearImages();
              try {
                pilotImgs = new Image[6];
                for(int i = 0; i < pilotImgs.length; i++) {
                  pilotImgs[i] = Image.createImage("/pil" + i + ".png");
                }
              }
              catch(Exception e) {
                System.out.println("Error in image loading" + e);
              }
              // All per-racer bet and race data is zeroed and rankOrder is restored to 0 to 5
              // before new odds are rolled.
              for(int i = 0; i < stakes.length; i++) {
                stakes[i] = payouts[i] = oddsNumer[i] = oddsDenom[i] = racerX[i] = racerMove[i] = racerBob[i] = racerRankX[i] = barX[i] = speedTier[i] = tierRoll[i] = tierChoice[i] = prevTier[i] = 0;
                rankOrder[i] = i;
              }
              // The hint toast starts below the screen at y 204 in slide-in mode.
              toastState = 1;
              toastY = 204;
              toastTimer = 0;
              toastDone = false;
              resetRace();
              generateOdds();
              // The saved wager cash becomes the balance when it is above 10. Otherwise the player
              // restarts with 500 and sees the intro again; a wager cash of 8, for example, gives
              // 500 and bettingActive 0.
              if (app.menuCanvas.wagerCash > 0xa) {
                if (totalScore != app.menuCanvas.wagerCash) {
                  totalScore = app.menuCanvas.wagerCash;
                }
              }
              else {
                app.menuCanvas.wagerCash = 500;
                totalScore = 500;
                bettingActive = 0;
              }
              screenState = 222;
              break;
            default:
              break;
          }
          break;
        // Racer choice screen. # starts a slide to the next plane, and * at rest loads the time
        // trial with the plane shown.
        case 221: // racer choice
          g.setColor(0, 0, 0);
          g.fillRect(0, 0, screenWidth, screenHeight);
          g.setColor(102, 102, 102);
          g.fillRect(0, 22, screenWidth, 65);
          g.setColor(255, 255, 255);
          g.fillRect(0, screenHeight - 14, screenWidth, 14);
          app.textRenderer.setFont(AirRacing.titleFont);
          app.textRenderer.drawString("CHOOSE RACER", screenWidth / 2, 5, 17);
          // slide the next racer in over four frames
          switch(chooseStep) {
            case 0:
              g.drawImage(planeSprites[selectedPlane], 23, 32, 20);
              break;
            // The slide takes four frames. The current plane moves right by a quarter of the
            // screen each frame while the next one (index wrapping 5 to 0) comes in one screen
            // width behind it; at step 4 selectedPlane advances and the slide stops.
            case 1:
              g.drawImage(planeSprites[selectedPlane], 23 + screenWidth / 4, 32, 20);
              g.drawImage(planeSprites[selectedPlane < 5 ? selectedPlane + 1 : 0], 23 + screenWidth / 4 - screenWidth, 32, 20);
              chooseStep = 2;
              break;
            case 2:
              g.drawImage(planeSprites[selectedPlane], 23 + screenWidth / 2, 32, 20);
              g.drawImage(planeSprites[selectedPlane < 5 ? selectedPlane + 1 : 0], 23 + screenWidth / 2 - screenWidth, 32, 20);
              chooseStep = 3;
              break;
            case 3:
              g.drawImage(planeSprites[selectedPlane], 23 + screenWidth * 3 / 4, 32, 20);
              g.drawImage(planeSprites[selectedPlane < 5 ? selectedPlane + 1 : 0], 23 + screenWidth * 3 / 4 - screenWidth, 32, 20);
              chooseStep = 4;
              break;
            case 4:
              g.drawImage(planeSprites[selectedPlane], 23 + screenWidth, 32, 20);
              g.drawImage(planeSprites[selectedPlane < 5 ? selectedPlane + 1 : 0], 23 + screenWidth - screenWidth, 32, 20);
              // The wrap uses planeSprites.length, so selection cycles through 0 to 5.
              selectedPlane = selectedPlane < planeSprites.length - 1 ? selectedPlane + 1 : 0;
              chooseStep = 0;
              break;
            default:
              break;
          }
          app.fontRenderer.setStyle(1);
          // Spec labels are drawn right-aligned ending 5 px left of centre, and values
          // left-aligned from 5 px right of centre, for the plane currently selected.
          for(int i = 0; i < specLabels[selectedPlane].length; i++) {
            app.fontRenderer.drawString(g, specLabels[selectedPlane][i], app.width / 2 - 5, 95 + 14 * i, 24);
            app.fontRenderer.drawString(g, specValues[selectedPlane][i], app.width / 2 + 5, 95 + 14 * i, 20);
          }
          app.fontRenderer.setStyle(0);
          // Soft key captions are anchored to the bottom-left and bottom-right corners.
          app.fontRenderer.drawString(g, "Select(*)", 2, screenHeight - 4, 36);
          app.fontRenderer.drawString(g, "Next(#)", screenWidth - 2, screenHeight - 4, 40);
          break;
        // Betting screen: balance, a six-row table (number swatch, pilot name, odds, stake,
        // return), totals, and the dialogs or intro panel drawn over them.
        case 222: // betting
          g.setColor(168, 168, 168);
          g.fillRect(0, 0, screenWidth, screenHeight);
          g.setFont(app.font);
          g.setColor(255, 255, 255);
          g.fillRect(2, 3, screenWidth - 4, 15);
          g.setColor(0, 0, 0);
          g.drawString("Balance: $" + totalScore, screenWidth - 4, 4, 24);
          g.fillRect(2, 24, screenWidth - 2, 13);
          g.setColor(0, 0, 0);
          // Rows are 20 px apart starting at screenHeight/6 + 7, and column rules are drawn later
          // at x 13, 63, 96 and 136.
          g.fillRect(0, screenHeight / 6 + 5, screenWidth, 123);
          g.setColor(255, 255, 234);
          g.fillRect(2, screenHeight / 6 + 7, screenWidth - 4, 118);
          g.setColor(242, 248, 241);
          g.fillRect(13, screenHeight / 6 + 7, 50, 118);
          g.setColor(255, 255, 255);
          g.fillRect(96, screenHeight / 6 + 7, 40, 118);
          g.setColor(168, 168, 168);
          g.drawString("Name", 15, 25, 20);
          g.drawString("Odds", 65, 25, 20);
          g.drawString("Stake", 98, 25, 20);
          g.drawString("Return", 138, 25, 20);
          g.setColor(255, 51, 0);
          // These six swatch colours match the racers' progress markers in the bet race.
          g.fillRect(2, screenHeight / 6 + 6, 11, 19);
          g.setColor(51, 51, 153);
          g.fillRect(2, screenHeight / 6 + 26, 11, 19);
          g.setColor(0, 0, 0);
          g.fillRect(2, screenHeight / 6 + 46, 11, 19);
          g.setColor(51, 204, 4);
          g.fillRect(2, screenHeight / 6 + 66, 11, 19);
          g.setColor(255, 0, 204);
          g.fillRect(2, screenHeight / 6 + 86, 11, 19);
          g.setColor(255, 204, 0);
          g.fillRect(2, screenHeight / 6 + 106, 11, 19);
          g.setColor(0, 0, 0);
          g.fillRect(0, screenHeight / 6 + 126, screenWidth, screenHeight - screenHeight / 6 - 127);
          g.setColor(255, 255, 234);
          g.fillRect(2, screenHeight / 6 + 128, screenWidth - 4, screenHeight - screenHeight / 6 - 131);
          // Selecting (betPhase false) highlights the row and scrolls the selected name. Stake
          // entry (betPhase true) also highlights the stake cell in green and shows up/down hints.
          if (!betPhase) {
            for(int i = 0; i < pilotNames.length; i++) {
              if (i == selectedRacer) {
                g.setColor(0, 211, 255);
                g.fillRect(14, screenHeight / 6 + 7 + i * 20, screenWidth - 16, 18);
                g.setColor(255, 255, 255);
                g.drawString("" + (i + 1), 4, screenHeight / 6 + 11 + i * 20, 20);
                g.setColor(0, 0, 0);
                // The clip limits names to the 47 px name column. The selected name starts at x
                // 63, the column's right edge, and moves left one pixel per frame through
                // nameShake.
                g.setClip(15, screenHeight / 6 + 11, 47, 120);
                // The limits 110 to 150 differ per row, so each name scrolls fully out of the
                // column before it restarts.
                g.drawString(pilotNames[i], 63 - nameShake[i], screenHeight / 6 + 11 + i * 20, 20);
                // scroll the selected name through the narrow column
                switch(i) {
                  case 0:
                    nameShake[i] = nameShake[i] < 120 ? nameShake[i] + 1 : 0;
                    break;
                  case 1:
                    nameShake[i] = nameShake[i] < 130 ? nameShake[i] + 1 : 0;
                    break;
                  case 2:
                    nameShake[i] = nameShake[i] < 120 ? nameShake[i] + 1 : 0;
                    break;
                  case 3:
                    nameShake[i] = nameShake[i] < 130 ? nameShake[i] + 1 : 0;
                    break;
                  case 4:
                    nameShake[i] = nameShake[i] < 110 ? nameShake[i] + 1 : 0;
                    break;
                  case 5:
                    nameShake[i] = nameShake[i] < 150 ? nameShake[i] + 1 : 0;
                    break;
                  default:
                    break;
                }
                // The clip is restored to the full 240x320 area before the rest of the row is
                // drawn.
                g.setClip(0, 0, 240, 320);
                g.fillRect(2, screenHeight / 6 + 25 + i * 20, screenWidth - 4, 2);
                g.setColor(0, 0, 0);
                g.drawString("" + stakes[i], 98, screenHeight / 6 + 11 + i * 20, 20);
                g.drawString("" + payouts[i], 138, screenHeight / 6 + 11 + i * 20, 20);
              }
              else {
                g.setColor(255, 255, 255);
                g.drawString("" + (i + 1), 4, screenHeight / 6 + 11 + i * 20, 20);
                g.setColor(0, 0, 0);
                g.setClip(15, screenHeight / 6 + 11, 47, 120);
                g.drawString(pilotNames[i], 15, screenHeight / 6 + 11 + i * 20, 20);
                g.setClip(0, 0, 240, 320);
                g.fillRect(2, screenHeight / 6 + 25 + i * 20, screenWidth - 4, 2);
                g.drawString("" + stakes[i], 98, screenHeight / 6 + 11 + i * 20, 20);
                g.drawString("" + payouts[i], 138, screenHeight / 6 + 11 + i * 20, 20);
              }
              // planeNames holds the odds strings written by updateOddsStrings, so this column
              // shows odds such as "7/2".
              g.drawString("" + planeNames[i], 65, screenHeight / 6 + 11 + i * 20, 20);
            }
          }
          else {
            for(int i = 0; i < pilotNames.length; i++) {
              if (i == selectedRacer) {
                g.setColor(0, 211, 255);
                g.fillRect(14, screenHeight / 6 + 7 + i * 20, screenWidth - 16, 18);
                g.setColor(21, 255, 0);
                g.fillRect(97, screenHeight / 6 + 7 + i * 20, 39, 18);
                if (stakes[i] > 0) {
                  app.fontRenderer.setStyle(0);
                  // The lower hint is drawn only when the stake can go down and the upper one only
                  // when the balance is above 0; they match the conditions of the down and up
                  // keys.
                  app.fontRenderer.drawString(g, "}", 131, screenHeight / 6 + 7 + i * 20 + 10, 17);
                }
                if (totalScore > 0) {
                  app.fontRenderer.setStyle(0);
                  app.fontRenderer.drawString(g, "{", 131, screenHeight / 6 + 7 + i * 20 + 2, 17);
                }
                g.setColor(255, 255, 255);
                g.drawString("" + (i + 1), 4, screenHeight / 6 + 11 + i * 20, 20);
                g.setColor(0, 0, 0);
                g.setClip(15, screenHeight / 6 + 11, 47, 120);
                g.drawString(pilotNames[i], 15, screenHeight / 6 + 11 + i * 20, 20);
                g.setClip(0, 0, 240, 320);
                g.fillRect(2, screenHeight / 6 + 25 + i * 20, screenWidth - 4, 2);
                g.setColor(255, 0, 0);
                g.drawString("" + stakes[i], 98, screenHeight / 6 + 11 + i * 20, 20);
                g.setColor(0, 0, 0);
                g.drawString("" + payouts[i], 138, screenHeight / 6 + 11 + i * 20, 20);
              }
              else {
                g.setColor(255, 255, 255);
                g.drawString("" + (i + 1), 4, screenHeight / 6 + 11 + i * 20, 20);
                g.setColor(0, 0, 0);
                g.setClip(15, screenHeight / 6 + 11, 47, 120);
                g.drawString(pilotNames[i], 15, screenHeight / 6 + 11 + i * 20, 20);
                g.setClip(0, 0, 240, 320);
                g.fillRect(2, screenHeight / 6 + 25 + i * 20, screenWidth - 4, 2);
                g.drawString("" + stakes[i], 98, screenHeight / 6 + 11 + i * 20, 20);
                g.drawString("" + payouts[i], 138, screenHeight / 6 + 11 + i * 20, 20);
              }
              g.drawString("" + planeNames[i], 65, screenHeight / 6 + 11 + i * 20, 20);
            }
          }
          g.setColor(0, 0, 0);
          g.fillRect(13, screenHeight / 6 + 7, 1, 118);
          g.fillRect(63, screenHeight / 6 + 7, 1, 118);
          g.fillRect(96, screenHeight / 6 + 7, 1, 118);
          g.fillRect(136, screenHeight / 6 + 7, 1, 118);
          g.setColor(11, 90, 36);
          g.drawString("Total Stake:", 3, screenHeight / 6 + 130, 20);
          g.drawString("Max Return:", screenWidth / 2, screenHeight / 6 + 130, 20);
          g.setColor(0, 0, 0);
          g.fillRect(0, screenHeight - 14, screenWidth, 14);
          app.fontRenderer.setStyle(1);
          app.fontRenderer.drawString(g, "Save(*)", 2, screenHeight - 4, 36);
          app.fontRenderer.drawString(g, "Bet(#)", screenWidth - 2, screenHeight - 4, 40);
          g.setColor(0, 0, 0);
          // totalStake is computed only when a stake is confirmed, and maxReturn only when a bet
          // is settled, so both show their last confirmed values.
          g.drawString("$" + totalStake, 3, screenHeight / 6 + 142, 20);
          g.drawString("$" + maxReturn, screenWidth / 2, screenHeight / 6 + 142, 20);
          // With the intro dismissed the overlays are drawn in the order min-bet, affirm, info and
          // toast, and the intro is skipped. Before that, the intro panel covers the table until
          // fire or 5 sets bettingActive.
          if (bettingActive == 1) {
            if (showMinBetDialog > 0) {
              drawMinBetDialog(g);
            }
            if (showAffirmDialog > 0) {
              drawAffirmDialog(g);
            }
            if (showInfoDialog > 0) {
              drawPilotInfo(g);
            }
            if (showToast > 0) {
              drawToast(g);
            }
            break;
          }
          // The intro panel text is drawn through the menu canvas's paged-list helper, like the
          // mode 1 instructions.
          g.setColor(255, 255, 255);
          g.fillRect(10, 30, screenWidth - 20, 145);
          g.setColor(0, 0, 0);
          g.fillRect(12, 32, screenWidth - 24, 141);
          app.menuCanvas.textLines = new String[] { "Race for glory and", "reward at the Air", "Racing championships.", "Study the pilots,", "their history and the", "odds to bet on the", "winners and collect", "more virtual cash", "than any other punter.", "Watch out, here come", "the planes" };
          app.menuCanvas.drawPagedList(g, app.menuCanvas.textLines, screenWidth / 2, 40, 11, 12, 1);
          break;
        case 2011: // level end
          // Music is stopped, the race images are released, and only the menu background is loaded
          // for the scorecard.
          if (app.soundState == 0) {
            try {
              app.music.stop();
            }
            catch(Exception e) {}
          }
          clearImages();
          try {
            bgImage1 = Image.createImage("/menubg.png");
          }
          catch(Exception e) {
            System.out.println("Error in image loading" + e);
          }
          // The scorecard reads raceTime, gatesMissed and the scores left by the race, so none of
          // them are reset here.
          screenState = 1;
          break;
        case 2210: // mode1 loading
          // Loads the mode 1 images, the same set loadImages loads. This path also resets the
          // clouds and the race before entering state 0.
          clearImages();
          try {
            bgImage1 = Image.createImage("/bg1.png");
            bgImage2 = Image.createImage("/bg2.png");
            bgImage3 = Image.createImage("/bg3.png");
            bgImage4 = Image.createImage("/bg4.png");
            bgImage5 = Image.createImage("/bg5.png");
            bgImage6 = Image.createImage("/bg6.png");
            bgImage7 = Image.createImage("/bg7.png");
            bgImage8 = Image.createImage("/bg8.png");
            startGateImg = Image.createImage("/start3.png");
            checkpointImg1 = Image.createImage("/checkpoint1.png");
            checkpointImg2 = Image.createImage("/checkpoint2.png");
            startImg = Image.createImage("/start.png");
            shadowDownImg = Image.createImage("/shadowd.png");
            shadowUpImg = Image.createImage("/shadowu.png");
            cloudImg = Image.createImage("/cloud.png");
            panelImg = Image.createImage("/panel1.png");
            qDigitImgs = new Image[11];
            tDigitImgs = new Image[11];
            for(int i = 0; i < qDigitImgs.length; i++) {
              qDigitImgs[i] = Image.createImage("/q" + i + ".png");
              tDigitImgs[i] = Image.createImage("/t" + i + ".png");
            }
            planeBottomFrames = new Image[8];
            for(int i = 0; i < planeBottomFrames.length; i++) {
              planeBottomFrames[i] = Image.createImage("/" + selectedPlane + "planeb" + (i + 1) + ".png");
            }
            lightImgs = new Image[3];
            for(int i = 0; i < lightImgs.length; i++) {
              lightImgs[i] = Image.createImage("/light" + i + ".png");
            }
            // The plane sprites come from selectedPlane, so the choice screen or a previous round
            // decides which aircraft flies.
            planeDownImg = Image.createImage("/" + selectedPlane + "planed.png");
            planeUpImg = Image.createImage("/" + selectedPlane + "planeu.png");
            planeDownLeftFrames = new Image[2];
            planeDownRightFrames = new Image[2];
            planeUpLeftFrames = new Image[2];
            planeUpRightFrames = new Image[2];
            fireFrames = new Image[10];
            smokeFrames = new Image[6];
            for(int i = 0; i < fireFrames.length; i++) {
              fireFrames[i] = Image.createImage("/fire" + i + ".png");
            }
            for(int i = 0; i < smokeFrames.length; i++) {
              smokeFrames[i] = Image.createImage("/smoke" + i + ".png");
            }
            for(int i = 0; i < planeDownLeftFrames.length; i++) {
              planeDownLeftFrames[i] = Image.createImage("/" + selectedPlane + "planedl" + (i + 1) + ".png");
              planeDownRightFrames[i] = Image.createImage("/" + selectedPlane + "planedr" + (i + 1) + ".png");
              planeUpLeftFrames[i] = Image.createImage("/" + selectedPlane + "planeul" + (i + 1) + ".png");
              planeUpRightFrames[i] = Image.createImage("/" + selectedPlane + "planeur" + (i + 1) + ".png");
            }
          }
          catch(Exception e) {
            System.out.println("Error in image loading" + e);
          }
          // Cloud A returns to its starting x. Cloud B gets a random x from 0 to 282 and a y
          // halfway to the next A cloud; for i = 0 that is 120 + (151 - 120) / 2 = 135.
          for(int i = 0; i < cloudAX.length; i++) {
            cloudAX[i] = cloudStartX[i];
            cloudBX[i] = Math.abs(rng.nextInt() % 283);
            // Indices 14 and 15 have no usable next pair and get a random y from 0 to 2703 (four
            // segments of 676).
            cloudBY[i] = i < ((cloudAX.length - 1) - 1) ? cloudAY[i] + ((cloudAY[i + 1] - cloudAY[i]) / 2) : Math.abs(rng.nextInt() % (trackLength * 4));
          }
          // resetRace sets racePhase to -1, so the round opens on the instruction panel.
          resetRace();
          screenState = 0;
          break;
        case 2220: // mode2 loading
          // Loads the bet-race images (the same set as loadImages for mode 2), then resets the
          // race. The odds and stakes from the betting screen are kept.
          clearImages();
          try {
            planeSprites = new Image[6];
            tDigitImgs = new Image[4];
            for(int i = 0; i < planeSprites.length; i++) {
              planeSprites[i] = Image.createImage("/p" + (i + 1) + "0.png");
            }
            for(int i = 0; i < tDigitImgs.length; i++) {
              tDigitImgs[i] = Image.createImage("/start" + i + ".png");
            }
            smokeFrames = new Image[6];
            for(int i = 0; i < smokeFrames.length; i++) {
              smokeFrames[i] = Image.createImage("/smoke" + i + ".png");
            }
            bgImage1 = Image.createImage("/bbg1.png");
            bgImage2 = Image.createImage("/bbg2.png");
            bgImage3 = Image.createImage("/bbg3.png");
            bgImage4 = Image.createImage("/bbg4.png");
            bgImage5 = Image.createImage("/bbg5.png");
            startImg = Image.createImage("/start.png");
            arrowImg = Image.createImage("/arl.png");
            skyImg = Image.createImage("/sky.png");
            panelImg = Image.createImage("/panel2.png");
            cloudImg1 = Image.createImage("/cloud1.png");
            cloudImg2 = Image.createImage("/cloud2.png");
            cloudImg3 = Image.createImage("/cloud3.png");
            checkpointImg1 = Image.createImage("/checkpoint3.png");
            modeImgs = new Image[2];
            for(int i = 0; i < modeImgs.length; i++) {
              modeImgs[i] = Image.createImage("/imgmode" + i + ".png");
            }
          }
          catch(Exception e) {
            System.out.println("Error in image loading" + e);
          }
          resetRace();
          screenState = 0;
          break;
        default:
          break;
      }
    }
    else {
      // While paused the music is stopped and no state advances. Only a PAUSED bar is drawn on top
      // of whatever the last frames left, after the usual black fill is skipped.
      if (app.soundState == 0) {
        try {
          app.music.stop();
        }
        catch(Exception e) {}
      }
      g.setColor(0);
      g.fillRect(0, (screenHeight / 2) - 15, screenWidth, 30);
      app.textRenderer.setFont(AirRacing.titleFont);
      app.textRenderer.drawString("PAUSED", (screenWidth) / 2, ((screenHeight / 2) - 15) + 8, 17);
    }
    // Runs on every frame, paused or not. It blacks out a 250x50 band from y 208 down.
    g.setColor(0);
    g.fillRect(0, 0xd0, 250, 50);
  }

  /**
   * Translates the key to a game action first. A key that has a game action is handled only in
   * that branch; keys without one fall to default, which handles the soft keys, # and the number
   * keys, so the number-key cases repeat the game-action behaviour for devices where those keys
   * have no action.
   */
  public final void keyPressed(int key) {
    switch(getGameAction(key)) {
      case UP:
        if (!paused) {
          switch(screenState) {
            case 222:
              // Up acts only after the intro is dismissed and with every dialog closed. When
              // selecting, it moves the highlight up; in stake entry it moves 10 from the balance
              // onto the selected racer if at least 10 is left.
              if (bettingActive == 1 && showMinBetDialog == 0 && showAffirmDialog == 0 && showInfoDialog == 0) {
                for(int i = 0; i < nameShake.length; i++) {
                  nameShake[i] = 0;
                }
                if (!betPhase) {
                  // Wraps from row 0 to row 5 (0 + 6 - 1).
                  selectedRacer = selectedRacer <= 0 ? selectedRacer + (pilotNames.length - 1) : selectedRacer - 1;
                }
                else if (betPhase && totalScore >= 0xa) {
                  // The balance drops by 10 at the moment the stake rises, so the stake is already
                  // paid before the race.
                  totalScore -= 0xa;
                  stakes[selectedRacer] += 0xa;
                }
              }
              break;
            default:
              break;
          }
        }
        break;
      case LEFT:
        // Left banks the plane only in mode 1 during the two flying legs, and only if no bank key
        // is already latched, so holding both directions keeps the first one.
        if (!paused) {
          switch(screenState) {
            case 0:
              switch(gameMode) {
                case 1:
                  switch(racePhase) {
                    case 2:
                      // The outbound leg uses the downward bank frames (84) and the return leg the
                      // upward ones (24).
                      if (inputLatch == 0) {
                        inputLatch = 1;
                        planeState = 84;
                      }
                      break;
                    case 4:
                      if (inputLatch == 0) {
                        inputLatch = 1;
                        planeState = 24;
                      }
                      break;
                    default:
                      break;
                  }
                  break;
                default:
                  break;
              }
              break;
            default:
              break;
          }
        }
        break;
      case RIGHT:
        // Right has no gameMode check. It acts only when racePhase is 2 or 4 in screen state 0.
        if (!paused) {
          switch(screenState) {
            case 0:
              switch(racePhase) {
                case 2:
                  if (inputLatch == 0) {
                    inputLatch = 1;
                    planeState = 86;
                  }
                  break;
                case 4:
                  if (inputLatch == 0) {
                    inputLatch = 1;
                    planeState = 26;
                  }
                  break;
                default:
                  break;
              }
              break;
            default:
              break;
          }
        }
        break;
      case DOWN:
        if (!paused) {
          switch(screenState) {
            case 222:
              if (bettingActive == 1 && showMinBetDialog == 0 && showAffirmDialog == 0 && showInfoDialog == 0) {
                for(int i = 0; i < nameShake.length; i++) {
                  nameShake[i] = 0;
                }
                if (!betPhase) {
                  // Wraps from row 5 to row 0.
                  selectedRacer = selectedRacer >= pilotNames.length - 1 ? 0 : selectedRacer + 1;
                }
                else if (betPhase && stakes[selectedRacer] > 0) {
                  totalScore += 0xa;
                  stakes[selectedRacer] -= 0xa;
                }
              }
              break;
            default:
              break;
          }
        }
        break;
      case FIRE:
        // Fire is the main advance key. The mode 5 number-key branch repeats the same actions.
        if (!paused) {
          switch(screenState) {
            case 0:
              switch(gameMode) {
                case 1:
                  switch(racePhase) {
                    // -1 to 0 leaves the instructions; 0 to 1 starts the flight to the start line.
                    case -1:
                      racePhase = 0;
                      break;
                    case 0:
                      racePhase = 1;
                      break;
                    case 2:
                      // Turbo doubles planeSpeed and shifts the sprite 3 px toward the direction
                      // of travel, which also makes the exhaust helpers draw afterburner frames.
                      // Releasing fire restores speed 4 and offset 0.
                      planeOffsetY = 3;
                      planeSpeed *= 2;
                      break;
                    case 4:
                      planeOffsetY = -3;
                      planeSpeed *= 2;
                      break;
                    case 5:
                      // Ends the finish early. The score rule is the same as the one paint applies
                      // when the plane leaves the top of the screen.
                      if (app.soundState == 0) {
                        try {
                          app.music.stop();
                        }
                        catch(Exception e) {}
                      }
                      if (qualifyTime >= raceTime) {
                        levelScore = (qualifyTime - raceTime) * 1150;
                        totalScore = levelScore + totalScore;
                      }
                      screenState = 2011;
                      break;
                    default:
                      break;
                  }
                  break;
                case 2:
                  // Mode 2: photo finish (2) to ranking (3), ranking to result (4), and result
                  // back to betting or out to the menu.
                  switch(racePhase) {
                    case -1:
                      racePhase = 0;
                      break;
                    case 2:
                      racePhase = 3;
                      break;
                    case 3: // record the result
                      // The statistics are recorded once, when the ranking is left, from the first
                      // two places of rankOrder.
                      totalRaces++;
                      winsCounts[rankOrder[0]]++;
                      secondsCounts[rankOrder[1]]++;
                      racePhase = 4;
                      break;
                    case 4:
                      if (app.soundState == 0) {
                        try {
                          app.music.stop();
                        }
                        catch(Exception e) {}
                      }
                      // The winner's payout is credited. Stakes on losers were taken when they
                      // were placed and are not returned.
                      totalScore += payouts[rankOrder[0]];
                      app.menuCanvas.wagerCash = totalScore;
                      saveRecord();
                      // With more than 10 left the betting screen reloads (state 22). Otherwise
                      // the menu's score screen is shown.
                      if (totalScore > 10) {
                        resetRace();
                        screenState = 22;
                      }
                      else {
                        goToScoreScreen();
                      }
                      break;
                    default:
                      break;
                  }
                  break;
                default:
                  break;
              }
              break;
            case 1:
              // Qualified: the next round starts with the qualifying time 5 lower and the mode 1
              // images reloaded. Otherwise the menu's home screen is shown.
              if (raceTime <= qualifyTime) {
                roundNumber++;
                // qualifyTime keeps falling by 5 per round; no lower limit is set here.
                qualifyTime -= 5;
                screenState = 2210;
              }
              else {
                goToHomeScreen();
              }
              break;
            case 222:
              // The first fire only dismisses the intro. After that, with no dialog open, fire
              // enters stake entry and the next fire confirms the stake.
              if (bettingActive == 1) {
                for(int i = 0; i < nameShake.length; i++) {
                  nameShake[i] = 0;
                }
                if (showMinBetDialog == 0 && showAffirmDialog == 0 && showInfoDialog == 0) {
                  if (!betPhase) {
                    betPhase = true;
                  }
                  else {
                    // totalStake is summed over all six racers, while settleBet recomputes only
                    // the selected racer's payout.
                    totalStake = stakes[0] + stakes[1] + stakes[2] + stakes[3] + stakes[4] + stakes[5];
                    settleBet();
                    betPhase = false;
                  }
                }
                else {
                  // Fire closes the min-bet and affirm dialogs, which also leaves stake entry
                  // unchanged.
                  showMinBetDialog = 0;
                  showAffirmDialog = 0;
                  //  Info dialog intentionally NOT closed here
                }
              }
              else {
                bettingActive = 1;
              }
              break;
            default:
              break;
          }
        }
        break;
      default:
        // The * soft key (codes -21 and 21 or '*') acts only while not paused: it leaves a race
        // for the menu, starts the time trial from the choice screen, or opens the menu's ranking
        // screen from betting.
        if ((key == -21 || key == KEY_STAR || key == 21) && !paused) {
          switch(screenState) {
            case 0:
              if (app.soundState == 0) {
                try {
                  app.music.stop();
                }
                catch(Exception e) {}
              }
              // Sets the application state to 15 and hands the display back to the menu canvas.
              AirRacing.state = 15;
              app.display.setCurrent(app.menuCanvas);
              break;
            case 221:
              // Ignored during a slide, so selectedPlane cannot change between the key press and
              // the image load.
              if (chooseStep == 0) {
                screenState = 2210;
              }
              break;
            case 222:
              // Needs the intro dismissed and the min-bet dialog closed; the other dialogs do not
              // block it.
              if (bettingActive == 1 && showMinBetDialog == 0) {
                goToRankingScreen();
              }
              break;
            default:
              break;
          }
        }
        // The # soft key has no paused check, which is what lets it unpause a race: it toggles
        // paused in state 0 and repaints at once.
        if (key == -22 || key == KEY_POUND || key == 22) {
          switch(screenState) {
            case 0:
              // repaint makes the PAUSED bar, or the resumed race, appear right away.
              paused = !paused;
              repaint();
              break;
            case 221:
              if (chooseStep == 0) {
                chooseStep = 1;
              }
              break;
            case 222:
              // On the betting screen # depends on the state: with a stake confirmed it saves the
              // wager cash and starts the race; with nothing staked it toggles the min-bet dialog;
              // in stake entry it toggles the affirm dialog.
              if (bettingActive == 1) {
                // The wager cash stored here is the balance after the stakes were taken out.
                if (!betPhase && totalStake > 0) {
                  app.menuCanvas.wagerCash = totalScore;
                  app.nameForm.saveWagerScore();
                  screenState = 2220;
                }
                else if (!betPhase && (totalStake == 0)) {
                  // totalStake is 0 until a stake has been confirmed with fire, so stakes placed
                  // but not confirmed still lead here.
                  showMinBetDialog = showMinBetDialog == 1 ? 0 : 1;
                }
                // This check runs after the branches above, so in stake entry only the affirm
                // toggle applies.
                if (betPhase) {
                  showAffirmDialog = showAffirmDialog == 1 ? 0 : 1;
                }
                // # also closes the pilot info dialog.
                if (showInfoDialog == 1) {
                  showInfoDialog = 0;
                }
              }
              break;
            default:
              break;
          }
        }
        // The number keys are checked after the soft-key tests, so a key code that matches both
        // runs both.
        switch(key) {
          // 0 toggles the pilot info dialog for the highlighted racer. It has no pause or dialog
          // checks, and it restarts the bio scroll and name scroll.
          case KEY_NUM0:
            switch(screenState) {
              case 222:
                if (bettingActive == 1) {
                  bioScroll = 0;
                  for(int i = 0; i < nameShake.length; i++) {
                    nameShake[i] = 0;
                  }
                  showInfoDialog = showInfoDialog == 0 ? 1 : 0;
                }
                break;
              default:
                break;
            }
            break;
          // Same as Up on the betting screen.
          case KEY_NUM2:
            if (!paused) {
              switch(screenState) {
                case 222:
                  if (bettingActive == 1 && showMinBetDialog == 0 && showAffirmDialog == 0 && showInfoDialog == 0) {
                    for(int i = 0; i < nameShake.length; i++) {
                      nameShake[i] = 0;
                    }
                    if (!betPhase) {
                      selectedRacer = selectedRacer <= 0 ? selectedRacer + (pilotNames.length - 1) : selectedRacer - 1;
                    }
                    else if (betPhase && totalScore >= 0xa) {
                      totalScore -= 0xa;
                      stakes[selectedRacer] += 0xa;
                    }
                  }
                  break;
                default:
                  break;
              }
            }
            break;
          // Same as Left during the mode 1 flying legs.
          case KEY_NUM4:
            if (!paused) {
              switch(screenState) {
                case 0:
                  switch(gameMode) {
                    case 1:
                      switch(racePhase) {
                        case 2:
                          if (inputLatch == 0) {
                            inputLatch = 1;
                            planeState = 84;
                          }
                          break;
                        case 4:
                          if (inputLatch == 0) {
                            inputLatch = 1;
                            planeState = 24;
                          }
                          break;
                        default:
                          break;
                      }
                      break;
                    default:
                      break;
                  }
                  break;
                default:
                  break;
              }
            }
            break;
          // Same as Fire in every screen state.
          case KEY_NUM5:
            if (!paused) {
              switch(screenState) {
                case 0:
                  switch(gameMode) {
                    case 1:
                      switch(racePhase) {
                        case -1:
                          racePhase = 0;
                          break;
                        case 0:
                          racePhase = 1;
                          break;
                        case 2:
                          planeOffsetY = 3;
                          planeSpeed *= 2;
                          break;
                        case 4:
                          planeOffsetY = -3;
                          planeSpeed *= 2;
                          break;
                        case 5:
                          if (app.soundState == 0) {
                            try {
                              app.music.stop();
                            }
                            catch(Exception e) {}
                          }
                          if (qualifyTime >= raceTime) {
                            levelScore = (qualifyTime - raceTime) * 1150;
                            totalScore = levelScore + totalScore;
                          }
                          screenState = 2011;
                          break;
                        default:
                          break;
                      }
                      break;
                    case 2:
                      switch(racePhase) {
                        case -1:
                          racePhase = 0;
                          break;
                        case 2:
                          racePhase = 3;
                          break;
                        case 3: // record the result
                          totalRaces++;
                          winsCounts[rankOrder[0]]++;
                          secondsCounts[rankOrder[1]]++;
                          racePhase = 4;
                          break;
                        case 4:
                          if (app.soundState == 0) {
                            try {
                              app.music.stop();
                            }
                            catch(Exception e) {}
                          }
                          totalScore += payouts[rankOrder[0]];
                          app.menuCanvas.wagerCash = totalScore;
                          saveRecord();
                          if (totalScore > 0xa) {
                            resetRace();
                            screenState = 0x16;
                          }
                          else {
                            goToScoreScreen();
                          }
                          break;
                        default:
                          break;
                      }
                      break;
                    default:
                      break;
                  }
                  break;
                case 1:
                  if (raceTime <= qualifyTime) {
                    roundNumber++;
                    qualifyTime -= 5;
                    screenState = 2210;
                  }
                  else {
                    goToHomeScreen();
                  }
                  break;
                case 222:
                  if (bettingActive == 1) {
                    for(int i = 0; i < nameShake.length; i++) {
                      nameShake[i] = 0;
                    }
                    if (showMinBetDialog == 0 && showAffirmDialog == 0 && showInfoDialog == 0) {
                      if (!betPhase) {
                        betPhase = true;
                      }
                      else {
                        totalStake = stakes[0] + stakes[1] + stakes[2] + stakes[3] + stakes[4] + stakes[5];
                        settleBet();
                        betPhase = false;
                      }
                    }
                    else {
                      showMinBetDialog = 0;
                      showAffirmDialog = 0;
                      //  Info dialog intentionally NOT closed here
                    }
                  }
                  else {
                    bettingActive = 1;
                  }
                  break;
                default:
                  break;
              }
            }
            break;
          // Same as Right; like Right it has no gameMode check.
          case KEY_NUM6:
            if (!paused) {
              switch(screenState) {
                case 0:
                  switch(racePhase) {
                    case 2:
                      if (inputLatch == 0) {
                        inputLatch = 1;
                        planeState = 86;
                      }
                      break;
                    case 4:
                      if (inputLatch == 0) {
                        inputLatch = 1;
                        planeState = 26;
                      }
                      break;
                    default:
                      break;
                  }
                  break;
                default:
                  break;
              }
            }
            break;
          // Same as Down on the betting screen.
          case KEY_NUM8:
            if (!paused) {
              switch(screenState) {
                case 222:
                  if (bettingActive == 1 && showMinBetDialog == 0 && showAffirmDialog == 0 && showInfoDialog == 0) {
                    for(int i = 0; i < nameShake.length; i++) {
                      nameShake[i] = 0;
                    }
                    if (!betPhase) {
                      selectedRacer = selectedRacer >= pilotNames.length - 1 ? 0 : selectedRacer + 1;
                    }
                    else if (betPhase && stakes[selectedRacer] > 0) {
                      totalScore += 0xa;
                      stakes[selectedRacer] -= 0xa;
                    }
                  }
                  break;
                default:
                  break;
              }
            }
            break;
          default:
            break;
        }
        break;
    }
  }

  /**
   * Release handling for the bank and turbo keys. Releasing a latched bank key puts the plane back
   * to its first bank frame with the latch cleared, which paint turns into straight flight on the
   * next frame.
   */
  public final void keyReleased(int key) {
    switch(getGameAction(key)) {
      case LEFT:
        if (!paused) {
          switch(screenState) {
            case 0:
              switch(racePhase) {
                case 2:
                  // The latch test ignores releases of keys whose press was never latched, such as
                  // the second of two held directions.
                  if (inputLatch == 1) {
                    inputLatch = 0;
                    planeState = 84;
                  }
                  break;
                case 4:
                  if (inputLatch == 1) {
                    inputLatch = 0;
                    planeState = 24;
                  }
                  break;
                default:
                  break;
              }
              break;
            default:
              break;
          }
        }
        break;
      case RIGHT:
        if (!paused) {
          switch(screenState) {
            case 0:
              switch(racePhase) {
                case 2:
                  if (inputLatch == 1) {
                    inputLatch = 0;
                    planeState = 86;
                  }
                  break;
                case 4:
                  if (inputLatch == 1) {
                    inputLatch = 0;
                    planeState = 26;
                  }
                  break;
                default:
                  break;
              }
              break;
            default:
              break;
          }
        }
        break;
      // Releasing fire ends turbo on either flying leg, restoring speed 4 and the normal sprite
      // offset.
      case FIRE:
        if (!paused) {
          switch(screenState) {
            case 0:
              switch(gameMode) {
                case 1:
                  switch(racePhase) {
                    case 2:
                    case 4:
                      // Speed is set to 4 rather than halved, so it returns to normal however many
                      // times turbo doubled it.
                      planeOffsetY = 0;
                      planeSpeed = 4;
                      break;
                    default:
                      break;
                  }
                  break;
                default:
                  break;
              }
              break;
            default:
              break;
          }
        }
        break;
      // Number-key releases mirror the game-action ones for keys that have no game action.
      default:
        switch(key) {
          case KEY_NUM4:
            if (!paused) {
              switch(screenState) {
                case 0:
                  switch(racePhase) {
                    case 2:
                      if (inputLatch == 1) {
                        inputLatch = 0;
                        planeState = 84;
                      }
                      break;
                    case 4:
                      if (inputLatch == 1) {
                        inputLatch = 0;
                        planeState = 24;
                      }
                      break;
                    default:
                      break;
                  }
                  break;
                default:
                  break;
              }
            }
            break;
          case KEY_NUM5:
            if (!paused) {
              switch(screenState) {
                case 0:
                  switch(gameMode) {
                    case 1:
                      switch(racePhase) {
                        case 2:
                        case 4:
                          planeOffsetY = 0;
                          planeSpeed = 4;
                          break;
                        default:
                          break;
                      }
                      break;
                    default:
                      break;
                  }
                  break;
                default:
                  break;
              }
            }
            break;
          case KEY_NUM6:
            if (!paused) {
              switch(screenState) {
                case 0:
                  switch(racePhase) {
                    case 2:
                      if (inputLatch == 1) {
                        inputLatch = 0;
                        planeState = 86;
                      }
                      break;
                    case 4:
                      if (inputLatch == 1) {
                        inputLatch = 0;
                        planeState = 26;
                      }
                      break;
                    default:
                      break;
                  }
                  break;
                default:
                  break;
              }
            }
            break;
          default:
            break;
        }
        break;
    }
  }

  /**
   * Sets the application state to 17 and shows the menu canvas. It is used when a bet race leaves
   * the balance at 10 or less.
   */
  private void goToScoreScreen() {
    AirRacing.state = 17;
    app.display.setCurrent(app.menuCanvas);
  }

  /**
   * Sets the application state to 18 and shows the menu canvas, from the betting screen's * key.
   */
  private void goToRankingScreen() {
    AirRacing.state = 18;
    app.display.setCurrent(app.menuCanvas);
  }

  /**
   * Draws raceTime as mm:ss:hh with the time-trial digit images, 9 px per digit. Minutes go at x
   * and x+9, a separator at x+18, seconds at x+21 and x+30, a separator at x+39, and the two
   * random hundredths at x+42 and x+51.
   */
  private void drawRaceTime(Graphics g, int x, int y) {
    // raceTime 75 gives minBase 1 and secBase 15, drawn as the digits 0,1 and 1,5.
    int minBase = raceTime / 60;
    int secBase = raceTime - (minBase * 60);
    // The separators are drawn one pixel lower than the digits.
    g.drawImage(tDigitImgs[10], ((x + 9) + 9), y + 1, 20);
    g.drawImage(tDigitImgs[10], ((x + 9) + 9 + 3 + 9 + 9), y + 1, 20);
    // Below 10 minutes a leading zero image fills the tens place; from 10 up the tens and units
    // are split by division.
    if (minBase < 10) {
      g.drawImage(tDigitImgs[0], x, y, 20);
      g.drawImage(tDigitImgs[minBase], x + 9, y, 20);
    }
    else {
      g.drawImage(tDigitImgs[minBase / 10], x, y, 20);
      g.drawImage(tDigitImgs[minBase - (minBase / 10) * 10], x + 9, y, 20);
    }
    if (secBase < 10) {
      g.drawImage(tDigitImgs[0], ((x + 9) + 9 + 3), y, 20);
      g.drawImage(tDigitImgs[secBase], ((x + 9) + 9 + 3 + 9), y, 20);
    }
    else {
      g.drawImage(tDigitImgs[secBase / 10], ((x + 9) + 9 + 3), y, 20);
      g.drawImage(tDigitImgs[secBase - (secBase / 10) * 10], ((x + 9) + 9 + 3 + 9), y, 20);
    }
    // The hundredths come from the random digits picked each race frame, not from elapsed time.
    g.drawImage(tDigitImgs[randDigitA], ((x + 9) + 9 + 3 + 9 + 9 + 3), y, 20);
    g.drawImage(tDigitImgs[randDigitB], ((x + 9) + 9 + 3 + 9 + 9 + 3 + 9), y, 20);
  }

  /**
   * Same layout as drawRaceTime but with the qualifying digit images and qualifyTime as input.
   */
  private void drawQualifyTime(Graphics g, int x, int y) {
    int minBase = qualifyTime / 60;
    int secBase = qualifyTime - (minBase * 60);
    g.drawImage(qDigitImgs[10], ((x + 9) + 9), y + 1, 20);
    g.drawImage(qDigitImgs[10], ((x + 9) + 9 + 3 + 9 + 9), y + 1, 20);
    if (minBase < 10) {
      g.drawImage(qDigitImgs[0], x, y, 20);
      g.drawImage(qDigitImgs[minBase], x + 9, y, 20);
    }
    else {
      g.drawImage(qDigitImgs[minBase / 10], x, y, 20);
      g.drawImage(qDigitImgs[minBase - (minBase / 10) * 10], x + 9, y, 20);
    }
    if (secBase < 10) {
      g.drawImage(qDigitImgs[0], ((x + 9) + 9 + 3), y, 20);
      g.drawImage(qDigitImgs[secBase], ((x + 9) + 9 + 3 + 9), y, 20);
    }
    else {
      g.drawImage(qDigitImgs[secBase / 10], ((x + 9) + 9 + 3), y, 20);
      g.drawImage(qDigitImgs[secBase - (secBase / 10) * 10], ((x + 9) + 9 + 3 + 9), y, 20);
    }
    // The hundredths of the qualifying time are always drawn as two 9 images, matching the ":99"
    // text on the round info panel.
    g.drawImage(qDigitImgs[9], ((x + 9) + 9 + 3 + 9 + 9 + 3), y, 20);
    g.drawImage(qDigitImgs[9], ((x + 9) + 9 + 3 + 9 + 9 + 3 + 9), y, 20);
  }

  /**
   * Sets the application state to 16 and shows the menu canvas. It is used when the player fails
   * to qualify.
   */
  private void goToHomeScreen() {
    AirRacing.state = 16;
    app.display.setCurrent(app.menuCanvas);
  }

  /**
   * Moves the view or the plane left by moveStep (3 px) for one frame of a left bank.
   */
  private void slidePlaneLeft() {
    // At or left of centre the camera scrolls first, so the plane stays central while there is
    // course left to show.
    if (planeX <= screenWidth / 2) {
      // The left tile's left edge is at screenWidth/2 - cameraX - tile width. The camera moves
      // only while that edge, after the step, stays left of screen x 0.
      if (cameraX - moveStep > (screenWidth / 2) - bgImage1.getWidth()) {
        cameraX -= moveStep;
        return;
      }
      else if (planeX - moveStep > planeDownImg.getWidth() / 2) {
        // Once the course edge is reached, the plane itself moves until its half width would touch
        // the screen's left edge, and then it stops.
        planeX -= moveStep;
        return;
      }
      return;
    }
    else {
      // Right of centre the plane moves back toward the centre before the camera takes over.
      planeX -= moveStep;
      return;
    }
  }

  /**
   * Mirror of slidePlaneLeft. The camera moves only while cameraX + moveStep stays below
   * tile width - screenWidth/2.
   */
  private void slidePlaneRight() {
    // Right of centre the camera scrolls first, then the plane moves until half its width would
    // reach the right edge. Left of centre the plane moves and the camera stays still.
    if (planeX >= screenWidth / 2) {
      if (cameraX + moveStep < bgImage1.getWidth() - screenWidth / 2) {
        cameraX += moveStep;
        return;
      }
      else if (planeX + moveStep < screenWidth - (planeDownImg.getWidth() / 2)) {
        planeX += moveStep;
        return;
      }
      return;
    }
    else {
      planeX += moveStep;
      return;
    }
  }

  /**
   * Redraws the bet-race scene frozen and moved down by horizonY, with the racers in ranking order
   * at their snapshot positions. It then covers the edges with a white frame with black rules and
   * the title. The frame uses fixed 176x208 coordinates.
   */
  private void drawPhotoFinish(Graphics g) {
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, screenWidth, screenHeight);
    // Same back-to-front layering as the live race scene, with horizonY added to every y.
    for(int i = 0; i < (screenWidth / skyImg.getWidth()) + 1; i++) {
      g.drawImage(skyImg, (0) + (skyImg.getWidth() * i), (0) + horizonY, 0x14);
    }
    for(int i = 0; i < (courseWidth / screenWidth) + 3; i++) {
      if (((0) + skyScroll) + (i * screenWidth) > -screenWidth && ((0) + skyScroll) + (i * screenWidth) < screenWidth) {
        g.drawImage(cloudImg3, (0x86) + skyScroll + (i * screenWidth), (0x31) + horizonY, 0x14);
        g.drawImage(cloudImg2, (0x13) + skyScroll + (i * screenWidth), (0x22) + horizonY, 0x14);
        g.drawImage(cloudImg3, (0x56) + skyScroll + (i * screenWidth), (0x14) + horizonY, 0x14);
        g.drawImage(cloudImg1, (0x6c) + skyScroll + (i * screenWidth), (0x0d) + horizonY, 0x14);
      }
    }
    for(int i = 0; i < (courseWidth / bgImage2.getWidth()) + 3; i++) {
      if (((0) + (bgScroll + bgOffsetA)) + (i * bgImage2.getWidth()) > -screenWidth && ((0) + (bgScroll + bgOffsetA)) + (i * bgImage2.getWidth()) < screenWidth) {
        g.drawImage(bgImage2, ((0) + (bgScroll + bgOffsetA)) + (i * bgImage2.getWidth()), ((0x8e) + horizonY), 0x24);
      }
    }
    for(int i = 0; i < (courseWidth / cloudSpacing) + 3; i++) {
      g.drawImage(bgImage3, ((0) + (bgScroll + bgOffsetA)) + (i * cloudSpacing), ((0x8e) + horizonY), 0x24);
      g.drawImage(bgImage4, ((0) + (bgScroll + bgOffsetA)) + (bgImage3.getWidth() + 2) + (i * cloudSpacing), ((0x8e) + horizonY), 0x24);
      g.drawImage(bgImage5, ((0) + (bgScroll + bgOffsetA)) + (bgImage3.getWidth() + 2) + (bgImage4.getWidth() + 2) + (i * cloudSpacing), ((0x8e) + horizonY), 0x24);
    }
    for(int i = 0; i < (courseWidth / bgImage1.getWidth()) + 3; i++) {
      if (((0) + (bgScroll + bgOffsetA)) + (i * bgImage1.getWidth()) > -screenWidth && ((0) + (bgScroll + bgOffsetA)) + (i * bgImage1.getWidth()) < screenWidth) {
        g.drawImage(bgImage1, (0) + (bgScroll + bgOffsetA) + (i * bgImage1.getWidth()), ((screenHeight - 23) + horizonY), 0x24);
      }
    }
    // Markers and finish post are placed as in the live scene, using the same 138 px
    // course-to-screen shift.
    for(int i = 0; i < 10; i++) {
      if (i < 0) {
        continue;
      }
      else if (i < 9) {
        g.drawImage(checkpointImg1, (((courseWidth / 10 * (i + 1)) + (bgScroll + bgOffsetA)) - 5) + 138, 147 - arrowOffset + horizonY, 0x14);
        g.drawImage(checkpointImg1, (((courseWidth / 10 * (i + 1)) + (bgScroll + bgOffsetA)) + 5) + 138, 167 + arrowOffset + horizonY, 0x14);
      }
      else {
        for(int j = 0; j < 5; j++) {
          g.drawImage(startImg, ((courseWidth + (bgScroll + bgOffsetA)) - (startImg.getWidth() / 2)) + 138, 169 + (j * startImg.getHeight()) - 23 + horizonY, 0x14);
        }
      }
    }
    // rankOrder[i] and racerRankX[i] were swapped together by sortRankOrder, so index i pairs a
    // racer with its own final x.
    for(int i = 0; i < rankOrder.length; i++) {
      g.drawImage(planeSprites[rankOrder[i]], racerRankX[i], racerY[rankOrder[i]] + racerBob[rankOrder[i]] + horizonY, 6);
      g.drawImage(smokeFrames[spriteFrameIdx[0]], (racerRankX[i] - 10) - 6, racerY[rankOrder[i]] + racerBob[rankOrder[i]] + horizonY, 0xa);
      g.drawImage(smokeFrames[spriteFrameIdx[1]], (racerRankX[i] - 10) - 12, racerY[rankOrder[i]] + racerBob[rankOrder[i]] + horizonY, 0xa);
      g.drawImage(smokeFrames[spriteFrameIdx[2]], (racerRankX[i] - 10) - 18, racerY[rankOrder[i]] + racerBob[rankOrder[i]] + horizonY, 0xa);
      g.drawImage(smokeFrames[spriteFrameIdx[3]], (racerRankX[i] - 10) - 24, racerY[rankOrder[i]] + racerBob[rankOrder[i]] + horizonY, 0xa);
      g.drawImage(smokeFrames[spriteFrameIdx[4]], (racerRankX[i] - 10) - 30, racerY[rankOrder[i]] + racerBob[rankOrder[i]] + horizonY, 0xa);
      g.drawImage(smokeFrames[spriteFrameIdx[5]], (racerRankX[i] - 10) - 36, racerY[rankOrder[i]] + racerBob[rankOrder[i]] + horizonY, 0xa);
      g.drawImage(smokeFrames[spriteFrameIdx[6]], (racerRankX[i] - 10) - 42, racerY[rankOrder[i]] + racerBob[rankOrder[i]] + horizonY, 0xa);
      g.drawImage(smokeFrames[spriteFrameIdx[7]], (racerRankX[i] - 10) - 48, racerY[rankOrder[i]] + racerBob[rankOrder[i]] + horizonY, 0xa);
      g.drawImage(smokeFrames[spriteFrameIdx[8]], (racerRankX[i] - 10) - 5, racerY[rankOrder[i]] + racerBob[rankOrder[i]] + horizonY, 0xa);
      g.drawImage(smokeFrames[spriteFrameIdx[9]], (racerRankX[i] - 10) - 60, racerY[rankOrder[i]] + racerBob[rankOrder[i]] + horizonY, 0xa);
      g.drawImage(smokeFrames[spriteFrameIdx[10]], (racerRankX[i] - 10) - 66, racerY[rankOrder[i]] + racerBob[rankOrder[i]] + horizonY, 0xa);
      g.drawImage(smokeFrames[smokeIndex], (racerRankX[i] - 10), racerY[rankOrder[i]] + racerBob[rankOrder[i]] + horizonY, 0xa);
    }
    // White borders form the frame and title area, then black rules outline it; the title band is
    // filled black for the title text.
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, 176, 25);
    g.fillRect(0, 203, 176, 5);
    g.fillRect(0, 0, 7, 208);
    g.fillRect(169, 0, 7, 208);
    g.fillRect(4, 185, 168, 26);
    g.setColor(255, 255, 255);
    g.fillRect(4, 4, 168, 15);
    g.setColor(0);
    g.fillRect(0, 206, 176, 2);
    g.fillRect(0, 0, 2, 208);
    g.fillRect(174, 0, 2, 208);
    g.setColor(0);
    // This black band behind the title is drawn after the white fill, so the title text sits on
    // black.
    g.fillRect(7, 7, 162, 23);
    g.fillRect(7, 7, 2, 179);
    g.fillRect(167, 7, 2, 179);
    g.fillRect(7, 184, 162, 2);
    app.textRenderer.setFont(AirRacing.titleFont);
    app.textRenderer.drawString("PHOTO FINISH", (screenWidth) / 2, 12, 17);
  }

  /**
   * Pilot info overlay for the highlighted row: name, aircraft from the spec table, a scrolling
   * bio in a clipped band, the portrait, and wins, seconds and total races from the saved
   * statistics.
   */
  private void drawPilotInfo(Graphics g) {
    g.setColor(0);
    g.fillRect(3, 23, 170, 160);
    g.setColor(106, 20, 20);
    g.fillRect(5, 25, 166, 156);
    g.setColor(255, 255, 234);
    g.fillRect(5, 49, 166, 132);
    g.setColor(255, 255, 255);
    g.setColor(255, 255, 255);
    // The colour is set twice; the name is drawn in white on the dark red title band.
    g.drawString(pilotNames[selectedRacer], screenWidth / 2, 30, 0x11);
    g.setFont(app.font);
    g.setColor(0);
    g.drawString("Aircraft: " + specValues[selectedRacer][0], 0x07, 52, 0x14);
    g.setColor(0);
    app.fontRenderer.setStyle(0);
    // The bio is clipped to a 50 px band from y 64 to 114, so only a few lines show at a time.
    g.setClip(0, 64, app.width, 50);
    // The bios of rows 0, 4 and 5 start 70 px lower and scroll up one pixel per frame. Rows 1 to 3
    // are short enough to stay still.
    switch(selectedRacer) {
      case 0:
        app.fontRenderer.drawString(g, "Speed had a promising start", app.width / 2, 0x40 + bioScroll + 70, 0x11);
        app.fontRenderer.drawString(g, "to his rookie season,", app.width / 2, 0x4A + bioScroll + 70, 0x11);
        app.fontRenderer.drawString(g, "grabbing a sensational fourth", app.width / 2, 0x54 + bioScroll + 70, 0x11);
        app.fontRenderer.drawString(g, "place in his second race in", app.width / 2, 0x5E + bioScroll + 70, 0x11);
        app.fontRenderer.drawString(g, "Budapest and taking 10th place", app.width / 2, 0x68 + bioScroll + 70, 0x11);
        app.fontRenderer.drawString(g, "in the overall standings. But", app.width / 2, 0x72 + bioScroll + 70, 0x11);
        app.fontRenderer.drawString(g, "the young American has often", app.width / 2, 0x7C + bioScroll + 70, 0x11);
        app.fontRenderer.drawString(g, "failed to duplicate his strong", app.width / 2, 0x86 + bioScroll + 70, 0x11);
        app.fontRenderer.drawString(g, "performances on race day.", app.width / 2, 0x90 + bioScroll + 70, 0x11);
        // The first line starts at y 134, enters the clip band once bioScroll passes -20, and the
        // text restarts from the bottom when bioScroll reaches -180.
        if (bioScroll > -180) {
          bioScroll--;
        }
        else {
          bioScroll = 0;
        }
        break;
      case 1:
        app.fontRenderer.drawString(g, "Arguably, one of the most", app.width / 2, 0x40 + bioScroll, 0x11);
        app.fontRenderer.drawString(g, "famous pilots of his", app.width / 2, 0x4A + bioScroll, 0x11);
        app.fontRenderer.drawString(g, "generation, Zack has won", app.width / 2, 0x54 + bioScroll, 0x11);
        app.fontRenderer.drawString(g, "many awards in flying -", app.width / 2, 0x5E + bioScroll, 0x11);
        app.fontRenderer.drawString(g, "but one still eludes him:", app.width / 2, 0x68 + bioScroll, 0x11);
        app.fontRenderer.drawString(g, "The Air Race World Series.", app.width / 2, 0x72 + bioScroll, 0x11);
        break;
      case 2:
        app.fontRenderer.drawString(g, "Winner of the last season,", app.width / 2, 0x40 + bioScroll, 0x11);
        app.fontRenderer.drawString(g, "Scott has started this", app.width / 2, 0x4A + bioScroll, 0x11);
        app.fontRenderer.drawString(g, "year with impressive wins", app.width / 2, 0x54 + bioScroll, 0x11);
        app.fontRenderer.drawString(g, "in Rio, Rotterdam and San", app.width / 2, 0x5E + bioScroll, 0x11);
        app.fontRenderer.drawString(g, "Diego. Piloting one of the", app.width / 2, 0x68 + bioScroll, 0x11);
        app.fontRenderer.drawString(g, "heaviest planes, Scott shows", app.width / 2, 0x72 + bioScroll, 0x11);
        app.fontRenderer.drawString(g, "true spirit behind the throttle", app.width / 2, 0x7C + bioScroll, 0x11);
        break;
      case 3:
        app.fontRenderer.drawString(g, "Sergei has struggled with", app.width / 2, 0x40 + bioScroll, 0x11);
        app.fontRenderer.drawString(g, "the Viking in windy", app.width / 2, 0x4A + bioScroll, 0x11);
        app.fontRenderer.drawString(g, "conditions, but on a calm", app.width / 2, 0x54 + bioScroll, 0x11);
        app.fontRenderer.drawString(g, "day, his performance cannot", app.width / 2, 0x5E + bioScroll, 0x11);
        app.fontRenderer.drawString(g, "be touched and has been", app.width / 2, 0x68 + bioScroll, 0x11);
        app.fontRenderer.drawString(g, "so capably demonstrated", app.width / 2, 0x72 + bioScroll, 0x11);
        app.fontRenderer.drawString(g, "in the past.", app.width / 2, 0x7C + bioScroll, 0x11);
        break;
      case 4:
        app.fontRenderer.drawString(g, "Adam Ansell had a roller-", app.width / 2, 0x40 + bioScroll + 70, 0x11);
        app.fontRenderer.drawString(g, "coaster ride last season,", app.width / 2, 0x4A + bioScroll + 70, 0x11);
        app.fontRenderer.drawString(g, "winning in spectacular", app.width / 2, 0x54 + bioScroll + 70, 0x11);
        app.fontRenderer.drawString(g, "fashion in Bahrain but", app.width / 2, 0x5E + bioScroll + 70, 0x11);
        app.fontRenderer.drawString(g, "finishing last in London", app.width / 2, 0x68 + bioScroll + 70, 0x11);
        app.fontRenderer.drawString(g, "and crashing so heavily", app.width / 2, 0x72 + bioScroll + 70, 0x11);
        app.fontRenderer.drawString(g, "into a pylon at San Diego", app.width / 2, 0x7C + bioScroll + 70, 0x11);
        app.fontRenderer.drawString(g, "that he was forced to", app.width / 2, 0x86 + bioScroll + 70, 0x11);
        app.fontRenderer.drawString(g, "retire from that race", app.width / 2, 0x90 + bioScroll + 70, 0x11);
        if (bioScroll > -180) {
          bioScroll--;
        }
        else {
          bioScroll = 0;
        }
        break;
      case 5:
        app.fontRenderer.drawString(g, "Johnny Midnight, one of the", app.width / 2, 0x40 + bioScroll + 70, 0x11);
        app.fontRenderer.drawString(g, "rising stars of the world", app.width / 2, 0x4A + bioScroll + 70, 0x11);
        app.fontRenderer.drawString(g, "circuit is also the reigning", app.width / 2, 0x54 + bioScroll + 70, 0x11);
        app.fontRenderer.drawString(g, "World Poker champion,", app.width / 2, 0x5E + bioScroll + 70, 0x11);
        app.fontRenderer.drawString(g, "highlighting his varied", app.width / 2, 0x68 + bioScroll + 70, 0x11);
        app.fontRenderer.drawString(g, "interests and talents.", app.width / 2, 0x72 + bioScroll + 70, 0x11);
        app.fontRenderer.drawString(g, "Johnny brings the attitude", app.width / 2, 0x7C + bioScroll + 70, 0x11);
        app.fontRenderer.drawString(g, "to Air Racing as he does", app.width / 2, 0x86 + bioScroll + 70, 0x11);
        app.fontRenderer.drawString(g, "to the poker table.", app.width / 2, 0x90 + bioScroll + 70, 0x11);
        app.fontRenderer.drawString(g, "He gambles and wins.", app.width / 2, 0x9A + bioScroll + 70, 0x11);
        if (bioScroll > -200) {
          bioScroll--;
        }
        else {
          bioScroll = 0;
        }
        break;
      default:
        break;
    }
    // The clip is reset to the full 240x320 before the stats box, which lies partly outside the
    // bio band.
    g.setClip(0, 0, 240, 320);
    g.setColor(0x00, 0x00, 0x00);
    g.fillRect(28, 115, 120, 47);
    g.setColor(0x5C, 0x5C, 0x5C);
    g.fillRect(30, 132, 116, 13);
    g.setColor(255, 255, 255);
    g.drawLine(30, 131, 146, 131);
    g.drawLine(30, 146, 146, 146);
    // The portrait is anchored TOP|RIGHT at x 171, in the corner of the dialog.
    g.drawImage(pilotImgs[selectedRacer], 171, 25, 0x18);
    app.fontRenderer.setStyle(1);
    // Win and second counts are per pilot, but the race count is the overall total, so one value
    // is shared by all pilots.
    app.fontRenderer.drawString(g, "No of Wins : " + winsCounts[selectedRacer], 35, 120, 0x14);
    app.fontRenderer.drawString(g, "No of Seconds : " + secondsCounts[selectedRacer], 35, 136, 0x14);
    app.fontRenderer.drawString(g, "No of Races : " + totalRaces, 35, 151, 0x14);
    app.fontRenderer.setStyle(0);
    app.fontRenderer.drawString(g, "Press 0 to close", app.width / 2, 167, 0x11);
  }

  /**
   * Hint toast: it slides up 3 px per frame from y 204 to 177 (nine steps), stays 16 frames, then
   * slides back down to 204, where it turns itself off. It is drawn only while showToast is set
   * and the intro has been dismissed.
   */
  private void drawToast(Graphics g) {
    // The slide-in stops at 177 because the step runs only while toastY is at least 178.
    if (toastState == 1) {
      if (toastY >= 178) {
        toastY -= 3;
      }
      g.setColor(0);
      g.fillRect(0, toastY, 176, 30);
      g.setColor(255, 255, 255);
      g.drawString(hintLine1, app.width / 2, 2 + toastY, 0x11);
      g.drawString(hintLine2, app.width / 2, 16 + toastY, 0x11);
      // The hold counter runs only at the resting y; reaching 16 switches to slide-out.
      if (toastY == 177) {
        if (toastTimer <= 15) {
          toastTimer++;
        }
        if (toastTimer == 16) {
          toastState = 0;
          toastDone = true;
        }
      }
    }
    // The slide-out step runs before the end check, so the frame that reaches 204 still draws the
    // bar.
    if (toastState == 0 && toastDone) {
      toastTimer = 0;
      if (toastY <= 206) {
        toastY += 3;
        g.setColor(0);
        g.fillRect(0, toastY, 176, 30);
        g.setColor(255, 255, 255);
        g.drawString(hintLine1, app.width / 2, 2 + toastY, 17);
        g.drawString(hintLine2, app.width / 2, 16 + toastY, 17);
      }
      // 177 plus nine steps of 3 lands exactly on 204, which resets the toast for its next showing
      // and clears showToast.
      if (toastY == 204) {
        toastDone = false;
        showToast = 0;
        toastState = 1;
      }
    }
  }

  /**
   * Fixed message box shown when # is pressed with no confirmed stake. Fire, 5 or # closes it.
   */
  private void drawMinBetDialog(Graphics g) {
    g.setColor(0);
    g.fillRect(14, 43, 148, 104);
    g.setColor(0x5C, 0x5C, 0x5C);
    g.fillRect(16, 45, 144, 100);
    g.setColor(255, 255, 234);
    g.fillRect(16, 60, 144, 85);
    g.setColor(255, 255, 255);
    g.drawString("MINIMUM BET LIMIT", 20, 47, 20);
    g.setColor(0, 0, 0);
    g.drawString("Insufficient bet amount.", screenWidth / 2, 68, 0x11);
    g.drawString("Your bet must be greater", screenWidth / 2, 83, 0x11);
    g.drawString("than the minimum bet", screenWidth / 2, 98, 0x11);
    g.drawString("amount of 10", screenWidth / 2, 113, 0x11);
  }

  /**
   * Fixed message box shown when # is pressed during stake entry. Fire, 5 or # closes it.
   */
  private void drawAffirmDialog(Graphics g) {
    g.setColor(0);
    g.fillRect(14, 73, 148, 59);
    g.setColor(0x5C, 0x5C, 0x5C);
    g.fillRect(16, 75, 144, 55);
    g.setColor(255, 255, 234);
    g.fillRect(16, 90, 144, 40);
    g.setColor(255, 255, 255);
    g.drawString("AFFIRM YOUR BET", 20, 77, 20);
    g.setColor(0, 0, 0);
    g.drawString("Please affirm your bet first.", (screenWidth) / 2, 95, 17);
  }

  /**
   * Sets each racer's first speed tier from its odds. A roll from 0 to numerator - 1 below the
   * denominator gives the fast tier 4; otherwise a coin picks 3 or 2. The fast chance is
   * denominator/numerator: 2/1 gives 1 in 2, 7/2 gives 2 in 7.
   */
  private void rollSpeedTiers() {
    for (int i = 0; i < oddsNumer.length; i++) {
      // The modulus is the odds numerator, so generateOdds must have set every numerator to at
      // least 1 before the race. The odds tables give 2 or more.
      tierRoll[i] = Math.abs(rng.nextInt() % oddsNumer[i]);
      // The roll is never negative after Math.abs, so the lower bound always holds and only the
      // denominator limits the fast case.
      if (tierRoll[i] >= 0 && tierRoll[i] <= (oddsDenom[i] - 1)) {
        speedTier[i] = 4;
      }
      else {
        // Random 0 or 1: 0 gives tier 3, 1 gives tier 2.
        tierChoice[i] = Math.abs(rng.nextInt() % 2);
        switch (tierChoice[i]) {
          case 0:
            speedTier[i] = 3;
            break;
          case 1:
            speedTier[i] = 2;
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * One bubble pass per call, sorting racerRankX in descending order and moving rankOrder in step,
   * so place 1 ends up furthest right. Six racers need at most five swapping passes plus one clean
   * pass, so the photo finish arrives within six frames.
   */
  private void sortRankOrder() {
    // The guard is always true for the six-racer arrays.
    if (0 < racerRankX.length) {
      swapCount = 0;
      for (int j = 0; j < racerRankX.length - 1; j++) {
        // The comparison is strictly less-than, so tied racers keep their current relative order.
        if (racerRankX[j] < racerRankX[j + 1]) {
          swapTemp = racerRankX[j];
          swapTempId = rankOrder[j];
          racerRankX[j] = racerRankX[j + 1];
          rankOrder[j] = rankOrder[j + 1];
          racerRankX[j + 1] = swapTemp;
          rankOrder[j + 1] = swapTempId;
          swapCount++;
        }
      }
      // A pass with no swaps means the order is final, and racePhase moves to the photo finish.
      if (swapCount == 0) {
        racePhase = 2;
        return;
      }
    }
  }

  /**
   * Recomputes the selected racer's payout and the best possible return after a stake is
   * confirmed. Other racers keep the payouts from when they were last confirmed.
   */
  private void settleBet() {
    if (stakes[selectedRacer] > 0) {
      // The payout is stake * numerator / denominator, rounded down, plus the stake. A stake of 30
      // at 7/2 gives 210 / 2 = 105, plus 30, so 135.
      payouts[selectedRacer] = oddsNumer[selectedRacer] * stakes[selectedRacer] / oddsDenom[selectedRacer] + stakes[selectedRacer];
    }
    else {
      payouts[selectedRacer] = 0;
    }
    computeMaxReturn();
  }

  /**
   * Scans all six payouts and keeps the largest in maxReturn; the value is also returned.
   */
  private int computeMaxReturn() {
    maxReturn = payouts[0];
    for(int i = 0; i < payouts.length; i++) {
      if (payouts[i] > maxReturn) {
        maxReturn = payouts[i];
      }
    }
    return maxReturn;
  }

  /**
   * Rolls new odds for all six racers, then writes them as text into planeNames. Racer 6 copies
   * its odds from another racer by calling that racer's roller again, so the racer copied also
   * gets new odds, equal to racer 6's numerator.
   */
  private void generateOdds() {
    rollOddsOne();
    rollOddsTwo();
    rollOddsThree();
    rollOddsFour();
    rollOddsFive();
    rollOddsSix();
    // Must run after the rollers, because the betting table shows odds only through these strings.
    updateOddsStrings();
  }

  /**
   * Racer 1 gets 2/1, 3/1 or 4/1, each with chance 1 in 3.
   */
  private void rollOddsOne() {
    oddsRollC = Math.abs(rng.nextInt() % 3);
    switch (oddsRollC) {
      case 0:
        oddsNumer[0] = 2;
        break;
      case 1:
        oddsNumer[0] = 3;
        break;
      case 2:
        oddsNumer[0] = 4;
        break;
      default:
        return;
    }
    oddsDenom[0] = 1;
  }

  /**
   * Racer 2 gets 3/2, 4/2, 5/2 or 7/2, each with chance 1 in 4.
   */
  private void rollOddsTwo() {
    oddsRollD = Math.abs(rng.nextInt() % 4);
    switch (oddsRollD) {
      case 0:
        oddsNumer[1] = 3;
        break;
      case 1:
        oddsNumer[1] = 4;
        break;
      case 2:
        oddsNumer[1] = 5;
        break;
      case 3:
        oddsNumer[1] = 7;
        break;
      default:
        return;
    }
    oddsDenom[1] = 2;
  }

  /**
   * The roll is 0 to 19. Non-zero rolls give numerators 2 to 20 over 1, and 0 gives 3, so 3/1 is
   * twice as likely as any other value.
   */
  private void rollOddsThree() {
    oddsRollE = Math.abs(rng.nextInt() % 20);
    if (oddsRollE != 0) {
      oddsNumer[2] = oddsRollE + 1;
    }
    else {
      oddsNumer[2] = 3;
    }
    oddsDenom[2] = 1;
  }

  /**
   * The roll is 0 to 18, and every outcome is an odd numerator over 2. Even rolls from 2 go up by
   * one (2 gives 3), odd rolls from 3 stay, 0 gives 5 and 1 gives 9, so the range is 3/2 to 19/2.
   */
  private void rollOddsFour() {
    oddsRollF = Math.abs(rng.nextInt() % 19);
    // Rolls 2 and 3 both give 3, so each odd value from 3 to 17 comes from two rolls and 19 only
    // from 18.
    if (oddsRollF > 1) {
      if (oddsRollF % 2 == 0) {
        oddsNumer[3] = oddsRollF + 1;
      }
      else {
        oddsNumer[3] = oddsRollF;
      }
    }
    else {
      // Only rolls 0 and 1 reach here, so the early return below never runs.
      if (oddsRollF == 0) {
        oddsNumer[3] = 5;
      }
      else {
        if (oddsRollF != 1) {
          return;
        }
        oddsNumer[3] = 9;
      }
    }
    oddsDenom[3] = 2;
  }

  /**
   * A coin picks the denominator first: 4 with the low numerator table or 5 with the high one.
   */
  private void rollOddsFive() {
    oddsRollA = Math.abs(rng.nextInt() % 2);
    switch (oddsRollA) {
      case 0:
        oddsDenom[4] = 4;
        rollOddsFiveLow();
        break;
      case 1:
        oddsDenom[4] = 5;
        rollOddsFiveHigh();
        break;
      default:
        break;
    }
  }

  /**
   * Racer 6 takes a random one of the other racers' schemes. It re-rolls that racer's numerator
   * and copies it together with that scheme's denominator.
   */
  private void rollOddsSix() {
    oddsRollB = Math.abs(rng.nextInt() % 6);
    int denom;
    switch (oddsRollB) {
      case 0:
        // rollOddsOne overwrites racer 1's numerator, and racer 6 copies the new value.
        rollOddsOne();
        oddsNumer[5] = oddsNumer[0];
        denom = 1;
        break;
      case 1:
        rollOddsTwo();
        oddsNumer[5] = oddsNumer[1];
        denom = 2;
        break;
      case 2:
        rollOddsThree();
        oddsNumer[5] = oddsNumer[2];
        denom = 1;
        break;
      case 3:
        rollOddsFour();
        oddsNumer[5] = oddsNumer[3];
        // Racer 2's denominator is always 2, the same as rollOddsFour's denominator.
        denom = oddsDenom[1];
        break;
      case 4:
        // Only racer 5's numerator is re-rolled; its denominator stays what rollOddsFive chose,
        // while racer 6 takes 4 or 5 by case.
        rollOddsFiveLow();
        oddsNumer[5] = oddsNumer[4];
        denom = 4;
        break;
      case 5:
        rollOddsFiveHigh();
        oddsNumer[5] = oddsNumer[4];
        denom = 5;
        break;
      default:
        return;
    }
    oddsDenom[5] = denom;
  }

  /**
   * Writes racer 5's numerator from eight values 6, 7, 9, 11, 13, 15, 17, 19, each with chance 1
   * in 8. The caller sets the denominator.
   */
  private void rollOddsFiveLow() {
    oddsRollG = Math.abs(rng.nextInt() % 8);
    switch (oddsRollG) {
      case 0:
        oddsNumer[4] = 6;
        break;
      case 1:
        oddsNumer[4] = 7;
        break;
      case 2:
        oddsNumer[4] = 9;
        break;
      case 3:
        oddsNumer[4] = 11;
        break;
      case 4:
        oddsNumer[4] = 13;
        break;
      case 5:
        oddsNumer[4] = 15;
        break;
      case 6:
        oddsNumer[4] = 17;
        break;
      case 7:
        oddsNumer[4] = 19;
        break;
      default:
        return;
    }
  }

  /**
   * Writes racer 5's numerator from a roll of 0 to 18. Rolls 0 to 5 map to 11, 12, 13, 14, 16, 17,
   * and rolls 10 and 15 map to 18 and 19.
   */
  private void rollOddsFiveHigh() {
    oddsRollG = Math.abs(rng.nextInt() % 19);
    // Between them the mapped rolls and the rest give numerators from 6 to 19 except 10 and 15.
    if (oddsRollG <= 5 || oddsRollG == 10 || oddsRollG == 15) {
      switch (oddsRollG) {
        case 0:
          oddsNumer[4] = 11;
          break;
        case 1:
          oddsNumer[4] = 12;
          break;
        case 2:
          oddsNumer[4] = 13;
          break;
        case 3:
          oddsNumer[4] = 14;
          break;
        case 4:
          oddsNumer[4] = 16;
          break;
        case 5:
          oddsNumer[4] = 17;
          break;
        case 10:
          oddsNumer[4] = 18;
          break;
        case 15:
          oddsNumer[4] = 19;
          break;
        default:
          return;
      }
    }
    else {
      // The remaining rolls (6 to 9, 11 to 14, 16 to 18) are used as the numerator directly.
      oddsNumer[4] = oddsRollG;
    }
  }

  /**
   * Formats each racer's odds as "numerator/denominator" and stores it over the plane name. The
   * plane names in specValues stay intact for the info dialog.
   */
  private void updateOddsStrings() {
    oddsStringA = oddsNumer[0] + "/" + oddsDenom[0];
    oddsStringB = oddsNumer[1] + "/" + oddsDenom[1];
    oddsStringC = oddsNumer[2] + "/" + oddsDenom[2];
    oddsStringD = oddsNumer[3] + "/" + oddsDenom[3];
    oddsStringE = oddsNumer[4] + "/" + oddsDenom[4];
    oddsStringF = oddsNumer[5] + "/" + oddsDenom[5];
    // After this, planeNames holds odds text for the rest of the session; each new generateOdds
    // overwrites it.
    planeNames[0] = oddsStringA;
    planeNames[1] = oddsStringB;
    planeNames[2] = oddsStringC;
    planeNames[3] = oddsStringD;
    planeNames[4] = oddsStringE;
    planeNames[5] = oddsStringF;
  }

  /**
   * The shadow is drawn TOP|LEFT 18 px below the plane's top. The x offset of +20 minus half the
   * plane width places it relative to the plane's centre.
   */
  private void drawShadowDown(Graphics g) {
    g.drawImage(shadowDownImg, (planeX + 20 - (planeDownImg.getWidth() / 2)), (planeY + planeOffsetY + 18), 0x14);
  }

  /**
   * Same placement as the downward shadow, using the upward sprite's width.
   */
  private void drawShadowUp(Graphics g) {
    g.drawImage(shadowUpImg, (planeX + 20 - (planeUpImg.getWidth() / 2)), (planeY + planeOffsetY + 18), 0x14);
  }

  /**
   * Exhaust for the outbound leg, drawn above the plane because it flies down. Without turbo
   * (offset 0), state 0 draws the smoke trail and state 1 winds the afterburner down frame by
   * frame back to smoke. With turbo, state 0 ramps through fire frames 0 to 4 and state 1
   * alternates frames 3 and 4.
   */
  private void drawExhaustAbove(Graphics g) {
    // planeOffsetY is nonzero only while turbo is held, so it serves as the turbo test here.
    if (planeOffsetY == 0) {
      switch (smokeState) {
        case 0:
          // Puffs are anchored BOTTOM|HCENTER, 6 px apart, from 6 to 66 px above the plane. The
          // draws repeat once for each of the 12 entries with the current entry advanced after its
          // pass, so by the end of the frame every index has moved on by one.
          for (int i = 0; i < spriteFrameIdx.length; i++) {
            g.drawImage(smokeFrames[spriteFrameIdx[0]], planeX, (planeY + planeOffsetY) - 1 - 66, 33);
            g.drawImage(smokeFrames[spriteFrameIdx[1]], planeX, (planeY + planeOffsetY) - 1 - 60, 33);
            g.drawImage(smokeFrames[spriteFrameIdx[2]], planeX, (planeY + planeOffsetY) - 1 - 54, 33);
            g.drawImage(smokeFrames[spriteFrameIdx[3]], planeX, (planeY + planeOffsetY) - 1 - 48, 33);
            g.drawImage(smokeFrames[spriteFrameIdx[4]], planeX, (planeY + planeOffsetY) - 1 - 42, 33);
            g.drawImage(smokeFrames[spriteFrameIdx[5]], planeX, (planeY + planeOffsetY) - 1 - 36, 33);
            g.drawImage(smokeFrames[spriteFrameIdx[6]], planeX, (planeY + planeOffsetY) - 1 - 30, 33);
            g.drawImage(smokeFrames[spriteFrameIdx[7]], planeX, (planeY + planeOffsetY) - 1 - 24, 33);
            g.drawImage(smokeFrames[spriteFrameIdx[8]], planeX, (planeY + planeOffsetY) - 1 - 18, 33);
            g.drawImage(smokeFrames[spriteFrameIdx[9]], planeX, (planeY + planeOffsetY) - 1 - 12, 33);
            g.drawImage(smokeFrames[spriteFrameIdx[10]], planeX, (planeY + planeOffsetY) - 1 - 6, 33);
            spriteFrameIdx[i] = spriteFrameIdx[i] < 5 ? spriteFrameIdx[i] + 1 : 0;
          }
          // The nearest puff uses smokeIndex, which advances once per frame on its own.
          g.drawImage(smokeFrames[smokeIndex], planeX, (planeY + planeOffsetY) - 1, 33);
          smokeIndex = smokeIndex < 5 ? smokeIndex + 1 : 0;
          break;
        case 1:
          // Counts fireIndex back down from where the turbo ramp stopped. At 0 it resets the smoke
          // and returns to state 0, so letting go of turbo shows the flame shrinking first.
          g.drawImage(fireFrames[fireIndex], planeX, (planeY + planeOffsetY) - 1, 33);
          if (fireIndex > 0) {
            fireIndex--;
          }
          else {
            smokeIndex = 0;
            smokeState = 0;
          }
          break;
        default:
          break;
      }
      return;
    }
    // When turbo is pressed from plain smoke, the ramp starts at the current fireIndex, which is 0
    // after a full wind-down.
    switch (smokeState) {
      case 0:
        g.drawImage(fireFrames[fireIndex], planeX, (planeY + planeOffsetY) - 1, 33);
        if (fireIndex < 4) {
          fireIndex++;
        }
        else {
          smokeState = 1;
        }
        break;
      case 1:
        // frameCounter advances only while the race clock runs, which includes every frame of both
        // legs, so the flame flickers between two frames.
        if (frameCounter % 2 == 0) {
          g.drawImage(fireFrames[3], planeX, (planeY + planeOffsetY) - 1, 33);
        }
        else {
          g.drawImage(fireFrames[4], planeX, (planeY + planeOffsetY) - 1, 33);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Exhaust for the return leg, drawn below the plane because it flies up. It follows the same
   * states as drawExhaustAbove but uses fire frames 5 to 9 and places sprites below the plane's
   * bottom edge.
   */
  private void drawExhaustBelow(Graphics g) {
    if (planeOffsetY == 0) {
      switch (smokeState) {
        case 0:
          // Puffs sit 6 to 66 px below the plane's bottom and are BOTTOM-anchored, so each ends at
          // its offset.
          for (int i = 0; i < spriteFrameIdx.length; i++) {
            g.drawImage(smokeFrames[spriteFrameIdx[0]], planeX, (planeY + planeOffsetY) + 1 + planeUpImg.getHeight() + 66, 33);
            g.drawImage(smokeFrames[spriteFrameIdx[1]], planeX, (planeY + planeOffsetY) + 1 + planeUpImg.getHeight() + 60, 33);
            g.drawImage(smokeFrames[spriteFrameIdx[2]], planeX, (planeY + planeOffsetY) + 1 + planeUpImg.getHeight() + 54, 33);
            g.drawImage(smokeFrames[spriteFrameIdx[3]], planeX, (planeY + planeOffsetY) + 1 + planeUpImg.getHeight() + 48, 33);
            g.drawImage(smokeFrames[spriteFrameIdx[4]], planeX, (planeY + planeOffsetY) + 1 + planeUpImg.getHeight() + 42, 33);
            g.drawImage(smokeFrames[spriteFrameIdx[5]], planeX, (planeY + planeOffsetY) + 1 + planeUpImg.getHeight() + 36, 33);
            g.drawImage(smokeFrames[spriteFrameIdx[6]], planeX, (planeY + planeOffsetY) + 1 + planeUpImg.getHeight() + 30, 33);
            g.drawImage(smokeFrames[spriteFrameIdx[7]], planeX, (planeY + planeOffsetY) + 1 + planeUpImg.getHeight() + 24, 33);
            g.drawImage(smokeFrames[spriteFrameIdx[8]], planeX, (planeY + planeOffsetY) + 1 + planeUpImg.getHeight() + 18, 33);
            g.drawImage(smokeFrames[spriteFrameIdx[9]], planeX, (planeY + planeOffsetY) + 1 + planeUpImg.getHeight() + 12, 33);
            g.drawImage(smokeFrames[spriteFrameIdx[10]], planeX, (planeY + planeOffsetY) + 1 + planeUpImg.getHeight() + 6, 33);
            spriteFrameIdx[i] = spriteFrameIdx[i] < 5 ? spriteFrameIdx[i] + 1 : 0;
          }
          // The nearest puff and every fire frame are TOP|HCENTER anchored one pixel below the
          // plane.
          g.drawImage(smokeFrames[smokeIndex], planeX, (planeY + planeOffsetY) + 1 + planeUpImg.getHeight(), 17);
          smokeIndex = smokeIndex < 5 ? smokeIndex + 1 : 0;
          break;
        case 1:
          // fireIndex + 5 picks the upward flame frames; fireIndex stays 0 to 4, so the index
          // stays 5 to 9.
          g.drawImage(fireFrames[fireIndex + 5], planeX, (planeY + planeOffsetY) + 1 + planeUpImg.getHeight(), 17);
          if (fireIndex > 0) {
            fireIndex--;
          }
          else {
            smokeIndex = 0;
            smokeState = 0;
          }
          break;
        default:
          break;
      }
      return;
    }
    // The turbo ramp for the upward leg uses frames 5 to 9, and the steady flame alternates 8 and
    // 9.
    switch (smokeState) {
      case 0:
        g.drawImage(fireFrames[fireIndex + 5], planeX, (planeY + planeOffsetY) + 1 + planeUpImg.getHeight(), 17);
        if (fireIndex < 4) {
          fireIndex++;
        }
        else {
          smokeState = 1;
        }
        break;
      case 1:
        if (frameCounter % 2 == 0) {
          g.drawImage(fireFrames[8], planeX, (planeY + planeOffsetY) + 1 + planeUpImg.getHeight(), 17);
        }
        else {
          g.drawImage(fireFrames[9], planeX, (planeY + planeOffsetY) + 1 + planeUpImg.getHeight(), 17);
        }
        break;
      default:
        break;
    }
  }

  /**
   * One frame of bet-race motion. It scrolls the scene, re-rolls speed tiers every 20 frames and
   * bob directions every 15, moves each racer, draws sprites and stake markers, and updates the
   * progress-bar positions.
   */
  private void drawRacers(Graphics g) {
    // The finish post moves left 8 px per frame with the ground, and that is how racers come to
    // reach it.
    bgScroll -= 8;
    skyScroll -= 3;
    // The previous tier is saved before updateTiers so tierDelta holds how much each racer's tier
    // changed; a racer going from 3 to 5 gets 2.
    if (frameCounter % 20 == 0) {
      for (int i = 0; i < prevTier.length; i++) {
        prevTier[i] = speedTier[i];
      }
      updateTiers();
      for (int i = 0; i < prevTier.length; i++) {
        tierDelta[i]= Math.abs(prevTier[i]- speedTier[i]);
      }
    }
    findMaxRacerX();
    // Bob directions change only every 15 frames here, and the bob stays within ±5 px.
    if (frameCounter % 15 == 0) {
      for (int i = 0; i < racerMove.length; i++) {
        racerMove[i] = Math.abs(rng.nextInt() % 3);
      }
    }
    // Bobbing changes only the drawn y; racerY keeps the row anchor.
    for (int i = 0; i < racerBob.length; i++) {
      switch (racerMove[i]) {
        case 1:
          if (racerBob[i] < 5) {
            racerBob[i] = racerBob[i] + 1;
          }
          break;
        case 2:
          if (racerBob[i] > -5) {
            racerBob[i] = racerBob[i] - 1;
          }
          break;
        default:
          break;
      }
    }
    // once the leader passes mid-screen the racers only drift by their speed changes
    if (maxRacerX <= screenWidth / 2) {
      // Until the leader passes the middle of the screen, each racer advances by its tier, 2 to 5
      // px per frame. Nothing moves unless raceScene is 1, which resetRace sets.
      switch (raceScene) {
        case 1:
          for (int i = 0; i < oddsNumer.length; i++) {
            racerX[i] = racerX[i] + speedTier[i];
            g.drawImage(planeSprites[i], racerX[i], racerY[i] + racerBob[i], 6);
          }
          break;
        default:
          break;
      }
    }
    else {
      // After that racers no longer advance. Each drifts back by its latest tier change every
      // frame, so a racer whose tier changed by 1 loses 1 px per frame until the next update, and
      // racers with unchanged tiers hold their place.
      switch (raceScene) {
        case 1:
          for (int i = 0; i < oddsNumer.length; i++) {
            // tierDelta is recomputed here from the same saved tiers, so it matches the value set
            // at the last update.
            tierDelta[i]= Math.abs(prevTier[i]- speedTier[i]);
            racerX[i] = racerX[i] - tierDelta[i];
            g.drawImage(planeSprites[i], racerX[i], racerY[i] + racerBob[i], 6);
          }
          break;
        default:
          break;
      }
    }
    for (int j = 0; j < oddsNumer.length; j++) {
      if (stakes[j] > 0) {
        g.drawImage(arrowImg, racerX[j] + planeSprites[0].getWidth() + 5, racerY[j] + racerBob[j], 6);
      }
      // Progress-bar x is racerX scaled from courseWidth to screenWidth plus 5. At racerX 100 on a
      // 176 px screen that is 100 * 176 / 2500 + 5 = 12.
      barX[j] = ((racerX[j] * screenWidth) / courseWidth) + 5;
    }
  }

  /**
   * Moves each racer's speed tier one step at a time, using the same odds roll as rollSpeedTiers.
   * A fast roll raises tier 4 or 5 to 5 and anything else to 4. Otherwise coin 0 keeps 4 or 3 at 4
   * and sets others to 3, and coin 1 puts 4, 3 or 2 to 3 and others to 4.
   */
  private void updateTiers() {
    for (int i = 0; i < oddsNumer.length; i++) {
      // A roll below the denominator counts as fast, so favourites with short odds get the fast
      // branch more often.
      tierRoll[i] = Math.abs(rng.nextInt() % oddsNumer[i]);
      if (tierRoll[i] >= 0 && tierRoll[i] <= (oddsDenom[i] - 1)) {
        // Tier 5 can be reached only from 4 or 5, so a racer needs two fast rolls in a row to
        // reach the top speed.
        if (speedTier[i] == 4 || speedTier[i] == 5) {
          speedTier[i] = 5;
        }
        else {
          speedTier[i] = 4;
        }
      }
      else {
        // From tier 2, coin 0 gives 3 and coin 1 gives 3; from tier 5, coin 0 gives 3 and coin 1
        // gives 4.
        tierChoice[i] = Math.abs(rng.nextInt() % 2);
        switch (tierChoice[i]) {
          case 0:
            if (speedTier[i] == 4 || speedTier[i] == 3) {
              speedTier[i] = 4;
            }
            else {
              speedTier[i] = 3;
            }
            break;
          case 1:
            if (speedTier[i] == 4 || speedTier[i] == 3 || speedTier[i] == 2) {
              speedTier[i] = 3;
            }
            else {
              speedTier[i] = 4;
            }
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Stores the largest racerX in maxRacerX and also returns it; drawRacers reads the field.
   */
  private int findMaxRacerX() {
    maxRacerX = racerX[0];
    for(int i = 0; i < racerX.length; i++) {
      if (racerX[i] > maxRacerX) {
        maxRacerX = racerX[i];
      }
    }
    return maxRacerX;
  }

  /**
   * Resets the per-race state shared by both modes before every race: phase, timers, plane
   * position and exhaust, scroll offsets, dialog toast and gate results. totalScore, roundNumber,
   * qualifyTime and the stakes and odds are left unchanged.
   */
  public final void resetRace() {
    // -1 opens the instruction panel in mode 1 and moves straight to the countdown in mode 2.
    racePhase = -1;
    frameCounter = 0;
    planeSpeed = 4;
    planeX = screenWidth / 2;
    planeY = 0;
    inputLatch = 0;
    planeState = 8;
    moveStep = 3;
    animIndex = 0;
    raceTime = 0;
    // Bet-race racers move only when this is 1.
    raceScene = 1;
    bgScroll = 0;
    skyScroll = 0;
    randDigitA = 0;
    randDigitB = 0;
    arrowOffset = 0;
    arrowDir = 0;
    bgOffsetA = 0;
    cameraX = 0;
    cameraY = 0;
    maxRacerX = 0;
    planeOffsetY = 0;
    smokeState = 0;
    fireIndex = 0;
    smokeIndex = 0;
    raceStep = 0;
    // The betting screen's hint toast is shown again after every reset.
    showToast = 1;
    levelScore = 0;
    bioScroll = 0;
    chooseStep = 0;
    gatesMissed = 0;
    gateFlash = 0;
    gateFlashTimer = 0;
    // Every race gets new gate widths: pylonGap is 16 plus 0 to 10, so 16 to 26 px from the centre
    // to each pole.
    for (int n = 0; n < pylonGap.length; n++) {
      pylonGap[n] = 0x10 + Math.abs(rng.nextInt() % 11);
    }
    // Clears all 50 slots, both outbound and return legs.
    for (int px = 0; px < pylonPassed.length; px++) {
      pylonPassed[px] = 0;
    }
    // Trail values are reset and the smoke frame indices are staggered 0 to 5 then 0 to 5, so
    // neighbouring puffs start on different frames.
    for(int i = 0; i < trailFlags.length; i++) {
      trailFlags[i] = 0;
      trailY[i] = -screenHeight;
      spriteFrameIdx[i] = i <= 5 ? i : i - 6;
    }
  }

  /**
   * Reads the statistics string that saveRecord writes. The twelve counts sit between
   * single-character delimiters, and totalRaces is everything after the first 'v'. Each delimiter
   * is found by its first occurrence.
   */
  final void parseRecord(String parseString) {
    try {
      // Fields are parsed in order, so a failure keeps the fields already parsed and leaves the
      // later ones at their old values.
      secondsCounts[0] = Integer.parseInt(parseString.substring(0, parseString.indexOf('@')));
      winsCounts[0] = Integer.parseInt(parseString.substring(parseString.indexOf('@') + 1, parseString.indexOf('/')));
      secondsCounts[1] = Integer.parseInt(parseString.substring(parseString.indexOf('/') + 1, parseString.indexOf('*')));
      winsCounts[1] = Integer.parseInt(parseString.substring(parseString.indexOf('*') + 1, parseString.indexOf('~')));
      secondsCounts[2] = Integer.parseInt(parseString.substring(parseString.indexOf('~') + 1, parseString.indexOf('^')));
      winsCounts[2] = Integer.parseInt(parseString.substring(parseString.indexOf('^') + 1, parseString.indexOf('(')));
      secondsCounts[3] = Integer.parseInt(parseString.substring(parseString.indexOf('(') + 1, parseString.indexOf(')')));
      winsCounts[3] = Integer.parseInt(parseString.substring(parseString.indexOf(')') + 1, parseString.indexOf('!')));
      secondsCounts[4] = Integer.parseInt(parseString.substring(parseString.indexOf('!') + 1, parseString.indexOf('#')));
      winsCounts[4] = Integer.parseInt(parseString.substring(parseString.indexOf('#') + 1, parseString.indexOf('%')));
      secondsCounts[5] = Integer.parseInt(parseString.substring(parseString.indexOf('%') + 1, parseString.indexOf('&')));
      winsCounts[5] = Integer.parseInt(parseString.substring(parseString.indexOf('&') + 1, parseString.indexOf('$')));
      // saveRecord puts "::::::lv" before the race count, and since the counts and delimiters
      // contain no 'v', the first 'v' is the one in that trailer.
      totalRaces = Integer.parseInt(parseString.substring(parseString.indexOf('v') + 1, parseString.length()));
    }
    catch(Exception ex) {
      // Malformed or missing input is only printed as a stack trace; no field is reset.
      ex.printStackTrace();
    }
  }

  /**
   * Writes the statistics through SaveStore, reads the stored string back into app.record, and
   * parses it, so the in-memory counts end up as whatever the store returns.
   */
  private void saveRecord() {
    // Layout: seconds and wins for pilots 1 to 6 separated by @ / * ~ ^ ( ) ! # % & $, then a
    // fixed trailer and the total race count.
    saveData = "" + secondsCounts[0] + "@" + winsCounts[0] + "/" + secondsCounts[1] + "*" + winsCounts[1] + "~" + secondsCounts[2] + "^" + winsCounts[2] + "(" + secondsCounts[3] + ")" + winsCounts[3] + "!" + secondsCounts[4] + "#" + winsCounts[4] + "%" + secondsCounts[5] + "&" + winsCounts[5] + "$" + "::::::lv" + totalRaces;
    // saveRecord is called once per bet race, when the result screen is left and the payout has
    // been credited.
    SaveStore.save(saveData);
    // Loading the string back keeps app.record the same as what was stored, so other code that
    // reads it sees the latest counts.
    app.record = SaveStore.load();
    parseRecord(app.record);
    System.out.println(app.record);
  }

  /**
   * Requests a repaint of the fixed 240x320 area. Because paint also steps the game, each call
   * here advances the game by one frame.
   */
  public final void refresh() {
    repaint(0, 0, 240, 320);
  }
}
