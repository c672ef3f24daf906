/*
 * Runs both race modes of the game on one Canvas: a vertically scrolling time trial in which the
 * player steers a plane down a course of pylon gates and back against a qualifying time, and a
 * side-scrolling race of six computer pilots on which the player bets virtual cash at rolled odds.
 * paint is the frame step: each call advances counters, moves objects and draws according to
 * screenState, raceMode and racePhase, so motion and the race clock run at the repaint rate. Some
 * screenState values are one-frame loaders that release the shared image fields, load a new set
 * and switch to a drawing state, so a state may only draw images its loader filled. keyPressed and
 * keyReleased only change fields that the following paint reads. Betting balance, pilot records
 * and odds live in fields kept across races, and the records are saved through SaveStore.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//this is the canvas class that contains the methods that run the game
final class AirRaceCanvas extends Canvas{
//screen attributes
    AirRacing game;
    /**
     * Copied from the AirRacing instance in the constructor and used for layout; several fills and
     * clips still use a fixed 240 by 320 area.
     */
    int screenWidth;
    int screenHeight;
    /**
     * totalScore is the running race score in the time trial and the cash balance on the betting
     * screen and after a betting race; levelScore is the score of the last round only.
     */
    int levelScore,totalScore;
    /**
     * Frame counter that wraps to 0 after 10000. The time trial turns every tenth value into one
     * elapsed second, and the betting countdown and racer updates test it with modulo checks.
     */
    int animFrame;
    /**
     * Counts painted frames up to 1000 and then wraps to 0; every tenth frame adds one to
     * game.clock.ticks.
     */
    int tickCounter;
    int roundNumber;
    /**
     * Selects what paint draws: 0 is the race for the current raceMode, 1 the round scorecard, 221
     * the racer chooser and 222 the betting table. 22, 2011, 2210 and 2220 are loader states that
     * swap image sets during a single paint and then move on to one of the drawing states.
     */
    int screenState;
    /**
     * Time-trial clock in whole seconds, including 4 seconds for every missed gate. In the betting
     * race it is the countdown step 0..3 that indexes digitImages.
     */
    int elapsedSeconds;
    /**
     * 1 runs the time trial and 2 the betting race; paint, the loaders and the key handlers branch
     * on it.
     */
    int raceMode;
    /**
     * Step within the current race. Time trial: -1 instructions, 0 round title, 1 fly to the
     * start, 2 down the course, 3 turn around, 4 back up, 5 finished. Betting race: -1 and 0
     * countdown, 1 racing, 2 photo finish, 3 ranking, 4 result.
     */
    int racePhase;
    /**
     * While true, paint only draws the PAUSED band and stops the music when soundState is 0, so no
     * counters or positions move.
     */
    boolean paused;

//images
    Image bgLayer1;//mode1
    Image   bgLayer2;//mode 1
    Image  bgLayer3;//mode 1
    Image  bgLayer4;//mode 1
    Image bgLayer5;//mode 1
    Image bgLayer6;//mode 1
    Image bgLayer7;//mode 1
    Image bgLayer8;//mode 1
    Image checkpointGate1;//mode 1
    Image checkpointGate2;  //mode 1
    Image startMarker;//mode 1
    /**
     * Eight frames of the turn-around at the end of the course, played by planeState 100.
     */
    Image[] planeFrames;//mode 1
    Image   planeDownImage;//mode 1
    Image[] planeTurnLeftDown;//mode 1
    Image[]  planeTurnRightDown;//mode 1
    Image   planeUpImage;//mode 1
    Image[]  planeTurnLeftUp;//mode 1
    Image[]  planeTurnRightUp;//mode 1
    /**
     * Loaded only by loader state 22 for the betting mode and read by drawPilotInfo; releaseImages
     * and unloadImages leave this array alone.
     */
    Image[] pilotPortraits;//betting screen
    Image countdownImage;//mode 1
    Image arrowImage;//mode 2
    /**
     * Six racer sprites in the betting race; the racer chooser reuses the same field for its six
     * plane previews.
     */
    Image[] racerImages;//mode 2
    Image[] smokeImages;
    Image[] fireImages;  //mode 1
    Image shadowDownImage;//mode 1
    Image shadowUpImage;//mode 1
    Image   cloudImage;
    Image   panelImage;
    /**
     * Eleven images each: digits 0..9 at their own index and the colon at index 10. The betting
     * loaders replace digitImages with the four countdown frames.
     */
    Image[] bigDigitImages;//mode 1
    Image[] digitImages;
    Image skyImage;//mode 2
    Image cloudImage1,cloudImage2,cloudImage3; //mode 2
    /**
     * Index 0 is the light panel, 1 the green light for a passed gate and 2 the red light for a
     * missed one.
     */
    Image[] lightImages;//mode 1
    /**
     * Only index 0 is drawn, in the ranking and result headers.
     */
    Image[] modeImages;   //mode 2

//mode=1
    int scrollOffsetX;
    int scrollOffsetY;
    /**
     * Plane choice 0..5; its digit starts every plane image name, so plane 2 loads files such as
     * /2planed.png.
     */
    int selectedPlane;
    /**
     * Plane position on screen: planeX is the horizontal centre of the sprite, planeY its top
     * edge.
     */
    int planeX;
    int planeY;
    /**
     * Pixels per frame along the course; 4 normally and doubled while the turbo key is held.
     */
    int planeSpeed;
    /**
     * Sprite and steering code read by paint: 2 and 8 fly up or down, 24/26 and 84/86 show a turn
     * starting, 244/266/844/866 keep turning and move sideways each frame, and 100 plays the
     * turn-around.
     */
    int planeState;
    /**
     * 1 while a steering key is held. The turn states read it to switch between the short turn and
     * continuous sideways motion, and it stops a second key press from restarting the turn until
     * release.
     */
    int keyHeld;
    /**
     * Sideways pixels per frame used by scrollLeft and scrollRight.
     */
    int moveStep;
    int animIndex;
    /**
     * World position of the start and finish line; the plane leaves from it and must climb back
     * past it to finish.
     */
    int titleX;
    int titleY;

    /**
     * Round target in whole seconds. The player qualifies when elapsedSeconds does not exceed it,
     * and each new round lowers it by 5.
     */
    int qualifyTime;
    /**
     * Height of one background tile set; four stacked copies form the vertical course, 2704 pixels
     * with the value set below.
     */
    int trackLength;
    /**
     * Horizontal length of the betting course; the checkpoint pylons stand at tenths of it and the
     * finish line at its end.
     */
    int courseLength;
    /**
     * Spacing of the building groups drawn along the betting course.
     */
    int pylonSpacing;
    /**
     * Vertical sprite offset during turbo, 3 going down and -3 going up, else 0. The exhaust
     * routines treat any non-zero value as turbo on.
     */
    int planeBob;
    /**
     * Exhaust stage: without turbo 0 is the smoke trail and 1 a fading fire; with turbo 0 is the
     * fire building up and 1 the full fire.
     */
    int smokeState;
    /**
     * Fire frame step 0..4 used while the exhaust builds up or fades.
     */
    int smokeIndex;
    /**
     * Frame 0..5 of the puff nearest the plane; smokeFrames holds the frames of the puffs further
     * back.
     */
    int smokeFrame;
    /**
     * Random digits 0..9 drawn as the hundredths of the race time; they are re-rolled every flying
     * frame and stay fixed once flying stops.
     */
    int hundredthsA;
    int hundredthsB;
    /**
     * Racer chooser slide step: 0 idle, 1..4 move the current plane out and the next one in, one
     * step per frame.
     */
    int menuState;
    int gatesMissed;
    /**
     * Gate light: 1 green after a pass, -1 red after a miss, 0 off. gateFlashTimer counts the
     * frames it has been shown.
     */
    int gateFlash;
    int gateFlashTimer;
    /**
     * 0 until the first 5 press on the betting screen; until then the screen shows the
     * introduction text and the betting keys do nothing.
     */
    int betPlaced;

    /**
     * World position of each of the 25 pylons, top to bottom; pylonY grows, so the gates are met
     * in index order on the way down.
     */
    int pylonX[] = {92,72,158,158,100,130,122,96,78,155,130,85,115,122,85,85,158,130,85,120,122,82,150,138,93};
    int pylonY[] = {130,205,306,384,510,615,720,810,895,988,1105,1200,1300,1400,1500,1585,1668,1780,1880,1955,2076,2207,2335,2450,2600};
    /**
     * Half gap between a pylon's two posts, rolled to 16..26 by resetRace. The posts are drawn to
     * either side of a point 29 pixels right of the pylon base.
     */
    int pylonSway[];
    /**
     * Entries 0..24 are the gates on the way down, in pylon order; entries 25..49 hold the way
     * back, with pylon i at 49-i.
     */
    int gateStatus[] = new int[50];	//0 = not passed, 1 = passed, -1 = missed
    /**
     * Per-pilot counts of second places and wins, updated after each betting race and stored by
     * saveGame.
     */
    int racerSeconds[] = {0,0,0,0,0,0};
    int racerWins[] = {0,0,0,0,0,0};
    int cloudX1[];	//cloud left x position
    int cloudX2[];	//cloud right x position
    /**
     * World heights of the two clouds in each pair. State 2210 keeps cloudY1 and places each
     * second cloud again before a round.
     */
    int cloudY1[];
    int cloudY2[];
    /**
     * Start x of the first cloud in each pair, kept so every new round can put the drifted clouds
     * back.
     */
    int cloudStartX[];

//mode=2
    String pilotNames[];
    String aircraftNames[];	//odds shown in the betting table
    /**
     * Six rows of seven label and value pairs for the racer chooser; column 0 of specValues also
     * names the aircraft in the pilot history panel.
     */
    String specLabels[][];
    String specValues[][];
    /**
     * Odds text n/d for each pilot, rebuilt by updateOddsStrings.
     */
    String oddsStringA,oddsStringB,oddsStringC,oddsStringD,oddsStringE,oddsStringF;
    /**
     * Racer x positions frozen at the finish; sortPlacings reorders them together with placeOrder.
     */
    int racerScreenX[];
    /**
     * Left edge of each racer sprite in screen pixels; the track scrolls underneath while the
     * racers move only relative to the view.
     */
    int racerWorldX[];
    /**
     * Fixed lane centre of each racer, 30 pixels apart.
     */
    int racerY[];
    /**
     * Vertical wobble added to the lane, kept within ±3 during the countdown and ±5 in the race.
     */
    int racerBob[];
    /**
     * Wobble direction per racer: 1 down, 2 up, 0 hold.
     */
    int racerMoveDir[];
    /**
     * Odds as numerator over denominator for each pilot, rolled by generateOdds; a bet pays
     * numer*stake/denom plus the stake.
     */
    int oddsNumer[];
    int oddsDenom[];
    /**
     * Stake on each pilot in steps of 10; keys 2 and 8 move cash between the balance and the
     * selected stake.
     */
    int racerStake[];
    /**
     * Payout if that pilot wins, computed by settleBet when a stake is confirmed.
     */
    int racerReturn[];
    /**
     * Racer progress scaled to screen width, read by the progress chart markers.
     */
    int racerPosition[];
    /**
     * Pixels a racer moves per frame while the leader has not reached screen centre;
     * randomizeOpponents sets 2..4 and updateOdds then keeps it in 3..5.
     */
    int racerSpeedState[];
    int rollResult[];
    int rollChoice[];
    /**
     * Speed state before the last re-roll and its absolute difference to the new one; after the
     * leader passes centre each racer drifts back by that difference per frame.
     */
    int prevSpeedState[];
    int speedDelta[];
    int racerFrame[];
    int racerFrameY[];
    /**
     * Twelve smoke frame indices 0..5, one per puff; resetRace staggers them so the trail shows
     * puffs of different sizes.
     */
    int smokeFrames[];
    /**
     * Racer indices by finishing place after sortPlacings, and the identity order before that.
     */
    int placeOrder[];
    /**
     * Extra ground offset built up during the countdown, 3 pixels per frame, so the ground already
     * moves before the racers start.
     */
    int scrollTotalX;
    /**
     * Scroll of the ground and pylons (A, 8 pixels per race frame) and of the clouds (B, 3 per
     * race frame and 1 per countdown frame).
     */
    int trackOffsetA;
    int trackOffsetB;
    /**
     * Last rolls of rollOddsFive and rollOddsSix.
     */
    int rollIndexA;
    int rollIndexB;
    /**
     * Last raw rolls of the odds routines, read only right after being set.
     */
    int oddsRollA;
    int oddsRollB;
    int oddsRollC;
    int oddsRollD;
    int oddsRollE;
    /**
     * Bottom banner slide: bannerState 1 slides it up and holds it, bannerY is its top edge,
     * bannerTimer counts hold frames and bannerDone allows the slide back down.
     */
    int bannerState;
    int bannerY;
    int bannerTimer;
    /**
     * resetRace sets 1, and drawRacers moves and draws racers only for that value.
     */
    int scrollMode;
    /**
     * Largest racerWorldX, found by findLeadingX each race frame.
     */
    int maxRacerX;
    /**
     * Vertical shift of the whole scene in the photo finish, 28 pixels down.
     */
    int photoOffsetY;
    /**
     * Vertical offset of the pilot history text; reset to 0 whenever the panel opens.
     */
    int textScroll;
    /**
     * Checkpoint pylon wobble of 0..3 pixels; lightToggle is 0 while it grows and 1 while it
     * shrinks.
     */
    int lightOffset;
    int lightToggle;
    /**
     * Horizontal scroll of each pilot name in the betting table, reset whenever the selection, the
     * mode or a dialog changes.
     */
    int nameScroll[];
    /**
     * Row 0..5 highlighted in the betting table and shown in the pilot history.
     */
    int selectedRacer;
    /**
     * totalStake is the sum of stakes at the last confirm and must be above 0 to start a race;
     * maxReturn is the largest single return.
     */
    int totalStake;
    int maxReturn;
    int finishStage;
    /**
     * Overlay flags on the betting screen, each 0 or 1: minimum bet, affirm and pilot history.
     * While any is set, keys 2 and 8 do nothing.
     */
    int minBetDialog;
    int affirmDialog;
    int tutorialDialog;
    /**
     * 1 while the bottom banner is to be shown; drawBanner sets it to 0 after sliding out.
     */
    int bannerActive;
    /**
     * Number of betting races run, saved with the pilot records.
     */
    int racesRun;
    String bannerLine1;
    String bannerLine2;
    /**
     * Last save record built by saveGame.
     */
    String saveString;
    Random random;
    /**
     * Scratch result of checkHit and isOnScreen.
     */
    boolean hitFlag;
    /**
     * false while browsing pilots, true while editing the selected pilot's stake.
     */
    boolean showRecord;
    boolean bannerDone;
    /**
     * Scratch values for one bubble-sort pass in sortPlacings.
     */
    int swapTemp;
    int swapCount;
    int swapIndex;

    /**
     * Sets the course layout, cloud positions, pilot tables and per-racer arrays, and stores the
     * game reference and screen size. No images are created here, so loadImages or a loader state
     * must run before paint can draw a race.
     */
    public AirRaceCanvas(AirRacing ar) {

        titleX        = 109;
        titleY        = 50;
	 trackLength   = 676;
	 courseLength  = 2500;
	 pylonSpacing  = 180;

        pylonSway     = new int[] {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

	 // cloudStartX is a separate array holding the same layout, so restoring cloudX1 from it does
	 // not depend on how far the clouds have drifted.
	 cloudStartX   = new int[] {60,203,24,90,20,80,16,66,132,24,86,24,108,72,36,120};

         cloudX1 = new int[] {60,203,24,90,20,80,16,66,132,24,86,24,108,72,36,120};	//cloud left x position
         cloudX2 = new int[] {60,203,24,90,20,80,16,66,132,24,86,24,108,72,36,120};	//cloud right x position
         cloudY1 = new int[] {120,151,288,492,695,727,900,950,1130,1325,1548,1872,2142,2178,2394,2570};
         cloudY2 = new int[] {120,151,288,492,695,727,900,950,1130,1325,1548,1872,2142,2178,2394,2570};

//mode=2
	pilotNames        = new String[] {"Malcom Speed","Zack Ovlander","Scott Spirit","Sergei Ivanov","Adam Ansell","Johnny Midnight"};
	aircraftNames    = new String[] {"Hunter","Bull Dog","Saturn","Viking","Air Wing","Nemesis"};
        specLabels  = new String[][] {{"Plane 1:","Length:","Wing Span:","Weight:","Power:","Top Speed:","Roll Rate:"},
				   	   {"Plane 2:","Length:","Wing Span:","Weight:","Power:","Top Speed:","Roll Rate:"},
					   {"Plane 3:","Length:","Wing Span:","Weight:","Power:","Top Speed:","Roll Rate:"},
					   {"Plane 4:","Length:","Wing Span:","Weight:","Power:","Top Speed:","Roll Rate:"},
					   {"Plane 5:","Length:","Wing Span:","Weight:","Power:","Top Speed:","Roll Rate:"},
					   {"Plane 6:","Length:","Wing Span:","Weight:","Power:","Top Speed:","Roll Rate:"}};
	         specValues =new String[][]{{"Hunter","6.70 m","8.00 m","550 kg","340 HP","407 km/h","360 degrees/second"},
				  	     {"Bull Dog","6.30 m","7.34 m","530 kg","340 HP","426 km/h","320 degrees/second"},
	 				     {"Saturn","7.10 m","6.24 m","590 kg","365 HP","445 km/h","300 degrees/second"},
					     {"Viking","6.40 m","7.08 m","520 kg","345 HP","420 km/h","335 degrees/second"},
					     {"Air Wing","6.60 m","7.20 m","545 kg","335 HP","430 km/h","320 degrees/second"},
					     {"Nemesis","7.05 m","8.10 m","570 kg","370 HP","480 km/h","290 degrees/second"}};
	// Every per-racer array has one entry per pilot, six in all, and is indexed by pilot number.
	racerScreenX=new int[] {0,0,0,0,0,0};
        racerWorldX=new int[] {0,0,0,0,0,0};
	racerY=new int[] {20,50,80,110,140,170};
	racerBob=new int[] {0,0,0,0,0,0};
	racerMoveDir=new int[] {0,0,0,0,0,0};
	oddsNumer=new int[] {0,0,0,0,0,0};
	oddsDenom=new int[] {0,0,0,0,0,0};
	racerStake=new int[] {0,0,0,0,0,0};
	racerReturn=new int[] {0,0,0,0,0,0};
     	racerPosition=new int[] {0,0,0,0,0,0};
	racerSpeedState=new int[] {0,0,0,0,0,0};
	rollResult=new int[] {0,0,0,0,0,0};
	rollChoice=new int[] {0,0,0,0,0,0};
	prevSpeedState=new int[] {0,0,0,0,0,0};
	speedDelta=new int[] {0,0,0,0,0,0};
	// These three have twelve entries, one per smoke puff or sprite slot.
	racerFrame=new int[] {0,0,0,0,0,0,0,0,0,0,0,0};
	racerFrameY=new int[] {0,0,0,0,0,0,0,0,0,0,0,0};
	smokeFrames=new int[] {0,0,0,0,0,0,0,0,0,0,0,0};
	// placeOrder starts as the identity, so ranking code reads racer i at place i before any sort.
	placeOrder=new int[] {0,1,2,3,4,5};
	photoOffsetY=28;
	nameScroll=new int[] {0,0,0,0,0,0};
	bannerLine1="Select and press 0";
	bannerLine2="to see Pilot history";
	random=new Random();

//initialize screen variables
        game=ar;
	 screenWidth=ar.width;
	 screenHeight=ar.height;
     }

     /**
      * Loads the image set of the current raceMode, but only when screenState is 0; other states
      * rely on their own loader states. The menu canvas drops its images first to free memory. One
      * catch covers the whole block, so an exception from createImage leaves every later field of
      * that set null. paused is cleared at the end in every case.
      */
     public final void loadImages(){
	    int i=0;
	  game.menuCanvas.releaseImages();
	  try{
	      if(screenState==0){  //game mode
	      switch(raceMode){
		case 1:			//load gameplay images
		    bgLayer1 = Image.createImage("/bg1.png");
                    bgLayer2 = Image.createImage("/bg2.png");
                    bgLayer3 = Image.createImage("/bg3.png");
                    bgLayer4 = Image.createImage("/bg4.png");
                    bgLayer5 = Image.createImage("/bg5.png");
                    bgLayer6 = Image.createImage("/bg6.png");
                    bgLayer7 = Image.createImage("/bg7.png");
                    bgLayer8 = Image.createImage("/bg8.png");
                    checkpointGate1 = Image.createImage("/checkpoint1.png");
                    checkpointGate2 = Image.createImage("/checkpoint2.png");
                    countdownImage = Image.createImage("/start3.png");
                    startMarker = Image.createImage("/start.png");
		    shadowDownImage = Image.createImage("/shadowd.png");
                    shadowUpImage = Image.createImage("/shadowu.png");
                    cloudImage = Image.createImage("/cloud.png");//cloud drawn on screen
                    panelImage = Image.createImage("/panel1.png");

                    bigDigitImages = new Image[11];
                    digitImages = new Image[11];
                    for (int j = 0; j < 11; j++)
                    {
                        // Files are numbered q0..q10 and t0..t10; index 10 is the colon drawn by
                        // the time displays.
                        bigDigitImages[j] = Image.createImage("/q".concat(String.valueOf(j)).concat(".png"));
                        digitImages[j] = Image.createImage("/t".concat(String.valueOf(j)).concat(".png"));
                    }

                    planeFrames = new Image[8];
                    for (int k = 0; k < 8; k++)
                        planeFrames[k] = Image.createImage("/".concat(String.valueOf(selectedPlane)).concat("planeb").concat(String.valueOf(k+1)).concat(".png"));

                    lightImages = new Image[3];
                    for (int x = 0; x < 3; x++)
                        lightImages[x] = Image.createImage("/light".concat(String.valueOf(x)).concat(".png"));

                    planeDownImage = Image.createImage("/".concat(String.valueOf(selectedPlane)).concat("planed").concat(".png"));
                    planeUpImage = Image.createImage("/".concat(String.valueOf(selectedPlane)).concat("planeu").concat(".png"));

                    planeTurnLeftDown = new Image[2];
                    planeTurnRightDown = new Image[2];
                    planeTurnLeftUp = new Image[2];
                    planeTurnRightUp = new Image[2];
                    fireImages = new Image[10];
                    smokeImages = new Image[6];

                    for(int u=0; u<fireImages.length; u++)
                        fireImages[u] = Image.createImage("/fire".concat(String.valueOf(u)).concat(".png"));//drawn on screen

                    for(int p=0; p<smokeImages.length; p++)
                        smokeImages[p] = Image.createImage("/smoke".concat(String.valueOf(p)).concat(".png"));//drawn on screen

                    // Each turn direction has two frames: index 0 is the turn starting and index 1
                    // the held turn.
                    for (int r =0; r<planeTurnLeftDown.length; r++){
                        planeTurnLeftDown[r] = Image.createImage("/".concat(String.valueOf(selectedPlane)).concat("planedl").concat(String.valueOf(r+1)).concat(".png"));	//plane images facing down
                        planeTurnRightDown[r] = Image.createImage("/".concat(String.valueOf(selectedPlane)).concat("planedr").concat(String.valueOf(r+1)).concat(".png"));	//plane images facing down
                        planeTurnLeftUp[r] = Image.createImage("/".concat(String.valueOf(selectedPlane)).concat("planeul").concat(String.valueOf(r+1)).concat(".png"));//plane images facing up
                        planeTurnRightUp[r] = Image.createImage("/".concat(String.valueOf(selectedPlane)).concat("planeur").concat(String.valueOf(r+1)).concat(".png"));//plane images facing up
                    }break;
            case 2:   //load betting race images
                   racerImages = new Image[6];
                   // Only four digit images in this mode: the countdown frames start0..start3.
                   digitImages = new Image[4];

                   for(i=0; i<racerImages.length; i++)
                       racerImages[i] = Image.createImage("/p".concat(String.valueOf(i+1)).concat("0.png"));

                   for(i=0; i<digitImages.length; i++)
                       digitImages[i] = Image.createImage("/start".concat(String.valueOf(i)).concat(".png"));//drawn on screen

                   smokeImages = new Image[6];
                   for(i=0; i<smokeImages.length; i++)
                       smokeImages[i] = Image.createImage("/smoke".concat(String.valueOf(i)).concat(".png"));//drawn on screen

                   bgLayer1 = Image.createImage("/bbg1.png");
                   bgLayer2 = Image.createImage("/bbg2.png");
                   bgLayer3 = Image.createImage("/bbg3.png");
                   bgLayer4 = Image.createImage("/bbg4.png");
                   bgLayer5 = Image.createImage("/bbg5.png");
                   startMarker = Image.createImage("/start.png");
                   arrowImage = Image.createImage("/arl.png"); //arrow marking the racers the player bet on
                   skyImage = Image.createImage("/sky.png"); //gradient sky
                   panelImage = Image.createImage("/panel2.png"); //race panel

                   cloudImage1 = Image.createImage("/cloud1.png");
                   cloudImage2 = Image.createImage("/cloud2.png");
                   cloudImage3 = Image.createImage("/cloud3.png");
                   checkpointGate1 = Image.createImage("/checkpoint3.png");
                   modeImages = new Image[2];
                   for(i = 0; i < modeImages.length; i++)
                        modeImages[i] = Image.createImage("/imgmode".concat(String.valueOf(i)).concat(".png"));
		    break;
		    default:
		    break;
	 	}
	}
         }
       catch(Exception e){
	System.out.println("Error in image loading".concat(String.valueOf(String.valueOf(e))));
      }
      //allow screen updates again
      paused=false;
    }

     /**
      * Drops every race and menu image reference and hints the collector, then sets paused so
      * paint draws only the pause band until loadImages runs again.
      */
     public final void unloadImages(){
	  try{
	    bgLayer1 = null;
            bgLayer2 = null;
            bgLayer3 = null;
            bgLayer4 = null;
            bgLayer5 = null;
            bgLayer6 = null;
            bgLayer7 = null;
            bgLayer8 = null;
            countdownImage = null;
            checkpointGate1 = null;
            checkpointGate2 = null;
            startMarker = null;
	    planeFrames = null;
            planeDownImage = null;
            planeTurnLeftDown = null;
            planeTurnRightDown = null;
            planeUpImage = null;
            planeTurnLeftUp = null;
            planeTurnRightUp = null;
            arrowImage = null;
	    racerImages = null;
   	    smokeImages = null;
            fireImages = null;
	    shadowDownImage = null;
            shadowUpImage = null;
            cloudImage = null;
            panelImage = null;
            bigDigitImages = null;
            digitImages = null;
            skyImage = null;
            cloudImage1 = null;
            cloudImage2 = null;
            cloudImage3 = null;
            lightImages = null;
            modeImages = null;

            System.gc();
          }
       catch(Exception e){
          System.out.println("Error in image loading".concat(String.valueOf(String.valueOf(e))));
      }
          paused=true;
    }


     /**
      * Same reference clearing as unloadImages without touching paused; the loader states call it
      * before loading a new set so the old one can be collected first.
      */
     private void releaseImages(){
	  try{
	    bgLayer1 = null;
            bgLayer2 = null;
            bgLayer3 = null;
            bgLayer4 = null;
            bgLayer5 = null;
            bgLayer6 = null;
            bgLayer7 = null;
            bgLayer8 = null;
            countdownImage = null;
            checkpointGate1 = null;
            checkpointGate2 = null;
            startMarker = null;
	    planeFrames = null;
            planeDownImage = null;
            planeTurnLeftDown = null;
            planeTurnRightDown = null;
            planeUpImage = null;
            planeTurnLeftUp = null;
            planeTurnRightUp = null;
            arrowImage = null;
	    racerImages = null;
   	    smokeImages = null;
            fireImages = null;
	    shadowDownImage = null;
            shadowUpImage = null;
            cloudImage = null;
            panelImage = null;
            bigDigitImages = null;
            digitImages = null;
            skyImage = null;
            cloudImage1 = null;
            cloudImage2 = null;
            cloudImage3 = null;
            lightImages = null;
            modeImages = null;

            System.gc();
          }
       catch(Exception e){
          System.out.println("Error in image loading".concat(String.valueOf(String.valueOf(e))));
      }
    }


    /**
     * Canvas callback when the screen becomes visible; reloads the images of the current race mode
     * and clears paused.
     */
    public final void showNotify(){
	loadImages();
    }


     /**
      * Tests a plane against the gap of a pylon. The plane counts as a strip 4 pixels wide centred
      * on px, with its full image height; the gate counts as rw*2 wide from rx, with the post
      * image height. For px 120, rx 100 and rw 12 the strip is 118..122 and the gate 100..124, so
      * they overlap sideways. Edges that only touch still count as a hit.
      */
     private  static boolean checkHit(Image plane, Image rect,
			int px, int py,
			int rx, int ry, int rw)
    {
      	int ph = plane.getHeight();
      	px += -2;
	int pw = 4;
	rw *= 2;
	int rh = rect.getHeight();
	return px + pw >= rx
		&& px <= rx + rw
		&& ry + rh >= py
		&& py + ph >= ry;
    }

    /**
     * Rectangle overlap between the image at x,y and an area the size of the game screen whose
     * top-left is areaX,areaY. The finish check places that area just past the finish line, so any
     * racer reaching into it has finished.
     */
    private boolean isOnScreen(Image img, int x, int y, int areaX, int areaY)
    {
	int imgWidth = img.getWidth();
	int imgHeight = img.getHeight();
	int areaWidth = game.width;
	int areaHeight = game.height;
	return x + imgWidth >= areaX && x <= areaX + areaWidth && areaY + areaHeight >= y && y + imgHeight >= areaY;
    }

    /**
     * Draws one frame and advances the state of the current screen; positions, timers and
     * transitions move only when paint runs. The pause branch skips all of this and draws a band
     * instead.
     */
    public final void paint(Graphics pgg){
         // The text renderer draws on the Graphics it holds, so it must get this frame's object
         // before any of its drawString calls.
         game.textRenderer.graphics=pgg;

         if(paused==false){
	 tickCounter=(tickCounter<1000)?tickCounter+1:0;
	 if(tickCounter%10==0)
	 game.clock.ticks+=1;
         pgg.setColor(0,0,0);
	 // Clears a fixed 240 by 320 area, not screenWidth by screenHeight.
	 pgg.fillRect(0,0,240,320);

	      switch(screenState){

	      case 0:	 //game mode
		// With soundState 0 the music start call is repeated every race frame; any exception from
		// it is ignored.
		if(game.soundState==0){
		    try{game.music.start();}catch(Exception e){}
		}
	     switch(raceMode){
		case 1:
		        //paint background
			for (int i1 = 0; i1 < 4; i1++){
				// The course is four copies of a tile set stacked every trackLength pixels. Each
				// copy has four rows, each made of a left and a right half that meet at
				// screenWidth/2-scrollOffsetX. A row is drawn only when its top lies less than a
				// screen height above or below the view top; with scrollOffsetY 700 the second
				// copy's first row starts at 676-700 = -24 and is drawn.
				if(0-scrollOffsetY+(i1*trackLength)>-screenHeight  &&
				   0-scrollOffsetY+(i1*trackLength)<screenHeight){
				  pgg.drawImage(bgLayer1, screenWidth/2-scrollOffsetX, 0-scrollOffsetY+(i1*trackLength), Graphics.TOP|Graphics.RIGHT);	//left half
		                  pgg.drawImage(bgLayer2, screenWidth/2-scrollOffsetX, 0-scrollOffsetY+(i1*trackLength), Graphics.TOP|Graphics.LEFT);	//right half
			    }
				if(bgLayer1.getHeight()-scrollOffsetY+(i1*trackLength)>-screenHeight  &&
				   bgLayer1.getHeight()-scrollOffsetY+(i1*trackLength)<screenHeight){
                		 pgg.drawImage(bgLayer3, screenWidth/2-scrollOffsetX, bgLayer1.getHeight()-scrollOffsetY+(i1*trackLength), Graphics.TOP|Graphics.RIGHT);
                		 pgg.drawImage(bgLayer4, screenWidth/2-scrollOffsetX, bgLayer1.getHeight()-scrollOffsetY+(i1*trackLength), Graphics.TOP|Graphics.LEFT);
        	      	    }
				if((bgLayer1.getHeight()+bgLayer3.getHeight()-scrollOffsetY+(i1*trackLength)>-screenHeight)
				   && (bgLayer1.getHeight()+bgLayer3.getHeight()-scrollOffsetY+(i1*trackLength)<screenHeight)){
                 		 pgg.drawImage(bgLayer5, screenWidth/2-scrollOffsetX, bgLayer1.getHeight()+bgLayer3.getHeight()-scrollOffsetY+(i1*trackLength), Graphics.TOP|Graphics.RIGHT);
                 		 pgg.drawImage(bgLayer6, screenWidth/2-scrollOffsetX, bgLayer1.getHeight()+bgLayer3.getHeight()-scrollOffsetY+(i1*trackLength), Graphics.TOP|Graphics.LEFT);
               		    }
				if((bgLayer1.getHeight()+bgLayer3.getHeight()+bgLayer5.getHeight()-scrollOffsetY+(i1*trackLength)>-screenHeight)
				   && (bgLayer1.getHeight()+bgLayer3.getHeight()+bgLayer5.getHeight()-scrollOffsetY+(i1*trackLength)<screenHeight)){
                 		 pgg.drawImage(bgLayer7, screenWidth/2-scrollOffsetX, bgLayer1.getHeight()+bgLayer3.getHeight()+bgLayer5.getHeight()-scrollOffsetY+(i1*trackLength), Graphics.TOP|Graphics.RIGHT);
                 		 pgg.drawImage(bgLayer8, screenWidth/2-scrollOffsetX, bgLayer1.getHeight()+bgLayer3.getHeight()+bgLayer5.getHeight()-scrollOffsetY+(i1*trackLength), Graphics.TOP|Graphics.LEFT);
             		    }
                    }

		//paint pylons
        	for (int i1 = 0; i1 < pylonX.length; i1++){
				// A pylon is drawn when its top is within one gate height above the view or inside
				// it. World x becomes screen x by subtracting scrollOffsetX and
				// bgLayer1.getWidth()-screenWidth/2, which puts the world origin at the left edge
				// of the left background half.
				if(pylonY[i1]-scrollOffsetY>0-checkpointGate1.getHeight()  &&
				   pylonY[i1]-scrollOffsetY<screenHeight){
                 			pgg.drawImage(checkpointGate1, pylonX[i1]-scrollOffsetX-(bgLayer1.getWidth()-screenWidth/2), pylonY[i1]-scrollOffsetY, Graphics.TOP|Graphics.LEFT);
               			 	// The first post is anchored at its left edge and the second at its
               			 	// right edge, so the gap between them is about twice pylonSway.
               			 	pgg.drawImage(checkpointGate2, pylonX[i1]-scrollOffsetX-(bgLayer1.getWidth()-screenWidth/2)+29-pylonSway[i1], pylonY[i1]-scrollOffsetY-1, Graphics.TOP|Graphics.LEFT);//left post
				 	pgg.drawImage(checkpointGate2, pylonX[i1]-scrollOffsetX-(bgLayer1.getWidth()-screenWidth/2)+29+pylonSway[i1], pylonY[i1]-scrollOffsetY-1, Graphics.TOP|Graphics.RIGHT);//right post
			    }
        	}

        	//paint start line
        	for (int i1 = 0; i1 < 10; i1++){
		  		// The visibility test depends only on the start line, so all ten markers are drawn
		  		// or none.
		  		if(titleY-scrollOffsetY>0-startMarker.getHeight() &&
		   		titleY-scrollOffsetY<screenHeight){
                 		pgg.drawImage(startMarker, titleX-scrollOffsetX-(bgLayer1.getWidth()-screenWidth/2)+i1*startMarker.getWidth(),
						titleY-scrollOffsetY, Graphics.TOP|Graphics.LEFT);
                          	}
            }

        	for (int i1 = 0; i1 < cloudX1.length; i1++)
        	{
		  		// A cloud pair is culled by the first cloud's height only; the second cloud is
		  		// drawn whenever the first is in range.
		  		if(cloudY1[i1]-scrollOffsetY>-screenHeight &&
		   		cloudY1[i1]-scrollOffsetY<screenHeight){
                 			pgg.drawImage(cloudImage, cloudX1[i1]-scrollOffsetX, cloudY1[i1]-scrollOffsetY, Graphics.TOP|Graphics.LEFT);
                        		pgg.drawImage(cloudImage, cloudX2[i1]-scrollOffsetX, cloudY2[i1]-scrollOffsetY, Graphics.TOP|Graphics.LEFT);
                            }

              //clouds drift right and wrap around
              if(racePhase>0){
                // Clouds drift only once the plane has started moving (racePhase above 0). Each
                // step is 2..6 pixels, since the remainder of nextInt by 5 lies in -4..4; past the
                // combined background width a cloud restarts just off the left edge.
                if(cloudX1[i1] < bgLayer1.getWidth() + bgLayer2.getWidth())
                    cloudX1[i1] += 2 + Math.abs(random.nextInt() % 5);
                else
                    cloudX1[i1] = -cloudImage.getWidth();
                if(cloudX2[i1] < bgLayer1.getWidth() + bgLayer2.getWidth())
                    cloudX2[i1] += 2 + Math.abs(random.nextInt() % 5);
                else
                    cloudX2[i1] = -cloudImage.getWidth();
		    }
	       }

// A steering key sets keyHeld and a turn state such as 84. The next frame draws the turn start
// and, with keyHeld still 1, switches to 844, which moves sideways on every frame. Releasing the
// key sets keyHeld 0 and 84 again, and the next frame returns to plain flight in state 8.
switch(planeState){

case 2://plane facing up
                        drawShadowUp(pgg);
                        drawExhaustHigh(pgg);
     	                pgg.drawImage(planeUpImage, planeX, planeY+planeBob, Graphics.TOP|Graphics.HCENTER);
	                break;

	case 8://plane facing down
                        drawShadowDown(pgg);
                        drawExhaustLow(pgg);
     	                pgg.drawImage(planeDownImage, planeX, planeY+planeBob, Graphics.TOP|Graphics.HCENTER);
	                break;

	case 24://plane facing up, turning left
			drawShadowUp(pgg);
			drawExhaustHigh(pgg);
			pgg.drawImage(planeTurnLeftUp[0], planeX, planeY+planeBob, Graphics.TOP|Graphics.HCENTER);
                        switch(keyHeld){
			 case 0: planeState=2; break; //forward motion
			 case 1: planeState=244; break;
			 default: break;
			}break;

	case 26: //plane facing up, turning right
			drawShadowUp(pgg);
			drawExhaustHigh(pgg);
			pgg.drawImage(planeTurnRightUp[0], planeX, planeY+planeBob, Graphics.TOP|Graphics.HCENTER);
                        switch(keyHeld){
			 case 0: planeState=2; break; //forward motion
			 case 1: planeState=266; break;
			 default: break;
			}break;

	case 84://plane facing down, turning left
			drawShadowDown(pgg);
			drawExhaustLow(pgg);
			pgg.drawImage(planeTurnLeftDown[0], planeX, planeY+planeBob, Graphics.TOP|Graphics.HCENTER);
                        switch(keyHeld){
			 case 0: planeState=8; break; //forward motion
			 case 1: planeState=844; break;
			 default: break;
			}break;

	case 86: //plane facing down, turning right
			drawShadowDown(pgg);
			drawExhaustLow(pgg);
			pgg.drawImage(planeTurnRightDown[0], planeX, planeY+planeBob, Graphics.TOP|Graphics.HCENTER);
                        switch(keyHeld){
			 case 0: planeState=8; break; //forward motion
			 case 1: planeState=866; break;
			 default: break;
			}break;

	case 100: //turning around at the end of the course
				// planeFrames has eight entries, so frames 0..7 play one per paint; the first two
				// frames also move the plane down 2 pixels each.
				if(animIndex<=7)
            			 pgg.drawImage(planeFrames[animIndex], planeX, planeY+planeBob, Graphics.TOP|Graphics.HCENTER);
			       if(animIndex<7){
				 if(animIndex<2)
				 planeY+=2;
				   animIndex+=1;
			        }else{
 			      // After frame 7 the exhaust and speed are reset and the return leg starts in
 			      // state 24, which shows the turn frame once and, with keyHeld 0, falls back to
 			      // state 2.
 			      keyHeld=0;
     			      smokeState=0;
      			      smokeIndex=0;
			      smokeFrame=0;
			      planeSpeed=4;
		   	      racePhase=4;
			      planeState=24;
                }break;

	// In the moving states the view or the plane shifts by moveStep each frame until the key is
	// released.
	case 244://plane facing up, moving left
				drawShadowUp(pgg);
				drawExhaustHigh(pgg);
				pgg.drawImage(planeTurnLeftUp[1], planeX, planeY+planeBob, Graphics.TOP|Graphics.HCENTER);
				scrollLeft();
				break;

	case 266: //plane facing up, moving right
				drawShadowUp(pgg);
				drawExhaustHigh(pgg);
				pgg.drawImage(planeTurnRightUp[0], planeX, planeY+planeBob, Graphics.TOP|Graphics.HCENTER);
                        	scrollRight();
				break;

	case 844://plane facing down, moving left
			drawShadowDown(pgg);
			drawExhaustLow(pgg);
			pgg.drawImage(planeTurnLeftDown[1], planeX, planeY+planeBob, Graphics.TOP|Graphics.HCENTER);
			scrollLeft();
			break;

	case 866://plane facing down, moving right
			drawShadowDown(pgg);
			drawExhaustLow(pgg);
			pgg.drawImage(planeTurnRightDown[0], planeX, planeY+planeBob, Graphics.TOP|Graphics.HCENTER);
			scrollRight();
			break;
	default: break;
}

			switch(racePhase){
			case -1: //instruction
			    	pgg.setColor(255,255,255);
        			pgg.fillRect(10,40,screenWidth-20,100);
        			pgg.setColor(0,0,0);
			     	pgg.fillRect(12,42,screenWidth-24,96);
			     // The instruction box stays until key 5 moves on to the round title.
			     game.menuCanvas.textLines=new String[] {"Navigate through the",
	                                		      "pylons and complete",
			       				      "the course in the",
						              "minumum time.",
	                                		      "Press 5 for an extra",
	                                   		      "burst of turbo speed."
	                                 		      }; game.menuCanvas.drawPagedList(pgg,game.menuCanvas.textLines,screenWidth/2,50,6,14,1);
				break;

			case 0: //round title and qualifying time
				pgg.setColor(255,255,255);
				pgg.fillRect(10,40,screenWidth-20,90);
				pgg.setColor(0,0,0);
				pgg.fillRect(12,42,screenWidth-24,86);
				pgg.setColor(106,20,20);
				pgg.fillRect(12,42,screenWidth-24,30);
				game.textRenderer.setFont(AirRacing.titleFont);
				game.textRenderer.drawString(new StringBuffer().append("Round ").append(roundNumber).toString(), screenWidth/2, 50, Graphics.TOP|Graphics.HCENTER);
				game.fontRenderer.setStyle(1);

				// Formats qualifyTime as mm:ss with a fixed :99 for the hundredths. For 75 seconds
				// the minutes are 1 and the seconds 75-60 = 15, giving 01:15:99; for 8 seconds the
				// text is 00:08:99.
				if(qualifyTime<60){
					if(qualifyTime<10){
						game.fontRenderer.drawString(pgg,"Qualifying Time",game.width/2,90,Graphics.TOP|Graphics.HCENTER) ;
						game.fontRenderer.drawString(pgg,new StringBuffer().append("00:0").append(qualifyTime).append(":99").toString(),game.width/2,105,Graphics.TOP|Graphics.HCENTER) ;
					}else{
						game.fontRenderer.drawString(pgg,"Qualifying Time",game.width/2,90,Graphics.TOP|Graphics.HCENTER) ;
						game.fontRenderer.drawString(pgg,new StringBuffer().append("00:").append(qualifyTime).append(":99").toString(),game.width/2,105,Graphics.TOP|Graphics.HCENTER) ;
					}
				}else{
					if(qualifyTime-(qualifyTime/60)*60<10){
						game.fontRenderer.drawString(pgg,"Qualifying Time",game.width/2,90,Graphics.TOP|Graphics.HCENTER) ;
						game.fontRenderer.drawString(pgg,new StringBuffer().append("0").append((qualifyTime/60)).append(":0").append(qualifyTime-(qualifyTime/60)*60).append(":99").toString(),game.width/2,105,Graphics.TOP|Graphics.HCENTER) ;
					}else{
						game.fontRenderer.drawString(pgg,"Qualifying Time",game.width/2,90,Graphics.TOP|Graphics.HCENTER) ;
						game.fontRenderer.drawString(pgg,new StringBuffer().append("0").append((qualifyTime/60)).append(":").append(qualifyTime-(qualifyTime/60)*60).append(":99").toString(),game.width/2,105,Graphics.TOP|Graphics.HCENTER) ;
					}
				}
               			break;
			 case 1: //fly to the start line
                    			// The plane flies down from the top until its top would pass the
                    			// start line. It moves on screen while above a quarter of the
                    			// screen height and the view scrolls after that. With titleY 50,
                    			// no scroll and speed 4, planeY goes 0, 4, ..., 48, and at 48 the
                    			// next step would reach 52, so the race begins.
                    			pgg.drawImage(countdownImage, screenWidth/2, screenHeight/2-15, Graphics.HCENTER|Graphics.VCENTER);
					if(planeY+planeBob+planeSpeed<titleY-scrollOffsetY){
						if(planeY+planeBob+planeSpeed<screenHeight/4){
						planeY+=planeSpeed;
					}else //scroll view to follow plane
	      			 	scrollOffsetY+=planeSpeed;
					}else{ //plane has reached the start line
						racePhase=2;
					}
                    		break;

          case 2: //flying down the course
			// The hundredths are re-rolled on every flying frame, so the digits left when flying
			// stops become the race's hundredths.
			hundredthsA = Math.abs(random.nextInt()%10);
			hundredthsB = Math.abs(random.nextInt()%10);

        		// Only pylons on screen are tested for a pass. A gate is marked passed at the
        		// first overlap and flashes green; later overlaps change nothing since its status
        		// is no longer 0.
        		for (int i1 = 0; i1 < pylonX.length; i1++){
		  		if(pylonY[i1]-scrollOffsetY>0-checkpointGate1.getHeight() &&
		   		pylonY[i1]-scrollOffsetY<screenHeight){
		  		hitFlag=checkHit(planeDownImage,checkpointGate2, planeX, (planeY+planeBob),
				pylonX[i1]-scrollOffsetX-(bgLayer1.getWidth()-screenWidth/2)+29-pylonSway[i1]+2,pylonY[i1]-scrollOffsetY-1,
                                       pylonSway[i1]-4);
               		if(hitFlag && gateStatus[i1]==0){
					gateStatus[i1]=1; //passed the gate
					gateFlashTimer=0;
			    		gateFlash=1;
			    	}
			}

               		// A gate still at 0 once the plane's top is below the bottom of the posts is a
               		// miss: it flashes red, counts as missed and adds 4 seconds to the clock. This
               		// test runs for every pylon, visible or not.
               		if(gateStatus[i1]==0 && (planeY+planeBob)>pylonY[i1]-scrollOffsetY-1+checkpointGate2.getHeight()){
			    gateStatus[i1]=-1; //gate has been missed
			    gateFlashTimer=0;
			    gateFlash=-1;
  			    gatesMissed+=1;
			    elapsedSeconds+=4;  //time penalty
			}
             }

		  // Down leg: the plane moves on screen until a quarter of the screen height, then the
		  // view scrolls until the bottom of the fourth tile set (scrollOffsetY
		  // 2704-screenHeight), then the plane moves on until it is three gate heights below the
		  // last pylon's top, which starts the turn-around.
		  if(planeY+planeBob+planeSpeed<screenHeight/4){
                        planeY+=planeSpeed;
                 }
		else{
		  if(scrollOffsetY+planeSpeed<trackLength*4-screenHeight){
                   scrollOffsetY+=planeSpeed;
                   }
                 else{
		 if(planeY+planeBob<screenHeight-(trackLength*4-pylonY[24])+checkpointGate1.getHeight()*3){
    			planeY+=planeSpeed; //move down past the last pylon
	      		}else{
      				racePhase=3;
			planeState=100;
			}
		}
	      }
                	break;
	case 3: //turning around
			hundredthsA = Math.abs(random.nextInt()%10);
			hundredthsB = Math.abs(random.nextInt()%10);
        		break;

 // Return leg: pylon i records into gateStatus[49-i], so pylon 24 uses slot 25 and pylon 0 slot
 // 49, keeping the two legs apart.
 case 4: //flying back up the course
			hundredthsA = Math.abs(random.nextInt()%10);
			hundredthsB = Math.abs(random.nextInt()%10);

        	for (int i1 = 0; i1 < pylonX.length; i1++){
		  	if(pylonY[i1]-scrollOffsetY>0-checkpointGate1.getHeight() &&
		   		pylonY[i1]-scrollOffsetY<screenHeight){
		  		hitFlag=checkHit(planeUpImage,checkpointGate2, planeX, (planeY+planeBob),
				pylonX[i1]-scrollOffsetX-(bgLayer1.getWidth()-screenWidth/2)+29-pylonSway[i1]+2,pylonY[i1]-scrollOffsetY-1,
                                       pylonSway[i1]-4);
               		if(hitFlag && gateStatus[49-i1]==0){
					gateStatus[49-i1]=1; //passed the gate
					gateFlashTimer=0;
			    		gateFlash=1;
			    	}
			}

               		// On the way up a gate is missed once the plane's bottom edge is above the top
               		// of the posts.
               		if(gateStatus[49-i1]==0 && (planeY+planeBob+planeUpImage.getHeight())<pylonY[i1]-scrollOffsetY-1){
				gateStatus[49-i1]=-1; //gate has been missed
			     	gateFlashTimer=0;
			    	gateFlash=-1;
			    	gatesMissed+=1;
			    	elapsedSeconds+=4;  //time penalty
			}
             }
		// The plane moves up on screen until three quarters of the screen height, then the view
		// scrolls back to 0, then the plane climbs until its top reaches the bottom of the start
		// line, which finishes the race.
		if(planeY+planeBob+planeSpeed>screenHeight*3/4){
                        planeY-=planeSpeed;
                 }
		else{
		  if(scrollOffsetY-planeSpeed>0){
                   scrollOffsetY-=planeSpeed;
                   }
                    else{
		   if(planeY+planeBob>titleY+startMarker.getHeight()){
                	planeY-=planeSpeed;
	     }else{
      		planeY-=planeSpeed;
      		racePhase=5;
		}
	     }
	   }
                	break;

	case 5: //crossed the finish line
				game.textRenderer.setFont(AirRacing.titleFont);
   				game.textRenderer.drawString("Finished", screenWidth/2, screenHeight/2-15+8, Graphics.TOP|Graphics.HCENTER);

				// The plane keeps flying up until it is off the top of the screen, then the round
				// is scored at 1150 points per second under qualifyTime: qualifying 60 with
				// elapsed 52 gives 8*1150 = 9200. Loader state 2011 then switches to the
				// scorecard. Key 5 in this phase takes the same scoring path at once.
				if(planeY+planeBob+planeDownImage.getHeight()>0){
					planeY-=planeSpeed;
					}
			    	else{
					if(qualifyTime>=elapsedSeconds){
					     levelScore=(qualifyTime-elapsedSeconds)*1150;
                  			     totalScore+=levelScore;
				    	}
				   screenState=2011;
				}
                        break;
	default: break;
     }

		   pgg.drawImage(lightImages[0], 0, 0, Graphics.TOP|Graphics.LEFT);	//draw lights

// The clock runs only while flying. Every tenth animFrame adds a second, so one second of race
// time is ten painted frames.
if((racePhase>=2 && racePhase<=4)){
			if(animFrame<10000){animFrame+=1;}else{animFrame=0;}
			if(animFrame%10==0) elapsedSeconds+=1;

	  		switch(gateFlash){
	    		// A gate light stays on for 16 frames, while gateFlashTimer counts 0..15, and then
	    		// switches off.
	    		case -1:	//red light after a missed gate
				pgg.drawImage(lightImages[2], 3, 1, Graphics.TOP|Graphics.LEFT);
				if(gateFlashTimer<15)gateFlashTimer+=1;
				else{gateFlash=0; gateFlashTimer=0;}break;

	    		case 1:	//green light after a passed gate
				pgg.drawImage(lightImages[1], 13, 1, Graphics.TOP|Graphics.LEFT);
				if(gateFlashTimer<15)gateFlashTimer+=1;
				else{gateFlash=0; gateFlashTimer=0;}break;
			default: break;
	    		}
}

			// Bottom panel with the running time at x 180 and the qualifying time at x 5.
			pgg.drawImage(panelImage, 0, screenHeight, Graphics.BOTTOM|Graphics.LEFT);	//game panel bottom of screen
			drawElapsedTime(pgg, 180,288);
			drawQualifyingTime(pgg, 5,288);
	break;

		case 2: //betting race
                pgg.setColor(102, 204, 255);
                pgg.fillRect(0, 0, screenWidth, screenHeight);

            		// Tiles the sky across the width. The clouds move with trackOffsetB, one group
            		// per screen width, drawn only when the group origin is less than a screen
            		// width off either side.
            		for(int y = 0; y < screenWidth / skyImage.getWidth() + 1; y++)
                		pgg.drawImage(skyImage, 0 + skyImage.getWidth() * y, 0, Graphics.TOP|Graphics.LEFT);
        		//paint background clouds
           		for(int g = 0; g < courseLength / screenWidth + 2; g++)
                	if(0 + trackOffsetB + g * screenWidth > -screenWidth && 0 + trackOffsetB + g * screenWidth < screenWidth)
                		{
                                pgg.drawImage(cloudImage3, 134 + trackOffsetB + g * screenWidth, 49, Graphics.TOP|Graphics.LEFT);
                                pgg.drawImage(cloudImage2, 19 + trackOffsetB + g * screenWidth, 34, Graphics.TOP|Graphics.LEFT);
                                pgg.drawImage(cloudImage3, 86 + trackOffsetB + g * screenWidth, 20, Graphics.TOP|Graphics.LEFT);
                                pgg.drawImage(cloudImage1, 108 + trackOffsetB + g * screenWidth, 13, Graphics.TOP|Graphics.LEFT);
                		}

                     // Ground layers use trackOffsetA+scrollTotalX. bgLayer2 is tiled along the
                     // course and drawn only when a tile's left edge is within a screen width of
                     // the view; all tiles stand on y 173.
                     for(int j = 0; j < courseLength / bgLayer2.getWidth() + 3; j++)
                	if(0 + (trackOffsetA + scrollTotalX) + j * bgLayer2.getWidth() > -screenWidth && 0 + (trackOffsetA + scrollTotalX) + j * bgLayer2.getWidth() < screenWidth)
                		{
                		pgg.drawImage(bgLayer2, 0 + (trackOffsetA + scrollTotalX) + j * bgLayer2.getWidth(), 173, Graphics.BOTTOM|Graphics.LEFT);
                		}

           		// Building groups repeat every pylonSpacing pixels, three images 2 pixels apart,
           		// drawn without a visibility test.
           		for(int k = 0; k < courseLength / pylonSpacing + 3; k++){
                		//draw buildings at spaced distances
                                pgg.drawImage(bgLayer3, 0 + (trackOffsetA + scrollTotalX) + k * pylonSpacing , 173, Graphics.BOTTOM|Graphics.LEFT);
                                pgg.drawImage(bgLayer4, 0 + (trackOffsetA + scrollTotalX) + bgLayer3.getWidth() + 2 + k * pylonSpacing , 173, Graphics.BOTTOM|Graphics.LEFT);
                                pgg.drawImage(bgLayer5, 0 + (trackOffsetA + scrollTotalX) + bgLayer3.getWidth() + 2 + bgLayer4.getWidth() + 2 + k * pylonSpacing , 173, Graphics.BOTTOM|Graphics.LEFT);
                		}

            		for(int m = 0; m < courseLength / bgLayer1.getWidth() + 3; m++)
                	if(0 + (trackOffsetA + scrollTotalX) + m * bgLayer1.getWidth() > -screenWidth && 0 + (trackOffsetA + scrollTotalX) + m * bgLayer1.getWidth() < screenWidth)
                		{
                		pgg.drawImage(bgLayer1, 0 + (trackOffsetA + scrollTotalX) + m * bgLayer1.getWidth(), screenHeight - 50, Graphics.BOTTOM|Graphics.LEFT);
               			}

            		// Nine checkpoint pairs stand at courseLength/10*(n+1), so at 250, 500, ...,
            		// 2250 for 2500, shifted by the scroll and a fixed 138 pixels; the top pylon
            		// is 5 pixels left of the bottom one, and they move apart and together with
            		// lightOffset. The tenth slot draws the finish line as five stacked markers at
            		// courseLength.
            		for(int n = 0; n < 10; n++)
			{
			if(n >= 0)
			{
			if(n < 9)
                	{
                		//draw checkpoint pylons
                                pgg.drawImage(checkpointGate1, courseLength / 10 * (n + 1) + trackOffsetA + scrollTotalX-5+138, 183-lightOffset, Graphics.TOP|Graphics.LEFT);
                                pgg.drawImage(checkpointGate1, courseLength / 10 * (n + 1) + trackOffsetA + scrollTotalX+5+138, 210+lightOffset, Graphics.TOP|Graphics.LEFT);
                	}else{
                		//draw finish line
              	         	for(int a = 0; a < 5; a++)
		                pgg.drawImage(startMarker, courseLength + trackOffsetA + scrollTotalX - startMarker.getWidth() / 2+138, 181+a*startMarker.getHeight(), Graphics.TOP|Graphics.LEFT);
                	}
                	}
		}

switch(racePhase){
	case -1:
				// Phase -1 lasts one frame before the countdown.
				racePhase=0;
				break;

	case 0:   //countdown
        		// During the countdown the racers stay at their start x and only wobble within ±3.
        		for(int f1 = 0; f1 < oddsNumer.length; f1++)
                    			pgg.drawImage(racerImages[f1], racerWorldX[f1], racerY[f1]+racerBob[f1], Graphics.VCENTER|Graphics.LEFT);

				for(int z=0; z<racerMoveDir.length; z++){
                     			racerMoveDir[z]=Math.abs(random.nextInt()%3);
				}

            			for(int z=0; z<racerBob.length; z++){
                		switch(racerMoveDir[z]){
                   				case 1: if(racerBob[z]<3)racerBob[z]+=1; break; //racer moves down
                   				case 2: if(racerBob[z]>-3)racerBob[z]-=1; break; //racer moves up
                   				default: break;
               				}
            			}
            			switch(lightToggle){
                   			case 0: if(lightOffset<3)lightOffset++; else lightToggle=1; break;
                   			case 1: if(lightOffset>0)lightOffset--; else lightToggle=0; break;
                   			default: break;
            			}

           			//draw smoke trails
				for(int v=0; v<racerImages.length; v++){
               				// Each racer trails twelve puffs anchored by their right edge behind
               				// its left edge; they share the smokeFrames indices, so all trails
               				// animate in step.
               				pgg.drawImage(smokeImages[smokeFrames[0]],  racerWorldX[v]-10-6, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[1]],  racerWorldX[v]-10-12, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[2]],  racerWorldX[v]-10-18, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[3]],  racerWorldX[v]-10-24, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[4]],  racerWorldX[v]-10-30, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[5]],  racerWorldX[v]-10-36, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[6]],  racerWorldX[v]-10-42, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[7]],  racerWorldX[v]-10-48, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[8]],  racerWorldX[v]-10-5, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
				       	pgg.drawImage(smokeImages[smokeFrames[9]],  racerWorldX[v]-10-60, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[10]],  racerWorldX[v]-10-66, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
              				pgg.drawImage(smokeImages[smokeFrame],  racerWorldX[v]-10, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
			}

			// Every puff steps through frames 0..5 and wraps to 0.
			for(int c=0; c<smokeFrames.length; c++){
                   			if(smokeFrames[c]<5){ //increase smoke wisp size
                       				smokeFrames[c]+=1;
                    			}else
                       				smokeFrames[c]=0; //return to normal size
                		}
                		if(smokeFrame<5){
                   			smokeFrame+=1;
                		}else
                   			smokeFrame=0;

                		if(animFrame<10000){animFrame+=1;}else{animFrame=0;}
		                // elapsedSeconds picks the countdown frame 0..3. It rises every 15 frames
		                // while below 3, and on the first frame it reads 3 the opponents get their
		                // start speeds, the race begins and animFrame restarts at 0.
		                pgg.drawImage(digitImages[elapsedSeconds], screenWidth/2, screenHeight/2, Graphics.HCENTER|Graphics.VCENTER);	//countdown center of screen

				if(elapsedSeconds<3){
				game.textRenderer.setFont(AirRacing.titleFont);
				}else{
				randomizeOpponents();
	         		game.textRenderer.setFont(AirRacing.titleFont);
  				racePhase=1; //start race
				animFrame=0;
                		}

               		    if(animFrame%15==0 && elapsedSeconds<3){
                        	elapsedSeconds+=1;
              		    	}

 			// Racers carrying a stake get the arrow to their right.
 			for(int z=0; z<oddsNumer.length; z++){
                		if(racerStake[z]>0){
                    			pgg.drawImage(arrowImage, racerWorldX[z]+racerImages[0].getWidth()+5, racerY[z]+racerBob[z], Graphics.VCENTER|Graphics.LEFT);
				}
                	}

                // The ground creeps left during the countdown: after 40 countdown frames
                // scrollTotalX is -120. The race phase does not change it again.
                scrollTotalX-=3;
                trackOffsetB-=1;
			break;
	case 1:
			switch(finishStage){
			case 0: //moving across track
                		// drawRacers scrolls the track, moves the racers and draws them.
                		drawRacers(pgg);

		           	switch(lightToggle){
                    		case 0: if(lightOffset<3)lightOffset++; else lightToggle=1; break;
                    		case 1: if(lightOffset>0)lightOffset--; else lightToggle=0; break;
                    		default: break;
              			}
                		//draw smoke trails
				for(int v=0; v<racerImages.length; v++){
               				pgg.drawImage(smokeImages[smokeFrames[0]],  racerWorldX[v]-10-6, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[1]],  racerWorldX[v]-10-12, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[2]],  racerWorldX[v]-10-18, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[3]],  racerWorldX[v]-10-24, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[4]],  racerWorldX[v]-10-30, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[5]],  racerWorldX[v]-10-36, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[6]],  racerWorldX[v]-10-42, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[7]],  racerWorldX[v]-10-48, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[8]],  racerWorldX[v]-10-5, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
				       	pgg.drawImage(smokeImages[smokeFrames[9]],  racerWorldX[v]-10-60, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[10]],  racerWorldX[v]-10-66, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
              				pgg.drawImage(smokeImages[smokeFrame],  racerWorldX[v]-10, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
				}
			for(int c=0; c<smokeFrames.length; c++){
                   			if(smokeFrames[c]<5){
                       				smokeFrames[c]+=1;
                    			}else
                       				smokeFrames[c]=0;
                		}
                		if(smokeFrame<5){
                   			smokeFrame+=1;
                		}else
                   			smokeFrame=0;

				//a racer reaching the finish line ends the race
				for(int z=0; z<racerWorldX.length; z++){
					 // The race ends as soon as any racer's right edge reaches
					 // courseLength+trackOffsetA+scrollTotalX+138 plus one marker width, just past
					 // the finish markers; several racers may reach it in the same frame.
					 hitFlag=isOnScreen(racerImages[0], racerWorldX[z], racerY[z]+racerBob[z], courseLength+trackOffsetA+scrollTotalX+138+startMarker.getWidth(), 0);
					if(hitFlag){
					 finishStage=1;
					}
			      	}
				break;
			case 1: //take the finishing positions
                		// Racers stop moving. Their x positions are copied once into racerScreenX
                		// for sorting, and the stage advances to 2 on the last entry.
                		for(int f2 = 0; f2 < placeOrder.length; f2++){
                    			 pgg.drawImage(racerImages[f2], racerWorldX[f2], racerY[f2]+racerBob[f2], Graphics.VCENTER|Graphics.LEFT);
					racerScreenX[f2]=racerWorldX[f2];
					if(f2==placeOrder.length-1){
                			finishStage=2;
					}
				}

				for(int v=0; v<racerImages.length; v++){
					pgg.drawImage(smokeImages[smokeFrames[0]],  racerWorldX[v]-10-6, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[1]],  racerWorldX[v]-10-12, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[2]],  racerWorldX[v]-10-18, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[3]],  racerWorldX[v]-10-24, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[4]],  racerWorldX[v]-10-30, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[5]],  racerWorldX[v]-10-36, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[6]],  racerWorldX[v]-10-42, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[7]],  racerWorldX[v]-10-48, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[8]],  racerWorldX[v]-10-5, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
				       	pgg.drawImage(smokeImages[smokeFrames[9]],  racerWorldX[v]-10-60, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[10]],  racerWorldX[v]-10-66, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
              				pgg.drawImage(smokeImages[smokeFrame],  racerWorldX[v]-10, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
			    	}
				break;
			case 2: //sort the finishing positions
                		// Racers stay drawn at their index while sortPlacings runs one pass per
                		// frame; the photo finish starts once a pass makes no swap.
                		for(int f3 = 0; f3 < placeOrder.length; f3++){
                    			 pgg.drawImage(racerImages[f3], racerWorldX[f3], racerY[f3]+racerBob[f3], Graphics.VCENTER|Graphics.LEFT);
				}

				for(int v=0; v<racerImages.length; v++){
					pgg.drawImage(smokeImages[smokeFrames[0]],  racerWorldX[v]-10-6, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[1]],  racerWorldX[v]-10-12, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[2]],  racerWorldX[v]-10-18, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[3]],  racerWorldX[v]-10-24, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[4]],  racerWorldX[v]-10-30, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[5]],  racerWorldX[v]-10-36, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[6]],  racerWorldX[v]-10-42, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[7]],  racerWorldX[v]-10-48, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[8]],  racerWorldX[v]-10-5, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
				       	pgg.drawImage(smokeImages[smokeFrames[9]],  racerWorldX[v]-10-60, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
               				pgg.drawImage(smokeImages[smokeFrames[10]],  racerWorldX[v]-10-66, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
              				pgg.drawImage(smokeImages[smokeFrame],  racerWorldX[v]-10, racerY[v]+racerBob[v], Graphics.VCENTER|Graphics.RIGHT);
			    	}
				sortPlacings();
				break;
			default: break;
			} break;
		    case 2:
                    // The photo finish stays until key 5 moves on to the ranking.
                    drawPhotoFinish(pgg);
                    break;

          case 3:  //ranking
                    // Ranking table: a red header and six 16-pixel rows alternating grey and
                    // black, one per place. Each row lists the place, the racer number and the
                    // pilot, with the arrow for pilots carrying a stake.
                    pgg.setColor(255, 255, 255);
                    pgg.fillRect(10, 22, screenWidth - 20, 127);
                    pgg.setColor(106, 20, 20);
                    pgg.fillRect(11, 23, screenWidth - 22, 29);
                    pgg.setColor(109, 109, 109);
                    pgg.fillRect(11, 23 + 29, screenWidth - 22, 16);
                    pgg.setColor(0, 0, 0);
                    pgg.fillRect(11, 23 + 29 + 16, screenWidth - 22, 16);
                    pgg.setColor(109, 109, 109);
                    pgg.fillRect(11, 23 + 29 + 16 + 16, screenWidth - 22, 16);
                    pgg.setColor(0, 0, 0);
                    pgg.fillRect(11, 23 + 29 + 16 + 16 + 16, screenWidth - 22, 16);
                    pgg.setColor(109, 109, 109);
                    pgg.fillRect(11, 23 + 29 + 16 + 16 + 16 + 16, screenWidth - 22, 16);
                    pgg.setColor(0, 0, 0);
                    pgg.fillRect(11, 23 + 29 + 16 + 16 + 16 + 16 + 16, screenWidth - 22, 16);
                    pgg.setFont(game.font);

                    game.textRenderer.setFont(AirRacing.titleFont);
                    game.textRenderer.drawString("RANKING", screenWidth/2,  30, Graphics.TOP|Graphics.HCENTER);
                    pgg.drawImage(modeImages[0], 17, 26, Graphics.TOP|Graphics.LEFT);
                    pgg.drawImage(modeImages[0], 11 + screenWidth - 22 - 26, 26, Graphics.TOP|Graphics.LEFT);

                    for(int f = 0; f < placeOrder.length; f++){
		game.fontRenderer.setStyle(1);
		game.fontRenderer.drawString(pgg,new StringBuffer().append(" ").append(f+1).append(":  ").append("No").append(placeOrder[f]+1).append(" ").append(pilotNames[placeOrder[f]]).toString(),20, 52+f*16+4, Graphics.TOP|Graphics.LEFT);
                    		if(racerStake[placeOrder[f]]>0) pgg.drawImage(arrowImage, screenWidth-22-2, 52+f*16+4, Graphics.TOP|Graphics.RIGHT);
                    }
			break;
        	case 4:  //result

		// Result table for the winner: placeOrder[0] gives the winning racer, and the stake and
		// return shown are those on that racer only; key 5 then pays that return.
		pgg.setColor(255, 255, 255);
                pgg.fillRect(10, 22, screenWidth - 20, 95);
                pgg.setColor(106, 20, 20);
                pgg.fillRect(11, 23, screenWidth - 22, 29);
                pgg.setColor(109, 109, 109);
                pgg.fillRect(11, 23 + 29, screenWidth - 22, 16);
                pgg.setColor(0, 0, 0);
                pgg.fillRect(11, 23 + 29 + 16, screenWidth - 22, 16);
                pgg.setColor(109, 109, 109);
                pgg.fillRect(11, 23 + 29 + 16 + 16, screenWidth - 22, 16);
                pgg.setColor(0, 0, 0);
                pgg.fillRect(11, 23 + 29 + 16 + 16 + 16, screenWidth - 22, 16);
                pgg.setFont(game.font);

                game.textRenderer.setFont(AirRacing.titleFont);
                game.textRenderer.drawString("RESULT", screenWidth/2,  30, Graphics.TOP|Graphics.HCENTER);
                pgg.drawImage(modeImages[0], 17, 26, Graphics.TOP|Graphics.LEFT);
                pgg.drawImage(modeImages[0], 11 + screenWidth - 22 - 26, 26, Graphics.TOP|Graphics.LEFT);

		game.fontRenderer.setStyle(1);
			game.fontRenderer.drawString(pgg,new StringBuffer().append("Winner is No").append(placeOrder[0]+1).toString(), screenWidth/2, 56, Graphics.TOP|Graphics.HCENTER);
			game.fontRenderer.drawString(pgg,new StringBuffer().append("Name: ").append(pilotNames[placeOrder[0]]).toString(), screenWidth/2, 72, Graphics.TOP|Graphics.HCENTER);
			game.fontRenderer.drawString(pgg,new StringBuffer().append("Your stake: ").append(racerStake[placeOrder[0]]).toString(), screenWidth/2, 88, Graphics.TOP|Graphics.HCENTER);
			game.fontRenderer.drawString(pgg,new StringBuffer().append("Your Return: ").append(racerReturn[placeOrder[0]]).toString(), screenWidth/2, 104, Graphics.TOP|Graphics.HCENTER);
			break;
	default: break;
			}
if(racePhase!=2){
			pgg.drawImage(panelImage, 0, screenHeight, Graphics.BOTTOM|Graphics.LEFT);	//game panel bottom of screen

			//draw vertical grid lines of the progress chart
			pgg.setColor(0,0,0);
			pgg.drawLine(41, 263, 41, 286);
			pgg.drawLine(57, 263, 57, 286);
			pgg.drawLine(73, 263, 73, 286);
			pgg.drawLine(89, 263, 89, 286);
			pgg.drawLine(105, 263, 105, 286);
			pgg.drawLine(121, 263, 121, 286);
			pgg.drawLine(137, 263, 137, 286);
			pgg.drawLine(153, 263, 153, 286);
			pgg.drawLine(169, 263, 169, 286);
			pgg.drawLine(185, 263, 185, 286);
	  		pgg.drawLine(201, 263, 201, 286);
			//draw horizontal grid lines
			pgg.setColor(0,0,0);
			pgg.drawLine(41, 266, 201, 266);
			pgg.drawLine(41, 270, 201, 270);
			pgg.drawLine(41, 274, 201, 274);
			pgg.drawLine(41, 278, 201, 278);
			pgg.drawLine(41, 282, 201, 282);

			//one marker per racer
			pgg.setColor(255,51,0);
			// Each racer gets a 4-pixel marker in its own row, 4 pixels below the previous, in the
			// same colour as its swatch in the betting table. x is 5 -
			// trackOffsetA*160/courseLength + racerPosition + 32, so the ground scroll moves all
			// markers right: trackOffsetA -1250 adds 80, and racerPosition 30 then puts the marker
			// at 147.
			pgg.fillRect((5-trackOffsetA*160/courseLength)+racerPosition[0]+32, 263-1, 4, 4);
			pgg.setColor(51,51,153);
			pgg.fillRect((5-trackOffsetA*160/courseLength)+racerPosition[1]+32, 263+3, 4, 4);
			pgg.setColor(0,0,0);
			pgg.fillRect((5-trackOffsetA*160/courseLength)+racerPosition[2]+32, 263+7, 4, 4);
			pgg.setColor(51,204,4);
			pgg.fillRect((5-trackOffsetA*160/courseLength)+racerPosition[3]+32, 263+11, 4, 4);
			pgg.setColor(255,0,204);
			pgg.fillRect((5-trackOffsetA*160/courseLength)+racerPosition[4]+32, 263+15, 4, 4);
			pgg.setColor(255,204,0);
			pgg.fillRect((5-trackOffsetA*160/courseLength)+racerPosition[5]+32, 263+19, 4, 4);
}
		break;
		default: break;
	     }
		break; //game mode screen

	      case 1:  //round scorecard
	      {
		// Round scorecard on the menu background that loader state 2011 provides.
		pgg.drawImage(bgLayer1, 0, 0, Graphics.TOP|Graphics.LEFT);
		game.textRenderer.setFont(AirRacing.titleFont);
		game.textRenderer.drawString("SCORECARD", screenWidth/2, 110, Graphics.TOP|Graphics.HCENTER);
		game.fontRenderer.setStyle(1);
		game.fontRenderer.drawString(pgg,"Time:",game.width/2-65,screenHeight/2-20+20,Graphics.TOP|Graphics.LEFT);
		//flying time without the penalty for missed gates
		int raceTime=elapsedSeconds-gatesMissed*4;
		StringBuffer timeText;
		// Race time as mm:ss followed by the two hundredths digits. For 75 seconds the minutes are
		// 1 and the seconds 15, and with hundredths 3 and 7 the text is 01:15:37.
		if(raceTime<60){
			timeText=new StringBuffer().append((raceTime<10)?"00:0":"00:").append(raceTime);
		}else{
			timeText=new StringBuffer().append("0").append(raceTime/60).append((raceTime-raceTime/60*60<10)?":0":":").append(raceTime-raceTime/60*60);
		}
		game.fontRenderer.drawString(pgg,timeText.append(":").append(hundredthsA).append("").append(hundredthsB).toString(),game.width/2+20,screenHeight/2-20+20,Graphics.TOP|Graphics.LEFT);
		game.fontRenderer.drawString(pgg,"Gates Missed:",game.width/2-65,screenHeight/2-5+20,Graphics.TOP|Graphics.LEFT);
		game.fontRenderer.drawString(pgg,new StringBuffer().append("").append(gatesMissed).toString(),game.width/2+20,screenHeight/2-5+20,Graphics.TOP|Graphics.LEFT);
		game.fontRenderer.drawString(pgg,"Penalty:",game.width/2-65,screenHeight/2+10+20,Graphics.TOP|Graphics.LEFT);
		// The penalty is 4 seconds per missed gate with zero hundredths: three misses give 12
		// seconds, shown as 00:12:00.
		int penalty=gatesMissed*4;
		StringBuffer penaltyText;
		if(penalty<60){
			penaltyText=new StringBuffer().append((penalty<10)?"00:0":"00:").append(penalty);
		}else{
			penaltyText=new StringBuffer().append("0").append(penalty/60).append((penalty-penalty/60*60<10)?":0":":").append(penalty-penalty/60*60);
		}
		game.fontRenderer.drawString(pgg,penaltyText.append(":00").toString(),game.width/2+20,screenHeight/2+10+20,Graphics.TOP|Graphics.LEFT);
		game.fontRenderer.drawString(pgg,"Total Time:",game.width/2-65,screenHeight/2+25+20,Graphics.TOP|Graphics.LEFT);
		StringBuffer totalText;
		// Total time uses elapsedSeconds, which already includes the penalty.
		if(elapsedSeconds<60){
			totalText=new StringBuffer().append((elapsedSeconds<10)?"00:0":"00:").append(elapsedSeconds);
		}else{
			totalText=new StringBuffer().append("0").append(elapsedSeconds/60).append((elapsedSeconds-elapsedSeconds/60*60<10)?":0":":").append(elapsedSeconds-elapsedSeconds/60*60);
		}
		game.fontRenderer.drawString(pgg,totalText.append(":").append(hundredthsA).append("").append(hundredthsB).toString(),game.width/2+20,screenHeight/2+25+20,Graphics.TOP|Graphics.LEFT);
		game.fontRenderer.drawString(pgg,"Level Score:",game.width/2-65,screenHeight/2+40+20,Graphics.TOP|Graphics.LEFT);
		game.fontRenderer.drawString(pgg,new StringBuffer().append("").append(levelScore).toString(),game.width/2+20,screenHeight/2+40+20,Graphics.TOP|Graphics.LEFT);
		game.fontRenderer.drawString(pgg,"Total Score:",game.width/2-65,screenHeight/2+55+20,Graphics.TOP|Graphics.LEFT);
		game.fontRenderer.drawString(pgg,new StringBuffer().append("").append(totalScore).toString(),game.width/2+20,screenHeight/2+55+20,Graphics.TOP|Graphics.LEFT);
		game.fontRenderer.setStyle(2);
		// Same rule as the scoring in phase 5: qualified when elapsedSeconds does not exceed
		// qualifyTime. Key 5 then advances or leaves by the same rule.
		if(qualifyTime>=elapsedSeconds){
			game.fontRenderer.drawString(pgg,"You have qualified",screenWidth/2,screenHeight/2+70+30,Graphics.TOP|Graphics.HCENTER);
			game.fontRenderer.drawString(pgg,"for the next round",screenWidth/2,screenHeight/2+80+30,Graphics.TOP|Graphics.HCENTER);
		}else{
			game.fontRenderer.drawString(pgg,"You are disqualified.",screenWidth/2,screenHeight/2+70+30,Graphics.TOP|Graphics.HCENTER);
			game.fontRenderer.drawString(pgg,"Game Over",screenWidth/2,screenHeight/2+80+30,Graphics.TOP|Graphics.HCENTER);
		}
		break;
	      }

	      // Loader for the menus after a race mode is chosen: releases the race images, loads the
	      // chooser or betting set and moves to state 221 or 222 within one paint.
	      case 22: //load menu images for the chosen mode
		releaseImages();
		switch(raceMode){
		case 1:
			try{
				// The racer chooser uses the menu background and the six sp preview images.
				bgLayer1 = Image.createImage("/menubg.png");
				racerImages = new Image[6];
				for(int k=0; k<racerImages.length; k++){
					racerImages[k] = Image.createImage("/sp".concat(String.valueOf(k)).concat(".png"));
				}
			}
			catch(Exception e){
				System.out.println("Error in image loading".concat(String.valueOf(String.valueOf(e))));
			}
			for(int k=0; k<nameScroll.length; k++){
				nameScroll[k]=0;
			}
			screenState=221;
			break;
		case 2:
			releaseImages();
			try{pilotPortraits = new Image[6];
		           for(int k=0; k<pilotPortraits.length; k++){
			      pilotPortraits[k] = Image.createImage("/pil".concat(String.valueOf(k)).concat(".png"));
			    }
		    }
		    catch(Exception e){
			System.out.println("Error in image loading".concat(String.valueOf(String.valueOf(e))));
		    }
		// Clears per-racer state before generateOdds rolls new odds. The odds must be rolled
		// before any race, because the speed rolls divide by oddsNumer.
		for(int k=0; k<racerStake.length; k++){
			racerStake[k]=0;
			racerReturn[k]=0;
			oddsNumer[k]=0;
			oddsDenom[k]=0;
		 	racerWorldX[k]=0;
	 		racerMoveDir[k]=0;
			racerBob[k]=0;
			racerScreenX[k]=0;
			racerPosition[k]=0;
			racerSpeedState[k]=0;
			rollResult[k]=0;
			rollChoice[k]=0;
			prevSpeedState[k]=0;
			placeOrder[k]=k;
			}

			// The banner restarts below the screen at y 300 and slides in; resetRace below also
			// sets bannerActive so it shows.
			bannerState=1;
			bannerY=300;
			bannerTimer=0;
			bannerDone=false;
			resetRace();
			generateOdds();

			// A balance above 10 carries over from the menu canvas; 10 or less restarts with 500
			// and shows the introduction text again.
			if(game.menuCanvas.wagerCash>10){
			 if(totalScore!=game.menuCanvas.wagerCash){
			 totalScore=game.menuCanvas.wagerCash;
			}
      }else{
 		game.menuCanvas.wagerCash=500;
	 	totalScore=500;
	 	betPlaced=0;
      }
	      screenState=222;
	      break;
		default: break;
		}
		break;

	      case 221: //choose racer
	      {
		pgg.setColor(0,0,0);
		pgg.fillRect(0,0,screenWidth,screenHeight);
		pgg.setColor(102,102,102);
		pgg.fillRect(0,22,screenWidth,65);
		pgg.setColor(255,255,255);
		pgg.fillRect(0,screenHeight-14,screenWidth,14);
		game.textRenderer.setFont(AirRacing.titleFont);
		game.textRenderer.drawString("CHOOSE RACER", screenWidth/2, 5, Graphics.TOP|Graphics.HCENTER);
		//menuState 1-4 slide the next plane into view
		int nextPlane=(selectedPlane<5)?selectedPlane+1:0;
		// Pressing # sets menuState 1. Over the next four frames the current plane slides right by
		// a quarter screen per frame while the next one follows one screen width to its left; at
		// step 4 selectedPlane advances, wrapping from 5 to 0, and the slide ends.
		switch(menuState){
		case 0:
			pgg.drawImage(racerImages[selectedPlane], 55, 32, Graphics.TOP|Graphics.LEFT);
			break;
		case 1:
			pgg.drawImage(racerImages[selectedPlane], 23+screenWidth/4+32, 32, Graphics.TOP|Graphics.LEFT);
			pgg.drawImage(racerImages[nextPlane], 23+screenWidth/4-screenWidth+32, 32, Graphics.TOP|Graphics.LEFT);
			menuState=2;
			break;
		case 2:
			pgg.drawImage(racerImages[selectedPlane], 23+screenWidth/2+32, 32, Graphics.TOP|Graphics.LEFT);
			pgg.drawImage(racerImages[nextPlane], 23+screenWidth/2-screenWidth+32, 32, Graphics.TOP|Graphics.LEFT);
			menuState=3;
			break;
		case 3:
			pgg.drawImage(racerImages[selectedPlane], 23+screenWidth*3/4+32, 32, Graphics.TOP|Graphics.LEFT);
			pgg.drawImage(racerImages[nextPlane], 23+screenWidth*3/4-screenWidth+32, 32, Graphics.TOP|Graphics.LEFT);
			menuState=4;
			break;
		case 4:
			pgg.drawImage(racerImages[selectedPlane], 23+screenWidth+32, 32, Graphics.TOP|Graphics.LEFT);
			pgg.drawImage(racerImages[nextPlane], 23+screenWidth-screenWidth+32, 32, Graphics.TOP|Graphics.LEFT);
			selectedPlane=(selectedPlane<racerImages.length-1)?selectedPlane+1:0;
			menuState=0;
			break;
		default: break;
		}
		game.fontRenderer.setStyle(1);
		// Spec table: labels right-aligned just left of centre, values left-aligned just right of
		// it, in 20-pixel rows from y 120.
		for(int i3=0; i3<specLabels[selectedPlane].length; i3++){
			game.fontRenderer.drawString(pgg,specLabels[selectedPlane][i3],game.width/2-5,120+20*i3,Graphics.TOP|Graphics.RIGHT);
			game.fontRenderer.drawString(pgg,specValues[selectedPlane][i3],game.width/2+5,120+20*i3,Graphics.TOP|Graphics.LEFT);
		}
		game.fontRenderer.setStyle(0);
		game.fontRenderer.drawString(pgg,"Select(*)",2,screenHeight,Graphics.BOTTOM|Graphics.LEFT);
		game.fontRenderer.drawString(pgg,"Next(#)",screenWidth-2,screenHeight,Graphics.BOTTOM|Graphics.RIGHT);
		break;
	      }

       case 222: //game betting screen

		 // Betting table: a grey background, the balance line, a header row, six 20-pixel pilot
		 // rows from screenHeight/6+7 and a footer with total stake, max return and soft-key
		 // labels.
		 pgg.setColor(168, 168, 168);
		 pgg.fillRect(0,0,screenWidth,screenHeight);
		 pgg.setFont(game.font);
		 pgg.setColor(255, 255, 255);
		 pgg.fillRect(2,3, screenWidth-4, 22);
		 pgg.setColor(0, 0, 0);
		 pgg.drawString(new StringBuffer().append("Balance: $").append(totalScore).toString(), screenWidth-4, 4, Graphics.TOP|Graphics.RIGHT);
		 pgg.fillRect(2,3+21, screenWidth-2, 22);
		 pgg.setColor(0, 0, 0);
		 pgg.fillRect(0, screenHeight/6+5, screenWidth, 123);
		 pgg.setColor(255, 255, 234);
		 pgg.fillRect(2, screenHeight/6+7, screenWidth-4, 118);
		 pgg.setColor(242, 248, 241);
		 pgg.fillRect(13, screenHeight/6+7, 50, 118);
		 pgg.setColor(255, 255, 255);
		 pgg.fillRect(120, screenHeight/6+7, 60, 118);
		 pgg.setColor(168, 168, 168);
		 pgg.drawString("Name", 15, 25, Graphics.TOP|Graphics.LEFT);
		 pgg.drawString("Odds", 65, 25, Graphics.TOP|Graphics.LEFT);
		 pgg.drawString("Stake", 120, 25, Graphics.TOP|Graphics.LEFT);
		 pgg.drawString("Return", 180, 25, Graphics.TOP|Graphics.LEFT);
		 // A colour swatch per pilot row; the race progress markers use the same colours.
		 pgg.setColor(255, 51, 0);
		 pgg.fillRect(2, screenHeight/6+6, 11, 19);
		 pgg.setColor(51, 51, 153);
		 pgg.fillRect(2, screenHeight/6+6+20, 11, 19);
		 pgg.setColor(0, 0, 0);
		 pgg.fillRect(2, screenHeight/6+6+40, 11, 19);
		 pgg.setColor(51, 204, 4);
		 pgg.fillRect(2, screenHeight/6+6+60, 11, 19);
		 pgg.setColor(255, 0, 204);
		 pgg.fillRect(2, screenHeight/6+6+80, 11, 19);
		 pgg.setColor(255, 204, 0);
		 pgg.fillRect(2, screenHeight/6+6+100, 11, 19);
		  pgg.setColor(0, 0, 0);
		 pgg.fillRect(0, screenHeight/6+126, screenWidth, screenHeight-screenHeight/6-127);
		 pgg.setColor(255, 255, 234);
		 pgg.fillRect(2, screenHeight/6+128, screenWidth-4, screenHeight-screenHeight/6-131);
		 if(!showRecord){ //browse the pilots
			for(int n=0; n<pilotNames.length; n++){
				// The selected row is highlighted and its pilot name scrolls left inside the
				// 47-pixel name column.
				if(n==selectedRacer){
		  			pgg.setColor(0, 211, 255);
					pgg.fillRect(14, screenHeight/6+7+n*20, screenWidth-16, 18);
					pgg.setColor(255, 255, 255);
                    pgg.drawString(new StringBuffer().append("").append(n+1).toString(), 4, screenHeight/6+7+n*20, Graphics.TOP|Graphics.LEFT);
					pgg.setColor(0, 0, 0);
					pgg.setClip(15,screenHeight/6+7,47,124);
					//scroll the selected name through the name column
					pgg.drawString(pilotNames[n], 63-nameScroll[n], screenHeight/6+7+n*20, Graphics.TOP|Graphics.LEFT);
				// Each name scrolls one pixel per frame up to its own limit of 110..150 pixels and
				// then restarts.
				switch(n){
				 case 0: if(nameScroll[n]<120) nameScroll[n]+=1; else nameScroll[n]=0; break;
				 case 1: if(nameScroll[n]<130) nameScroll[n]+=1; else nameScroll[n]=0; break;
				 case 2: if(nameScroll[n]<120) nameScroll[n]+=1; else nameScroll[n]=0; break;
				 case 3: if(nameScroll[n]<130) nameScroll[n]+=1; else nameScroll[n]=0; break;
				 case 4: if(nameScroll[n]<110) nameScroll[n]+=1; else nameScroll[n]=0; break;
				 case 5: if(nameScroll[n]<150) nameScroll[n]+=1; else nameScroll[n]=0; break;
				 default: break;
				}

				// The clip returns to the full 240 by 320 area before the other columns are drawn.
				pgg.setClip(0,0,240,320);
				pgg.fillRect(2,screenHeight/6+25+n*20, screenWidth-4, 2);
				pgg.setColor(0, 0, 0);
				pgg.drawString(new StringBuffer().append("").append(racerStake[n]).toString(), 120, screenHeight/6+7+n*20, Graphics.TOP|Graphics.LEFT);
				pgg.drawString(new StringBuffer().append("").append(racerReturn[n]).toString(), 180, screenHeight/6+7+n*20, Graphics.TOP|Graphics.LEFT);
				// After generateOdds, aircraftNames holds the odds strings, so this column shows
				// the odds.
				pgg.drawString(new StringBuffer().append("").append(aircraftNames[n]).toString(), 65, screenHeight/6+7+n*20, Graphics.TOP|Graphics.LEFT);

			}else{
				pgg.setColor(255, 255, 255);
                pgg.drawString(new StringBuffer().append("").append(n+1).toString(), 4, screenHeight/6+7+n*20, Graphics.TOP|Graphics.LEFT);
				pgg.setColor(0, 0, 0);
				pgg.setClip(15,screenHeight/6+7,47,124);
				pgg.drawString(pilotNames[n], 15, screenHeight/6+7+n*20, Graphics.TOP|Graphics.LEFT);
				pgg.setClip(0,0,240,320);
				pgg.fillRect(2, screenHeight/6+25+n*20, screenWidth-4, 2);
				pgg.drawString(new StringBuffer().append("").append(racerStake[n]).toString(), 120, screenHeight/6+7+n*20, Graphics.TOP|Graphics.LEFT);
				pgg.drawString(new StringBuffer().append("").append(racerReturn[n]).toString(), 180, screenHeight/6+7+n*20, Graphics.TOP|Graphics.LEFT);
				pgg.drawString(new StringBuffer().append("").append(aircraftNames[n]).toString(), 65, screenHeight/6+7+n*20, Graphics.TOP|Graphics.LEFT);
				}
		}
       }else{  //set the stake of the selected pilot

		 // Stake mode: the selected row's stake cell turns green and its stake is drawn in red.
		 // The } glyph appears when the stake can be lowered and { when cash remains to raise it.
		 for(int n=0; n<pilotNames.length; n++){
			if(n==selectedRacer){
		  		pgg.setColor(0, 211, 255);
				pgg.fillRect(14, screenHeight/6+7+n*20, screenWidth-16, 18);
				pgg.setColor(21, 255, 0);
				pgg.fillRect(119, screenHeight/6+7+n*20, 60, 18);
				if(racerStake[n]>0){
				game.fontRenderer.setStyle(0);
				game.fontRenderer.drawString(pgg,"}", 172, screenHeight/6+7+n*20+10, Graphics.TOP|Graphics.HCENTER) ;
				}
				if(totalScore>0){
				game.fontRenderer.setStyle(0);
				game.fontRenderer.drawString(pgg,"{", 172, screenHeight/6+7+n*20-2, Graphics.TOP|Graphics.HCENTER) ;
				}
				pgg.setColor(255, 255, 255);
                pgg.drawString(new StringBuffer().append("").append(n+1).toString(), 4, screenHeight/6+7+n*20, Graphics.TOP|Graphics.LEFT);
				pgg.setColor(0, 0, 0);
				pgg.setClip(15,screenHeight/6+7,47,122);
				pgg.drawString(pilotNames[n], 15, screenHeight/6+7+n*20, Graphics.TOP|Graphics.LEFT);
				pgg.setClip(0,0,240,320);
				pgg.fillRect(2, screenHeight/6+25+n*20, screenWidth-4, 2);
				pgg.setColor(255, 0, 0);
				pgg.drawString(new StringBuffer().append("").append(racerStake[n]).toString(), 120, screenHeight/6+7+n*20, Graphics.TOP|Graphics.LEFT);
				pgg.setColor(0, 0, 0);
				pgg.drawString(new StringBuffer().append("").append(racerReturn[n]).toString(), 180, screenHeight/6+7+n*20, Graphics.TOP|Graphics.LEFT);
				pgg.drawString(new StringBuffer().append("").append(aircraftNames[n]).toString(), 65, screenHeight/6+7+n*20, Graphics.TOP|Graphics.LEFT);

		}else{
				pgg.setColor(255, 255, 255);
                pgg.drawString(new StringBuffer().append("").append(n+1).toString(), 4, screenHeight/6+7+n*20, Graphics.TOP|Graphics.LEFT);
				pgg.setColor(0, 0, 0);
				pgg.setClip(15,screenHeight/6+7,47,124);
				pgg.drawString(pilotNames[n], 15, screenHeight/6+7+n*20, Graphics.TOP|Graphics.LEFT);
				pgg.setClip(0,0,240,320);
				pgg.fillRect(2, screenHeight/6+25+n*20, screenWidth-4, 2);
				pgg.drawString(new StringBuffer().append("").append(racerStake[n]).toString(), 120, screenHeight/6+7+n*20, Graphics.TOP|Graphics.LEFT);
				pgg.drawString(new StringBuffer().append("").append(racerReturn[n]).toString(), 180, screenHeight/6+7+n*20, Graphics.TOP|Graphics.LEFT);
				pgg.drawString(new StringBuffer().append("").append(aircraftNames[n]).toString(), 65, screenHeight/6+7+n*20, Graphics.TOP|Graphics.LEFT);
			}
		 }
       }

	 // Column separators at x 13, 63, 118 and 178.
	 pgg.setColor(0, 0, 0);
         pgg.fillRect(13, screenHeight/6+7, 1, 118);
         pgg.fillRect(63, screenHeight/6+7, 1, 118);
	 pgg.fillRect(118, screenHeight/6+7, 1, 118);
	 pgg.fillRect(178, screenHeight/6+7, 1, 118);
	 pgg.setColor(11, 90, 36);
         pgg.drawString("Total Stake:", 3, screenHeight/6+135, Graphics.TOP|Graphics.LEFT);
	 pgg.drawString("Max Return:", screenWidth/2, screenHeight/6+135, Graphics.TOP|Graphics.LEFT);
	 pgg.setColor(0, 0, 0);
	  pgg.fillRect(0, screenHeight-14, screenWidth, 14);
	 game.fontRenderer.setStyle(1);
	 game.fontRenderer.drawString(pgg,"Save(*)", 2, screenHeight, Graphics.BOTTOM|Graphics.LEFT);
	 game.fontRenderer.drawString(pgg,"Bet(#)", screenWidth-2, screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
	 pgg.setColor(0, 0, 0);
	 // totalStake is refreshed only when a stake is confirmed, and maxReturn whenever settleBet
	 // runs.
	 pgg.drawString(new StringBuffer().append("$").append(totalStake).toString(), 3, screenHeight/6+157, Graphics.TOP|Graphics.LEFT);
	 pgg.drawString(new StringBuffer().append("$").append(maxReturn).toString(), screenWidth/2, screenHeight/6+157, Graphics.TOP|Graphics.LEFT);

	// Overlays draw in this order, so the banner lies on top of the pilot history and the dialogs.
	if(betPlaced==1){
		if(minBetDialog>0){
            		drawMinBetDialog(pgg);
        	}
		if(affirmDialog>0){
           		drawAffirmDialog(pgg);
         	}
		if(tutorialDialog>0){
        		drawPilotInfo(pgg);
         	}
		if(bannerActive>0){
        		drawBanner(pgg);
         	}
	 }else{ //introduction text
		// Before the first 5 press the introduction box covers the table.
		pgg.setColor(255, 255, 255);
		pgg.fillRect(10,74,screenWidth-20,147);
		pgg.setColor(0,0,0);
		pgg.fillRect(12,76,screenWidth-24,143);
		game.menuCanvas.textLines=new String[] {"Race for glory and",
	                                 "reward at the Air",
	                                 "Racing championships.",
	       				 "Study the pilots,",
					  "their history and the",
					  "odds to bet on the",
					  "winners and collect",
					"more virtual cash",
					 "than any other punter.",
					"Watch out, here come",
					"the planes"
	                                 }; game.menuCanvas.drawPagedList(pgg,game.menuCanvas.textLines,screenWidth/2,84,11,12,1);
	 }
        break;

		// Loader for the scorecard: stops the music, replaces the race images with the menu
		// background and shows state 1.
		case 2011:   //load the scorecard background
			if(game.soundState==0){
			try{game.music.stop();}catch(Exception e){}
			    }
                        releaseImages();
			try{
 			 bgLayer1 = Image.createImage("/menubg.png");
			}
		       catch(Exception e){
			  System.out.println("Error in image loading".concat(String.valueOf(String.valueOf(e))));
		      }
			screenState=1;
			break;
		// Loader for a time-trial round: loads the same set as loadImages does for mode 1 with the
		// chosen plane, places the clouds, resets the race and enters state 0.
		case 2210: //load race images
			releaseImages();
			try{
			 	bgLayer1 = Image.createImage("/bg1.png");
                    		bgLayer2 = Image.createImage("/bg2.png");
                    		bgLayer3 = Image.createImage("/bg3.png");
                    		bgLayer4 = Image.createImage("/bg4.png");
                    		bgLayer5 = Image.createImage("/bg5.png");
				bgLayer6 = Image.createImage("/bg6.png");
		 		bgLayer7 = Image.createImage("/bg7.png");
				bgLayer8 = Image.createImage("/bg8.png");
				countdownImage = Image.createImage("/start3.png");
				checkpointGate1 = Image.createImage("/checkpoint1.png");
		    		checkpointGate2 = Image.createImage("/checkpoint2.png");
		       		startMarker = Image.createImage("/start.png");
			    	shadowDownImage = Image.createImage("/shadowd.png");
			    	shadowUpImage = Image.createImage("/shadowu.png");
			    	cloudImage = Image.createImage("/cloud.png");
			    	panelImage = Image.createImage("/panel1.png");

                    bigDigitImages = new Image[11];
                    digitImages = new Image[11];
                    for (int j = 0; j < 11; j++)
                    {
                        bigDigitImages[j] = Image.createImage("/q".concat(String.valueOf(j)).concat(".png"));
                        digitImages[j] = Image.createImage("/t".concat(String.valueOf(j)).concat(".png"));
                    }

                    planeFrames = new Image[8];
                    for (int k = 0; k < 8; k++)
                        planeFrames[k] = Image.createImage("/".concat(String.valueOf(selectedPlane)).concat("planeb").concat(String.valueOf(k+1)).concat(".png"));

                    lightImages = new Image[3];
                    for (int x = 0; x < 3; x++)
                        lightImages[x] = Image.createImage("/light".concat(String.valueOf(x)).concat(".png"));

                    planeDownImage = Image.createImage("/".concat(String.valueOf(selectedPlane)).concat("planed").concat(".png"));
                    planeUpImage = Image.createImage("/".concat(String.valueOf(selectedPlane)).concat("planeu").concat(".png"));

                    planeTurnLeftDown = new Image[2];
                    planeTurnRightDown = new Image[2];
                    planeTurnLeftUp = new Image[2];
                    planeTurnRightUp = new Image[2];
                    fireImages = new Image[10];
                    smokeImages = new Image[6];

                    for(int u=0; u<fireImages.length; u++)
                        fireImages[u] = Image.createImage("/fire".concat(String.valueOf(u)).concat(".png"));//drawn on screen

                    for(int p=0; p<smokeImages.length; p++)
                        smokeImages[p] = Image.createImage("/smoke".concat(String.valueOf(p)).concat(".png"));//drawn on screen

                    for (int r =0; r<planeTurnLeftDown.length; r++){
                        planeTurnLeftDown[r] = Image.createImage("/".concat(String.valueOf(selectedPlane)).concat("planedl").concat(String.valueOf(r+1)).concat(".png"));	//plane images facing down
                        planeTurnRightDown[r] = Image.createImage("/".concat(String.valueOf(selectedPlane)).concat("planedr").concat(String.valueOf(r+1)).concat(".png"));	//plane images facing down
                        planeTurnLeftUp[r] = Image.createImage("/".concat(String.valueOf(selectedPlane)).concat("planeul").concat(String.valueOf(r+1)).concat(".png"));//plane images facing up
                        planeTurnRightUp[r] = Image.createImage("/".concat(String.valueOf(selectedPlane)).concat("planeur").concat(String.valueOf(r+1)).concat(".png"));//plane images facing up
                    }
			    }
		      catch(Exception e){
			  System.out.println("Error in image loading".concat(String.valueOf(String.valueOf(e))));
		      }
	     		// cloudX1 returns to its start layout and cloudX2 gets 0..282 at random. The
	     		// second cloud sits halfway between this cloud's height and the next one's, except
	     		// for the last two entries, which get a random height on the course; entry 0 gives
	     		// 120 + (151-120)/2 = 135.
	     		for(int g=0; g<cloudX1.length; g++){
		 	 cloudX1[g]=cloudStartX[g];
	 		cloudX2[g]=Math.abs(random.nextInt()%283);
		 	cloudY2[g]=(g<cloudX1.length-1-1)?cloudY1[g]+(cloudY1[g+1]-cloudY1[g])/2:Math.abs(random.nextInt()%(trackLength*4));
			}

			resetRace();
			screenState=0;
			break;

		// Loader for a betting race: loads the racer, countdown, sky, ground and finish images,
		// resets the race and enters state 0.
		case 2220: //load betting race images
			releaseImages();
			try{
                   racerImages = new Image[6];
                   digitImages = new Image[4];

                   for(int k=0; k<racerImages.length; k++)
                       racerImages[k] = Image.createImage("/p".concat(String.valueOf(k+1)).concat("0.png"));

                   for(int k=0; k<digitImages.length; k++)
                       digitImages[k] = Image.createImage("/start".concat(String.valueOf(k)).concat(".png"));

                   smokeImages = new Image[6];
                   for(int k=0; k<smokeImages.length; k++)
                       smokeImages[k] = Image.createImage("/smoke".concat(String.valueOf(k)).concat(".png"));

                   bgLayer1 = Image.createImage("/bbg1.png");
                   bgLayer2 = Image.createImage("/bbg2.png");
                   bgLayer3 = Image.createImage("/bbg3.png");
                   bgLayer4 = Image.createImage("/bbg4.png");
                   bgLayer5 = Image.createImage("/bbg5.png");
                   startMarker = Image.createImage("/start.png");
                   arrowImage = Image.createImage("/arl.png");
                   skyImage = Image.createImage("/sky.png");
                   panelImage = Image.createImage("/panel2.png");

                   cloudImage1 = Image.createImage("/cloud1.png");
                   cloudImage2 = Image.createImage("/cloud2.png");
                   cloudImage3 = Image.createImage("/cloud3.png");
                   checkpointGate1 = Image.createImage("/checkpoint3.png");
                   modeImages = new Image[2];
                   for(int k = 0; k < modeImages.length; k++)
                        modeImages[k] = Image.createImage("/imgmode".concat(String.valueOf(k)).concat(".png"));
		    }
		    catch(Exception e){
			System.out.println("Error in image loading".concat(String.valueOf(String.valueOf(e))));
		    }
			resetRace();
			screenState=0;
			break;

       default:
     	break;

     }

}else{//game is paused
	// Paused: the music stops and only a PAUSED band is drawn over what was on screen.
	if(game.soundState==0){
  		try{
  			game.music.stop();
  			}catch(Exception e){}
  			}
	pgg.setColor(0,0,0);
        pgg.fillRect(0, screenHeight/2-15, screenWidth, 30);
	game.textRenderer.setFont(AirRacing.titleFont);
   	game.textRenderer.drawString("PAUSED", screenWidth/2, screenHeight/2-15+8, Graphics.TOP|Graphics.HCENTER);
	}

      // A black strip covers the bottom 20 pixels of the fixed 240 by 320 area in every state.
      pgg.setColor(0,0,0);
      pgg.fillRect(0,300,240,20);

   }

   /**
    * Key handling only changes fields that the next paint reads; the negative device codes share
    * branches with the digit and soft keys named beside them.
    */
   public final void keyPressed(int keyCode) {
       switch (keyCode) {
	case -7:
        case KEY_POUND:
              switch(screenState){
		// # toggles pause in the race and repaints at once; returning skips the rest.
		case 0: paused=(!paused); repaint(); return;
		case  221: if(menuState==0){ menuState=1; return; } break;
		case  222:
		if(betPlaced==1){
	        // In browse mode with a confirmed stake above 0, the balance is handed to the menu
	        // canvas, saveWagerScore is called, and loader 2220 starts the race.
	        if(!showRecord&&totalStake>0){ //go to the race
			game.menuCanvas.wagerCash=totalScore;
			game.nameForm.saveWagerScore();
			screenState=2220;
	 	   }else if(!showRecord&&totalStake==0){
	 		// # with nothing staked toggles the minimum bet dialog.
	 		minBetDialog=(minBetDialog==1)?0:1;
	 	   }

	 	  // # in stake mode toggles the affirm dialog, so a stake must be confirmed with 5 first.
	 	  if(showRecord){
	 	   	affirmDialog=(affirmDialog==1)?0:1;
      	       	   }
		    if(tutorialDialog==1) tutorialDialog=0;
	       }
		break;
		default: break;
	     }
	   break;
        case -6:
        case KEY_STAR:
        if(paused==false) switch(screenState){
	 // * during a race stops the music and shows the menu canvas with AirRacing.state 15.
	 case 0: //in game
		if(game.soundState==0){
		 try{game.music.stop();}catch(Exception e){}
		}
		AirRacing.state=15;
	        game.display.setCurrent(game.menuCanvas);
	break;
	case 221:    //choose aircraft
	    // Starts the round loader only when no slide is running.
	    if(menuState==0){
   	    	screenState=2210; //load race images
	    }break;
        case 222:
		// * leaves to the menu canvas with state 18 unless the minimum bet dialog is open.
		if(betPlaced==1&&minBetDialog==0){
			quitToScores();
		}
	        break;
	default: break;
	}
	break;
	case -5:  //5
	case KEY_NUM5:
	 	  if(paused==false){
		 		switch(screenState){
		case 0:
		    	      switch(raceMode){
			      case 1:
			      // Time-trial key 5 steps through the instructions and round title, gives turbo
			      // on the flying legs and finishes the round.
			      switch(racePhase){
			      case  -1: racePhase=0; break;
			      case  0: racePhase=1; break;
			      case 2://turbo
   				   // Turbo doubles the speed until key release puts it back to 4; planeBob 3 also
   				   // switches the exhaust to fire.
   				   planeBob=3;
   				   planeSpeed*=2;
				  break;
			      case 4://turbo
				planeBob=-3;
                                planeSpeed*=2;
				 break;
			      case 5:
			    	if(game.soundState==0){
				    try{game.music.stop();}catch(Exception e){}
				    }
				if(qualifyTime>=elapsedSeconds){
			     	     levelScore=(qualifyTime-elapsedSeconds)*1150;
                  		    totalScore+=levelScore;
				    }
				   screenState=2011;
				break;
			      default:
			      break;
			      } break;
			      case 2:
			      // Betting key 5 moves from photo finish to ranking, from ranking to result, and
			      // from result to the next betting round.
			      switch(racePhase){
			      case -1: racePhase=0; break;
			     case 2:  racePhase=3; break;
	     		     case 3: //record the race result
	            		    // Results are recorded once, on leaving the ranking: the winner gains
	            		    // a win, the runner-up a second place, and the race count rises.
	            		    racesRun+=1;
			            racerWins[placeOrder[0]]=racerWins[placeOrder[0]]+1;
	            		    racerSeconds[placeOrder[1]]=racerSeconds[placeOrder[1]]+1;
				    racePhase=4;
				    break;
	      	     	    case 4: //collect the winnings
                                   if(game.soundState==0){
                                   try{game.music.stop();}catch(Exception e){}
                                   }
                                   // The winner's return is added to the balance; the stakes
                                   // themselves left the balance when they were raised. A stake of
                                   // 20 on a 7/2 winner returns 90, a net gain of 70. With more
                                   // than 10 left the betting screen is reloaded through state 22;
                                   // otherwise control goes back to the menu canvas.
                                   totalScore+=racerReturn[placeOrder[0]];
				   game.menuCanvas.wagerCash=totalScore;
			   	   saveGame();
				    if(totalScore>10){
				     resetRace();
			             screenState=22;
     			    		}else{quitToHub();}
                       		     break;
			      default:
			      break;
			      }break;
			      default: break;
			    }
                            break;
		case 1:
	        // A qualified round advances: round +1, qualifying time 5 seconds shorter, and the
	        // round loader 2210. Otherwise the menu canvas takes over with state 16.
	        if(elapsedSeconds<=qualifyTime){ //qualified, go to the next round
       	   	  roundNumber+=1;
	 	   qualifyTime-=5;
	           screenState=2210;
         	}else{
    		   quitToPause();
		}
		break;
		case  222:
		// The first press only dismisses the introduction.
		if(betPlaced==1){
			  for(int f2 = 0; f2 < nameScroll.length; f2++){
				nameScroll[f2] = 0;
	  		    }
		  // With no dialog open, 5 enters stake mode, or in stake mode sums all stakes, settles
		  // the selected pilot and returns to browse mode. With a dialog open it closes the
		  // minimum bet and affirm dialogs; the pilot history stays.
		  if(minBetDialog==0&&affirmDialog==0&&tutorialDialog==0){
			   if(!showRecord){
			  showRecord=true;
		  	   }else{//confirm the stake
			  	totalStake=racerStake[0]+racerStake[1]+racerStake[2]+racerStake[3]+racerStake[4]+racerStake[5];
			  	settleBet();
				showRecord=false;
			   }
		  }else{
			minBetDialog=0;
			affirmDialog=0;
		 }
	    }else{
			betPlaced=1;
		}
	        break;
		default: break;
		}
	  }
	break;
	case -4: //6
	case KEY_NUM6:
	  if(paused==false){
		     switch(screenState){
		      case  0:
			// Right turn: starts the down-leg turn in racePhase 2 or the up-leg turn in racePhase
			// 4; keyHeld keeps a repeat press from restarting it.
			switch(racePhase){
			  case 2:
			  if(keyHeld==0){
			   keyHeld=1;
	    		  planeState=86;
			   }break;

			  case 4:
                	  if(keyHeld==0){
                 	  keyHeld=1;
	       		  planeState=26;
                	  }break;

		     	  default: break;
			 }
		      break;
		      default: break;
	             }
	  }
	break;
	case -3: //4
	case KEY_NUM4:
	  if(paused==false){
		  switch(screenState){
		    case 0:
			switch(raceMode){
			case 1:
	       		 switch(racePhase){
	        	 case 2:
			  if(keyHeld==0){
			  keyHeld=1;
	    		  planeState=84;
			 }break;

	        	 case 4:
			  if(keyHeld==0){
			  keyHeld=1;
	    		  planeState=24;
		 	 }break;

		     	  default: break;
			 }
		 	break;
		   	default:
		   	break;
		  	}
		  break;
		 default: break;
        	 }
	  }
	break;

	case -2:  //8
        case KEY_NUM8:
		if(paused==false && screenState==222){
			if(betPlaced==1&&minBetDialog==0&&affirmDialog==0&&tutorialDialog==0){
         		for(int f2 = 0; f2 < nameScroll.length; f2++){
			 nameScroll[f2] = 0;
	  	    	}
				// Browse mode moves the selection down, wrapping 5 to 0; stake mode lowers the
				// stake by 10 and returns it to the balance, never going below 0.
				if(!showRecord){
					selectedRacer=(selectedRacer>=pilotNames.length-1)?0:selectedRacer+1;
				}else if(racerStake[selectedRacer]>0){
				 //lower the stake by 10
           				 totalScore+=10;
           			 	 racerStake[selectedRacer]=racerStake[selectedRacer]-10;
				}
			}
		}
	break;
	case -1: //2
	case KEY_NUM2:
		if(paused==false && screenState==222){
			if(betPlaced==1&&minBetDialog==0&&affirmDialog==0&&tutorialDialog==0){
		  for(int f2 = 0; f2 < nameScroll.length; f2++){
			 nameScroll[f2] = 0;
	  	   }
		 // Browse mode moves the selection up, wrapping 0 to 5; stake mode moves 10 from the
		 // balance to the stake if the balance has at least 10.
		 if(!showRecord){
		  	selectedRacer=(selectedRacer<=0)?selectedRacer+(pilotNames.length-1):selectedRacer-1;
		 }else if(totalScore>=10){
		   //raise the stake by 10
	          	totalScore-=10;
           		racerStake[selectedRacer]=racerStake[selectedRacer]+10;
		 }
			}
		}
	break;
	case KEY_NUM0: // toggles the pilot history
		// 0 opens or closes the pilot history, starting its text at the top.
		if(screenState==222 && betPlaced==1){
			textScroll=0;
			for(int f2 = 0; f2 < nameScroll.length; f2++){
				nameScroll[f2] = 0;
			}
			tutorialDialog=(tutorialDialog==0)?1:0;
		}
	break;
	default: break;
	}
}

    /**
     * Releasing keys undoes what keyPressed started: turbo ends and the speed returns to 4, and
     * steering drops back to the turn state so the next paint resumes straight flight.
     */
    public final void keyReleased(int keyCode) {
	 switch(keyCode){
	 case -5:
         case KEY_NUM5:
		  if(!paused){
		   	switch(screenState){
		        case 0:
			switch(raceMode){
			case 1:
				 switch(racePhase){
				 case 2:
				 case 4:
			 	  planeBob=0;
                                  planeSpeed=4;
				  break;
		     	  default:
			  break;
			 }
		 	break;
		  	default:
		   	break;
		}
		        break;
		        default: break;
                }
		  }
            break;
	 case -4: //6
         case KEY_NUM6:
	  if(!paused)
        	 switch(screenState){
		    case 0:
			 switch( racePhase){
		     	 case 2:
			 if(keyHeld==1){
        		        keyHeld=0;
	    		 	planeState=86;
				}
		         break;
		    	 case  4:
	                	if(keyHeld==1){
        		        keyHeld=0;
	    		 	planeState=26;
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
	 case -3: //4
         case KEY_NUM4:
	    if(!paused)
		   switch(screenState){
	       	   case 0:
			 switch(racePhase){
			 case 2:
			 if(keyHeld==1){
			 keyHeld=0;
	    		 planeState=84;
			  }break;

	         case 4: if(keyHeld==1){
			 keyHeld=0;
	    		 planeState=24;
			 }break;
		     	  default: break;
			 }
		 	break;
		  	default:
		   	break;
		  }
                break;
	 default: break;
	}
   }

   /**
    * Hands control back to the menu canvas with AirRacing.state 17; quitToScores and quitToPause
    * do the same with 18 and 16.
    */
   private void quitToHub(){
	AirRacing.state = 17;
	game.display.setCurrent(game.menuCanvas);
}

private void quitToScores(){
	AirRacing.state = 18;
	game.display.setCurrent(game.menuCanvas);
}

/**
 * Draws elapsedSeconds as mm:ss:hh from digitImages, 9 pixels per digit and 3 per colon: minutes
 * at x and x+9, colon at x+18, seconds at x+21 and x+30, colon at x+39, hundredths at x+42 and
 * x+51. For 83 seconds the digits read 01:23.
 */
private void drawElapsedTime(Graphics pgg, int circleX, int circleY)
{
	int min=elapsedSeconds/60;
	int sec=elapsedSeconds-min*60;

	//colons
	pgg.drawImage(digitImages[10], 9+9+circleX, 1+circleY, Graphics.TOP|Graphics.LEFT);
	pgg.drawImage(digitImages[10], 9+9+3+9+9+circleX, 1+circleY, Graphics.TOP|Graphics.LEFT);
	if(min<10){
		pgg.drawImage(digitImages[0], circleX, circleY, Graphics.TOP|Graphics.LEFT);
        pgg.drawImage(digitImages[min], 9+circleX, circleY, Graphics.TOP|Graphics.LEFT);
	}else{
	   	pgg.drawImage(digitImages[min/10], circleX, circleY, Graphics.TOP|Graphics.LEFT);
		pgg.drawImage(digitImages[min-(min/10)*10], 9+circleX, circleY, Graphics.TOP|Graphics.LEFT);
	}
	if(sec<10){
       		pgg.drawImage(digitImages[0], 9+9+3+circleX, circleY, Graphics.TOP|Graphics.LEFT);
		pgg.drawImage(digitImages[sec], 9+9+3+9+circleX, circleY, Graphics.TOP|Graphics.LEFT);
	}else{
       	pgg.drawImage(digitImages[sec/10], 9+9+3+circleX, circleY, Graphics.TOP|Graphics.LEFT);
       	pgg.drawImage(digitImages[sec-(sec/10)*10], 9+9+3+9+circleX, circleY, Graphics.TOP|Graphics.LEFT);
	}
       pgg.drawImage(digitImages[hundredthsA], 9+9+3+9+9+3+circleX, circleY, Graphics.TOP|Graphics.LEFT);
       pgg.drawImage(digitImages[hundredthsB], 9+9+3+9+9+3+9+circleX, circleY, Graphics.TOP|Graphics.LEFT);
  }

/**
 * Same layout as drawElapsedTime with the larger digits and qualifyTime.
 */
private void drawQualifyingTime(Graphics pgg, int circleX, int circleY)
{
	int min=qualifyTime/60;
	int sec=qualifyTime-min*60;

	//colons
	pgg.drawImage(bigDigitImages[10], 9+9+circleX, 1+circleY, Graphics.TOP|Graphics.LEFT);
	pgg.drawImage(bigDigitImages[10], 9+9+3+9+9+circleX, 1+circleY, Graphics.TOP|Graphics.LEFT);
	if(min<10){
		pgg.drawImage(bigDigitImages[0], circleX, circleY, Graphics.TOP|Graphics.LEFT);
        	pgg.drawImage(bigDigitImages[min], 9+circleX, circleY, Graphics.TOP|Graphics.LEFT);
	}else{
	   	pgg.drawImage(bigDigitImages[min/10], circleX, circleY, Graphics.TOP|Graphics.LEFT);
		pgg.drawImage(bigDigitImages[min-(min/10)*10], 9+circleX, circleY, Graphics.TOP|Graphics.LEFT);
	}
	if(sec<10){
       		pgg.drawImage(bigDigitImages[0], 9+9+3+circleX, circleY, Graphics.TOP|Graphics.LEFT);
		pgg.drawImage(bigDigitImages[sec], 9+9+3+9+circleX, circleY, Graphics.TOP|Graphics.LEFT);
	}else{
       	pgg.drawImage(bigDigitImages[sec/10], 9+9+3+circleX, circleY, Graphics.TOP|Graphics.LEFT);
       	pgg.drawImage(bigDigitImages[sec-(sec/10)*10], 9+9+3+9+circleX, circleY, Graphics.TOP|Graphics.LEFT);
	}
       //qualifying hundredths are always 99
       pgg.drawImage(bigDigitImages[9], 9+9+3+9+9+3+circleX, circleY, Graphics.TOP|Graphics.LEFT);
       pgg.drawImage(bigDigitImages[9], 9+9+3+9+9+3+9+circleX, circleY, Graphics.TOP|Graphics.LEFT);
  }

private void quitToPause(){
	AirRacing.state = 16;
	game.display.setCurrent(game.menuCanvas);
   }

/**
 * Left steering. Right of centre the plane itself moves toward the centre. At or left of centre
 * the view scrolls until scrollOffsetX would pass screenWidth/2-bgLayer1.getWidth(), then the
 * plane moves but keeps half its width on screen. With a 200-pixel background half, screen width
 * 240 and step 3, the view stops at -78, the last value from which another step would not pass
 * -80.
 */
private void scrollLeft(){

  if(planeX<=screenWidth/2){
   if(scrollOffsetX-moveStep>screenWidth/2-bgLayer1.getWidth()){
     scrollOffsetX-=moveStep;
     }
   else{
      if(planeX-moveStep>planeDownImage.getWidth()/2){
	planeX-=moveStep;
     	}
    }
   }else{
     planeX-=moveStep; }
}

/**
 * Mirror of scrollLeft: the view scrolls right up to bgLayer1.getWidth()-screenWidth/2, then the
 * plane moves until its right half would leave the screen.
 */
private void scrollRight(){

  if(planeX>=screenWidth/2){
   if(scrollOffsetX+moveStep<bgLayer1.getWidth()-screenWidth/2){
     scrollOffsetX+=moveStep;
	}else{
      if(planeX+moveStep<screenWidth-planeDownImage.getWidth()/2){
	planeX+=moveStep;
	}
     }
   }else{planeX+=moveStep;}

}

/**
 * Redraws the frozen race scene shifted down by photoOffsetY, with the racers in finishing order,
 * then covers the edges with a white and black frame and the PHOTO FINISH title.
 */
private void drawPhotoFinish(Graphics g)
{
	g.setColor(255, 255, 255);
	g.fillRect(0, 0, screenWidth, screenHeight);
	for(int i1 = 0; i1 < screenWidth / skyImage.getWidth() + 1; i1++)
		g.drawImage(skyImage, 0 + skyImage.getWidth() * i1, 0 + photoOffsetY, Graphics.TOP|Graphics.LEFT);
	for(int i1 = 0; i1 < courseLength / screenWidth + 3; i1++)
		if(0 + trackOffsetB + i1 * screenWidth > -screenWidth && 0 + trackOffsetB + i1 * screenWidth < screenWidth)
		{
			g.drawImage(cloudImage3, 134 + trackOffsetB + i1 * screenWidth, 49 + photoOffsetY, Graphics.TOP|Graphics.LEFT);
			g.drawImage(cloudImage2, 19 + trackOffsetB + i1 * screenWidth, 34 + photoOffsetY, Graphics.TOP|Graphics.LEFT);
			g.drawImage(cloudImage3, 86 + trackOffsetB + i1 * screenWidth, 20 + photoOffsetY, Graphics.TOP|Graphics.LEFT);
			g.drawImage(cloudImage1, 108 + trackOffsetB + i1 * screenWidth, 13 + photoOffsetY, Graphics.TOP|Graphics.LEFT);
		}
	for(int i1 = 0; i1 < courseLength / bgLayer2.getWidth() + 3; i1++)
		if(0 + (trackOffsetA + scrollTotalX) + i1 * bgLayer2.getWidth() > -screenWidth && 0 + (trackOffsetA + scrollTotalX) + i1 * bgLayer2.getWidth() < screenWidth)
			g.drawImage(bgLayer2, 0 + (trackOffsetA + scrollTotalX) + i1 * bgLayer2.getWidth(), 173 + photoOffsetY, Graphics.BOTTOM|Graphics.LEFT);
	for(int i1 = 0; i1 < courseLength / pylonSpacing + 3; i1++){
		g.drawImage(bgLayer3, 0 + (trackOffsetA + scrollTotalX) + i1 * pylonSpacing, 173 + photoOffsetY, Graphics.BOTTOM|Graphics.LEFT);
		g.drawImage(bgLayer4, 0 + (trackOffsetA + scrollTotalX) + bgLayer3.getWidth() + 2 + i1 * pylonSpacing, 173 + photoOffsetY, Graphics.BOTTOM|Graphics.LEFT);
		g.drawImage(bgLayer5, 0 + (trackOffsetA + scrollTotalX) + bgLayer3.getWidth() + 2 + bgLayer4.getWidth() + 2 + i1 * pylonSpacing, 173 + photoOffsetY, Graphics.BOTTOM|Graphics.LEFT);
	}
	for(int i1 = 0; i1 < courseLength / bgLayer1.getWidth() + 3; i1++)
		if(0 + (trackOffsetA + scrollTotalX) + i1 * bgLayer1.getWidth() > -screenWidth && 0 + (trackOffsetA + scrollTotalX) + i1 * bgLayer1.getWidth() < screenWidth)
			g.drawImage(bgLayer1, 0 + (trackOffsetA + scrollTotalX) + i1 * bgLayer1.getWidth(), screenHeight - 50 + photoOffsetY, Graphics.BOTTOM|Graphics.LEFT);
	for(int i1 = 0; i1 < 10; i1++){
		if(i1 >= 0){
			if(i1 < 9){
				g.drawImage(checkpointGate1, courseLength / 10 * (i1 + 1) + trackOffsetA + scrollTotalX - 5 + 138, 183 - lightOffset + photoOffsetY, Graphics.TOP|Graphics.LEFT);
				g.drawImage(checkpointGate1, courseLength / 10 * (i1 + 1) + trackOffsetA + scrollTotalX + 5 + 138, 210 + lightOffset + photoOffsetY, Graphics.TOP|Graphics.LEFT);
			}else{
				for(int i2 = 0; i2 < 5; i2++)
					g.drawImage(startMarker, courseLength + trackOffsetA + scrollTotalX - startMarker.getWidth() / 2 + 138, 181 + i2 * startMarker.getHeight() + photoOffsetY, Graphics.TOP|Graphics.LEFT);
			}
		}
	}
	//racers in finishing order
	for(int i1 = 0; i1 < placeOrder.length; i1++){
		// racerScreenX and placeOrder were swapped together, so place i1 draws racer
		// placeOrder[i1] at the x it finished with.
		g.drawImage(racerImages[placeOrder[i1]], racerScreenX[i1], racerY[placeOrder[i1]] + racerBob[placeOrder[i1]] + photoOffsetY, Graphics.VCENTER|Graphics.LEFT);
		g.drawImage(smokeImages[smokeFrames[0]], racerScreenX[i1] - 10 - 6, racerY[placeOrder[i1]] + racerBob[placeOrder[i1]] + photoOffsetY, Graphics.VCENTER|Graphics.RIGHT);
		g.drawImage(smokeImages[smokeFrames[1]], racerScreenX[i1] - 10 - 12, racerY[placeOrder[i1]] + racerBob[placeOrder[i1]] + photoOffsetY, Graphics.VCENTER|Graphics.RIGHT);
		g.drawImage(smokeImages[smokeFrames[2]], racerScreenX[i1] - 10 - 18, racerY[placeOrder[i1]] + racerBob[placeOrder[i1]] + photoOffsetY, Graphics.VCENTER|Graphics.RIGHT);
		g.drawImage(smokeImages[smokeFrames[3]], racerScreenX[i1] - 10 - 24, racerY[placeOrder[i1]] + racerBob[placeOrder[i1]] + photoOffsetY, Graphics.VCENTER|Graphics.RIGHT);
		g.drawImage(smokeImages[smokeFrames[4]], racerScreenX[i1] - 10 - 30, racerY[placeOrder[i1]] + racerBob[placeOrder[i1]] + photoOffsetY, Graphics.VCENTER|Graphics.RIGHT);
		g.drawImage(smokeImages[smokeFrames[5]], racerScreenX[i1] - 10 - 36, racerY[placeOrder[i1]] + racerBob[placeOrder[i1]] + photoOffsetY, Graphics.VCENTER|Graphics.RIGHT);
		g.drawImage(smokeImages[smokeFrames[6]], racerScreenX[i1] - 10 - 42, racerY[placeOrder[i1]] + racerBob[placeOrder[i1]] + photoOffsetY, Graphics.VCENTER|Graphics.RIGHT);
		g.drawImage(smokeImages[smokeFrames[7]], racerScreenX[i1] - 10 - 48, racerY[placeOrder[i1]] + racerBob[placeOrder[i1]] + photoOffsetY, Graphics.VCENTER|Graphics.RIGHT);
		g.drawImage(smokeImages[smokeFrames[8]], racerScreenX[i1] - 10 - 5, racerY[placeOrder[i1]] + racerBob[placeOrder[i1]] + photoOffsetY, Graphics.VCENTER|Graphics.RIGHT);
		g.drawImage(smokeImages[smokeFrames[9]], racerScreenX[i1] - 10 - 60, racerY[placeOrder[i1]] + racerBob[placeOrder[i1]] + photoOffsetY, Graphics.VCENTER|Graphics.RIGHT);
		g.drawImage(smokeImages[smokeFrames[10]], racerScreenX[i1] - 10 - 66, racerY[placeOrder[i1]] + racerBob[placeOrder[i1]] + photoOffsetY, Graphics.VCENTER|Graphics.RIGHT);
		g.drawImage(smokeImages[smokeFrame], racerScreenX[i1] - 10, racerY[placeOrder[i1]] + racerBob[placeOrder[i1]] + photoOffsetY, Graphics.VCENTER|Graphics.RIGHT);
	}
	//photo frame
	g.setColor(255, 255, 255);
	g.fillRect(0, 0, screenWidth, 25);
	g.fillRect(0, screenHeight - 5, 176, 5);
	g.fillRect(0, 0, 7, screenHeight);
	g.fillRect(screenWidth - 7, 0, 7, screenHeight);
	g.fillRect(4, screenHeight - 23, screenWidth - 7, 26);
	g.setColor(255, 255, 255);
	g.fillRect(4, 4, screenWidth - 8, 15);
	g.setColor(0, 0, 0);
	g.fillRect(0, screenHeight - 2, screenWidth, 2);
	g.fillRect(0, 0, 2, screenHeight);
	g.fillRect(screenWidth - 2, 0, 2, screenHeight);
	g.setColor(0, 0, 0);
	g.fillRect(7, 7, screenWidth - 14, 23);
	g.fillRect(7, 7, 2, screenHeight - 29);
	g.fillRect(screenWidth - 14 + 7 - 2, 7, 2, screenHeight - 29);
	g.fillRect(7, screenHeight - 23, screenWidth - 14, 2);
	game.textRenderer.setFont(AirRacing.titleFont);
	game.textRenderer.drawString("PHOTO FINISH", screenWidth/2, 12, Graphics.TOP|Graphics.HCENTER);
}

private void drawPilotInfo(Graphics graphics) {
	graphics.setColor(0, 0, 0);
	graphics.fillRect(10,13, screenWidth-20,277);
	graphics.setColor(106, 20, 20);
	graphics.fillRect( 12, 15, screenWidth-24, 275);
	graphics.setColor(255, 255, 234);
	graphics.fillRect( 12, 39, screenWidth-24, 251);
	graphics.setColor(255, 255, 255);
	graphics.setColor(255, 255, 255);
	graphics.drawString(pilotNames[selectedRacer], screenWidth/2, 20, Graphics.TOP|Graphics.HCENTER);
	graphics.setFont(game.font);
	graphics.setColor(0, 0, 0);
	graphics.drawString(new StringBuffer().append("Aircraft: ").append(specValues[selectedRacer][0]).toString(), 12, 39, Graphics.TOP|Graphics.LEFT);
	graphics.setColor(0, 0, 0);

	game.fontRenderer.setStyle(0);
	 switch(selectedRacer){
		 case 0:
			 game.fontRenderer.drawString(graphics,"Speed had a promising",game.width/2,55+textScroll,17);
 			game.fontRenderer.drawString(graphics,"start to his rookie",game.width/2,70+textScroll,17);
 			game.fontRenderer.drawString(graphics,"season, grabbing a",game.width/2,85+textScroll,17);
 			game.fontRenderer.drawString(graphics,"sensational fourth place",game.width/2,100+textScroll,17);
 			game.fontRenderer.drawString(graphics,"in his second race in",game.width/2,115+textScroll,17);
 			game.fontRenderer.drawString(graphics,"Budapest and taking 10th",game.width/2,130+textScroll,17);
 			game.fontRenderer.drawString(graphics,"place in the overall",game.width/2,145+textScroll,17);
			game.fontRenderer.drawString(graphics,"standings. But the young",game.width/2,160+textScroll,17);
			game.fontRenderer.drawString(graphics,"American has often failed",game.width/2,175+textScroll,17);
			game.fontRenderer.drawString(graphics,"to duplicate his strong",game.width/2,190+textScroll,17);
			game.fontRenderer.drawString(graphics,"performances on race day.",game.width/2,205+textScroll,17);
		 break;
		 case 1:
			 game.fontRenderer.drawString(graphics,"Arguably, one of the most",game.width/2,85+textScroll,17);
			game.fontRenderer.drawString(graphics,"famous pilots of his",game.width/2,100+textScroll,17);
			game.fontRenderer.drawString(graphics,"generation, Zack has won",game.width/2,115+textScroll,17);
			game.fontRenderer.drawString(graphics,"many awards in flying -",game.width/2,130+textScroll,17);
			game.fontRenderer.drawString(graphics,"but one still eludes him:",game.width/2,145+textScroll,17);
			game.fontRenderer.drawString(graphics,"The Air Race World Series.",game.width/2,160+textScroll,17);
		 break;
		 case 2:
			game.fontRenderer.drawString(graphics,"Winner of the last season,",game.width/2,85+textScroll,17);
			game.fontRenderer.drawString(graphics,"Scott has started this",game.width/2,100+textScroll,17);
			game.fontRenderer.drawString(graphics,"year with impressive wins",game.width/2,115+textScroll,17);
			game.fontRenderer.drawString(graphics,"in Rio, Rotterdam and San",game.width/2,130+textScroll,17);
			game.fontRenderer.drawString(graphics,"heaviest planes, Scott shows",game.width/2,145+textScroll,17);
			game.fontRenderer.drawString(graphics,"true spirit behind the throttle",game.width/2,160+textScroll,17);
		 break;
		 case 3:
			 game.fontRenderer.drawString(graphics,"Sergei has struggled",game.width/2,70+textScroll,17);
			game.fontRenderer.drawString(graphics,"with the Viking in",game.width/2,85+textScroll,17);
			game.fontRenderer.drawString(graphics,"windy conditions, but",game.width/2,100+textScroll,17);
			game.fontRenderer.drawString(graphics,"on a calm day, his",game.width/2,115+textScroll,17);
			game.fontRenderer.drawString(graphics,"performance cannot be",game.width/2,130+textScroll,17);
			game.fontRenderer.drawString(graphics,"touched and has been",game.width/2,145+textScroll,17);
			game.fontRenderer.drawString(graphics,"so capably demonstrated",game.width/2,160+textScroll,17);
			game.fontRenderer.drawString(graphics,"in the past.",game.width/2,175+textScroll,17);
		 break;
		 case 4:
			 game.fontRenderer.drawString(graphics,"Adam Ansell had a roller-",game.width/2,70+textScroll,17);
			game.fontRenderer.drawString(graphics,"coaster ride last season,",game.width/2,85+textScroll,17);
			game.fontRenderer.drawString(graphics,"winning in spectacular",game.width/2,100+textScroll,17);
			game.fontRenderer.drawString(graphics,"fashion in Bahrain but",game.width/2,115+textScroll,17);
			game.fontRenderer.drawString(graphics,"finishing last in London",game.width/2,130+textScroll,17);
			game.fontRenderer.drawString(graphics,"and crashing so heavily",game.width/2,145+textScroll,17);
			game.fontRenderer.drawString(graphics,"into a pylon at San Diego",game.width/2,160+textScroll,17);
			game.fontRenderer.drawString(graphics,"that he was forced to",game.width/2,175+textScroll,17);
			game.fontRenderer.drawString(graphics,"retire from that race",game.width/2,190+textScroll,17);
		 break;
		 case 5:
			game.fontRenderer.drawString(graphics,"Johnny Midnight, one of",game.width/2,55+textScroll,17);
			game.fontRenderer.drawString(graphics,"the rising stars of the",game.width/2,70+textScroll,17);
			game.fontRenderer.drawString(graphics,"world circuit is also",game.width/2,85+textScroll,17);
			game.fontRenderer.drawString(graphics,"the reigning World Poker",game.width/2,100+textScroll,17);
			game.fontRenderer.drawString(graphics,"champion, highlighting",game.width/2,115+textScroll,17);
			game.fontRenderer.drawString(graphics,"his varied interests and",game.width/2,130+textScroll,17);
			game.fontRenderer.drawString(graphics,"talents. Johnny brings",game.width/2,145+textScroll,17);
			game.fontRenderer.drawString(graphics,"the attitude to Air",game.width/2,160+textScroll,17);
			game.fontRenderer.drawString(graphics,"Racing as he does to",game.width/2,175+textScroll,17);
			game.fontRenderer.drawString(graphics,"the poker table.",game.width/2,190+textScroll,17);
			game.fontRenderer.drawString(graphics,"He gambles and wins.",game.width/2,205+textScroll,17);
		 break;
		 default: break;
	 }
	 //race record box
	 graphics.setColor(0, 0, 0);
	 graphics.fillRect(60, 225, 120, 47);
	 graphics.setColor(92, 92, 92);
	 graphics.fillRect(62, 242, 116, 13);
		graphics.setColor(255,255,255);
		graphics.drawLine(62, 241, 178, 241);
		graphics.drawLine(62, 256, 178, 256);
		graphics.drawImage(pilotPortraits[selectedRacer], screenWidth-24, 15, Graphics.TOP|Graphics.RIGHT);
	game.fontRenderer.setStyle(1);
	game.fontRenderer.drawString(graphics,new StringBuffer().append("No of Wins : ").append(racerWins[selectedRacer]).toString(),67,230,Graphics.TOP|Graphics.LEFT);
	game.fontRenderer.drawString(graphics,new StringBuffer().append("No of Seconds : ").append(racerSeconds[selectedRacer]).toString(),67,245,Graphics.TOP|Graphics.LEFT);
	game.fontRenderer.drawString(graphics,new StringBuffer().append("No of Races : ").append(racesRun).toString(),67,261,Graphics.TOP|Graphics.LEFT);

	game.fontRenderer.setStyle(0);
	game.fontRenderer.drawString(graphics,"Press 0 to close",game.width/2,277,Graphics.TOP|Graphics.HCENTER);
}

/**
 * Slides the two-line banner up from y 300 to 254 at 2 pixels per frame, 23 frames, holds it while
 * bannerTimer counts to 16, then slides it back down and clears bannerActive, so it shows once
 * each time resetRace arms it.
 */
private void drawBanner(Graphics graphics) {

	//slide the banner up, hold it, then slide it back down
	if(bannerState==1){
    		if(bannerY>254){
			bannerY-=2;
    		}else{
			if(bannerTimer<=15)bannerTimer+=1;
			if(bannerTimer==16){
			bannerState=0;
			bannerDone=true;
			}
    		}
	  }

	graphics.setColor(0, 0, 0);
	graphics.fillRect(0, bannerY, 240, 46);
	graphics.setColor(255, 255, 255);
	graphics.drawString(bannerLine1, game.width/2, 1+bannerY, Graphics.TOP|Graphics.HCENTER);
	graphics.drawString(bannerLine2, game.width/2, 23+bannerY, Graphics.TOP|Graphics.HCENTER);

	// Sliding out redraws the lines at the new position; at 300 the banner state is reset for the
	// next showing.
	if(bannerState==0 && bannerDone){
			bannerTimer=0;
			if(bannerY<300){
				bannerY+=2;
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, bannerY, 176, 30);
				graphics.setColor(255, 255, 255);
				graphics.drawString(bannerLine1, game.width/2, 1+bannerY, Graphics.TOP|Graphics.HCENTER);
				graphics.drawString(bannerLine2, game.width/2, 23+bannerY, Graphics.TOP|Graphics.HCENTER);
			}

			if(bannerY==300){
			bannerDone=false;
			bannerActive=0;
			bannerState=1;
		}
	 }
}

/**
 * Fixed dialog box drawn while minBetDialog is set; drawAffirmDialog uses the same frame.
 */
private void drawMinBetDialog(Graphics graphics) {
	graphics.setColor(0, 0, 0);
	graphics.fillRect(46,43, 148, 104);
	graphics.setColor(92, 92, 92);
	graphics.fillRect( 48, 45, 144, 100);
	graphics.setColor(255, 255, 234);
	graphics.fillRect( 48, 60, 144, 85);
	graphics.setColor(255, 255, 255);
	graphics.drawString( "MINIMUM BET LIMIT", 52, 47, Graphics.TOP | Graphics.LEFT );
	graphics.setColor(0, 0, 0);
	graphics.drawString("Insufficient bet amount.", screenWidth/2, 68, Graphics.TOP|Graphics.HCENTER);
	graphics.drawString("Your bet must be greater", screenWidth/2, 83, Graphics.TOP|Graphics.HCENTER);
	graphics.drawString("than the minimum bet", screenWidth/2, 98, Graphics.TOP|Graphics.HCENTER);
	graphics.drawString("amount of 10", screenWidth/2, 113, Graphics.TOP|Graphics.HCENTER);
}

private void drawAffirmDialog(Graphics graphics) {
	graphics.setColor(0, 0, 0);
	graphics.fillRect(46,43, 148, 104);
	graphics.setColor(92, 92, 92);
	graphics.fillRect( 48, 45, 144, 100);
	graphics.setColor(255, 255, 234);
	graphics.fillRect( 48, 60, 144, 85);
	graphics.setColor(255, 255, 255);
	graphics.drawString( "AFFIRM YOUR BET", 52, 47, Graphics.TOP | Graphics.LEFT );
	graphics.setColor(0, 0, 0);
	graphics.drawString("Please affirm", screenWidth/2, 83, Graphics.TOP|Graphics.HCENTER);
	graphics.drawString("your bet first.", screenWidth/2, 98, Graphics.TOP|Graphics.HCENTER);
}

/**
 * Gives every racer its starting speed state when the countdown ends; drawRacers later re-rolls
 * them through updateOdds.
 */
private void randomizeOpponents(){

for (int i1=0; i1<oddsNumer.length; i1++ ){
		// rollResult is 0..oddsNumer-1, so state 4 comes up with chance oddsDenom/oddsNumer, for
		// example 2 in 7 for odds 7/2. Otherwise the racer gets state 3 or 2 with equal chance.
		// oddsNumer must be at least 1 or the remainder throws; generateOdds leaves every entry
		// at 2 or more.
		rollResult[i1]=Math.abs(random.nextInt()%oddsNumer[i1]);
		if(rollResult[i1]>=0&&rollResult[i1]<=oddsDenom[i1]-1){ //odds came up: fastest start
				racerSpeedState[i1]=4;
	        }else{
			rollChoice[i1]=Math.abs(random.nextInt()%2);
			switch(rollChoice[i1]){
			case 0:
				racerSpeedState[i1]=3;break;
			case 1:
		    		racerSpeedState[i1]=2;break;
			default: continue;
	            	 }
		 }
	    }
}

//one bubble-sort pass on the finishing order; the photo finish starts once nothing moves
private void sortPlacings(){
// Orders by x from largest to smallest, moving placeOrder along. From x 100, 130, 120 with order
// 0, 1, 2 the pass swaps twice, to 130, 120, 100 and order 1, 2, 0; the next pass makes no swap
// and starts the photo finish. Equal x never swap, so the lower index keeps the better place.
if(0<racerScreenX.length){
	swapCount=0;
	for(int p=0; p<racerScreenX.length-0-1; p++){
		if(racerScreenX[p]<racerScreenX[p+1]){
			swapTemp=racerScreenX[p];
			swapIndex=placeOrder[p];
			racerScreenX[p]=racerScreenX[p+1];
			placeOrder[p]=placeOrder[p+1];
			racerScreenX[p+1]=swapTemp;
			placeOrder[p+1]=swapIndex;
			swapCount+=1;
		}
	}
if(swapCount==0){//no swaps were carried out
	racePhase=2;
}
}
}

/**
 * Updates only the selected pilot's return from its stake and odds, then refreshes maxReturn.
 */
private void settleBet(){

      if(racerStake[selectedRacer]>0){
        // The return is stake times numer/denom plus the stake back, using integer division. Odds
        // 7/2 with a stake of 20 give 7*20/2+20 = 90. Odds 13/4 with 10 give 130/4 = 32 after
        // truncation, plus 10 = 42. oddsDenom is never 0 after generateOdds: every roll sets it to
        // 1, 2, 4 or 5.
        racerReturn[selectedRacer]=(oddsNumer[selectedRacer]*racerStake[selectedRacer])/oddsDenom[selectedRacer]+racerStake[selectedRacer]; //profit plus stake
     }else racerReturn[selectedRacer]=0;

        findMaxReturn();
}

/**
 * Largest single return over all pilots, stored in maxReturn and returned; since one pilot wins,
 * this is the most the bets can pay.
 */
private int findMaxReturn(){
                maxReturn=racerReturn[0];
		 for(int i1=0; i1<racerReturn.length; i1++){
			if(racerReturn[i1]>maxReturn){
				maxReturn=racerReturn[i1];
			}
		}
	           return maxReturn;
}

//roll new odds for every pilot
private void generateOdds(){
// Runs after the per-racer arrays are cleared and before any bet or race. rollOddsSix must come
// last because it rolls one of the first five again.
rollOddsOne();
rollOddsTwo();
rollOddsThree();
rollOddsFour();
rollOddsFive();
rollOddsSix();
// The strings also replace the aircraft names in the betting table.
updateOddsStrings();
}

/**
 * Odds 2, 3 or 4 over 1.
 */
private void rollOddsOne(){
// Math.abs of a remainder by 3 lies in 0..2, so every case sets a numerator and the default never
// returns early.
oddsRollA=Math.abs(random.nextInt()%3);
switch(oddsRollA){
    case 0:
		oddsNumer[0]=2;
		break;
	case 1:
		oddsNumer[0]=3;
		break;
	case 2:
		oddsNumer[0]=4;
		break;
	default: return;
	}
oddsDenom[0]=1;
}

private void rollOddsTwo(){

// Odds 3, 4, 5 or 7 over 2.
oddsRollB=Math.abs(random.nextInt()%4);

switch(oddsRollB){
    case 0:
	oddsNumer[1]=3;
	break;
    case 1:
	oddsNumer[1]=4;
	break;
    case 2:
	oddsNumer[1]=5;
	break;
    case 3:
	oddsNumer[1]=7;
	break;
   default: return;
   }
oddsDenom[1]=2;
}

private void rollOddsThree(){

// Odds 2..20, with 0 mapped to 3, so 3 is twice as likely as any other; over 1.
oddsRollC=Math.abs(random.nextInt()%20);

if(oddsRollC!=0){
   oddsNumer[2]=1+oddsRollC;
 }else{
   oddsNumer[2]=3;
  }
oddsDenom[2]=1;
}

private void rollOddsFour(){

// Above 1, even D gives D+1 and odd D stays, so only odd numerators 3..19 occur. 0 gives 5 and 1 gives
// 9. Over 2.
oddsRollD=Math.abs(random.nextInt()%19);

 if(oddsRollD>1){
  if(oddsRollD%2==0){
      oddsNumer[3]=oddsRollD+1;
   }else{oddsNumer[3]=oddsRollD;}
 }else if(oddsRollD==0){
    oddsNumer[3]=5;
 }else if(oddsRollD==1){
    oddsNumer[3]=9;
 }else{
    return;
 }

 oddsDenom[3]=2;
}

/**
 * Half the time the fifth pilot gets denominator 4 with the low table, otherwise 5 with the high
 * table, giving odds such as 13/4 or 12/5.
 */
private void rollOddsFive(){

rollIndexA=Math.abs(random.nextInt()%2);

switch(rollIndexA){
   	case 0:
		oddsDenom[4]=4;
	   rollOddsFiveLow();
	   break;
	case 1:
		oddsDenom[4]=5;
		rollOddsFiveHigh();
		break;
	default: break;
 	}
}

//the sixth pilot copies the odds pattern of one of the others
private void rollOddsSix(){

// The copied pilot is rolled again too, so both end with the same numerator. Cases 4 and 5 rewrite
// oddsNumer[4] without changing oddsDenom[4].
rollIndexB=Math.abs(random.nextInt()%6);

switch(rollIndexB){
	case 0:
		rollOddsOne();
		oddsNumer[5]=oddsNumer[0];
		oddsDenom[5]=1;
		break;
	case 1:
		rollOddsTwo();
		oddsNumer[5]=oddsNumer[1];
		oddsDenom[5]=2;
		break;
	case 2:
		rollOddsThree();
		oddsNumer[5]=oddsNumer[2];
		oddsDenom[5]=1;
		break;
	case 3:
		rollOddsFour();
		oddsNumer[5]=oddsNumer[3];
		// oddsDenom[1] is 2 here, as rollOddsTwo always sets it, the same denominator the fourth
		// pilot uses.
		oddsDenom[5]=oddsDenom[1];
		break;
	case 4:
		rollOddsFiveLow();
	         oddsDenom[5]=4;
		oddsNumer[5]=oddsNumer[4];
		break;
	case 5:
		rollOddsFiveHigh();
		oddsDenom[5]=5;
		oddsNumer[5]=oddsNumer[4];
		break;
	default: break;
}
}

/**
 * Numerators 6, 7, 9, 11, 13, 15, 17 and 19, each equally likely. Only oddsNumer[4] is set.
 */
private void rollOddsFiveLow(){

  oddsRollE=Math.abs(random.nextInt()%8);

 switch(oddsRollE){
	case 0:
	   oddsNumer[4]=6; break;
	case 1:
	   oddsNumer[4]=7; break;
	case 2:
	   oddsNumer[4]=9; break;
	case 3:
	   oddsNumer[4]=11; break;
	case 4:
	   oddsNumer[4]=13; break;
	case 5:
	   oddsNumer[4]=15; break;
	case 6:
	   oddsNumer[4]=17; break;
	case 7:
	   oddsNumer[4]=19; break;
	default: break;
	}
 }

private void rollOddsFiveHigh(){

// 6..18 stay as they are, except 10 and 15. 0..5, 10 and 15 map into 11..19. Numerators therefore run
// 6..19 without 10 and 15, and 11..14 and 16..18 are twice as likely as 6..9 and 19.
oddsRollE=Math.abs(random.nextInt()%19);

if(oddsRollE>5 && oddsRollE!=10 && oddsRollE!=15){
	  oddsNumer[4]=oddsRollE;
}else{
          switch(oddsRollE){
              	    case 0:
			   oddsNumer[4]=11; break;
                    case 1:
			   oddsNumer[4]=12; break;
	            case 2:
		           oddsNumer[4]=13; break;
	            case 3:
			   oddsNumer[4]=14; break;
	            case 4:
	   		   oddsNumer[4]=16; break;
		    case 5:
			   oddsNumer[4]=17; break;
		    case 10:
			   oddsNumer[4]=18; break;
		    case 15:
			   oddsNumer[4]=19; break;
		    default: break;
               }
         }
}

/**
 * Writes each pilot's odds as n/d, for example 7/2, and stores the strings in aircraftNames, which
 * the betting table shows; specValues still holds the aircraft names.
 */
private void updateOddsStrings(){

          oddsStringA=new StringBuffer().append(oddsNumer[0]).append("/").append(oddsDenom[0]).toString();
          oddsStringB=new StringBuffer().append(oddsNumer[1]).append("/").append(oddsDenom[1]).toString();
	  oddsStringC=new StringBuffer().append(oddsNumer[2]).append("/").append(oddsDenom[2]).toString();
          oddsStringD=new StringBuffer().append(oddsNumer[3]).append("/").append(oddsDenom[3]).toString();
  	  oddsStringE=new StringBuffer().append(oddsNumer[4]).append("/").append(oddsDenom[4]).toString();
	  oddsStringF=new StringBuffer().append(oddsNumer[5]).append("/").append(oddsDenom[5]).toString();

	  aircraftNames[0]=oddsStringA;
	  aircraftNames[1]=oddsStringB;
	  aircraftNames[2]=oddsStringC;
	  aircraftNames[3]=oddsStringD;
	  aircraftNames[4]=oddsStringE;
	  aircraftNames[5]=oddsStringF;
}

/**
 * Shadow drawn 20 pixels right of the plane's left edge and 18 below its top, following any turbo
 * offset.
 */
private void drawShadowDown(Graphics pg){
	pg.drawImage(shadowDownImage, planeX+20-planeDownImage.getWidth()/2, planeY+planeBob+18, Graphics.TOP | Graphics.LEFT);
}

private void drawShadowUp(Graphics pg){
	pg.drawImage(shadowUpImage, planeX+20-planeUpImage.getWidth()/2, planeY+planeBob+18, Graphics.TOP | Graphics.LEFT);
}

//exhaust behind a plane flying down the screen: smoke normally, fire during turbo
private void drawExhaustLow(Graphics pg){
 // Exhaust for the down leg, drawn above the plane. Without turbo, state 0 draws the smoke trail
 // and state 1 lets the fire fade from smokeIndex down to 0 before the smoke returns. With turbo,
 // state 0 builds the fire up through frames 0..4 and state 1 flickers between frames 3 and 4 on
 // animFrame parity. Releasing turbo at full fire thus shows fire 4, 3, ..., 0 and then smoke.
 if(planeBob==0){
  switch(smokeState){
		case 0:  //smoke trail
		// Each pass of this loop also advances one smokeFrames entry, so after the loop all twelve
		// have moved on by one frame.
		for(int i1=0; i1<smokeFrames.length; i1++){
			pg.drawImage(smokeImages[smokeFrames[0]], planeX, planeY+planeBob-1-66, Graphics.BOTTOM | Graphics.HCENTER);
			pg.drawImage(smokeImages[smokeFrames[1]], planeX, planeY+planeBob-1-60, Graphics.BOTTOM | Graphics.HCENTER);
			pg.drawImage(smokeImages[smokeFrames[2]], planeX, planeY+planeBob-1-54, Graphics.BOTTOM | Graphics.HCENTER);
			pg.drawImage(smokeImages[smokeFrames[3]], planeX, planeY+planeBob-1-48, Graphics.BOTTOM | Graphics.HCENTER);
			pg.drawImage(smokeImages[smokeFrames[4]], planeX, planeY+planeBob-1-42, Graphics.BOTTOM | Graphics.HCENTER);
			pg.drawImage(smokeImages[smokeFrames[5]], planeX, planeY+planeBob-1-36, Graphics.BOTTOM | Graphics.HCENTER);
			pg.drawImage(smokeImages[smokeFrames[6]], planeX, planeY+planeBob-1-30, Graphics.BOTTOM | Graphics.HCENTER);
			pg.drawImage(smokeImages[smokeFrames[7]], planeX, planeY+planeBob-1-24, Graphics.BOTTOM | Graphics.HCENTER);
			pg.drawImage(smokeImages[smokeFrames[8]], planeX, planeY+planeBob-1-18, Graphics.BOTTOM | Graphics.HCENTER);
			pg.drawImage(smokeImages[smokeFrames[9]], planeX, planeY+planeBob-1-12, Graphics.BOTTOM | Graphics.HCENTER);
			pg.drawImage(smokeImages[smokeFrames[10]], planeX, planeY+planeBob-1-6, Graphics.BOTTOM | Graphics.HCENTER);
			if(smokeFrames[i1]<5) smokeFrames[i1]+=1; else smokeFrames[i1]=0;
		}
		pg.drawImage(smokeImages[smokeFrame], planeX, planeY+planeBob-1, Graphics.BOTTOM | Graphics.HCENTER);
		if(smokeFrame<5) smokeFrame+=1; else smokeFrame=0;
		return;

		case 1: //fire dying down after turbo
		 pg.drawImage(fireImages[smokeIndex], planeX, planeY+planeBob-1, Graphics.BOTTOM | Graphics.HCENTER);
			if(smokeIndex>0){
				smokeIndex=smokeIndex-1;
			 }else{
			     	smokeFrame=0;
			    	smokeState=0;
	 		  }
		  break;
  	default: break;
    }
    return;
}
 switch(smokeState){
		case 0:  //fire building up
		   pg.drawImage(fireImages[smokeIndex], planeX, planeY+planeBob-1, Graphics.BOTTOM | Graphics.HCENTER);
	           if(smokeIndex<4){
			   smokeIndex+=1;
	            }
		   else{smokeState=1;}
		    break;

		case 1: //full fire flickers
		 pg.drawImage(fireImages[(animFrame%2==0)?3:4], planeX, planeY+planeBob-1, Graphics.BOTTOM | Graphics.HCENTER);
		  break;
  	default: break;
    }
}

//exhaust behind a plane flying up the screen
private void drawExhaustHigh(Graphics pg){
 // Same stages as drawExhaustLow for the up leg, drawn below the plane and using fire frames 5..9.
 if(planeBob==0){
  switch(smokeState){
		case 0:  //smoke trail
		for(int i1=0; i1<smokeFrames.length; i1++){
			pg.drawImage(smokeImages[smokeFrames[0]], planeX, planeY+planeBob+1+planeUpImage.getHeight()+66, Graphics.BOTTOM | Graphics.HCENTER);
			pg.drawImage(smokeImages[smokeFrames[1]], planeX, planeY+planeBob+1+planeUpImage.getHeight()+60, Graphics.BOTTOM | Graphics.HCENTER);
			pg.drawImage(smokeImages[smokeFrames[2]], planeX, planeY+planeBob+1+planeUpImage.getHeight()+54, Graphics.BOTTOM | Graphics.HCENTER);
			pg.drawImage(smokeImages[smokeFrames[3]], planeX, planeY+planeBob+1+planeUpImage.getHeight()+48, Graphics.BOTTOM | Graphics.HCENTER);
			pg.drawImage(smokeImages[smokeFrames[4]], planeX, planeY+planeBob+1+planeUpImage.getHeight()+42, Graphics.BOTTOM | Graphics.HCENTER);
			pg.drawImage(smokeImages[smokeFrames[5]], planeX, planeY+planeBob+1+planeUpImage.getHeight()+36, Graphics.BOTTOM | Graphics.HCENTER);
			pg.drawImage(smokeImages[smokeFrames[6]], planeX, planeY+planeBob+1+planeUpImage.getHeight()+30, Graphics.BOTTOM | Graphics.HCENTER);
			pg.drawImage(smokeImages[smokeFrames[7]], planeX, planeY+planeBob+1+planeUpImage.getHeight()+24, Graphics.BOTTOM | Graphics.HCENTER);
			pg.drawImage(smokeImages[smokeFrames[8]], planeX, planeY+planeBob+1+planeUpImage.getHeight()+18, Graphics.BOTTOM | Graphics.HCENTER);
			pg.drawImage(smokeImages[smokeFrames[9]], planeX, planeY+planeBob+1+planeUpImage.getHeight()+12, Graphics.BOTTOM | Graphics.HCENTER);
			pg.drawImage(smokeImages[smokeFrames[10]], planeX, planeY+planeBob+1+planeUpImage.getHeight()+6, Graphics.BOTTOM | Graphics.HCENTER);
			if(smokeFrames[i1]<5) smokeFrames[i1]+=1; else smokeFrames[i1]=0;
		}
		pg.drawImage(smokeImages[smokeFrame], planeX, planeY+planeBob+1+planeUpImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
		if(smokeFrame<5) smokeFrame+=1; else smokeFrame=0;
		return;

		case 1: //fire dying down after turbo
		 pg.drawImage(fireImages[smokeIndex+5], planeX, planeY+planeBob+1+planeUpImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
			if(smokeIndex>0){
				smokeIndex=smokeIndex-1;
			 }else{
			     	smokeFrame=0;
			    	smokeState=0;
	 		  }
		  break;
  	default: break;
    }
    return;
}
 switch(smokeState){
		case 0:  //fire building up
		   pg.drawImage(fireImages[smokeIndex+5], planeX, planeY+planeBob+1+planeUpImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
	           if(smokeIndex<4){
			   smokeIndex+=1;
	            }
		   else{smokeState=1;}
		    break;

		case 1: //full fire flickers
		 pg.drawImage(fireImages[(animFrame%2==0)?8:9], planeX, planeY+planeBob+1+planeUpImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
		  break;
  	default: break;
    }
}

/**
 * Runs one race frame: scrolls the ground 8 and the clouds 3 pixels, re-rolls speeds and wobble
 * when the animFrame checks pass, moves and draws the racers, and updates the progress values.
 */
private void drawRacers(Graphics pgg)
{
              trackOffsetA-=8;
	      trackOffsetB-=3;

	      // Before updateOdds the old speeds are kept, so speedDelta holds how much each racer's
	      // speed changed.
	      if(animFrame%20==0){
			for(int r=0; r<prevSpeedState.length; r++){
                    		prevSpeedState[r]=racerSpeedState[r];
	    		}
	                    	// One updateOdds call rolls all six racers.
	                    	updateOdds();
			for(int r=0; r<prevSpeedState.length; r++){
	                    	speedDelta[r]=Math.abs(prevSpeedState[r]-racerSpeedState[r]);
	    		}
            	   }
	      findLeadingX();

	      if(animFrame%15==0){
                    for(int z=0; z<racerMoveDir.length; z++){
                        racerMoveDir[z]=Math.abs(random.nextInt()%3);
		    }
               }

                for(int z=0; z<racerBob.length; z++){
                switch(racerMoveDir[z]){
                    	case 1: if(racerBob[z]<5)racerBob[z]+=1; break;
                    	case 2: if(racerBob[z]>-5)racerBob[z]-=1; break;
                    	default: break;
                        }
                   }

                 // Until the leader reaches screen centre each racer moves right by its speed
                 // state, so a racer at 5 gains 2 pixels per frame on one at 3. After that they
                 // move left by speedDelta: prev 5 and now 3 drifts back 2 pixels per frame, while
                 // an unchanged speed holds still as the ground scrolls.
                 if(maxRacerX<=screenWidth/2){ //racers move towards screen center
                    switch(scrollMode){
			case 1:
				for(int u2 = 0; u2 < oddsNumer.length; u2++){
	                    	       racerWorldX[u2]=racerWorldX[u2]+racerSpeedState[u2];
                            	pgg.drawImage(racerImages[u2], racerWorldX[u2], racerY[u2]+racerBob[u2], Graphics.VCENTER|Graphics.LEFT);
				}
                        break;
                        default: break;
                    }

            }else{ //the leader passed screen center, the track scrolls instead
                switch(scrollMode){
			case 1:
				for(int u2 = 0; u2 < oddsNumer.length; u2++){
					speedDelta[u2]=Math.abs(prevSpeedState[u2]-racerSpeedState[u2]);
	                    	      racerWorldX[u2]=racerWorldX[u2]-speedDelta[u2];
                            	pgg.drawImage(racerImages[u2], racerWorldX[u2], racerY[u2]+racerBob[u2], Graphics.VCENTER|Graphics.LEFT);
				}
                        break;
                        default: break;
                   }
              }

        for(int z=0; z<oddsNumer.length; z++){
                //arrow over racers the player bet on
                if(racerStake[z]>0){
                     pgg.drawImage(arrowImage, racerWorldX[z]+racerImages[0].getWidth()+5, racerY[z]+racerBob[z], Graphics.VCENTER|Graphics.LEFT);
                 }
		     // Progress scaled to screen width plus 1: x 1250 with width 240 and course 2500 gives
		     // 121.
		     racerPosition[z]=racerWorldX[z]*screenWidth/courseLength+1;
		}
}

/**
 * Re-rolls every racer's speed state from its odds with the same chance as randomizeOpponents, but
 * stepping from the current state.
 */
private void updateOdds(){

for (int i1=0; i1<oddsNumer.length; i1++ ){
		rollResult[i1]=Math.abs(random.nextInt()%oddsNumer[i1]);
		// A hit (chance oddsDenom/oddsNumer) sets 4, or 5 if the racer was already at 4 or 5. A miss
		// picks one of two rules, each giving 3 or 4. After one call every speed state is 3, 4 or
		// 5.
		if(rollResult[i1]>=0&&rollResult[i1]<=oddsDenom[i1]-1){ //odds came up: speed up
			if(racerSpeedState[i1]==4||racerSpeedState[i1]==5) racerSpeedState[i1]=5; else racerSpeedState[i1]=4;
		}else{
		rollChoice[i1]=Math.abs(random.nextInt()%2);
			switch(rollChoice[i1]){
			 case 0:  if(racerSpeedState[i1]==4||racerSpeedState[i1]==3) racerSpeedState[i1]=4; else racerSpeedState[i1]=3; break;
		    	 case 1:  if(racerSpeedState[i1]==4||racerSpeedState[i1]==3||racerSpeedState[i1]==2) racerSpeedState[i1]=3; else racerSpeedState[i1]=4; break;
			 default: continue;
			}
		}
	}
}

/**
 * Stores and returns the largest racerWorldX; drawRacers uses it to decide whether the racers or
 * the scroll carry the motion.
 */
private int findLeadingX(){

                maxRacerX=racerWorldX[0];
		 for(int i1=0; i1<racerWorldX.length; i1++){
			if(racerWorldX[i1]>maxRacerX){
				maxRacerX=racerWorldX[i1];
			}
		}
	           return maxRacerX;
}

/**
 * Puts the per-race state of both modes back to its start: plane at the top centre facing down,
 * clocks and scroll at 0, exhaust and gates cleared, banner armed. Scores, round, qualifyTime,
 * stakes and odds are left as they are. The loaders and the step after collecting winnings call
 * it.
 */
public final void resetRace(){

    racePhase=-1;
    animFrame=0;
    planeSpeed=4;
    planeX=screenWidth/2;
    planeY=0;
    keyHeld=0;
    planeState=8;
    moveStep=3;
    animIndex=0;
    elapsedSeconds=0;
    scrollMode=1;
    trackOffsetA=0;
    trackOffsetB=0;
    hundredthsA=0;
    hundredthsB=0;
    lightOffset=0;
    lightToggle=0;
    scrollTotalX=0;
    scrollOffsetX=0;
    scrollOffsetY=0;
    maxRacerX=0;
    planeBob=0;
    smokeState=0;
    smokeIndex=0;
    smokeFrame=0;
    finishStage=0;
    bannerActive=1;
    levelScore=0;
    textScroll=0;
    menuState=0;
    gatesMissed=0;
    gateFlash=0;
    gateFlashTimer=0;

   for(int g1=0; g1<pylonSway.length; g1++){
      // Each post gap gets a new half-width of 16..26, since nextInt()%11 lies in -10..10.
      pylonSway[g1]=16+Math.abs(random.nextInt()%11);
   }

   for(int g1=0; g1<gateStatus.length; g1++){
     gateStatus[g1]=0;
   }

    for(int k=0; k<racerFrame.length; k++){
        racerFrame[k]=0;
   	racerFrameY[k]=-screenHeight;
      	// Smoke puffs start staggered at 0..5 and again 0..5, so neighbours differ in size.
      	if(k<=5)smokeFrames[k]=k; else smokeFrames[k]=k-6;
      }
}

//parses "seconds@wins/seconds*wins~...&wins$::::::lvraces"
final void loadSaveData(String data)
 {
	// Each value sits between two different delimiter characters found with indexOf; the values
	// are plain digits, so the first match of each delimiter is the right one. racesRun is
	// everything after the v of the ::::::lv marker. A parse error prints the trace and keeps the
	// values read up to that point.
	try{
            	  racerSeconds[0]=Integer.parseInt(data.substring(0,data.indexOf('@')));
		  racerWins[0]=Integer.parseInt(data.substring(data.indexOf('@')+1,data.indexOf('/')));

            	  racerSeconds[1]=Integer.parseInt(data.substring(data.indexOf('/')+1,data.indexOf('*')));
		  racerWins[1]=Integer.parseInt(data.substring(data.indexOf('*')+1,data.indexOf('~')));

            	  racerSeconds[2]=Integer.parseInt(data.substring(data.indexOf('~')+1,data.indexOf('^')));
		  racerWins[2]=Integer.parseInt(data.substring(data.indexOf('^')+1,data.indexOf('(')));

            	  racerSeconds[3]=Integer.parseInt(data.substring(data.indexOf('(')+1,data.indexOf(')')));
		  racerWins[3]=Integer.parseInt(data.substring(data.indexOf(')')+1,data.indexOf('!')));

            	  racerSeconds[4]=Integer.parseInt(data.substring(data.indexOf('!')+1,data.indexOf('#')));
		  racerWins[4]=Integer.parseInt(data.substring(data.indexOf('#')+1,data.indexOf('%')));

            	  racerSeconds[5]=Integer.parseInt(data.substring(data.indexOf('%')+1,data.indexOf('&')));
		  racerWins[5]=Integer.parseInt(data.substring(data.indexOf('&')+1,data.indexOf('$')));

		  racesRun=Integer.parseInt(data.substring(data.indexOf('v')+1,data.length()));

        }catch(Exception e){
            e.printStackTrace();
        }
 }

 /**
  * Writes the pilot records and race count in the layout loadSaveData reads, stores it with
  * SaveStore.save, reads it back into game.record with SaveStore.load and parses that, so the
  * counters match what was saved.
  */
 private void saveGame()
 {
       saveString =  new StringBuffer().append(racerSeconds[0]).append("@").
                             append(racerWins[0]).append("/").append(racerSeconds[1]).append("*").append(racerWins[1]).append("~").
                             append(racerSeconds[2]).append("^").append(racerWins[2]).append("(").append(racerSeconds[3]).append(")").
                             append(racerWins[3]).append("!").append(racerSeconds[4]).append("#").append(racerWins[4]).append("%").
                             append(racerSeconds[5]).append("&").append(racerWins[5]).append("$").
			     append("::::::lv").append(racesRun).toString();

       SaveStore.save(saveString);
       game.record = SaveStore.load();
       loadSaveData(game.record);

     System.out.println(game.record);
 }


/**
 * Requests a repaint of the fixed 240 by 320 area.
 */
public final void repaintArea(){

repaint(0, 0, 240, 320);

}


}
