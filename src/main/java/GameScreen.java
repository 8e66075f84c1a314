/*
 * Runs a small football game on a 176×204 screen: two splash screens, a set of menus, a keepy-uppy
 * juggling game and a free-kick/penalty game. All of these are driven by update() once per tick
 * and drawn by paint(). The screen field picks the mode and subState steps it from an
 * image-loading step (0) to play (1), with extra result steps. Menus start a game through
 * handleMenuAction, and games hand back to the menus through enterSubScreen, which opens a menu by
 * id. Results go into the static playerStats and bestScores tables and are saved through
 * Engine.saveData. updateAchievements turns those tables into the medal flags and stage unlocks
 * that the challenge and location menus show. onPause and onStop move a running game to its pause
 * menu (100–102), and the resume actions reload it without resetting its state.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScreen {
    private static int checkCode = 6630;

    /**
     * Set by markResume when a resume row of a pause menu is chosen. The next load step of either
     * game sees it, keeps the ball, score, objects and shot state as they were instead of
     * resetting them, and then clears it.
     */
    private static boolean resumeFlag = false;
    /**
     * True while a menu was reached from a running game, either by the back key or by onPause.
     * While it is set, openMenu points the back target of the challenge lists and help pages at
     * the pause menus 100–102 instead of the normal menus. Each game's load step clears it, and so
     * do markResume and action 43.
     */
    private static boolean challengeMode = false;

    /**
     * Guards the hand-off from a load step to play. Each load step sets it first and advances
     * subState only if it is still true at the end. onPause and onStop clear it, so a pause that
     * arrives while images are loading makes the whole load step run again on the next update.
     */
    private static boolean stateChanged;

    /**
     * When false, drawMenu fills a flat grey instead of drawing the UI background, and
     * loadCommonImages does not load that image.
     */
    private static boolean showBackground = true;

    /**
     * Index into backgroundFiles and backgroundColors for practice juggling. It is chosen at
     * random on every fresh load but left alone when resuming, so the scene looks the same after a
     * pause.
     */
    private static int bgIndex = 0;

    /**
     * Practice-mode bests per game: [0] juggling score (already divided by 16), [1] free-kick
     * round score, [2] penalty round score. Each is only ever raised through Math.max, and menu
     * 108 formats all three into its text page.
     */
    public static int[] bestScores = new int[]{0, 0, 0};

    /**
     * Text drawn by drawScrollingText. The game code overwrites it whenever a different message is
     * needed, including from paint.
     */
    private String message = "";
    /**
     * Left edge of the 18-pixel highlight stripe that scrollMessage moves across the message.
     */
    private int scrollX = 0;

    /**
     * One row per selectable player, each with four text lines. In the player menu (kind 2) the
     * row of the current portrait becomes the displayed labels. The row count also sets how many
     * equal-width portraits are cut from the portrait sheet, both here and in loadPlayerPortrait.
     */
    private static final String[][] playerTable = new String[][]{
            {Main.getText(69), Main.getText(70), Main.getText(6), Main.getText(82)},
            {Main.getText(71), Main.getText(72), Main.getText(6), Main.getText(85)},
            {Main.getText(69), Main.getText(73), Main.getText(7), Main.getText(84)},
            {Main.getText(74), Main.getText(75), Main.getText(6), Main.getText(83)},
            {Main.getText(76), Main.getText(77), Main.getText(7), Main.getText(83)},
            {Main.getText(78), Main.getText(79), Main.getText(7), Main.getText(84)},
            {Main.getText(80), Main.getText(81), Main.getText(8), Main.getText(86)}
    };
    /**
     * Per player: 0 loads head sheet 028head_01.png and any positive value loads 028head_02.png.
     * It is indexed by selectedPlayer, so it needs one entry per playerTable row.
     */
    private static final int[] headVariants = new int[]{0, 1, 1, 1, 1, 1, 1};

    /**
     * Two text lines per campaign location; slots 2 and 3 start empty. updateAchievements copies
     * each row into locationLabels and writes an unlock hint into slot 3 while the location is
     * locked.
     */
    private static final String[][] locationTable = new String[][]{
            {Main.getText(87), Main.getText(88), "", ""},
            {Main.getText(89), Main.getText(90), "", ""},
            {Main.getText(91), Main.getText(92), "", ""},
            {Main.getText(93), Main.getText(94), "", ""},
            {Main.getText(95), Main.getText(96), "", ""},
            {Main.getText(97), Main.getText(98), "", ""}
    };
    /**
     * Per location: 7 when unlocked, or -1 when locked. 7 is the action that handleMenuAction uses
     * to pick a stage. The kind-2 menu acts only on values above 0, so a locked location cannot be
     * chosen.
     */
    private int[] locationStatus = new int[locationTable.length];

    /**
     * Juggling backdrops, paired by index with backgroundColors. The colour fills the screen
     * before the image strip is tiled over the lower part.
     */
    private static final String[] backgroundFiles = new String[]{
            "010back_beach.png", "010back_stadium.png", "010back_city.png"
    };
    private static final int[] backgroundColors = new int[]{
            0x5299E5, 0x181A22, 0xACD6FF
    };

    /**
     * Per-instance copy of locationTable rebuilt by updateAchievements, so the unlock hints can be
     * written without touching the static table.
     */
    private String[][] locationLabels;

    /**
     * One row per campaign stage, read by column. [0] is the number of medals needed to unlock the
     * stage. [1] and [2] are the juggling score goals. [4] and [5] are the free-kick score goals,
     * and [6] the free-kick goal-count goal. [7] and [8] are the free-kick ball start x and y in
     * 22.10. [9] and [10] are the penalty score goals, and [11] the penalty goal-count goal. The
     * row count also sizes playerStats and achievements.
     */
    private static final int[][] levelParams = new int[][]{
            {
                    0,
                    100, 300,
                    0, 500, 3000,
                    1,
                    61440, 174080,
                    500, 5000,
                    1
            },
            {
                    5,
                    250, 800,
                    0, 1000, 5000,
                    2,
                    148480, 168960,
                    1000, 10000,
                    2
            },
            {
                    10,
                    500, 1000,
                    0, 2500, 5000,
                    2,
                    122880, 179200,
                    1000, 10000,
                    3
            },
            {
                    15,
                    750, 1500,
                    0, 3000, 7500,
                    3,
                    81920, 184320,
                    1000, 10000,
                    4
            },
            {
                    25,
                    250, 800,
                    0, 5000, 10000,
                    4,
                    61440, 182272,
                    1000, 10000,
                    5
            },
            {
                    30,
                    250, 800,
                    0, 7500, 15000,
                    5,
                    87040, 194560,
                    1000, 10000,
                    5
            }
    };

    /**
     * Top of the countdown readout. loadCommonImages recomputes it as 204 minus (digit height +
     * 5), and the clock icon is drawn 12 pixels above it.
     */
    private static int hudBaseY = 192;

    // per stage: object x, y, width, height, flags, types, bonus objects, trick sequence, {best combo goal, background}
    private static int[][][] stageData = {{{2293760, 2293760, 2293760, 2293760, 2293760, 11730944, 11730944, 11730944, 11730944,
            11730944, 5308416, 6094848, 6815744, 7077888, 7798784, 8585216},
            {2228224, 3407872, 4587520, 5767168, 6946816, 2228224, 3407872, 4587520, 5767168, 6946816, 3276800, 3080192,
            3080192, 3080192, 3276800, 3276800},
            {393216, 393216, 393216, 393216, 393216, 393216, 393216, 393216, 393216, 393216, 786432, 720896, 262144,
            720896, 786432, 655360},
            {1048576, 1048576, 1048576, 1048576, 1048576, 1048576, 1048576, 1048576, 1048576, 1048576, 786432, 983040,
            983040, 983040, 786432, 786432},
            {290, 290, 290, 290, 290, 290, 290, 290, 290, 290, 335544622, 335544622, 335544622, 335544622, 335544622,
            335544622}, {7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 2, 3, 4, 3, 2, 5}, {10, 11, 12, 13, 14, 15}, {2, 2, 2}, {5, 2}},
            {{1572864, 1572864, 11730944, 11730944, 983040, 983040, 983040, 13041664, 13041664, 13041664, 1441792,
            2621440, 3801088, 11862016, 10682368, 9502720},
            {4849664, 4849664, 2359296, 2359296, 4587520, 5767168, 6946816, 2228224, 3407872, 4587520, 4128768, 4128768,
            4128768, 1769472, 1769472, 1769472},
            {1572864, 1048576, 1572864, 1048576, 393216, 393216, 393216, 393216, 393216, 393216, 1048576, 1048576,
            1048576, 1048576, 1048576, 1048576},
            {1048576, 1048576, 1048576, 1048576, 1048576, 1048576, 1048576, 1048576, 1048576, 1048576, 393216, 393216,
            393216, 393216, 393216, 393216},
            {167837798, 1342177416, 167968870, 1342177416, 290, 290, 290, 290, 290, 290, 290, 290, 290, 290, 290, 290},
            {0, 1, 0, 1, 7, 7, 7, 7, 7, 7, 6, 6, 6, 6, 6, 6}, {1, 3}, {1, 1, 2}, {8, 0}},
            {{917504, 917504, 11468800, 11468800, 327680, 327680, 327680, 327680, 327680, 10813440, 10813440, 786432,
            1966080, 11862016, 10682368, 9502720},
            {4849664, 4849664, 2359296, 2359296, 1769472, 2949120, 4587520, 5767168, 6946816, 2228224, 3407872, 4128768,
            4128768, 1769472, 1769472, 1769472},
            {1572864, 1048576, 1572864, 1048576, 393216, 393216, 393216, 393216, 393216, 393216, 393216, 1048576,
            1048576, 1048576, 1048576, 1048576},
            {1048576, 1048576, 1048576, 1048576, 1048576, 1048576, 1048576, 1048576, 1048576, 1048576, 1048576, 393216,
            393216, 393216, 393216, 393216},
            {167837798, 1342177416, 167968870, 1342177416, 290, 290, 290, 290, 290, 290, 290, 290, 290, 290, 290, 290},
            {0, 1, 0, 1, 7, 7, 7, 7, 7, 7, 7, 6, 6, 6, 6, 6}, {1, 3}, {7}, {12, 1}},
            {{2621440, 4194304, 11141120, 12713984, 3735552, 3735552, 12255232, 12255232, 2752512, 4325376, 4325376,
            11337728, 11337728, 12779520},
            {2949120, 2949120, 3932160, 3932160, 1769472, 3407872, 2752512, 4390912, 3407872, 3407872, 1835008, 2818048,
            4390912, 4390912},
            {1048576, 1048576, 1048576, 1048576, 393216, 393216, 393216, 393216, 786432, 720896, 262144, 720896, 786432,
            655360},
            {393216, 393216, 393216, 393216, 1048576, 1048576, 1048576, 1048576, 786432, 983040, 983040, 983040, 786432,
            786432},
            {290, 290, 290, 290, 290, 290, 290, 290, 1677721902, 1677721902, 1677721902, 1677721902, 1677721902,
            1677721902}, {6, 6, 6, 6, 7, 7, 7, 7, 2, 3, 4, 3, 2, 5}, {8, 9, 10, 11, 12, 13}, {6, 8, 5, 2}, {15, 1}},
            {{3932160, 2621440, 3801088, 4980736, 11141120, 12713984, 12255232, 12255232},
            {1835008, 2949120, 2949120, 2949120, 3932160, 3932160, 2752512, 4390912},
            {1572864, 1048576, 1048576, 1048576, 1048576, 1048576, 393216, 393216},
            {1048576, 393216, 393216, 393216, 393216, 393216, 1048576, 1048576},
            {1342177582, 290, 290, 290, 290, 290, 290, 290}, {1, 6, 6, 6, 6, 6, 7, 7}, {0}, {3, 2, 5, 8, 2, 4}, {20, 0}},
            {{2621440, 196608, 196608, 196608, 3801088, 3801088, 3801088, 655360, 655360, 2621440, 2621440, 1966080,
            3145728, 7864320, 9437184, 8978432, 8978432},
            {4390912, 3604480, 5177344, 6750208, 4390912, 5963776, 7536640, 4718592, 6291456, 5570560, 7143424, 1966080,
            1966080, 3932160, 3932160, 2752512, 4390912},
            {1048576, 393216, 393216, 393216, 393216, 393216, 393216, 1048576, 1048576, 1048576, 1048576, 1048576,
            1048576, 1048576, 1048576, 393216, 393216},
            {1048576, 1048576, 1048576, 1048576, 1048576, 1048576, 1048576, 393216, 393216, 393216, 393216, 393216,
            393216, 393216, 393216, 1048576, 1048576},
            {1677721902, 290, 290, 290, 290, 290, 290, 290, 290, 290, 290, 290, 290, 290, 290, 290, 290},
            {1, 7, 7, 7, 7, 7, 7, 6, 6, 6, 6, 6, 6, 6, 6, 7, 7}, {0}, {2, 2, 5, 2, 6}, {30, 2}},
            {{327680, 327680, 327680, 13697024, 13697024, 13697024, 5308416, 6094848, 6815744, 7077888, 7798784,
            8585216},
            {4587520, 5767168, 6946816, 4587520, 5767168, 6946816, 1966080, 1769472, 1769472, 1769472, 1966080, 1966080},
            {393216, 393216, 393216, 393216, 393216, 393216, 786432, 720896, 262144, 720896, 786432, 655360},
            {1048576, 1048576, 1048576, 1048576, 1048576, 1048576, 786432, 983040, 983040, 983040, 786432, 786432},
            {290, 290, 290, 290, 290, 290, 1677721894, 1677721894, 1677721894, 1677721894, 1677721894, 1677721894},
            {7, 7, 7, 7, 7, 7, 2, 3, 4, 3, 2, 5}, new int[0], new int[0], {0, 0}}};

    /**
     * Stays -1 until a player is picked. The second splash screen treats a negative value as a
     * first run: it sets it to 0 and shows the title page, whose action opens the player menu.
     */
    public static int selectedPlayer = -1;
    /**
     * Campaign stage chosen in the location menu. It indexes levelParams, stageData, playerStats,
     * achievements and the location rows, so it must stay below levelParams.length (6).
     */
    private int stageIndex = 0;
    /**
     * Running total of set achievement flags over all stages. It is rebuilt from zero on every
     * updateAchievements call.
     */
    private int achievedCount = 0;

    /**
     * Campaign bests per stage, written when a session ends. [0] best juggling score divided by
     * 16. [1] all bonus objects collected. [2] trick sequence completed. [3] best combo. [4] best
     * free-kick round score. [6] a goal scored while the keeper was still tracking. [7] a goal
     * scored without touching the wall. [8] most free-kick goals. [9] best penalty round score.
     * [10] most penalty goals.
     */
    public static int[][] playerStats = new int[levelParams.length][11];
    /**
     * Fourteen sticky flags per stage: [0] stage unlocked, [1]–[5] juggling challenges, [6]–[10]
     * free-kick challenges, [11]–[13] penalty challenges. buildMenu lists the challenges in the
     * same order, so menuEnabled lines up with the rows it shows.
     */
    private static boolean[][] achievements = new boolean[levelParams.length][14];

    /**
     * Filled by buildMenu for challenge menus 6–8. openMenu passes them on to setMenu.
     */
    private static String[] menuLabels;
    /**
     * Per challenge row: whether drawMenu shows a medal beside it.
     */
    private static boolean[] menuEnabled;
    /**
     * Per challenge row: the id of the text page that selecting the row opens (14–26).
     */
    private static int[] menuValues;

    /**
     * True only while menu 6, 7 or 8 is open. drawMenu then reads menuEnabled for each row, so it
     * must stay false for any menu whose rows do not come from buildMenu.
     */
    private boolean showMedals = false;

    /**
     * True for games started through the location and event menus (actions 11–13), false for
     * practice (actions 2–4). It chooses the object layout, backdrop and free-kick start spot, and
     * whether results go to playerStats or bestScores.
     */
    private boolean campaignMode = false;

    /**
     * Names of the nine body-part hit zones, indexed like platformOffsetX. buildMenu uses them to
     * spell out a stage's trick sequence line by line.
     */
    private static String[] touchNames = {Main.getText(57), Main.getText(58), Main.getText(59), Main.getText(60),
            Main.getText(61), Main.getText(62), Main.getText(63), Main.getText(64), Main.getText(65)};

    /**
     * Makes each splash screen create its image only once, and tells paint whether there is
     * anything to draw yet.
     */
    private boolean splashLoaded = false;

    /**
     * Top-level mode: 4 first splash, 5 second splash, 2 menus, 1 juggling game, 3 free kick or
     * penalty. update and paint both switch on it.
     */
    private int screen;
    /**
     * Step within a screen: 0 loads images and 1 runs. The juggling game adds 2 (restart without
     * reloading) and 3 (session over, waiting for a key). The menu screen returns to 0 whenever a
     * kind-2 menu needs its portrait sheet cut.
     */
    private int subState;

    /**
     * The splash screens wait until it reaches 45. resetGameState and resetShot set it back to 0.
     */
    public static int frameCount = 0;

    /**
     * Counts update ticks in the juggling game. Every 20 ticks timeRemaining drops by one, so the
     * starting 90 lasts 1800 ticks.
     */
    private int tickCounter = 0;
    /**
     * Countdown shown beside the clock; at 0 the session ends.
     */
    private int timeRemaining = 0;
    /**
     * Counts ticks through the turning stances 2 and 3. Once it exceeds 5 the turn finishes, so a
     * turn lasts six ticks.
     */
    private int animFrame = 0;

    /**
     * Balance bar and its marker, drawn only while the ball is balanced (ballState 1).
     */
    private FlipSprite bloodGauge;
    private FlipSprite joggleArrow;
    /**
     * Marker offset in pixels along the 45-pixel balance bar. paint recomputes it from swingOffset
     * every frame.
     */
    private int swingRange;
    /**
     * Balance drift in 16.16, measured from the centre of the zone holding the ball. The ball
     * drops as soon as it leaves plus or minus half of balanceWidth.
     */
    private int swingOffset;
    /**
     * Width of the hit zone the ball was caught on, copied when balancing starts.
     */
    private int balanceWidth;
    /**
     * Random drift speed that builds up while balancing; each catch resets it to zero.
     */
    private int swingVelocity = 0;

    /**
     * Scratch sheet used while cutting frames. It is set back to null after each cut so that only
     * the cut cells keep a reference to it.
     */
    private FlipSprite tempImage;
    private FlipSprite background;
    private FlipSprite clockIcon;
    private FlipSprite portraitSprite;
    private FlipSprite trickImage;

    /**
     * Thirteen equal cells cut from 009numbers.png by loadCommonImages. They are passed to
     * Engine.drawNumber for every score, combo, timer and particle number.
     */
    private FlipSprite[] digitSprites;

    /**
     * HUD anchor points. loadCommonImages recomputes all of them except trickX from the digit cell
     * size, and the kick screen sets scoreY to 2 on every paint.
     */
    private static int scoreX = 172;
    private static int scoreY = 11;
    private static int trickX = 117;
    private static int trickY = 19;
    private static int comboX = 174;
    private static int comboY = 23;

    /**
     * Screen offset added to every world-to-pixel conversion. The juggling game clamps it to
     * -44..0, because the 220-pixel field is 44 pixels wider than the 176-pixel screen.
     */
    private int cameraX = 0;
    private int cameraY = 0;
    /**
     * Screen point where the ball should appear; both cameras subtract the ball's pixel position
     * from it.
     */
    private int focusX = 88;
    private int focusY = 102;

    // juggling positions are 16.16 fixed point, free-kick positions 22.10
    private int ballX;
    private int ballY;
    /**
     * Per-tick ball velocity, in the same fixed-point format as the position for the active game.
     */
    private int ballVelX;
    private int ballVelY;
    /**
     * While balancing: -16384 or +16384 (a quarter pixel per tick) from key bits 1024 and 2048,
     * otherwise 0. It is added to swingOffset each tick so the player can steer against the drift.
     */
    private int sideSpin = 0;
    /**
     * Position in ballFrameSequence.
     */
    private int ballFrameIndex = 0;
    /**
     * Each of the three ball frames appears twice, so the ball turns one frame every two moving
     * ticks.
     */
    private static int[] ballFrameSequence = new int[]{0, 0, 1, 1, 2, 2};

    private FlipSprite[] ballFrames;
    private FlipSprite ballShadow;

    /**
     * Top-left of the juggler in 16.16; the defaults are 80 and 93 pixels. The kick screen reuses
     * both fields for the kicker's foot point in 22.10.
     */
    private int playerX = 5242880;
    private int playerY = 6094848;
    /**
     * Ticks since the last pose change. Past 5, the pose falls back to the resting pose of the
     * current actionState.
     */
    private int animTimer = 0;
    /**
     * While positive, the standing pose draws the heading face headFrames[13]. A header sets it to
     * 5, and it counts down each tick when not balancing.
     */
    private int headingTimer = 0;
    /**
     * Index into playerFrames, headFrames, headOffsetX/Y and poseOffsets. For poses 0 and 5, paint
     * draws the strafe frame of strafeStep instead.
     */
    private int poseIndex;
    /**
     * Range passed to Engine.random on each balancing tick to build up the drift; resetGameState
     * sets it to 2000.
     */
    private int windRange;

    private FlipSprite playerShadow;
    private FlipSprite logoTile;

    /**
     * Horizontal pixel shift of the current body frame, taken from poseOffsets whenever the pose
     * changes.
     */
    private int poseOffsetX = 0;

    /**
     * Body frames for the 13 poses. Several entries are new FlipSprites built from the previous
     * entry (1/2, 3/4, 6/7, 8/9).
     */
    private FlipSprite[] playerFrames;
    private FlipSprite[] headFrames;

    /**
     * Pixel position of the head relative to the body's top-left for each of the 13 poses. paint
     * adds it to the player's screen position.
     */
    private static int[] headOffsetX = new int[]{9, 9, 9, 14, 8, 9, 10, 8, 8, 11, 9, 11, 10};
    private static int[] headOffsetY = new int[]{0, 1, 1, 4, 4, 0, 1, 1, 2, 2, 25, 0, 0};

    /**
     * Per-pose body shift in pixels. The negative values move the kick (3), turning (8, 9) and
     * crouched (10) frames left.
     */
    private static int[] poseOffsets = new int[]{0, 0, 0, -8, 0, 0, 0, 0, -6, -6, -10, 0, 0};
    /**
     * Standing body frame for each strafeStep: steps 1 and 2 use frame 11, steps 0 and 3 the still
     * frame 0.
     */
    private static int[] strafeFrames = new int[]{0, 11, 11, 0};
    /**
     * The same stepping for the reversal stance, switching between frames 5 and 12.
     */
    private static int[] strafeReversalFrames = new int[]{5, 12, 12, 5};
    /**
     * Pixels moved per strafe step: 4 on steps 1 and 3, none on 0 and 2. A held key therefore
     * moves the player 8 pixels every four ticks.
     */
    private static int[] strafeOffsets = new int[]{0, -4, 0, -4};

    private int strafeStep = 0;

    /**
     * Nine body-part hit zones in 16.16, indexed by the stance sequences below and by touchNames.
     * Each zone has an offset from the player's top-left, a width, a score multiplier and the pose
     * shown when the ball touches it. Zones 2 and 8 start at the player's top edge and count as
     * headers; zone 7, used only when crouched, is 30 pixels wide.
     */
    private static int[] platformOffsetX = new int[]{196608, 1310720, 851968, -524288, 1703936, 196608, 1310720, 0, 851968};
    private static int[] platformOffsetY = new int[]{2424832, 2424832, 0, 3670016, 3670016, 3145728, 3145728, 2293760, 0};
    private static int[] platformWidths = new int[]{393216, 393216, 262144, 720896, 720896, 262144, 262144, 1966080, 262144};
    /**
     * Multiplied by the combo count on each bounce, and the product is shifted left by 3 into
     * score, which is shown divided by 16. Example: the third touch on zone 7 gives 3 × 10 << 3 =
     * 240, shown as 15 points.
     */
    private static int[] hitMultipliers = new int[]{4, 4, 8, 2, 2, 6, 6, 10, 8};
    /**
     * Pose shown when a zone touches the ball; it feeds poseIndex and poseOffsets.
     */
    private static int[] platformPoses = new int[]{1, 2, 0, 3, 4, 6, 7, 10, 5};

    /**
     * Hit zones that are live for each stance. Standing uses zones 0–4, reversal uses 5, 6 and 8,
     * and crouched uses only 7. The turning stances use the empty sequence, so the ball passes
     * through the player during a turn.
     */
    private static int[] idleSequence = new int[]{0, 1, 2, 3, 4};
    private int[] reversalSequence = {5, 6, 8};
    private int[] crouchedSequence = {7};
    private int[] emptySequence = new int[0];
    /**
     * Sequence the collision loop walks this tick; update picks it from actionState.
     */
    private int[] currentSequence = idleSequence;

    /**
     * Scratch values: world rectangle of the zone being tested in the collision loop, kept
     * afterwards as the catch zone.
     */
    private int platformX = 0;
    private int platformY = 0;
    private int platformWidth = 983040;

    /**
     * Stance: 0 standing, 1 reversal, 2 turning into reversal, 3 turning back, 4 crouched. Key bit
     * 4096 starts turns, and key bit 8192 toggles crouching.
     */
    private int actionState = 0;
    /**
     * 0 the ball is in flight, 1 the ball is balanced on a hit zone, 2 the ball has come to rest
     * on the ground, which ends the session.
     */
    private int ballState = 0;
    /**
     * Touches since the ball last hit a side wall or the floor. It multiplies the hit scores and,
     * when above 2, is shown under the trick image.
     */
    private int comboCount = 0;
    /**
     * Kept 16 times larger than displayed; paint and the saved bests use score >> 4.
     */
    private int score = 0;
    /**
     * Highest comboCount of the session, saved to playerStats[stage][3] for campaign games.
     */
    private int maxCombo = 0;
    /**
     * Becomes true once every object listed in bonusPlatforms carries flag 16, and is not
     * re-tested after that.
     */
    private boolean bonusReady = false;

    /**
     * Indices into the object arrays that must all be collected for playerStats[stage][1]. An
     * empty list makes bonusReady true on the first tick.
     */
    private int[] bonusPlatforms;
    /**
     * Hit-zone indices that must be touched in this order with no wrong touch in between; a wall
     * or floor bounce also restarts it. An empty sequence counts as completed on the first tick.
     */
    private int[] comboSequence;

    /**
     * Number of sequence entries matched so far.
     */
    private int comboIndex = 0;
    /**
     * Set once comboIndex reaches the end of comboSequence, and not cleared until the next reset.
     */
    private boolean comboComplete = false;

    /**
     * Next slot of the 40-entry particle ring. spawnParticle overwrites the oldest slot once all
     * are in use.
     */
    private int particleIndex = 0;
    /**
     * Particle state, with position and velocity in 16.16. particleFrame 0 means the particle
     * shows particleValue as digits while its life lasts. A positive frame plays the hit animation
     * through particleFrames and ends the particle after eight ticks.
     */
    private int[] particleX = new int[40];
    private int[] particleY = new int[40];
    private int[] particleVelX = new int[40];
    private int[] particleVelY = new int[40];
    private int[] particleFrame = new int[40];
    private int[] particleValue = new int[40];
    private int[] particleLife = new int[40];
    /**
     * Sprite cell for animation ticks 1..8: the four hit cells from 3 down to 0, two ticks each.
     */
    private int[] particleFrames = {3, 3, 2, 2, 1, 1, 0, 0};
    /**
     * Four 8×8 cells cut from 046hit.png.
     */
    private FlipSprite[] particleSprites;

    /**
     * Per-session copies of the stage's object columns (stageData[stage][0..5]), so collection
     * flags can change without touching the table. Flag bits as update tests them: 32 active and
     * drawn, 2 collides with the ball, 256 the ball bounces off it, 4 collected by the ball, 8
     * collected by the player (the ball only marks it), 16 collected, 64 activates the object
     * whose index is in bits 16–23, 128 falls. Bits 24–31 hold the points shown. Example: 290 is
     * 256 + 32 + 2, an active solid obstacle.
     */
    private int[] objectX = new int[0];
    private int[] objectY = new int[0];
    private int[] objectWidth = new int[0];
    private int[] objectHeight = new int[0];
    private int[] objectFlags = new int[0];

    /**
     * Indexed by objectTypes: 0 crate, 1 shoe, 2–5 cells of the adis sheet, 6 horizontal and 7
     * vertical platform images.
     */
    private FlipSprite[] itemSprites;

    /**
     * Sprite index per object. Type 1 also triggers the bonus flash when collected.
     */
    private int[] objectTypes = new int[0];

    /**
     * Flags of the object being processed, read once at the start of its loop pass. The tests for
     * that object therefore see the flags as they were before this tick's changes.
     */
    private int currentFlags = 0;
    /**
     * Free-kick step: 0 set up, 1 aim, 2 spin, 3 power, 7 run-up, 4 launch, 5 flight, 8 result
     * shown, 9 round summary.
     */
    private int shotPhase = 0;
    private int shotTimer = 0;
    /**
     * Points for the last goal, computed in phase 5 and added to roundScore.
     */
    private int shotPoints = 0;
    /**
     * Set when the ball touches a wall part while travelling towards the goal. It removes the
     * 1000-point bonus and the campaign no-wall flag.
     */
    private boolean wallHit = false;

    private FlipSprite grassTile;
    private FlipSprite goalNet;
    private FlipSprite goalTop;
    private FlipSprite kickerSprite;
    private FlipSprite ballSprite;
    private FlipSprite kickBallShadow;
    private FlipSprite targetShadow;
    private FlipSprite penaltyTick;
    private FlipSprite adidasLogo;
    private FlipSprite[] penaltyTicks;
    private FlipSprite[] kickerFrames;

    /**
     * Kick animation by tick. Entries 2–13 show kicker frames 0–5 two ticks each, and the -1
     * entries show the standing kicker sprite. Phase 7 advances kickerFrameMapPos to 7 before the
     * launch, and phase 5 runs it to the end of the map, where it becomes -1.
     */
    private static int[] kickerFrameMap = {-1, -1, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, -1};
    /**
     * -1 while no kick animation is running.
     */
    private int kickerFrameMapPos = 0;
    private int penaltyRound = 0;
    /**
     * The penalty camera uses min(scrollLimit, 0), which with 18 gives 0.
     */
    private int scrollLimit = 18;
    /**
     * Direction (+1 or -1) of the automatic gauge sweep in penalty mode, shared by the aim, spin
     * and power steps. It reverses at each end of the range.
     */
    private int sweepDirection = 1;

    /**
     * Gauge art for the spin and power steps and the aim/lift indicators, drawn only in their shot
     * phases.
     */
    private FlipSprite powerLeft;
    private FlipSprite powerRight;
    private FlipSprite powerWidget;
    private FlipSprite gaugeBack;
    private FlipSprite spinGauge;
    private FlipSprite spinWidget;
    private FlipSprite angleIndicator;
    private FlipSprite angleArrow;

    /**
     * Goalkeeper foot point in 22.10, starting 64 pixels across and 83 pixels down. The ball meets
     * the keeper within 3 pixels of this y.
     */
    private int keeperPosX = 65536;
    private int keeperPosY = 84992;
    private int keeperTick = 0;
    /**
     * Ticks spent in keeper states 2 and 3; both end once it passes 5, so each lasts six ticks.
     */
    private int stateDelay = 0;
    /**
     * The keeper reacts only while the ball's y is less than keeperPosY plus this: 12 pixels for
     * penalties, 35 for free kicks.
     */
    private int keeperReachY;
    /**
     * A high ball (action 1) makes the keeper jump only once the ball's y is less than keeperPosY
     * plus these 8 pixels.
     */
    private int keeperOffset;
    /**
     * Horizontal distances beyond the keeper's span. Within keeperStepReach the keeper shuffles
     * (actions 2 and 3), within keeperDiveReach it dives (6 and 7), and further out it lets the
     * ball go (8). Penalties use 0 and 35 pixels, free kicks 20 and 53.
     */
    private int keeperStepReach;
    private int keeperDiveReach;
    /**
     * 0 waiting for the kick, 1 tracking the ball, 2 jumping (pose 4), 3 diving (sliding 3 pixels
     * a tick), 4 lying at the end of a dive.
     */
    private int keeperState = 0;

    /**
     * Eight poses from six 27×27 cells; poses 6 and 7 are built from cells 3 and 5.
     */
    private FlipSprite[] goalkeeperFrames;

    /**
     * Per keeper pose 0–7: pixel offsets of the frame from the foot point, half-width of the body
     * (doubled when used) and reach height. The last two are in 22.10.
     */
    private static int[] keeperXOffsets = new int[]{-14, -14, -14, -19, -14, -27, 0, 0};
    private static int[] keeperYOffsets = new int[]{-27, -27, -27, -27, -27, -27, -27, -27};
    private static int[] keeperSpans = new int[]{6656, 10752, 8704, 10752, 4608, 10752, 10752, 10752};
    private static int[] keeperBounds = new int[]{19456, 19456, 20480, 21504, 27648, 10240, 21504, 10240};
    /**
     * Tracking animation: five ticks of pose 1, then three of pose 2, repeating.
     */
    private static int[] keeperFrameSequence = new int[]{1, 1, 1, 1, 1, 2, 2, 2};

    /**
     * Current pose, used for drawing and for the span and reach lookups.
     */
    private int keeperPose = 0;
    private int keeperSeqIndex = 0;
    private int keeperBound = 0;
    private int keeperSpan = 0;
    /**
     * Left edge of the keeper's blocking span in 22.10, recomputed on every flight tick.
     */
    private int keeperX = 0;
    /**
     * Decision made on every flight tick from the ball's next x: 0 block low, 1 jump for a high
     * ball, 2 and 3 step left and right, 6 and 7 dive left and right, 8 ignore.
     */
    private int keeperAction = 0;

    /**
     * Three 9×23 wall frames: 0 struck, 1 standing, 2 jumping.
     */
    private FlipSprite[] wallFrames;

    /**
     * Positions of the four wall defenders in 22.10. Phase 0 arranges them on an arc before each
     * free kick and moves them off the field for penalties. wallPartsBounce is a jump height that
     * counts down by 1024 a tick, and wallPartsTimer is the number of ticks the struck frame
     * stays.
     */
    private int[] wallPartsX = {52224, 65536, 78848, 92160};
    private int[] wallPartsY = {79872, 79872, 79872, 79872};
    private int[] wallPartsBounce = {0, 0, 0, 0};
    private int[] wallPartsTimer = {0, 0, 0, 0};

    /**
     * Angle from the kicker towards the near post, minus 270, used to lay out the wall arc.
     */
    private int wallAngle;
    /**
     * Height above the grass in 22.10. 2560, the 2.5-pixel ball radius, means resting on the
     * ground.
     */
    private int ballHeight = 2560;
    /**
     * Vertical speed in 22.10; gravity takes 256 from it each flight tick.
     */
    private int ballVelZ = 0;
    /**
     * Set once paint has drawn the ball this frame, so the depth-sorted draw points draw it only
     * once.
     */
    private boolean ballDrawn = false;
    /**
     * Set at the first contact with ground, post, bar, net or ball-height update path; spin curves
     * the ball only before it.
     */
    private boolean bounced = false;
    /**
     * Flight outcome flags, checked by phase 5 with a goal taking precedence.
     */
    private boolean goalScored = false;
    private boolean ballMissed = false;
    /**
     * Scratch results of the spin test in flight; see the comment there.
     */
    private int bounceLimit;
    private int tempScale;
    /**
     * Launch speed, 4096–6656, reset to 5632 before each kick.
     */
    private int kickPower = 5632;
    /**
     * Sideways curve, -384..384, added to ballVelX during flight.
     */
    private int spinValue = 0;
    /**
     * Horizontal aim, -60..60, where 0 sends the ball straight towards the goal (decreasing y).
     */
    private int aimAngle = 55;
    /**
     * Elevation, 0..75, splitting kickPower between ground speed and upward speed.
     */
    private int liftAngle = 45;
    /**
     * Ground component of the kick, also reused as scratch in the spin test.
     */
    private int kickSpeed;
    private int kickIndex = 0;
    /**
     * Kicks per round; kickResults needs at least this many entries.
     */
    private int kicksPerRound = 5;
    private int roundScore = 0;
    private int goalCount = 0;
    /**
     * Per kick: -1 not taken, 0 missed, 1 scored. The value also picks the penaltyTicks cell
     * drawn.
     */
    private int[] kickResults = new int[5];
    /**
     * True for penalties: fixed spot, no wall, auto-sweeping gauges and penalty result columns.
     */
    private boolean penaltyMode = false;
    /**
     * Set by showBonusEffect. The next tick turns it into ten ticks of trickTimer, during which
     * paint alternates between a white screen with the message and the normal scene.
     */
    private boolean trickPending = false;
    private boolean trickVisible = false;
    private int trickTimer = 0;
    /**
     * Ticks left to show the bonus message over the scene.
     */
    private int messageTimer = 0;
    private boolean kickLocked = false;

    /**
     * Set while paint runs; a paint call that finds it set returns without drawing.
     */
    public static boolean painting;

    /**
     * Active menu: the rows shown, and the action of each row for kind 0. Kind 1 pages and the
     * kind-2 confirm step read only entry 0. Kind 2 also uses selectionSprites for the portraits
     * and currentTable for the rows behind them.
     */
    private String[] currentLabels;
    private int[] currentValues;
    private FlipSprite[] selectionSprites;
    private String[][] currentTable;
    private String headerText;

    /**
     * Action values of the challenge rows. Each opens a text page whose id minus 14 indexes
     * stageMenuTexts.
     */
    private int[] keepyUppyChallengeIds;
    private int[] freeKickChallengeIds;
    private int[] penaltyChallengeIds;

    /**
     * A single -1: a text page with it has no fire action and draws no fire softkey.
     */
    private static int[] emptyValues = {-1};
    /**
     * Main menu rows and their actions, in the same order. 1 opens the mode menu, 5 the location
     * menu (4), 29 the player menu (3), 33 the sound menu (13), 0 the help menu (2), 27 the about
     * page (9), and 28 saves and exits.
     */
    private static String[] mainMenuLabels = new String[]{Main.getText(42), Main.getText(43), Main.getText(44),
            Main.getText(66), Main.getText(45), Main.getText(46), Main.getText(47)};
    /**
     * Must stay the same length as mainMenuLabels, since drawMenu and the fire test index both
     * with currentIndex.
     */
    private static int[] mainMenuTargets = {1, 5, 29, 33, 0, 27, 28};
    /**
     * Mode menu: actions 2, 3 and 4 start practice juggling, free kick and penalties, and 108
     * shows the best scores.
     */
    private static String[] modeLabels = {Main.getText(39), Main.getText(40), Main.getText(41), Main.getText(18)};
    /**
     * Stage menu 5 uses these three labels with selectionTargets 8, 9 and 10, which open the event
     * menus 10, 11 and 12 for the chosen stage.
     */
    private static String[] modeLabelsShort = {Main.getText(39), Main.getText(40), Main.getText(41)};
    private static int[] modeTargets = {2, 3, 4, 108};
    private String[] titleLines;
    /**
     * Only entry 0 is read, because text pages act on currentValues[0]. 29 opens the player menu
     * from the first-run title page.
     */
    private static int[] titleTargets = {29, 29, 29, 29, 29, 29, 29, 29, 29, 29};
    private String[] instructionLines;
    private String[] keepyUppyLines;
    private String[] freeKickLines;
    private String[] penaltyLines;
    private String[] aboutLines;
    private static int[] selectionTargets = {8, 9, 10};
    private static String[] soundLabels = {Main.getText(67), Main.getText(68)};
    /**
     * 34 turns sound on and 35 turns it off; both save and return to the main menu.
     */
    private static int[] soundTargets = {34, 35};
    private static String[] eventLabels = {Main.getText(30), Main.getText(31)};
    /**
     * Event menus: the first row starts the campaign game (11, 12, 13), and the second opens its
     * challenge list (30, 31, 32, leading to menus 6, 7, 8).
     */
    private static int[] keepyUppyTargets = {11, 30};
    private static int[] freeKickTargets = {12, 31};
    private static int[] penaltyTargets = {13, 32};
    /**
     * Wrapped text pages for the 13 challenges of the current stage. buildMenu rebuilds all of
     * them each time a challenge list opens.
     */
    private static String[][] stageMenuTexts = new String[13][];
    /**
     * Pause-menu rows. The matching actions come from modeTargetTable, which has the same six or
     * five entries.
     */
    private static String[] campaignLabels = {Main.getText(50), Main.getText(31), Main.getText(51), Main.getText(22),
            Main.getText(20), Main.getText(47)};
    private static String[] practiceLabels = {Main.getText(50), Main.getText(51), Main.getText(22), Main.getText(20),
            Main.getText(47)};
    /**
     * Help menu: 103 opens the general instructions, and 104–106 the page for each game.
     */
    private static String[] helpLabels = {Main.getText(33), Main.getText(39), Main.getText(40), Main.getText(41)};
    private static int[] helpTargets = {103, 104, 105, 106};
    /**
     * Every portrait confirms with action 6, which stores currentIndex as selectedPlayer.
     */
    private static int[] playerTargets = {6, 6, 6, 6, 6, 6, 6};
    /**
     * Pause-menu actions by [campaign ? 1 : 0][game: 0 juggling, 1 free kick, 2 penalty]. Practice
     * rows are resume (37–39), restart (2–4), help (104–106), main menu (43) and exit (28).
     * Campaign rows add the challenge list (30–32) after resume and restart with 11–13, so each
     * row lines up with campaignLabels or practiceLabels.
     */
    private static int[][][] modeTargetTable = {{{37, 2, 104, 43, 28}, {38, 3, 105, 43, 28}, {39, 4, 106, 43, 28}},
            {{40, 30, 11, 104, 43, 28}, {41, 31, 12, 105, 43, 28}, {42, 32, 13, 106, 43, 28}}};

    private int currentMenu;
    /**
     * Last highlighted row per menu id (ids go up to 108). It is restored when a list menu is
     * reopened through the back key.
     */
    private static int[] menuHistory = new int[109];
    /**
     * Highlighted row of a list, first row of a text page's action, or the chosen row of a picture
     * table.
     */
    private int currentIndex;
    /**
     * Focus animation step: 0 accepts keys, 1 slides the focus out and then acts or moves, 2
     * slides it back in.
     */
    private int menuSubState;
    /**
     * Row to move to once the slide-out finishes. -1 means fire or back was pressed instead.
     */
    private int cursorIndex;
    /**
     * First visible row of the five-row window, or first visible line of a text page.
     */
    private int scrollIndex;
    /**
     * Menu opened by the back key; -1 means there is none, and then no back softkey is drawn.
     */
    private int backMenu;
    /**
     * Set to backMenu when back is pressed in a list or picture menu. After the slide-out it is
     * opened instead of running the row's action.
     */
    private int nextMenu;
    /**
     * 0 list with focus wedges, 1 scrolling text page, 2 picture selection with a four-line
     * description.
     */
    private int menuKind;

    /**
     * Shared menu images, loaded by loadCommonImages and dropped by clearScreenImages before a
     * game loads.
     */
    private FlipSprite wedgeSprite;
    private FlipSprite focusWedge;
    private FlipSprite splashImage;
    private FlipSprite macrotextSprite;
    private FlipSprite medalSprite;
    private FlipSprite[] arrowSprites;
    private FlipSprite[] softkeySprites;

    /**
     * x of the logo, right-aligned 2 pixels from the edge when the common images load.
     */
    private int logoX;
    /**
     * Set by the back key. openMenu then restores the remembered row and clears it.
     */
    private static boolean returnFlag;
    private static int logoHeight;
    private int softkeyRightX;
    /**
     * Which of the four arrow cells drawMenu shows at the bottom centre.
     */
    private int arrowIndex;

    /**
     * Row x position per menuKind.
     */
    private static int[] labelX = GameFonts.columnX;

    private Font[] menuFonts;

    /**
     * Row text colour per menuKind: light for lists, dark for text pages and pictures.
     */
    private static int[] menuColors = {0xEEEEEE, 0x222222, 0x222222};

    /**
     * Horizontal slide of the focus wedge (kind 0, between -24 and -12) or of the portrait (kind
     * 2, between -50 and 8).
     */
    private int scrollOffset;

    /**
     * Sheet name and cell count saved by openMenu for kind-2 menus. The menu load step cuts the
     * sheet into selectionSprites and clears the name.
     */
    private String pendingImage;
    private int pendingCount;

    /**
     * Size of one digit cell, measured when 009numbers.png is cut; it also sizes the summary
     * panel.
     */
    private int digitHeight;
    private int digitWidth;

    /**
     * Keeps checkPlayMusic from restarting the looping theme on every menu change.
     */
    private boolean musicStarted;

    /**
     * Set by onStop.
     */
    private static boolean stopped = false;

    private boolean overlayShown;

    private String[] scrollLines;

    /**
     * Prepares the challenge list for one game of the current stage: mode 0 juggling, 1 free kick,
     * 2 penalty. It first rewraps all 13 challenge pages at 130 pixels, inserting this stage's
     * numbers. It then fills the static menuLabels, menuEnabled and menuValues, which openMenu
     * passes straight on to setMenu. The first two labels of each game carry its two score goals
     * from levelParams.
     */
    private void buildMenu(int mode) {
        stageMenuTexts[0] = Engine.wrapText(Main.getText(99), 130, GameFonts.small);
        stageMenuTexts[1] = Engine.wrapText(Main.getText(100), 130, GameFonts.small);
        stageMenuTexts[2] = Engine.wrapText(Main.getText(101), 130, GameFonts.small);
        // Page 3 lists the stage's trick sequence, one zone name per line after the heading text;
        // a stage with an empty sequence shows only the heading.
        StringBuffer buffer = new StringBuffer(Main.getText(56));
        for (int i = 0; i < stageData[this.stageIndex][7].length; i++) {
            buffer.append("\n");
            buffer.append(touchNames[stageData[this.stageIndex][7][i]]);
        }
        stageMenuTexts[3] = Engine.wrapText(buffer.toString(), 130, GameFonts.small);
        // Page 4 shows the best-combo goal stageData[stage][8][0], the same value
        // updateAchievements compares with playerStats[stage][3].
        stageMenuTexts[4] = Engine.wrapText(Main.getTextWithArgs(102, new String[]{Integer.toString(stageData[this.stageIndex][8][0])}), 130, GameFonts.small);
        stageMenuTexts[5] = Engine.wrapText(Main.getText(103), 130, GameFonts.small);
        stageMenuTexts[6] = Engine.wrapText(Main.getText(104), 130, GameFonts.small);
        stageMenuTexts[7] = Engine.wrapText(Main.getText(105), 130, GameFonts.small);
        stageMenuTexts[8] = Engine.wrapText(Main.getText(106), 130, GameFonts.small);
        // Pages 9 and 12 show the goal-count targets from levelParams columns 6 and 11.
        stageMenuTexts[9] = Engine.wrapText(Main.getTextWithArgs(107, new String[]{Integer.toString(levelParams[this.stageIndex][6])}), 130, GameFonts.small);
        stageMenuTexts[10] = Engine.wrapText(Main.getText(108), 130, GameFonts.small);
        stageMenuTexts[11] = Engine.wrapText(Main.getText(109), 130, GameFonts.small);
        stageMenuTexts[12] = Engine.wrapText(Main.getTextWithArgs(107, new String[]{Integer.toString(levelParams[this.stageIndex][11])}), 130, GameFonts.small);
        // Each case keeps labels, medal flags and page ids in the same order, because drawMenu
        // pairs menuEnabled[row] with the row and selecting a row opens the page its id names.
        switch (mode) {
            case 0: {
                menuLabels = new String[]{Main.getTextWithArgs(9, new String[]{Integer.toString(levelParams[this.stageIndex][1])}),
                        Main.getTextWithArgs(9, new String[]{Integer.toString(levelParams[this.stageIndex][2])}), Main.getText(55), Main.getText(54), Main.getText(53)};
                // Medals come from achievements columns 1–5, the juggling challenges; the
                // free-kick case uses 6–10 and the penalty case 11–13.
                menuEnabled = new boolean[]{achievements[this.stageIndex][1], achievements[this.stageIndex][2], achievements[this.stageIndex][3], achievements[this.stageIndex][4], achievements[this.stageIndex][5]};
                menuValues = this.keepyUppyChallengeIds;
                return;
            }
            case 1: {
                menuLabels = new String[]{Main.getTextWithArgs(9, new String[]{Integer.toString(levelParams[this.stageIndex][4])}),
                        Main.getTextWithArgs(9, new String[]{Integer.toString(levelParams[this.stageIndex][5])}), Main.getText(10), Main.getText(11), Main.getText(12)};
                menuEnabled = new boolean[]{achievements[this.stageIndex][6], achievements[this.stageIndex][7], achievements[this.stageIndex][8], achievements[this.stageIndex][9], achievements[this.stageIndex][10]};
                menuValues = this.freeKickChallengeIds;
                return;
            }
            case 2: {
                menuLabels = new String[]{Main.getTextWithArgs(9, new String[]{Integer.toString(levelParams[this.stageIndex][9])}),
                        Main.getTextWithArgs(9, new String[]{Integer.toString(levelParams[this.stageIndex][10])}), Main.getText(12)};
                menuEnabled = new boolean[]{achievements[this.stageIndex][11], achievements[this.stageIndex][12], achievements[this.stageIndex][13]};
                menuValues = this.penaltyChallengeIds;
                break;
            }
        }
    }

    /**
     * Recomputes stage unlocks and medal flags from playerStats and rebuilds the location labels.
     * This method only sets flags and never clears them, so a medal once earned stays. Stages are
     * processed in order, and the unlock test uses the count gathered so far, so stage i unlocks
     * from the flags of the stages before it. Stage 0 needs 0 and counts its own unlock flag.
     * Example: stage 0 unlocked plus four medals gives 5, which meets stage 1's threshold of 5.
     */
    private void updateAchievements() {
        this.achievedCount = 0;
        for (int i = 0; i < levelParams.length; i++) {
            if (this.achievedCount >= levelParams[i][0]) {
                achievements[i][0] = true;
            }
            // The higher score goal is tested only after the lower one is met. Both compare the
            // stored score, which is already divided by 16.
            if (playerStats[i][0] >= levelParams[i][1]) {
                achievements[i][1] = true;
                if (playerStats[i][0] >= levelParams[i][2]) {
                    achievements[i][2] = true;
                }
            }
            if (playerStats[i][1] > 0) {
                achievements[i][3] = true;
            }
            if (playerStats[i][2] > 0) {
                achievements[i][4] = true;
            }
            // Column 5 compares the best combo with the stage's goal from stageData rather than
            // levelParams.
            if (playerStats[i][3] >= stageData[i][8][0]) {
                achievements[i][5] = true;
            }
            if (playerStats[i][4] >= levelParams[i][4]) {
                achievements[i][6] = true;
                if (playerStats[i][4] >= levelParams[i][5]) {
                    achievements[i][7] = true;
                }
            }
            if (playerStats[i][6] > 0) {
                achievements[i][8] = true;
            }
            if (playerStats[i][7] > 0) {
                achievements[i][9] = true;
            }
            if (playerStats[i][8] >= levelParams[i][6]) {
                achievements[i][10] = true;
            }
            if (playerStats[i][9] >= levelParams[i][9]) {
                achievements[i][11] = true;
                if (playerStats[i][9] >= levelParams[i][10]) {
                    achievements[i][12] = true;
                }
            }
            if (playerStats[i][10] >= levelParams[i][11]) {
                achievements[i][13] = true;
            }
            // Counts every set flag of this stage, including its unlock flag, into the total that
            // later stages are tested against.
            for (int j = 0; j < achievements[i].length; j++) {
                if (achievements[i][j]) {
                    this.achievedCount++;
                }
            }
            // 7 is the action handleMenuAction uses to pick a stage; -1 makes the location row
            // unselectable.
            if (achievements[i][0]) {
                this.locationStatus[i] = 7;
            } else {
                this.locationStatus[i] = -1;
            }
        }
        // Built after the loop, so the hint uses the final total: levelParams[i][0] minus all
        // flags earned. Example: 12 flags and a threshold of 15 shows 3.
        this.locationLabels = new String[locationTable.length][4];
        for (int i = 0; i < this.locationLabels.length; i++) {
            System.arraycopy(locationTable[i], 0, this.locationLabels[i], 0, 4);
            if (this.locationStatus[i] < 0) {
                this.locationLabels[i][3] = Main.getTextWithArgs(16, new String[]{Integer.toString(levelParams[i][0] - this.achievedCount)});
            }
        }
    }

    /**
     * Wraps the help, game instruction and about texts to 130 pixels, with the engine's key names
     * filled in. It then resets the menu cursor state and starts on the first splash screen (4).
     */
    public GameScreen(int startArg) {
        this.keepyUppyChallengeIds = new int[]{14, 15, 16, 17, 18};
        this.freeKickChallengeIds = new int[]{19, 20, 21, 22, 23};
        this.penaltyChallengeIds = new int[]{24, 25, 26};
        this.titleLines = Engine.wrapText(Main.getText(1), 130, GameFonts.small);
        this.instructionLines = Engine.wrapText(Main.getText(34), 130, GameFonts.small);
        this.keepyUppyLines = Engine.wrapText(Main.getTextWithArgs(35, new String[]{Engine.leftKeyName, Engine.rightKeyName, Engine.downKeyName, Engine.upKeyName, Engine.fireKeyName, Engine.leftKeyName, Engine.rightKeyName, Engine.fireKeyName}), 130, GameFonts.small);
        this.freeKickLines = Engine.wrapText(Main.getTextWithArgs(38, new String[]{"", Engine.leftKeyName, Engine.rightKeyName, Engine.upKeyName, Engine.downKeyName, Engine.fireKeyName, Engine.leftKeyName, Engine.rightKeyName, Engine.fireKeyName, Engine.leftKeyName, Engine.rightKeyName, Engine.fireKeyName}), 130,
                GameFonts.small);
        this.penaltyLines = Engine.wrapText(Main.getTextWithArgs(36, new String[]{Engine.upKeyName, Engine.downKeyName, Engine.fireKeyName, Engine.fireKeyName, Engine.fireKeyName}), 130, GameFonts.small);
        this.aboutLines = Engine.wrapText(Main.getTextWithArgs(32, Main.version), 130, GameFonts.small);
        this.currentMenu = 0;
        this.currentIndex = 0;
        this.menuSubState = 0;
        this.cursorIndex = 0;
        this.scrollIndex = 0;
        this.backMenu = -1;
        this.nextMenu = -1;
        this.menuKind = 0;
        this.arrowIndex = 0;
        // Every menu kind uses the same font; drawMenu indexes the array by menuKind.
        this.menuFonts = new Font[]{GameFonts.menu, GameFonts.menu, GameFonts.menu};
        // Starts the focus wedge fully slid out so the first menu slides it in.
        this.scrollOffset = -24;
        this.overlayShown = false;
        this.scrollLines = null;
        this.screen = 0;
        this.musicStarted = false;
        Engine.setLoadingStage(0);
        this.screen = 4;
    }

    /**
     * Advances the active screen by one tick, and paint draws the result. The game screens run
     * their whole step inside try blocks whose catch does nothing, so the next tick starts from
     * whatever state the step reached.
     */
    public final void update() {
        Engine.repaintPending = false;
        switch (this.screen) {
            // Juggling game.
            case 1: {
                try {
                    switch (this.subState) {
                        case 0: {
                            // Load step. The flag is set first so that onPause or onStop can block
                            // the move to subState 1 by clearing it.
                            stateChanged = true;
                            Engine.setLoadingStage(1);
                            Engine.collectGarbage();
                            this.trickPending = false;
                            this.trickVisible = false;
                            this.trickTimer = 0;
                            this.messageTimer = 0;
                            if (!resumeFlag) {
                                // Practice picks a backdrop at random unless resuming. Math.abs
                                // keeps the index non-negative whatever the sign of
                                // Engine.random's result.
                                bgIndex = Math.abs(Engine.random(backgroundFiles.length));
                            }
                            // Campaign stages fix their backdrop in stageData[stage][8][1].
                            if (this.campaignMode) {
                                this.background = new FlipSprite(backgroundFiles[stageData[this.stageIndex][8][1]]);
                            } else {
                                this.background = new FlipSprite(backgroundFiles[bgIndex]);
                            }
                            Engine.collectGarbage();
                            this.trickImage = new FlipSprite("012trick_image.png");
                            // Thirteen poses. Entries built from the previous entry share its
                            // image, so pose pairs 1/2, 3/4, 6/7 and 8/9 look alike.
                            this.playerFrames = new FlipSprite[13];
                            this.playerFrames[0] = new FlipSprite("019player.png");
                            this.playerFrames[1] = new FlipSprite("020player_kneeup.png");
                            this.playerFrames[2] = new FlipSprite(this.playerFrames[1]);
                            Engine.setLoadingStage(2);
                            this.playerFrames[3] = new FlipSprite("021player_kick.png");
                            this.playerFrames[4] = new FlipSprite(this.playerFrames[3]);
                            this.playerFrames[5] = new FlipSprite("022player_reversal.png");
                            this.playerFrames[6] = new FlipSprite("023player_reversal_heel.png");
                            this.playerFrames[7] = new FlipSprite(this.playerFrames[6]);
                            this.playerFrames[8] = new FlipSprite("024player_turning.png");
                            this.playerFrames[9] = new FlipSprite(this.playerFrames[8]);
                            this.playerFrames[10] = new FlipSprite("025player_crouched.png");
                            this.playerFrames[11] = new FlipSprite("026player_strafe.png");
                            this.playerFrames[12] = new FlipSprite("027player_strafe_reversal.png");
                            this.poseIndex = 0;
                            // The head sheet depends on the chosen player. Fourteen 10×14 cells
                            // are cut from it; entry 13 is the heading face shown while
                            // headingTimer is positive.
                            if (headVariants[selectedPlayer] > 0) {
                                this.tempImage = new FlipSprite("028head_02.png");
                            } else {
                                this.tempImage = new FlipSprite("028head_01.png");
                            }
                            this.headFrames = new FlipSprite[14];
                            this.headFrames[0] = new FlipSprite(this.tempImage, 0, 0, 10, 14);
                            this.headFrames[1] = new FlipSprite(this.tempImage, 20, 0, 10, 14);
                            this.headFrames[2] = new FlipSprite(this.headFrames[1]);
                            this.headFrames[3] = new FlipSprite(this.tempImage, 60, 0, 10, 14);
                            this.headFrames[4] = new FlipSprite(this.headFrames[3]);
                            this.headFrames[5] = new FlipSprite(this.tempImage, 50, 0, 10, 14);
                            this.headFrames[6] = new FlipSprite(this.tempImage, 50, 0, 10, 14);
                            this.headFrames[7] = new FlipSprite(this.headFrames[6]);
                            this.headFrames[8] = new FlipSprite(this.tempImage, 40, 0, 10, 14);
                            this.headFrames[9] = new FlipSprite(this.headFrames[8]);
                            this.headFrames[10] = new FlipSprite(this.tempImage, 0, 0, 10, 14);
                            this.headFrames[11] = new FlipSprite(this.tempImage, 30, 0, 10, 14);
                            this.headFrames[12] = new FlipSprite(this.tempImage, 50, 0, 10, 14);
                            this.headFrames[13] = new FlipSprite(this.tempImage, 10, 0, 10, 14);
                            this.tempImage = null;
                            // Object sprites in objectTypes order: 0 and 1 are whole images, 2–5
                            // are cut from one sheet, and 6 and 7 are loaded further down.
                            this.itemSprites = new FlipSprite[8];
                            this.itemSprites[0] = new FlipSprite("029item_crate.png");
                            this.itemSprites[1] = new FlipSprite("030item_shoe.png");
                            this.tempImage = new FlipSprite("031item_adis.png");
                            this.itemSprites[2] = new FlipSprite(this.tempImage, 0, 3, 12, 12);
                            this.itemSprites[3] = new FlipSprite(this.tempImage, 12, 0, 11, 15);
                            this.itemSprites[4] = new FlipSprite(this.tempImage, 23, 0, 4, 15);
                            this.itemSprites[5] = new FlipSprite(this.tempImage, 27, 3, 10, 12);
                            this.tempImage = new FlipSprite("033ball.png");
                            this.ballFrames = new FlipSprite[3];
                            // Three 10-pixel ball frames laid side by side in one sheet.
                            for (int i = 0; i < this.ballFrames.length; i++) {
                                this.ballFrames[i] = new FlipSprite(this.tempImage, i * 10, 0, 10, 10);
                            }
                            this.tempImage = null;
                            this.ballShadow = new FlipSprite("034ballshadow.png");
                            this.bloodGauge = new FlipSprite("043blood_gauge.png");
                            this.joggleArrow = new FlipSprite("044joggle_arrow.png");
                            this.playerShadow = new FlipSprite("045player_shadow.png");
                            this.tempImage = new FlipSprite("046hit.png");
                            this.particleSprites = new FlipSprite[4];
                            // Four 8×8 hit-effect cells; i << 3 is the cell's x.
                            for (int i = 0; i < this.particleSprites.length; i++) {
                                this.particleSprites[i] = new FlipSprite(this.tempImage, i << 3, 0, 8, 8);
                            }
                            this.tempImage = null;
                            this.itemSprites[6] = new FlipSprite("052item_platform_hori.png");
                            this.itemSprites[7] = new FlipSprite("053item_platform_vert.png");
                            this.clockIcon = new FlipSprite("054clock.png");
                            this.logoTile = new FlipSprite("055logo_tile.png");
                            Engine.finishLoading();
                            Engine.collectGarbage();
                            // Resuming keeps the ball, score, objects and timer as they were when
                            // the pause menu opened. Otherwise a fresh session starts with 90 time
                            // units.
                            if (resumeFlag) {
                                resumeFlag = false;
                            } else {
                                resetGameState();
                                this.tickCounter = 0;
                                this.timeRemaining = 90;
                            }
                            challengeMode = false;
                            if (stateChanged) {
                                this.subState = 1;
                                stateChanged = false;
                            }
                            break;
                        }
                        // Play step, one tick.
                        case 1: {
                            // 20 ticks per time unit.
                            this.tickCounter++;
                            if (this.tickCounter >= 20) {
                                this.timeRemaining--;
                                this.tickCounter = 0;
                            }
                            // All 40 particles move every tick, alive or not; only life and frame
                            // decide whether they are drawn.
                            for (int i = 0; i < 40; i++) {
                                this.particleX[i] = this.particleX[i] + this.particleVelX[i];
                                this.particleY[i] = this.particleY[i] + this.particleVelY[i];
                                if (this.particleLife[i] > 0) {
                                    this.particleLife[i] = this.particleLife[i] - 1;
                                }
                                if (this.particleFrame[i] > 0) {
                                    // Animated particles step one frame a tick. After the eighth
                                    // frame (particleFrames.length) the particle is ended by
                                    // zeroing both frame and life.
                                    this.particleFrame[i] = this.particleFrame[i] + 1;
                                    if (this.particleFrame[i] > this.particleFrames.length) {
                                        this.particleFrame[i] = 0;
                                        this.particleLife[i] = 0;
                                    }
                                }
                            }
                            // A bonus requested during the last tick starts a 10-tick flash.
                            // trickVisible toggles every tick, so paint shows the white message
                            // screen on every other frame.
                            if (this.trickPending) {
                                this.trickTimer = 10;
                                this.trickPending = false;
                            }
                            if (this.trickTimer > 0) {
                                this.trickTimer--;
                                this.trickVisible = !this.trickVisible;
                            }
                            // The bonus message stays for messageTimer ticks, with its highlight
                            // stripe moved each tick.
                            if (this.messageTimer > 0) {
                                this.messageTimer--;
                                this.message = "PREDATOR";
                                scrollMessage();
                            }
                            // Back key (bit 32768): frees the scene images and opens the juggling
                            // pause menu. challengeMode makes its help and challenge pages return
                            // there.
                            if (Engine.isKeyDown(32768)) {
                                unloadSceneImages();
                                challengeMode = true;
                                enterSubScreen(100);
                            }
                            // Key bit 8192 toggles between standing and crouched. Any balance is
                            // released, so the ball falls again whichever stance follows.
                            if (Engine.isKeyDown(8192)) {
                                Engine.clearKey(8192);
                                switch (this.actionState) {
                                    case 0: {
                                        this.actionState = 4;
                                        if (this.ballState == 1) {
                                            this.ballState = 0;
                                        }
                                        break;
                                    }
                                    case 4: {
                                        this.actionState = 0;
                                        if (this.ballState == 1) {
                                            this.ballState = 0;
                                        }
                                        break;
                                    }
                                }
                            }
                            // While balancing, key bits 1024 and 2048 steer the ball instead of
                            // moving the player.
                            if (this.ballState == 1) {
                                this.sideSpin = 0;
                                if (Engine.isKeyDown(1024)) {
                                    this.sideSpin = -16384;
                                }
                                if (Engine.isKeyDown(2048)) {
                                    this.sideSpin = 16384;
                                }
                            } else if (this.actionState != 4) {
                                if (Engine.isKeyDown(1024)) {
                                    this.strafeStep++;
                                    if (this.strafeStep >= strafeFrames.length) {
                                        this.strafeStep = 0;
                                    }
                                    // strafeOffsets holds negative pixels, so negating and
                                    // shifting by 16 gives a 16.16 step: bit 1024 subtracts it and
                                    // bit 2048 adds it. Example: reaching step 1 moves 4 << 16,
                                    // four pixels.
                                    this.playerX -= (-strafeOffsets[this.strafeStep]) << 16;
                                }
                                if (Engine.isKeyDown(2048)) {
                                    this.strafeStep++;
                                    if (this.strafeStep >= strafeFrames.length) {
                                        this.strafeStep = 0;
                                    }
                                    this.playerX += (-strafeOffsets[this.strafeStep]) << 16;
                                }
                            }
                            // Key bit 4096 drives turning and is ignored while balancing. Starting
                            // a turn from stance 0 or 1, or standing up from a crouch, raises
                            // comboCount. During a turn the key only takes effect once animFrame
                            // has passed 5.
                            if (Engine.isKeyDown(4096) && this.ballState != 1) {
                                Engine.clearKey(4096);
                                switch (this.actionState) {
                                    case 0: {
                                        this.comboCount++;
                                        this.actionState = 2;
                                        break;
                                    }
                                    case 1: {
                                        this.comboCount++;
                                        this.actionState = 3;
                                        break;
                                    }
                                    case 2: {
                                        if (this.animFrame > 5) {
                                            this.actionState = 1;
                                        }
                                        break;
                                    }
                                    case 3: {
                                        if (this.animFrame > 5) {
                                            this.actionState = 0;
                                        }
                                        break;
                                    }
                                    case 4: {
                                        this.comboCount++;
                                        this.actionState = 0;
                                        break;
                                    }
                                }
                            }
                            // The stance picks which hit zones are live this tick. The turning
                            // stances advance animFrame and finish on their own after six ticks.
                            switch (this.actionState) {
                                case 0: {
                                    this.currentSequence = idleSequence;
                                    this.animFrame = 0;
                                    break;
                                }
                                case 1: {
                                    this.currentSequence = this.reversalSequence;
                                    this.animFrame = 0;
                                    break;
                                }
                                case 2: {
                                    this.animFrame++;
                                    this.currentSequence = this.emptySequence;
                                    if (this.animFrame > 5) {
                                        this.actionState = 1;
                                    }
                                    break;
                                }
                                case 3: {
                                    this.animFrame++;
                                    this.currentSequence = this.emptySequence;
                                    if (this.animFrame > 5) {
                                        this.actionState = 0;
                                    }
                                    break;
                                }
                                case 4: {
                                    this.currentSequence = this.crouchedSequence;
                                    this.animFrame = 0;
                                    break;
                                }
                            }
                            // Turning and crouched stances force their own pose and leave
                            // animTimer at 6. The pose therefore falls back on the first tick
                            // after the stance ends.
                            if (this.actionState == 2) {
                                this.headingTimer = 0;
                                this.animTimer = 6;
                                this.poseOffsetX = poseOffsets[8];
                                this.poseIndex = 8;
                            } else if (this.actionState == 3) {
                                this.headingTimer = 0;
                                this.animTimer = 6;
                                this.poseOffsetX = poseOffsets[9];
                                this.poseIndex = 9;
                            } else if (this.actionState == 4) {
                                this.headingTimer = 0;
                                this.animTimer = 6;
                                this.poseOffsetX = poseOffsets[10];
                                this.poseIndex = 10;
                            } else {
                                if (this.ballState != 1) {
                                    this.headingTimer--;
                                    this.animTimer++;
                                }
                                if (this.animTimer > 5) {
                                    this.animTimer = 0;
                                    switch (this.actionState) {
                                        case 0: {
                                            this.poseIndex = 0;
                                            this.poseOffsetX = poseOffsets[0];
                                            break;
                                        }
                                        case 1: {
                                            this.poseIndex = 5;
                                            this.poseOffsetX = poseOffsets[5];
                                            break;
                                        }
                                        case 2: {
                                            this.poseIndex = 8;
                                            this.poseOffsetX = poseOffsets[8];
                                            break;
                                        }
                                        case 3: {
                                            this.poseIndex = 9;
                                            this.poseOffsetX = poseOffsets[9];
                                            break;
                                        }
                                    }
                                    this.poseOffsetX = poseOffsets[0];
                                }
                                if (this.headingTimer < 0) {
                                    this.headingTimer = 0;
                                }
                            }
                            // Keeps the player inside the 220-pixel field. The right clamp
                            // subtracts the width of the current body frame; example: a 30-pixel
                            // frame stops playerX at 190 pixels.
                            this.playerX = Math.max(-this.poseOffsetX, this.playerX);
                            this.playerX = Math.min(this.playerX, 14417920 - (this.playerFrames[this.poseIndex].width << 16));
                            // Gravity of 22528 per tick in 16.16, about a third of a pixel per
                            // tick per tick, skipped while balancing.
                            if (this.ballState != 1) {
                                this.ballVelY += 22528;
                            }
                            // The ball's edge (5-pixel radius) touching either side of the
                            // 220-pixel field reverses x and breaks both the combo and the trick
                            // sequence.
                            if (this.ballX - 327680 <= 0 || this.ballX + 327680 >= 14417920) {
                                this.ballVelX = -this.ballVelX;
                                this.comboCount = 0;
                                this.comboIndex = 0;
                            }
                            // Floor at 160 pixels. The bounce adds 102400 (1.5625 pixels per tick)
                            // against the upward speed, so each floor bounce loses height; it also
                            // breaks the combo.
                            if (this.ballY - 327680 > 0 && this.ballY + 327680 >= 10485760) {
                                this.ballVelY = -this.ballVelY + 102400;
                                this.comboCount = 0;
                                this.comboIndex = 0;
                            }
                            // Zones catch the ball only while it is falling or hanging, so a
                            // rising ball passes through the player.
                            if (this.ballVelY >= 0) {
                                for (int i = 0; i < this.currentSequence.length; i++) {
                                    this.platformX = platformOffsetX[this.currentSequence[i]] + this.playerX;
                                    this.platformY = platformOffsetY[this.currentSequence[i]] + this.playerY;
                                    this.platformWidth = platformWidths[this.currentSequence[i]];
                                    // Overlap test between the ball's 10-pixel box and the zone's
                                    // top strip.
                                    if (this.ballX + 327680 > this.platformX && this.ballX - 327680 < this.platformX + this.platformWidth && this.ballY + 327680 > this.platformY && this.ballY - 327680 < this.platformY + 5) {
                                        // The bounce direction depends on where the ball hit: a
                                        // quarter of its distance from the zone centre becomes
                                        // ballVelX. Example: 8 pixels right of centre gives 2
                                        // pixels per tick to the right.
                                        this.ballVelX = this.ballX - this.platformX - (this.platformWidth >> 1) >> 2;
                                        // Lifts the ball to just above the zone so the contact is
                                        // resolved this tick.
                                        this.ballY = this.platformY - 327680 + 1;
                                        this.poseIndex = platformPoses[this.currentSequence[i]];
                                        this.animTimer = 0;
                                        this.poseOffsetX = poseOffsets[platformPoses[this.currentSequence[i]]];
                                        // Only a free ball bounces and scores. The upward speed
                                        // gains 5120, and the touch earns comboCount × multiplier
                                        // × 8 score units (score is shown divided by 16).
                                        if (this.ballState == 0) {
                                            this.ballVelY = -this.ballVelY - 5120;
                                            this.comboCount++;
                                            this.score += (this.comboCount * hitMultipliers[this.currentSequence[i]]) << 3;
                                        }
                                        // Trick sequence check: the next expected zone advances
                                        // comboIndex and any other zone restarts it; once complete
                                        // it is no longer tested.
                                        if (this.ballState != 1) {
                                            if (this.comboIndex < this.comboSequence.length) {
                                                if (this.comboSequence[this.comboIndex] == this.currentSequence[i]) {
                                                    this.comboIndex++;
                                                } else {
                                                    this.comboIndex = 0;
                                                }
                                            }
                                            // Key bit 512 at the moment of contact catches the
                                            // ball. It stops, centres on the zone, and balancing
                                            // starts with the zone's width as the limit.
                                            if (Engine.isKeyDown(512)) {
                                                this.ballState = 1;
                                                Engine.clearKey(512);
                                                this.balanceWidth = this.platformWidth;
                                                this.swingOffset = 0;
                                                this.ballVelX = 0;
                                                this.ballVelY = 0;
                                                this.ballX = this.platformX + (this.platformWidth >> 1);
                                                this.ballY = this.platformY - 327680;
                                                this.swingVelocity = 0;
                                            }
                                        }
                                        // While balancing, each contact resets the drift to the
                                        // current steering.
                                        if (this.ballState == 1) {
                                            this.swingOffset = this.sideSpin;
                                        }
                                        // headers show the heading face
                                        if (this.currentSequence[i] == 2 || this.currentSequence[i] == 8) {
                                            this.headingTimer = 5;
                                        }
                                    }
                                }
                            }
                            // Balance: random drift builds up in swingVelocity and moves
                            // swingOffset together with the steering. Leaving half the zone width
                            // either way drops the ball with a small random sideways speed.
                            if (this.ballState == 1) {
                                this.swingVelocity += Engine.random(this.windRange);
                                this.swingOffset = this.swingOffset + this.sideSpin + this.swingVelocity;
                                if (this.swingOffset < (-(this.balanceWidth >> 1)) || this.swingOffset > (this.balanceWidth >> 1)) {
                                    this.ballState = 0;
                                    // Engine.random(4096) - 2048 spreads the drop speed around
                                    // zero.
                                    this.ballVelX = Engine.random(4096) - 2048;
                                }
                                // Key bit 512 releases the ball upwards at 6 pixels per tick, sent
                                // towards the side it was drifting to. On every other balancing
                                // tick the hold earns comboCount × 2 score units.
                                if (Engine.isKeyDown(512)) {
                                    Engine.clearKey(512);
                                    this.ballVelY = -393216;
                                    this.ballState = 0;
                                    this.ballVelX = this.swingOffset >> 1;
                                } else {
                                    this.score += this.comboCount << 1;
                                }
                            } else if (this.ballState == 2) {
                                if (Engine.isKeyDown(4096) && this.ballX + 327680 >= this.playerX && this.playerX + 1966080 >= this.ballX - 327680) {
                                    this.ballVelY = -393216;
                                    this.ballState = 0;
                                }
                            } else {
                                if (this.ballVelX > 0) {
                                    this.ballVelX = Math.min(this.ballVelX, 393216);
                                } else {
                                    this.ballVelX = Math.max(this.ballVelX, -393216);
                                }
                                if (this.ballVelY > 0) {
                                    this.ballVelY = Math.min(this.ballVelY, 393216);
                                } else {
                                    this.ballVelY = Math.max(this.ballVelY, -393216);
                                }
                                this.ballX += this.ballVelX;
                                this.ballY += this.ballVelY;
                                // The ball turns only while it moves faster than one pixel per
                                // tick on some axis.
                                if (this.ballState != 2 && (Math.abs(this.ballVelX) > 65536 || Math.abs(this.ballVelY) > 65536)) {
                                    this.ballFrameIndex++;
                                    if (this.ballFrameIndex >= ballFrameSequence.length) {
                                        this.ballFrameIndex = 0;
                                    }
                                }
                                // Position is clamped to 5–215 pixels across and to 155 pixels
                                // down, the 160-pixel floor minus the radius.
                                this.ballX = Math.max(327680, this.ballX);
                                this.ballX = Math.min(14090240, this.ballX);
                                this.ballY = Math.min(10158080, this.ballY);
                                // Rolling on the floor loses an eighth of the sideways speed each
                                // tick. Below 256 the ball counts as at rest, which ends the
                                // session this tick.
                                if (this.ballY == 10158080 && this.ballVelY < 65536) {
                                    this.ballVelX -= this.ballVelX >> 3;
                                    if (Math.abs(this.ballVelX) < 256) {
                                        this.ballState = 2;
                                    }
                                }
                                // Object pass, only for a free ball. Example: 335544622 holds 20
                                // points in its top byte and bits 256, 32, 8, 4 and 2, an active
                                // solid target that the ball or the player collects.
                                for (int i = 0; i < this.objectX.length; i++) {
                                    this.currentFlags = this.objectFlags[i];
                                    if ((this.currentFlags & 32) != 0) {
                                        // Falling objects (bit 128) drop 1.375 pixels per tick
                                        // while their bottom is above the 160-pixel floor.
                                        if ((this.currentFlags & 128) != 0 && this.objectY[i] + this.objectHeight[i] < 10485760) {
                                            this.objectY[i] = this.objectY[i] + 90112;
                                            this.objectY[i] = Math.min(this.objectY[i], 10485760);
                                        }
                                        // The ball touches an object that collides (bit 2); the
                                        // object's box is widened by the ball radius on every
                                        // side.
                                        if ((this.currentFlags & 2) != 0 && this.ballX + 327680 >= this.objectX[i] && this.ballX <= this.objectX[i] + this.objectWidth[i] + 327680 && this.ballY + 327680 >= this.objectY[i] && this.ballY <= this.objectY[i] + this.objectHeight[i] + 327680) {
                                            // Solid objects push the ball back out on the side it
                                            // came from, judged by where it was one step earlier
                                            // (position minus velocity). Then a hit effect and
                                            // sound 1 play.
                                            if ((this.currentFlags & 256) != 0) {
                                                if (this.ballX - this.ballVelX + 327680 < this.objectX[i]) {
                                                    this.ballVelX = -this.ballVelX;
                                                    this.ballX = Math.min(this.ballX, this.objectX[i] - 327680);
                                                }
                                                if (this.ballX - this.ballVelX > this.objectX[i] + this.objectWidth[i] + 327680) {
                                                    this.ballVelX = -this.ballVelX;
                                                    this.ballX = Math.max(this.ballX, this.objectX[i] + this.objectWidth[i] + 327680);
                                                }
                                                if (this.ballY - this.ballVelY + 327680 < this.objectY[i]) {
                                                    this.ballVelY = -this.ballVelY;
                                                    this.ballY = Math.min(this.ballY, this.objectY[i] - 327680);
                                                }
                                                if (this.ballY - this.ballVelY > this.objectY[i] + this.objectHeight[i] + 327680) {
                                                    this.ballVelY = -this.ballVelY;
                                                    this.ballY = Math.max(this.ballY, this.objectY[i] + this.objectHeight[i] + 327680);
                                                }
                                                spawnParticle(this.ballX - 327680, this.ballY - 327680, 0, 0, 1, 0, 10);
                                                FlipSprite.playSound(1, false);
                                            }
                                            // Bit 4: the ball collects the object. It stops being
                                            // drawn, a shoe (type 1) triggers the bonus flash, and
                                            // bit 64 activates the linked object. The top byte is
                                            // added to the displayed score (×16 in score units)
                                            // and floats up as a number.
                                            if ((this.currentFlags & 4) != 0) {
                                                this.objectFlags[i] &= ~32;
                                                if (this.objectTypes[i] == 1) {
                                                    showBonusEffect(i);
                                                }
                                                if ((this.currentFlags & 64) != 0) {
                                                    // Example: flags 167837798 hold 1 in bits 16–23, so
                                                    // collecting that object activates object 1. Object
                                                    // 1's flags, 1342177416, lack bit 32 until then and
                                                    // have bit 128, so it then falls.
                                                    this.objectFlags[this.currentFlags >> 16 & 255] |= 32;
                                                }
                                                this.score += (this.objectFlags[i] & ~0xffffff) >> 20;
                                                if (this.objectFlags[i] >> 24 > 0) {
                                                    spawnParticle(this.ballX, this.ballY, 0, -32768, 0, this.objectFlags[i] >> 24, 30);
                                                }
                                            }
                                            // Bit 8 objects struck by the ball are only marked
                                            // collected (16) here, with sound 2.
                                            if ((this.currentFlags & 8) != 0) {
                                                this.objectFlags[i] |= 16;
                                                FlipSprite.playSound(2, false);
                                            }
                                        }
                                        // Bit 8: the player collects the object when it overlaps
                                        // the player's 30-pixel width and reaches down to the
                                        // player's top edge, such as a falling object landing on
                                        // the player.
                                        if ((this.currentFlags & 8) != 0 && this.objectX[i] + this.objectWidth[i] >= this.playerX && this.playerX + 1966080 >= this.objectX[i] && this.objectY[i] + this.objectHeight[i] >= this.playerY) {
                                            FlipSprite.playSound(2, false);
                                            this.objectFlags[i] |= 16;
                                            this.objectFlags[i] &= ~32;
                                            if ((this.currentFlags & 64) != 0) {
                                                this.objectFlags[this.currentFlags >> 16 & 255] |= 32;
                                            }
                                            this.score += (this.objectFlags[i] & ~0xffffff) >> 20;
                                            if (this.objectTypes[i] == 1) {
                                                showBonusEffect(i);
                                            }
                                            spawnParticle(this.objectX[i], this.objectY[i], 0, -32768, 0, this.objectFlags[i] >> 24, 30);
                                        }
                                    }
                                }
                            }
                            // Session bookkeeping: best combo, bonus collection and trick
                            // completion feed playerStats when the session ends.
                            this.maxCombo = Math.max(this.maxCombo, this.comboCount);
                            if (!this.bonusReady) {
                                this.bonusReady = true;
                                // Any listed bonus object without bit 16 keeps bonusReady false.
                                for (int i = 0; i < this.bonusPlatforms.length; i++) {
                                    if ((this.objectFlags[this.bonusPlatforms[i]] & 16) == 0) {
                                        this.bonusReady = false;
                                    }
                                }
                            }
                            if (this.comboIndex >= this.comboSequence.length) {
                                this.comboComplete = true;
                            }
                            // The session ends when the ball rests or time runs out. Clearing
                            // anyKeyPressed makes the result screen wait for a new key press.
                            if (this.ballState == 2 || this.timeRemaining <= 0) {
                                Engine.anyKeyPressed = 0;
                                this.subState = 3;
                            }
                            Engine.requestRepaint();
                            break;
                        }
                        // Restart without reloading the images.
                        case 2: {
                            if (resumeFlag) {
                                resumeFlag = false;
                            } else {
                                resetGameState();
                                this.tickCounter = 0;
                                this.timeRemaining = 90;
                            }
                            challengeMode = false;
                            this.subState = 1;
                            break;
                        }
                        // Results: the first key press frees the scene and records the score
                        // divided by 16. Campaign results go into the stage's playerStats and lead
                        // to challenge list 6; practice results go into bestScores[0] and lead to
                        // the mode menu.
                        case 3: {
                            if (Engine.anyKeyPressed != 0) {
                                unloadSceneImages();
                                if (this.campaignMode) {
                                    playerStats[this.stageIndex][0] = Math.max(playerStats[this.stageIndex][0], this.score >> 4);
                                    if (this.bonusReady) {
                                        playerStats[this.stageIndex][1] = 1;
                                    }
                                    if (this.comboComplete) {
                                        playerStats[this.stageIndex][2] = 1;
                                    }
                                    playerStats[this.stageIndex][3] = Math.max(playerStats[this.stageIndex][3], this.maxCombo);
                                    Engine.saveData();
                                    enterSubScreen(6);
                                } else {
                                    bestScores[0] = Math.max(bestScores[0], this.score >> 4);
                                    Engine.saveData();
                                    enterSubScreen(1);
                                }
                            }
                            // Until then the end message keeps its highlight moving.
                            this.message = Main.getText(3);
                            scrollMessage();
                            Engine.requestRepaint();
                            break;
                        }
                    }
                } catch (Throwable th) {
                }
                return;
            }
            // Menu screen.
            case 2: {
                try {
                    switch (this.subState) {
                        case 0: {
                            // Load step: refreshes the medals, cuts any pending portrait sheet and
                            // loads the shared menu images. The stateChanged guard repeats the
                            // step if a pause arrived meanwhile.
                            stateChanged = true;
                            updateAchievements();
                            if (this.pendingImage != null) {
                                loadSelectionSprites(this.pendingImage, this.pendingCount);
                                this.pendingImage = null;
                            }
                            loadCommonImages();
                            if (stateChanged) {
                                this.subState = 1;
                                Engine.requestRepaint();
                                stateChanged = false;
                            }
                            break;
                        }
                        case 1: {
                            // Kind 0 list. Key bits 8192 and 4096 set a target row and start the
                            // slide-out. The select keys (16384 or 512) on a row whose value is 0
                            // or more set the -1 sentinel, so the row's action runs after the
                            // slide-out. Back does the same with nextMenu set.
                            switch (this.menuKind) {
                                case 0: {
                                    switch (this.menuSubState) {
                                        case 0: {
                                            if (Engine.isKeyDown(8192)) {
                                                this.cursorIndex++;
                                                // The cursor wraps at both ends.
                                                if (this.cursorIndex >= this.currentLabels.length) {
                                                    this.cursorIndex = 0;
                                                }
                                                this.menuSubState = 1;
                                            }
                                            if (Engine.isKeyDown(4096)) {
                                                this.cursorIndex--;
                                                if (this.cursorIndex < 0) {
                                                    this.cursorIndex = this.currentLabels.length - 1;
                                                }
                                                this.menuSubState = 1;
                                            }
                                            if ((Engine.isKeyDown(16384) || Engine.isKeyDown(512)) && (this.menuKind == 0 && this.currentValues[this.currentIndex] > -1 || this.menuKind == 2 && this.currentValues[this.currentIndex] > 0)) {
                                                this.menuSubState = 1;
                                                this.cursorIndex = -1;
                                                Engine.clearKey(16384);
                                            }
                                            // Back is ignored in menus with no back target, such
                                            // as the main menu and the pause menus.
                                            if (Engine.isKeyDown(32768)) {
                                                Engine.clearKey(32768);
                                                if (this.backMenu != -1) {
                                                    this.nextMenu = this.backMenu;
                                                    this.cursorIndex = -1;
                                                    this.menuSubState = 1;
                                                    returnFlag = true;
                                                }
                                            }
                                            break;
                                        }
                                        // Slides the focus wedge out 6 pixels a tick to -24, then
                                        // acts.
                                        case 1: {
                                            this.scrollOffset = Math.max(-24, this.scrollOffset - 6);
                                            if (this.scrollOffset <= -24) {
                                                if (this.cursorIndex < 0) {
                                                    // Remembers this row for when the menu is reopened
                                                    // with returnFlag set.
                                                    menuHistory[this.currentMenu] = this.currentIndex;
                                                    if (this.nextMenu < 0) {
                                                        handleMenuAction(this.currentValues[this.currentIndex]);
                                                    } else {
                                                        openMenu(this.nextMenu);
                                                    }
                                                } else {
                                                    this.menuSubState = 2;
                                                    this.currentIndex = this.cursorIndex;
                                                    // Moves the five-row window by one to keep the
                                                    // cursor visible, and snaps it when wrapping to the
                                                    // first or last row. Example: with 8 rows, wrapping
                                                    // from row 0 to row 7 puts the window start at 3.
                                                    if (this.currentIndex < this.scrollIndex) {
                                                        this.scrollIndex--;
                                                    } else if (this.currentIndex >= this.scrollIndex + 5) {
                                                        this.scrollIndex++;
                                                    }
                                                    if (this.currentIndex == 0) {
                                                        this.scrollIndex = 0;
                                                    } else if (this.currentIndex == this.currentLabels.length - 1) {
                                                        this.scrollIndex = Math.max(this.currentLabels.length - 5, 0);
                                                    }
                                                }
                                            }
                                            Engine.requestRepaint();
                                            break;
                                        }
                                        // Slides the wedge back in to -12, then accepts keys
                                        // again.
                                        case 2: {
                                            this.scrollOffset = Math.min(-12, this.scrollOffset + 6);
                                            if (this.scrollOffset >= -12) {
                                                this.menuSubState = 0;
                                            }
                                            Engine.requestRepaint();
                                            break;
                                        }
                                    }
                                    break;
                                }
                                // Kind 1 text page. Key bits 8192 and 4096 scroll one line within
                                // a five-line window, back reopens backMenu, and the select keys
                                // run currentValues[0] when it is positive.
                                case 1: {
                                    if (Engine.isKeyDown(8192)) {
                                        Engine.clearKey(8192);
                                        // Pages of five lines or fewer do not scroll.
                                        if (this.currentLabels.length > 5) {
                                            this.scrollIndex = Math.min(this.scrollIndex + 1, this.currentLabels.length - 5);
                                        }
                                        Engine.requestRepaint();
                                    }
                                    if (Engine.isKeyDown(4096)) {
                                        Engine.clearKey(4096);
                                        this.scrollIndex = Math.max(0, this.scrollIndex - 1);
                                        Engine.requestRepaint();
                                    }
                                    if (Engine.isKeyDown(32768)) {
                                        Engine.clearKey(32768);
                                        this.cursorIndex = -1;
                                        returnFlag = true;
                                        openMenu(this.backMenu);
                                    }
                                    if ((Engine.isKeyDown(16384) || Engine.isKeyDown(512)) && this.currentValues[0] > 0) {
                                        handleMenuAction(this.currentValues[0]);
                                    }
                                    break;
                                }
                                // Kind 2 picture selection. Key bits 8192 and 4096 pick another
                                // table row. The select keys act only on a positive value, so
                                // locked locations (-1) cannot be confirmed.
                                case 2: {
                                    switch (this.menuSubState) {
                                        case 0: {
                                            if (Engine.isKeyDown(8192)) {
                                                this.cursorIndex++;
                                                if (this.cursorIndex >= this.currentTable.length) {
                                                    this.cursorIndex = 0;
                                                }
                                                this.menuSubState = 1;
                                            }
                                            if (Engine.isKeyDown(4096)) {
                                                this.cursorIndex--;
                                                if (this.cursorIndex < 0) {
                                                    this.cursorIndex = this.currentTable.length - 1;
                                                }
                                                this.menuSubState = 1;
                                            }
                                            if ((Engine.isKeyDown(16384) || Engine.isKeyDown(512))) {
                                                if ((this.menuKind == 0 && this.currentValues[this.currentIndex] > 0) || (this.menuKind == 2 && this.currentValues[this.currentIndex] > 0)) {
                                                    this.menuSubState = 1;
                                                    this.cursorIndex = -1;
                                                }
                                                Engine.clearKey(16384);
                                            }
                                            if (Engine.isKeyDown(32768)) {
                                                Engine.clearKey(32768);
                                                if (this.backMenu != -1) {
                                                    this.nextMenu = this.backMenu;
                                                    this.cursorIndex = -1;
                                                    returnFlag = true;
                                                    this.menuSubState = 1;
                                                }
                                            }
                                            break;
                                        }
                                        // Slides the portrait out to -50. Then it either runs
                                        // currentValues[0], whose handler reads the choice from
                                        // currentIndex, or switches to the new row, whose four
                                        // description lines become currentLabels.
                                        case 1: {
                                            this.scrollOffset = Math.max(-50, this.scrollOffset - 6);
                                            if (this.scrollOffset <= -50) {
                                                if (this.cursorIndex < 0) {
                                                    if (this.nextMenu < 0) {
                                                        handleMenuAction(this.currentValues[0]);
                                                    } else {
                                                        openMenu(this.nextMenu);
                                                    }
                                                } else {
                                                    this.menuSubState = 2;
                                                    this.currentIndex = this.cursorIndex;
                                                    this.currentLabels = this.currentTable[this.cursorIndex];
                                                }
                                            }
                                            Engine.requestRepaint();
                                            break;
                                        }
                                        // Slides the new portrait in to 8, then accepts keys
                                        // again.
                                        case 2: {
                                            this.scrollOffset = Math.min(8, this.scrollOffset + 6);
                                            if (this.scrollOffset >= 8) {
                                                this.menuSubState = 0;
                                            }
                                            Engine.requestRepaint();
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case 2: {
                            this.background = null;
                            Engine.collectGarbage();
                            break;
                        }
                    }
                } catch (Exception e) {
                }
                return;
            }
            // Free kick and penalty screen.
            case 3: {
                try {
                    switch (this.subState) {
                        // Load step for the kick screen, under the same stateChanged guard as the
                        // others.
                        case 0: {
                            stateChanged = true;
                            Engine.setLoadingStage(3);
                            Engine.collectGarbage();
                            Engine.beginLoading();
                            this.grassTile = new FlipSprite("020grass.png");
                            this.penaltyRound = 0;
                            this.goalNet = new FlipSprite("021fk_goal_net.png");
                            this.goalTop = new FlipSprite("021fk_goal_top.png");
                            this.kickerSprite = new FlipSprite("022fk_player.png");
                            this.ballSprite = new FlipSprite("023fk_ball.png");
                            this.kickBallShadow = new FlipSprite("024fk_ball_shadow.png");
                            this.targetShadow = new FlipSprite("024fk_ball_shadow.png");
                            this.spinGauge = new FlipSprite("026fk_spin_gauge.png");
                            this.spinWidget = new FlipSprite("027fk_spin_gauge_widget.png");
                            this.gaugeBack = new FlipSprite("028gauge_back.png");
                            this.powerLeft = new FlipSprite("029fk_power_left.png");
                            this.powerRight = new FlipSprite("030fk_power_right.png");
                            this.powerWidget = new FlipSprite("031fk_power_widget.png");
                            this.angleIndicator = new FlipSprite("032fk_angle.png");
                            this.angleArrow = new FlipSprite("033fk_angle_lr.png");
                            this.penaltyTick = new FlipSprite("034penal_tick.png");
                            // Two 5×5 result ticks cut from one sheet: cell 0 for a miss and cell
                            // 1 for a goal, indexed by kickResults.
                            FlipSprite tickSheet = new FlipSprite("036penal_ticks.png");
                            this.penaltyTicks = new FlipSprite[2];
                            for (int i = 0; i < this.penaltyTicks.length; i++) {
                                this.penaltyTicks[i] = new FlipSprite(tickSheet, i * 5, 0, 5, 5);
                            }
                            Engine.collectGarbage();
                            FlipSprite keeperSheet = new FlipSprite("037fk_goalkeeper.png");
                            // Eight keeper poses from six 27×27 cells. Poses 6 and 7 are built
                            // from cells 3 and 5 for the dive to the other side.
                            this.goalkeeperFrames = new FlipSprite[8];
                            for (int i = 0; i < 6; i++) {
                                this.goalkeeperFrames[i] = new FlipSprite(keeperSheet, i * 27, 0, 27, 27);
                            }
                            Engine.collectGarbage();
                            this.goalkeeperFrames[6] = new FlipSprite(this.goalkeeperFrames[3]);
                            this.goalkeeperFrames[7] = new FlipSprite(this.goalkeeperFrames[5]);
                            FlipSprite wallSheet = new FlipSprite("038fk_wall.png");
                            this.wallFrames = new FlipSprite[3];
                            for (int i = 0; i < this.wallFrames.length; i++) {
                                this.wallFrames[i] = new FlipSprite(wallSheet, i * 9, 0, 9, 23);
                            }
                            Engine.collectGarbage();
                            FlipSprite playerSheet = new FlipSprite("039fk_player_anim.png");
                            this.kickerFrames = new FlipSprite[6];
                            for (int i = 0; i < this.kickerFrames.length; i++) {
                                this.kickerFrames[i] = new FlipSprite(playerSheet, i * 12, 0, 12, 25);
                            }
                            Engine.collectGarbage();
                            this.adidasLogo = new FlipSprite("040adidaslogo.png");
                            // A fresh round clears the results to -1 and the totals and prepares
                            // the first kick. Resuming keeps the round as it was.
                            if (resumeFlag) {
                                resumeFlag = false;
                            } else {
                                this.kickIndex = 0;
                                this.shotPoints = 0;
                                this.roundScore = 0;
                                this.goalCount = 0;
                                for (int i = 0; i < this.kickResults.length; i++) {
                                    this.kickResults[i] = -1;
                                }
                                resetShot(this.penaltyMode);
                            }
                            challengeMode = false;
                            Engine.finishLoading();
                            if (stateChanged) {
                                this.subState = 1;
                                stateChanged = false;
                            }
                            Engine.collectGarbage();
                            break;
                        }
                        case 1: {
                            // Back opens the pause menu for this game, but not while a result or
                            // summary is on screen.
                            if (Engine.isKeyDown(32768) && this.shotPhase != 8 && this.shotPhase != 9) {
                                unloadCourt();
                                challengeMode = true;
                                if (this.penaltyMode) {
                                    enterSubScreen(102);
                                } else {
                                    enterSubScreen(101);
                                }
                            }
                            switch (this.shotPhase) {
                                // Sets up a kick: the kicker stands 8 pixels left of and below the
                                // ball, then the wall and keeper are placed.
                                case 0: {
                                    resetShot(this.penaltyMode);
                                    this.playerX = this.ballX - 8192;
                                    this.playerY = this.ballY + 8192;
                                    // Penalties have no wall: its four parts are moved to y -30,
                                    // off the drawn field, and the keeper stands at 87 pixels.
                                    if (this.penaltyMode) {
                                        this.keeperPosX = 89088;
                                        for (int i = 0; i < this.wallPartsX.length; i++) {
                                            this.wallPartsY[i] = -30;
                                        }
                                    } else if (this.playerX - 39936 < 138240 - this.playerX) {
                                        this.wallAngle = Engine.angleTo(this.playerX, this.playerY, 39936, 73728) - 270;
                                        for (int i = 0; i < this.wallPartsX.length; i++) {
                                            this.wallPartsX[i] = this.playerX + ((56320 * Engine.sin(this.wallAngle + (i * 10))) >> 10);
                                            this.wallPartsY[i] = this.playerY - ((56320 * Engine.cos(this.wallAngle + (i * 10))) >> 10);
                                        }
                                        this.keeperPosX = this.wallPartsX[this.wallPartsX.length - 1] + ((138240 - this.wallPartsX[this.wallPartsX.length - 1]) >> 1);
                                    } else {
                                        this.wallAngle = Engine.angleTo(this.playerX, this.playerY, 138240, 73728) - 270;
                                        for (int i = 0; i < this.wallPartsX.length; i++) {
                                            this.wallPartsX[i] = this.playerX + ((56320 * Engine.sin(this.wallAngle - (i * 10))) >> 10);
                                            this.wallPartsY[i] = this.playerY - ((56320 * Engine.cos(this.wallAngle - (i * 10))) >> 10);
                                        }
                                        this.keeperPosX = 39936 + ((this.wallPartsX[this.wallPartsX.length - 1] - 39936) >> 1);
                                    }
                                    // Camera in 22.10: focusX minus the ball's pixel x.
                                    this.cameraX = this.focusX - (this.ballX >> 10);
                                    this.cameraY = this.focusY - (this.ballY >> 10);
                                    this.shotPhase = 1;
                                    break;
                                }
                                // Aim step. In penalty mode the aim sweeps by 4 between -60 and 60
                                // on its own, and key bit 512 freezes it. Otherwise key bits 1024
                                // and 2048 move it by 2. Key bits 4096 and 8192 change the lift in
                                // both modes.
                                case 1: {
                                    if (this.penaltyMode) {
                                        if (this.sweepDirection > 0) {
                                            this.aimAngle += 4;
                                            if (this.aimAngle >= 60) {
                                                this.sweepDirection = -1;
                                                this.aimAngle = 60;
                                            }
                                        } else {
                                            this.aimAngle -= 4;
                                            if (this.aimAngle <= -60) {
                                                this.sweepDirection = 1;
                                                this.aimAngle = -60;
                                            }
                                        }
                                    } else {
                                        if (Engine.isKeyDown(1024)) {
                                            this.aimAngle = Math.max(-60, this.aimAngle - 2);
                                        }
                                        if (Engine.isKeyDown(2048)) {
                                            this.aimAngle = Math.min(60, this.aimAngle + 2);
                                        }
                                    }
                                    if (Engine.isKeyDown(4096)) {
                                        this.liftAngle = Math.min(75, this.liftAngle + 2);
                                    }
                                    if (Engine.isKeyDown(8192)) {
                                        this.liftAngle = Math.max(0, this.liftAngle - 2);
                                    }
                                    if (Engine.isKeyDown(512)) {
                                        Engine.clearKey(512);
                                        this.shotPhase = 2;
                                    }
                                    break;
                                }
                                // Spin step, with the same pattern: it sweeps by 64 or steps by 32
                                // within -384..384.
                                case 2: {
                                    if (this.penaltyMode) {
                                        if (this.sweepDirection > 0) {
                                            this.spinValue += 64;
                                            if (this.spinValue >= 384) {
                                                this.sweepDirection = -1;
                                                this.spinValue = 384;
                                            }
                                        } else {
                                            this.spinValue -= 64;
                                            if (this.spinValue <= -384) {
                                                this.sweepDirection = 1;
                                                this.spinValue = -384;
                                            }
                                        }
                                    } else {
                                        if (Engine.isKeyDown(1024)) {
                                            this.spinValue = Math.max(-384, this.spinValue - 32);
                                        }
                                        if (Engine.isKeyDown(2048)) {
                                            this.spinValue = Math.min(384, this.spinValue + 32);
                                        }
                                    }
                                    if (Engine.isKeyDown(512)) {
                                        Engine.clearKey(512);
                                        this.shotPhase = 3;
                                    }
                                    break;
                                }
                                // Power step: it sweeps by 256 or steps by 128 within 4096..6656,
                                // and key bit 512 starts the run-up (phase 7).
                                case 3: {
                                    if (this.penaltyMode) {
                                        if (this.sweepDirection > 0) {
                                            this.kickPower += 256;
                                            if (this.kickPower >= 6656) {
                                                this.sweepDirection = -1;
                                                this.kickPower = 6656;
                                            }
                                        } else {
                                            this.kickPower -= 256;
                                            if (this.kickPower <= 4096) {
                                                this.sweepDirection = 1;
                                                this.kickPower = 4096;
                                            }
                                        }
                                    } else {
                                        if (Engine.isKeyDown(1024)) {
                                            this.kickPower = Math.max(4096, this.kickPower - 128);
                                        }
                                        if (Engine.isKeyDown(2048)) {
                                            this.kickPower = Math.min(6656, this.kickPower + 128);
                                        }
                                    }
                                    if (Engine.isKeyDown(512)) {
                                        Engine.clearKey(512);
                                        this.shotPhase = 7;
                                    }
                                    break;
                                }
                                // Launch: the lift splits kickPower into ground speed and upward
                                // speed, and the aim splits the ground speed into x and y, each
                                // product shifted down by 10. The sign fixes below force x to
                                // follow the aim's side, y towards the goal (decreasing y) and z
                                // upwards.
                                case 4: {
                                    this.kickSpeed = (this.kickPower * Engine.cos(this.liftAngle)) >> 10;
                                    this.ballVelX = (this.kickSpeed * Engine.sin(this.aimAngle)) >> 10;
                                    this.ballVelY = (this.kickSpeed * Engine.cos(this.aimAngle)) >> 10;
                                    this.ballVelZ = (this.kickPower * Engine.sin(this.liftAngle)) >> 10;
                                    if (this.aimAngle > 0) {
                                        if (this.ballVelX < 0) {
                                            this.ballVelX = -this.ballVelX;
                                        }
                                    } else if (this.ballVelX > 0) {
                                        this.ballVelX = -this.ballVelX;
                                    }
                                    if (this.ballVelY > 0) {
                                        this.ballVelY = -this.ballVelY;
                                    }
                                    if (this.ballVelZ < 0) {
                                        this.ballVelZ = -this.ballVelZ;
                                    }
                                    // Keeper state 1 makes the keeper track the ball from now on.
                                    this.keeperState = 1;
                                    this.shotPhase = 5;
                                    break;
                                }
                                // Flight: the kicker animation plays out while the physics below
                                // runs. Once the ball is decided, the kick is scored and the
                                // result is shown.
                                case 5: {
                                    if (this.kickerFrameMapPos > -1) {
                                        this.kickerFrameMapPos++;
                                        if (this.kickerFrameMapPos >= kickerFrameMap.length) {
                                            this.kickerFrameMapPos = -1;
                                        }
                                    }
                                    if (this.ballMissed || this.goalScored) {
                                        if (this.goalScored) {
                                            // Goal points: 500 plus |spin| × 2816 >> 10 (up to
                                            // 1056 at full spin), 1000 more if the wall was not
                                            // touched, and 1500 more if the keeper never jumped or
                                            // dived. Example: spin 192, no wall touch and a
                                            // tracking keeper give 500 + 528 + 1000 + 1500 = 3528.
                                            this.shotPoints = 500 + ((Math.max(this.spinValue, -this.spinValue) * 2816) >> 10);
                                            if (!this.wallHit) {
                                                this.shotPoints += 1000;
                                            }
                                            if (this.keeperState == 1) {
                                                this.shotPoints += 1500;
                                            }
                                            this.roundScore += this.shotPoints;
                                            this.goalCount++;
                                            // Campaign free kicks record the two special goals as
                                            // flags for the challenge medals.
                                            if (!this.penaltyMode && this.campaignMode) {
                                                if (this.keeperState == 1) {
                                                    playerStats[this.stageIndex][6] = 1;
                                                }
                                                if (!this.wallHit) {
                                                    playerStats[this.stageIndex][7] = 1;
                                                }
                                            }
                                            this.kickResults[this.kickIndex] = 1;
                                            FlipSprite.playSound(3, false);
                                        } else {
                                            this.kickResults[this.kickIndex] = 0;
                                            FlipSprite.playSound(4, false);
                                        }
                                        this.shotPhase = 8;
                                    }
                                    break;
                                }
                                case 6: {
                                    if (Engine.isKeyDown(1024)) {
                                        this.cameraX++;
                                    }
                                    if (Engine.isKeyDown(2048)) {
                                        this.cameraX--;
                                    }
                                    if (Engine.isKeyDown(4096)) {
                                        this.cameraY++;
                                    }
                                    if (Engine.isKeyDown(8192)) {
                                        this.cameraY--;
                                    }
                                    if (Engine.isKeyDown(64)) {
                                        Engine.clearKey(64);
                                        this.shotPhase = 0;
                                    }
                                    break;
                                }
                                // Run-up: after seven ticks of animation, sound 0 plays and the
                                // ball is launched.
                                case 7: {
                                    this.kickerFrameMapPos++;
                                    if (this.kickerFrameMapPos >= 7) {
                                        FlipSprite.playSound(0, false);
                                        this.shotPhase = 4;
                                    }
                                    break;
                                }
                                // Result: the next key press moves to the next kick until
                                // kicksPerRound kicks are taken, then to the summary.
                                case 8: {
                                    if (this.goalScored) {
                                        this.message = Main.getText(4);
                                    } else {
                                        this.message = Main.getText(5);
                                    }
                                    scrollMessage();
                                    if (Engine.anyKeyPressed != 0) {
                                        Engine.anyKeyPressed = 0;
                                        this.kickIndex++;
                                        if (this.kickIndex < this.kicksPerRound) {
                                            resetShot(this.penaltyMode);
                                            break;
                                        }
                                        this.shotPhase = 9;
                                    }
                                    break;
                                }
                                // Summary: the next key press frees the court and keeps the best
                                // round score and goal count. Campaign results go to playerStats
                                // and lead to challenge list 8 for penalties or 7 for free kicks.
                                // Practice results go to bestScores and lead to the mode menu.
                                case 9: {
                                    if (Engine.anyKeyPressed != 0) {
                                        Engine.anyKeyPressed = 0;
                                        unloadCourt();
                                        if (this.campaignMode) {
                                            if (this.penaltyMode) {
                                                playerStats[this.stageIndex][9] = Math.max(playerStats[this.stageIndex][9], this.roundScore);
                                                playerStats[this.stageIndex][10] = Math.max(playerStats[this.stageIndex][10], this.goalCount);
                                                Engine.saveData();
                                                enterSubScreen(8);
                                            } else {
                                                playerStats[this.stageIndex][4] = Math.max(playerStats[this.stageIndex][4], this.roundScore);
                                                playerStats[this.stageIndex][8] = Math.max(playerStats[this.stageIndex][8], this.goalCount);
                                                Engine.saveData();
                                                enterSubScreen(7);
                                            }
                                        } else {
                                            if (this.penaltyMode) {
                                                bestScores[2] = Math.max(bestScores[2], this.roundScore);
                                            } else {
                                                bestScores[1] = Math.max(bestScores[1], this.roundScore);
                                            }
                                            Engine.saveData();
                                            enterSubScreen(1);
                                        }
                                    }
                                    break;
                                }
                            }
                            // Ball physics runs during flight and while the result is shown, so
                            // the ball keeps moving behind the message.
                            if (this.shotPhase == 5 || this.shotPhase == 8) {
                                // Gravity on height: 256 per tick in 22.10, a quarter pixel per
                                // tick per tick.
                                this.ballVelZ -= 256;
                                // Before the first bounce, spin curves the ball only on ticks
                                // where bounceLimit is 0. bounceLimit is the integer quotient of
                                // |ballVelZ| by the sine of the climb angle, so this holds once
                                // the vertical speed is small against that sine.
                                if (!this.bounced) {
                                    this.tempScale = Engine.angleTo(0, 0, Math.max(this.ballVelX, -this.ballVelX), Math.max(this.ballVelY, -this.ballVelY));
                                    this.kickSpeed = Math.max(this.ballVelY, -this.ballVelY) / Engine.sin(this.tempScale);
                                    this.tempScale = Engine.angleTo(0, 0, this.kickSpeed, Math.max(this.ballVelZ, -this.ballVelZ));
                                    this.bounceLimit = Math.max(this.ballVelZ, -this.ballVelZ) / Engine.sin(this.tempScale);
                                    if (this.bounceLimit <= 0) {
                                        this.ballVelX += this.spinValue;
                                    }
                                }
                                this.ballX += this.ballVelX;
                                this.ballY += this.ballVelY;
                                this.ballHeight += this.ballVelZ;
                                // Ground bounce: the height is clamped to the radius, the vertical
                                // speed is reversed and reduced by 1536, and the ground speed is
                                // cut by a sixteenth. Per-axis speeds under 64 are set to 0 so the
                                // ball can stop.
                                if (this.ballHeight < 2560) {
                                    this.ballHeight = 2560;
                                    this.ballVelZ = -this.ballVelZ;
                                    this.ballVelZ -= 1536;
                                    this.ballVelX -= this.ballVelX >> 4;
                                    this.ballVelY -= this.ballVelY >> 4;
                                    if (this.ballVelX < 0) {
                                        if (this.ballVelX > -64) {
                                            this.ballVelX = 0;
                                        }
                                    } else if (this.ballVelX < 64) {
                                        this.ballVelX = 0;
                                    }
                                    if (this.ballVelY < 0) {
                                        if (this.ballVelY > -64) {
                                            this.ballVelY = 0;
                                        }
                                    } else if (this.ballVelY < 64) {
                                        this.ballVelY = 0;
                                    }
                                    this.bounced = true;
                                }
                                // Leaving the 180 × 205-pixel field, or heading back towards the
                                // kicker past the keeper's line, counts as a miss.
                                if (this.ballX < 0 || this.ballX > 184320 || this.ballY > 209920 || (this.ballY > this.keeperPosY + 2560 && this.ballVelY > 0)) {
                                    this.ballMissed = true;
                                }
                                // goal posts, crossbar and net
                                if (this.ballY - 2560 <= 73728) {
                                    // Below crossbar height (23 pixels): posts at 39 and 135
                                    // pixels, and the back of the net at 62 pixels.
                                    if (this.ballHeight + 2560 <= 23552) {
                                        // Left post. A ball that was still in front of the goal
                                        // line one step earlier bounces off the front and reverses
                                        // y. Otherwise it hit the side and is pushed out with a
                                        // quarter of its x speed, reversed.
                                        if (this.ballX + 2560 >= 39936 && this.ballX - 2560 <= 39936) {
                                            if (this.ballY - this.ballVelY - 2560 >= 73728) {
                                                if (this.ballVelY >= 0) {
                                                    this.ballY = 71168;
                                                } else {
                                                    this.ballY = 76288;
                                                }
                                                this.ballVelY = -this.ballVelY;
                                            } else {
                                                if (this.ballVelX >= 0) {
                                                    this.ballX = 37375;
                                                } else {
                                                    this.ballX = 42497;
                                                }
                                                this.ballVelX = -(this.ballVelX >> 2);
                                            }
                                            this.bounced = true;
                                        }
                                        // Right post, handled the same way.
                                        if (this.ballX + 2560 >= 138240 && this.ballX - 2560 <= 138240) {
                                            if (this.ballY - this.ballVelY - 2560 >= 73728) {
                                                if (this.ballVelY >= 0) {
                                                    this.ballY = 71168;
                                                } else {
                                                    this.ballY = 76288;
                                                }
                                                this.ballVelY = -this.ballVelY;
                                            } else {
                                                if (this.ballVelX >= 0) {
                                                    this.ballX = 135679;
                                                } else {
                                                    this.ballX = 140801;
                                                }
                                                this.ballVelX = -(this.ballVelX >> 2);
                                            }
                                            this.bounced = true;
                                        }
                                        // Back of the net: the ball is stopped by reversing a
                                        // quarter of its y speed.
                                        if (this.ballX + 2560 >= 39936 && this.ballX - 2560 <= 138240 && this.ballY + 2560 >= 63488 && this.ballY - 2560 <= 63488) {
                                            if (this.ballVelY >= 0) {
                                                this.ballY = 60927;
                                            } else {
                                                this.ballY = 66049;
                                            }
                                            this.ballVelY = -(this.ballVelY >> 2);
                                            this.bounced = true;
                                        }
                                    }
                                    // Crossbar: the ball is at bar height now or crossed it during
                                    // this step. From the front it reverses y. From inside or
                                    // above, it is pushed below or above the bar with its vertical
                                    // speed halved and reversed and its ground speed halved.
                                    if ((this.ballHeight + 2560 >= 23552 && this.ballHeight - 2560 <= 23552) || ((this.ballHeight - this.ballVelZ) - 2560 < 23552 && (this.ballHeight - this.ballVelZ) + 2560 > 23552)) {
                                        if (this.ballX + 2560 >= 39936 && this.ballX - 2560 <= 138240 && this.ballY + 2560 >= 63488 && this.ballY - 2560 <= 73728) {
                                            if (this.ballY - this.ballVelY - 2560 >= 73728) {
                                                this.ballVelY = -this.ballVelY;
                                            } else {
                                                if (this.ballVelZ >= 0) {
                                                    this.ballHeight = 20991;
                                                } else {
                                                    this.ballHeight = 26113;
                                                }
                                                this.ballVelZ = -(this.ballVelZ >> 1);
                                                this.ballVelX >>= 1;
                                                this.ballVelY >>= 1;
                                            }
                                            this.bounced = true;
                                        }
                                    }
                                    // Any part of the ball outside the posts, above the bar or
                                    // behind the net once past the goal line is a miss.
                                    if (this.ballX + 2560 < 39936 || this.ballX - 2560 > 138240 || this.ballHeight - 2560 > 23552 || this.ballY + 2560 < 63488) {
                                        this.ballMissed = true;
                                    }
                                    // A goal needs the whole ball inside the posts, between the
                                    // net and the goal line, and under the bar. Miss and goal can
                                    // both be set in one tick; phase 5 checks the goal first.
                                    if (this.ballX - 2560 > 39936 && this.ballX + 2560 < 138240 && this.ballY - 2560 > 63488 && this.ballY + 2560 <= 73728 && this.ballHeight + 2560 < 23552) {
                                        this.goalScored = true;
                                    }
                                }
                                // Each wall part is a 6-pixel square. A ball travelling towards
                                // the goal below 22 pixels is bounced out on the side it came from
                                // at half speed, and the part shows its struck frame for 10 ticks.
                                // Above the part's top the ball makes the part jump. Either way
                                // wallHit is set.
                                for (int i = 0; i < this.wallPartsX.length; i++) {
                                    if (this.ballX + 2560 > this.wallPartsX[i] - 3072 && this.ballX - 2560 < this.wallPartsX[i] + 3072 && this.ballY + 2560 > this.wallPartsY[i] - 3072 && this.ballY - 2560 < this.wallPartsY[i] + 3072) {
                                        if (this.ballVelY < 0) {
                                            if (this.ballHeight < 22528) {
                                                if ((this.ballX - this.ballVelX) + 2560 < this.wallPartsX[i] - 3072) {
                                                    this.ballVelX = (-this.ballVelX) >> 1;
                                                    this.ballX = Math.min(this.ballX, (this.wallPartsX[i] - 3072) - 2560);
                                                } else if (this.ballX - this.ballVelX > this.wallPartsX[i] + 3072 + 2560) {
                                                    this.ballVelX = (-this.ballVelX) >> 1;
                                                    this.ballX = Math.max(this.ballX, this.wallPartsX[i] + 3072 + 2560);
                                                }
                                                if ((this.ballY - this.ballVelY) + 2560 < this.wallPartsY[i] - 3072) {
                                                    this.ballVelY = (-this.ballVelY) >> 1;
                                                    this.ballY = Math.min(this.ballY, (this.wallPartsY[i] - 3072) - 2560);
                                                } else if (this.ballY - this.ballVelY > this.wallPartsY[i] + 3072 + 2560) {
                                                    this.ballVelY = (-this.ballVelY) >> 1;
                                                    this.ballY = Math.max(this.ballY, this.wallPartsY[i] + 3072 + 2560);
                                                }
                                                this.wallPartsTimer[i] = 10;
                                            }
                                            if (this.ballHeight - 2560 > 22528) {
                                                this.wallPartsBounce[i] = 5120;
                                            }
                                            this.wallHit = true;
                                        } else {
                                            this.ballVelY = 0;
                                            this.ballVelX = 0;
                                            this.ballY = (this.wallPartsY[i] - 3072) - 2560;
                                        }
                                    }
                                    // Jump height and struck frame wear off by 1024 and by 1 per
                                    // tick.
                                    if (this.wallPartsBounce[i] > 0) {
                                        this.wallPartsBounce[i] = this.wallPartsBounce[i] - 1024;
                                    }
                                    this.wallPartsTimer[i] = Math.max(this.wallPartsTimer[i] - 1, 0);
                                }
                                // Keeper decision: compares where the ball will be next tick with
                                // the span of the current pose (keeperSpans doubled), the step
                                // reach and the dive reach on each side. A ball inside the span is
                                // blocked low or jumped for, depending on its height against
                                // keeperBound.
                                this.keeperBound = keeperBounds[this.keeperPose];
                                this.keeperSpan = keeperSpans[this.keeperPose] << 1;
                                if (this.ballY < this.keeperPosY + this.keeperReachY) {
                                    if (this.ballX + this.ballVelX < this.keeperPosX) {
                                        if (this.ballX + this.ballVelX + 2560 >= this.keeperPosX - this.keeperSpan) {
                                            if (this.ballHeight - 2560 < this.keeperBound) {
                                                this.keeperAction = 0;
                                            } else {
                                                this.keeperAction = 1;
                                            }
                                        } else if (this.ballX + this.ballVelX > this.keeperPosX - this.keeperStepReach) {
                                            this.keeperAction = 2;
                                        } else if (this.ballX + this.ballVelX > this.keeperPosX - this.keeperDiveReach) {
                                            this.keeperAction = 6;
                                        } else {
                                            this.keeperAction = 8;
                                        }
                                    } else if (this.ballX + this.ballVelX + 2560 <= this.keeperPosX + this.keeperSpan) {
                                        if (this.ballHeight - 2560 < this.keeperBound) {
                                            this.keeperAction = 0;
                                        } else {
                                            this.keeperAction = 1;
                                        }
                                    } else if (this.ballX + this.ballVelX < this.keeperPosX + this.keeperStepReach) {
                                        this.keeperAction = 3;
                                    } else if (this.ballX + this.ballVelX < this.keeperPosX + this.keeperDiveReach) {
                                        this.keeperAction = 7;
                                    } else {
                                        this.keeperAction = 8;
                                    }
                                } else {
                                    this.keeperAction = 8;
                                }
                                // Keeper state machine. Tracking moves up to 2 pixels a tick
                                // towards the ball and switches to a jump or dive when
                                // keeperAction calls for one. Jumps last six ticks and return to
                                // tracking. Dives slide 3 pixels a tick for six ticks and end
                                // lying in pose 5 or 7.
                                switch (this.keeperState) {
                                    case 1: {
                                        this.stateDelay = 0;
                                        this.keeperSeqIndex++;
                                        if (this.keeperSeqIndex >= keeperFrameSequence.length) {
                                            this.keeperSeqIndex = 0;
                                        }
                                        this.keeperPose = keeperFrameSequence[this.keeperSeqIndex];
                                        switch (this.keeperAction) {
                                            case 0:
                                            case 1:
                                            case 2:
                                            case 3: {
                                                if (this.ballX < this.keeperPosX) {
                                                    this.keeperPosX = Math.max(this.keeperPosX - 2048, this.ballX);
                                                } else {
                                                    this.keeperPosX = Math.min(this.keeperPosX + 2048, this.ballX);
                                                }
                                                // A high ball starts a jump only once it is within
                                                // keeperOffset of the keeper's line.
                                                if (this.keeperAction == 1 && this.ballY < this.keeperPosY + this.keeperOffset) {
                                                    this.stateDelay = 0;
                                                    this.keeperState = 2;
                                                }
                                                break;
                                            }
                                            case 6: {
                                                this.keeperState = 3;
                                                this.keeperPose = 3;
                                                break;
                                            }
                                            case 7: {
                                                this.keeperState = 3;
                                                this.keeperPose = 6;
                                                break;
                                            }
                                            default: {
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                    case 2: {
                                        this.stateDelay++;
                                        if (this.stateDelay > 5) {
                                            this.stateDelay = 0;
                                            this.keeperState = 1;
                                        }
                                        this.keeperPose = 4;
                                        break;
                                    }
                                    case 3: {
                                        if (this.keeperPose == 3) {
                                            this.keeperPosX -= 3072;
                                        } else {
                                            this.keeperPosX += 3072;
                                        }
                                        this.stateDelay++;
                                        if (this.stateDelay > 5) {
                                            this.stateDelay = 0;
                                            this.keeperState = 4;
                                        }
                                        break;
                                    }
                                    case 4: {
                                        if (this.keeperPose == 3) {
                                            this.keeperPose = 5;
                                        } else if (this.keeperPose == 6) {
                                            this.keeperPose = 7;
                                        }
                                        break;
                                    }
                                }
                                // Left edge of the blocking span: the pose's frame offset, plus
                                // the span centred in the 27-pixel frame.
                                this.keeperX = this.keeperPosX + (keeperXOffsets[this.keeperPose] << 10) + ((27648 - this.keeperSpan) >> 1);
                                // Contact with the keeper: the ball is below the pose's reach,
                                // within 3 pixels of its line and inside the span. The y speed is
                                // reversed and quartered, and the ball is moved clear on the side
                                // it now travels to.
                                if (this.ballHeight < this.keeperBound && this.ballY + 2560 > this.keeperPosY - 3072 && this.ballY - 2560 < this.keeperPosY + 3072 && this.ballX + 2560 > this.keeperX && this.ballX - 2560 < this.keeperX + this.keeperSpan) {
                                    this.ballVelY = (-this.ballVelY) >> 2;
                                    if (this.ballVelY > 0) {
                                        this.ballY = this.keeperPosY + 3072 + 2560 + this.ballVelY + 1;
                                    } else {
                                        this.ballY = this.keeperPosY - 3072 - 2560 - this.ballVelY - 1;
                                    }
                                }
                                // A ball that has all but stopped without a goal is a miss.
                                if (this.ballVelX >= -1 && this.ballVelX <= 1 && this.ballVelY >= -1 && this.ballVelY <= 1 && !this.goalScored) {
                                    this.ballMissed = true;
                                }
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    Engine.requestRepaint();
                } catch (Exception e) {
                }
                return;
            }
            // First splash: loads the splash image once and waits until frameCount reaches 45.
            // Then it calls FlipSprite.loadSounds and Engine.loadData and moves to the second
            // splash.
            case 4: {
                try {
                    if (frameCount < 45) {
                        if (!this.splashLoaded) {
                            this.splashImage = new FlipSprite("000splash.png");
                            this.splashLoaded = true;
                        }
                        Engine.requestRepaint();
                        return;
                    }
                    Engine.requestRepaint();
                    FlipSprite.loadSounds();
                    Engine.loadData();
                    this.splashLoaded = false;
                    frameCount = 0;
                    this.screen = 5;
                    return;
                } catch (Throwable th) {
                    return;
                }
            }
            // Second splash: waits for frameCount to reach 45 again, then loads the logo that the
            // menus draw. If selectedPlayer is still negative, the title page opens; otherwise the
            // portrait is cut and the main menu opens.
            case 5: {
                try {
                    if (frameCount < 45) {
                        if (!this.splashLoaded) {
                            this.splashLoaded = true;
                        }
                        Engine.requestRepaint();
                        return;
                    }
                    Engine.requestRepaint();
                    this.splashImage = new FlipSprite("001adidas_logo.png");
                    if (selectedPlayer < 0) {
                        selectedPlayer = 0;
                        enterSubScreen(107);
                        return;
                    }
                    loadPlayerPortrait();
                    enterSubScreen(0);
                    return;
                } catch (Throwable th) {
                    return;
                }
            }
            default: {
                break;
            }
        }
    }

    /**
     * Bursts eight hit-effect particles outwards from the object at 4 pixels per tick, one in each
     * of the eight compass directions. It then queues the white flash and 50 ticks of the bonus
     * message.
     */
    private void showBonusEffect(int index) {
        spawnParticle(this.objectX[index], this.objectY[index], 0, 262144, 1, 0, 10);
        spawnParticle(this.objectX[index], this.objectY[index], 262144, 262144, 1, 0, 10);
        spawnParticle(this.objectX[index], this.objectY[index], 262144, 0, 1, 0, 10);
        spawnParticle(this.objectX[index], this.objectY[index], 262144, -262144, 1, 0, 10);
        spawnParticle(this.objectX[index], this.objectY[index], 0, -262144, 1, 0, 10);
        spawnParticle(this.objectX[index], this.objectY[index], -262144, -262144, 1, 0, 10);
        spawnParticle(this.objectX[index], this.objectY[index], -262144, 0, 1, 0, 10);
        spawnParticle(this.objectX[index], this.objectY[index], -262144, 262144, 1, 0, 10);
        this.trickPending = true;
        this.messageTimer = 50;
        this.message = "PREDATOR";
        scrollMessage();
    }

    /**
     * Drops every kick-screen sprite reference and Engine.imageCache between two collections, so
     * their memory can be reclaimed before the menus load their images.
     */
    private void unloadCourt() {
        Engine.collectGarbage();
        this.grassTile = null;
        this.goalNet = null;
        this.goalTop = null;
        this.kickerSprite = null;
        this.ballSprite = null;
        this.kickBallShadow = null;
        this.targetShadow = null;
        this.spinGauge = null;
        this.spinWidget = null;
        this.gaugeBack = null;
        this.powerLeft = null;
        this.powerRight = null;
        this.powerWidget = null;
        this.angleIndicator = null;
        this.angleArrow = null;
        this.penaltyTick = null;
        this.penaltyTicks = null;
        this.goalkeeperFrames = null;
        this.wallFrames = null;
        this.adidasLogo = null;
        this.kickerFrames = null;
        Engine.imageCache = null;
        Engine.collectGarbage();
    }

    /**
     * Drops the juggling scene's sprite references and clears any pending flash or message, so
     * neither reappears when the game is resumed and reloaded.
     */
    private void unloadSceneImages() {
        Engine.collectGarbage();
        this.background = null;
        this.clockIcon = null;
        this.trickImage = null;
        this.joggleArrow = null;
        this.bloodGauge = null;
        this.playerShadow = null;
        this.particleSprites = null;
        this.ballFrames = null;
        this.ballShadow = null;
        this.playerFrames = null;
        this.itemSprites = null;
        this.logoTile = null;
        this.trickPending = false;
        this.messageTimer = 0;
        Engine.collectGarbage();
    }

    /**
     * Draws the active screen inside a 176×204 clip. The game screens recompute their camera here
     * from the ball, so a frame shows the state of the last update.
     */
    public final void paint(Graphics graphics) {
        // A call that finds painting set returns without drawing.
        if (painting) {
            return;
        }
        painting = true;
        graphics.setClip(0, 0, 176, 204);
        switch (this.screen) {
            case 1: {
                switch (this.subState) {
                    case 0: {
                        FullScreenCanvas.drawSplash(graphics);
                        painting = false;
                        return;
                    }
                    default: {
                        // During the bonus flash, every other frame is a plain white screen with
                        // the message.
                        if (this.trickVisible) {
                            graphics.setColor(0xFFFFFF);
                            graphics.fillRect(0, 0, 176, 204);
                            drawScrollingText(graphics);
                            painting = false;
                            return;
                        }
                        // The camera follows the ball horizontally, clamped so the 220-pixel field
                        // never shows past its edges; y is fixed at 36.
                        this.cameraX = this.focusX - (this.ballX >> 16);
                        if (this.cameraX > 0) {
                            this.cameraX = 0;
                        } else if (this.cameraX < -44) {
                            this.cameraX = -44;
                        }
                        this.cameraY = 36;
                        if (this.campaignMode) {
                            graphics.setColor(backgroundColors[stageData[this.stageIndex][8][1]]);
                        } else {
                            graphics.setColor(backgroundColors[bgIndex]);
                        }
                        graphics.fillRect(0, 0, 176, 204);
                        // Background and logo strips tile across the screen from the camera offset
                        // modulo their width, bottom-aligned to field y 168; the logos are spaced
                        // 50 pixels apart.
                        for (int x = this.cameraX % this.background.width; x <= 176; x += this.background.width) {
                            this.background.draw(graphics, x, this.cameraY + (168 - this.background.height));
                        }
                        for (int x = (this.cameraX % (this.logoTile.width + 50)) + 20; x <= 176; x += this.logoTile.width + 50) {
                            this.logoTile.draw(graphics, x, this.cameraY + (168 - (this.logoTile.height + 3)));
                        }
                        int screenX = (this.playerX >> 16) + this.cameraX;
                        int screenY = (this.playerY >> 16) + this.cameraY;
                        // While crouched the ball is drawn before the player, so the player covers
                        // it.
                        if (this.actionState == 4) {
                            this.ballFrames[ballFrameSequence[this.ballFrameIndex]].draw(graphics, ((this.ballX - 327680) >> 16) + this.cameraX, ((this.ballY - 327680) >> 16) + this.cameraY);
                        }
                        // The shadow sits on a fixed ground line, centred 15 pixels into the
                        // player.
                        this.playerShadow.draw(graphics, ((this.playerX >> 16) + this.cameraX) + 15 - (this.playerShadow.width >> 1), 158 + this.cameraY);
                        // Poses 0 and 5 are drawn through the strafe frames so walking animates.
                        // The body is drawn 25 pixels lower in the crouched stance or pose 10.
                        if (this.poseIndex == 0) {
                            this.playerFrames[strafeFrames[this.strafeStep]].draw(graphics, screenX + this.poseOffsetX, screenY + (this.actionState == 4 ? 25 : 0));
                            if (this.headingTimer > 0) {
                                this.headFrames[13].draw(graphics, screenX + headOffsetX[strafeFrames[this.strafeStep]], screenY + headOffsetY[strafeFrames[this.strafeStep]]);
                            } else {
                                this.headFrames[strafeFrames[this.strafeStep]].draw(graphics, screenX + headOffsetX[strafeFrames[this.strafeStep]], screenY + headOffsetY[strafeFrames[this.strafeStep]]);
                            }
                        } else if (this.poseIndex == 5) {
                            this.playerFrames[strafeReversalFrames[this.strafeStep]].draw(graphics, screenX + this.poseOffsetX, screenY + (this.actionState == 4 ? 25 : 0));
                            this.headFrames[strafeReversalFrames[this.strafeStep]].draw(graphics, screenX + headOffsetX[strafeReversalFrames[this.strafeStep]], screenY + headOffsetY[strafeReversalFrames[this.strafeStep]]);
                        } else {
                            this.playerFrames[this.poseIndex].draw(graphics, screenX + this.poseOffsetX, screenY + (this.poseIndex == 10 ? 25 : 0));
                            this.headFrames[this.poseIndex].draw(graphics, screenX + headOffsetX[this.poseIndex], screenY + headOffsetY[this.poseIndex]);
                        }
                        // Only active objects (bit 32) are drawn.
                        for (int i = 0; i < this.objectX.length; i++) {
                            if ((this.objectFlags[i] & 32) != 0) {
                                this.itemSprites[this.objectTypes[i]].draw(graphics, (this.objectX[i] >> 16) + this.cameraX, (this.objectY[i] >> 16) + this.cameraY);
                            }
                        }
                        // The ball's shadow stays on the ground line under the ball's x.
                        this.ballShadow.draw(graphics, ((this.ballX - 327680) >> 16) + this.cameraX, 158 + this.cameraY);
                        if (this.actionState != 4) {
                            this.ballFrames[ballFrameSequence[this.ballFrameIndex]].draw(graphics, ((this.ballX - 327680) >> 16) + this.cameraX, ((this.ballY - 327680) >> 16) + this.cameraY);
                        }
                        // Particles with frame 0 draw their value as digits centred on the point;
                        // the others draw their current hit-effect cell.
                        for (int i = 0; i < 40; i++) {
                            if (this.particleLife[i] > 0) {
                                if (this.particleFrame[i] == 0) {
                                    Engine.drawNumber(graphics, this.digitSprites, Integer.toString(this.particleValue[i]), (this.particleX[i] >> 16) + this.cameraX, (this.particleY[i] >> 16) + this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
                                } else {
                                    this.particleSprites[this.particleFrames[this.particleFrame[i] - 1]].draw(graphics, (this.particleX[i] >> 16) + this.cameraX, (this.particleY[i] >> 16) + this.cameraY);
                                }
                            }
                        }
                        // Balance marker: swingOffset plus half the width, divided by the width in
                        // pixels, gives 0..65536 across the zone, and × 45 >> 16 turns that into
                        // 0..45 pixels along the bar. Example: centred on a 6-pixel zone, (0 +
                        // 196608) / 6 = 32768, giving 22.
                        if (this.ballState == 1) {
                            this.swingRange = (this.swingOffset + (this.balanceWidth >> 1)) / (this.balanceWidth >> 16);
                            this.swingRange = (this.swingRange * 45) >> 16;
                            this.bloodGauge.draw(graphics, 64, 184);
                            this.joggleArrow.draw(graphics, (64 + this.swingRange) - (this.joggleArrow.width >> 1), 182);
                        }
                        // HUD: portrait, score divided by 16, combo with the trick image when
                        // above 2, and clock with remaining time.
                        this.portraitSprite.draw(graphics, 0, 0);
                        Engine.drawNumber(graphics, this.digitSprites, Integer.toString(this.score >> 4), scoreX, scoreY, Graphics.TOP | Graphics.RIGHT);
                        if (this.comboCount > 2) {
                            this.trickImage.draw(graphics, trickX, trickY);
                            Engine.drawNumber(graphics, this.digitSprites, Integer.toString(this.comboCount), comboX, comboY, Graphics.TOP | Graphics.RIGHT);
                        }
                        this.clockIcon.draw(graphics, 5, hudBaseY - 12);
                        Engine.drawNumber(graphics, this.digitSprites, Integer.toString(this.timeRemaining), 10, hudBaseY, Graphics.TOP | Graphics.HCENTER);
                        // The results step overlays the end message and a shadowed prompt;
                        // otherwise the back softkey is shown.
                        if (this.subState == 3) {
                            this.message = Main.getText(3);
                            drawScrollingText(graphics);
                            graphics.setFont(GameFonts.small);
                            graphics.setColor(0x000000);
                            graphics.drawString(Main.getText(13), 89, 197, Graphics.HCENTER | Graphics.BASELINE);
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString(Main.getText(13), 88, 196, Graphics.HCENTER | Graphics.BASELINE);
                        } else {
                            this.softkeySprites[1].draw(graphics, this.softkeyRightX, 192);
                        }
                        if (this.messageTimer > 0) {
                            drawScrollingText(graphics);
                        }
                        painting = false;
                        return;
                    }
                }
            }
            case 2: {
                drawMenu(graphics);
                break;
            }
            // Kick screen; step 0 shows the loading splash.
            case 3: {
                if (this.subState == 0) {
                    FullScreenCanvas.drawSplash(graphics);
                    break;
                }
                // During flight the camera first follows the ball from focusX/focusY, then the
                // mode overrides it.
                if (this.shotPhase == 5) {
                    this.cameraX = this.focusX - (this.ballX >> 10);
                    this.cameraY = this.focusY - (this.ballY >> 10);
                }
                // Penalties fix the view at the top. Free kicks keep the kicker 10 pixels inside
                // the bottom edge and never scroll past the top.
                if (this.penaltyMode) {
                    this.cameraX = 0;
                    this.cameraY = Math.min(this.scrollLimit, 0);
                } else {
                    this.cameraX = 0;
                    if (this.cameraY < 204 - ((this.playerY >> 10) - 10)) {
                        this.cameraY = 204 - ((this.playerY >> 10) - 10);
                    }
                    if (this.cameraY > 0) {
                        this.cameraY = 0;
                    }
                }
                // Grass tiles cover the screen, shifted vertically with the camera.
                for (int col = 0; col <= 176; col += this.grassTile.width) {
                    for (int row = this.cameraY % this.grassTile.height; row <= 204; row += this.grassTile.height) {
                        this.grassTile.draw(graphics, col, row);
                    }
                }
                this.adidasLogo.draw(graphics, (87 - (this.adidasLogo.width >> 1)) + this.cameraX, 90 + this.cameraY);
                // Field markings: the goal line at y 72 and two box outlines in front of the goal.
                graphics.setColor(0xB0DCAE);
                graphics.drawLine(0, 72 + this.cameraY, 176, 72 + this.cameraY);
                graphics.drawRect(29 + this.cameraX, 72 + this.cameraY, 116, 24);
                graphics.drawRect((-6) + this.cameraX, 72 + this.cameraY, 186, 72);
                this.goalNet.draw(graphics, 38 + this.cameraX, 40 + this.cameraY);
                this.kickBallShadow.draw(graphics, ((this.ballX >> 10) - 2) + this.cameraX, ((this.ballY >> 10) - 3) + this.cameraY);
                this.targetShadow.draw(graphics, ((this.keeperPosX >> 10) - 3) + this.cameraX, ((this.keeperPosY >> 10) - 3) + this.cameraY);
                for (int i = 0; i < this.wallPartsX.length; i++) {
                    this.targetShadow.draw(graphics, ((this.wallPartsX[i] >> 10) - 3) + this.cameraX, ((this.wallPartsY[i] >> 10) - 3) + this.cameraY);
                }
                // Aiming guides drawn from the ball: a white line along the aim and a red line
                // raised according to the lift.
                if (this.shotPhase == 1) {
                    this.angleArrow.draw(graphics, ((this.ballX >> 10) - 6) + this.cameraX, ((this.ballY >> 10) - 14) + this.cameraY);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawLine((this.ballX >> 10) + this.cameraX, (this.ballY >> 10) + this.cameraY, ((this.ballX - Engine.fixedDiv(Engine.sin(this.aimAngle + 180), 40)) >> 10) + this.cameraX, ((Engine.fixedDiv(Engine.cos(this.aimAngle + 180), 40) + this.ballY) >> 10) + this.cameraY);
                    graphics.setColor(0xFF0000);
                    graphics.drawLine((this.ballX >> 10) + this.cameraX, (this.ballY >> 10) + this.cameraY, ((this.ballX - Engine.fixedDiv(Engine.sin(this.aimAngle + 180), 40)) >> 10) + this.cameraX, (((Engine.fixedDiv(Engine.cos(this.aimAngle + 180), 40) + this.ballY) >> 10) - (Engine.fixedDiv(Engine.sin(this.liftAngle), 40) >> 10)) + this.cameraY);
                }
                // The kicker's own shadow marks its foot point.
                this.targetShadow.draw(graphics, ((this.playerX >> 10) - 3) + this.cameraX, ((this.playerY >> 10) - 3) + this.cameraY);
                for (int x = 41 + this.cameraX; x < 135 + this.cameraX; x += this.goalNet.width) {
                    this.goalNet.draw(graphics, x, 50 + this.cameraY);
                }
                // Depth sorting: the ball is drawn at the first layer it is behind (goal top, then
                // keeper, then wall), or finally in front of everything. ballDrawn prevents a
                // second draw.
                this.ballDrawn = false;
                if (this.ballY - 2560 < 73728 && this.ballHeight + 2560 <= 23552) {
                    this.ballSprite.draw(graphics, ((this.ballX >> 10) - 2) + this.cameraX, (((this.ballY - this.ballHeight) >> 10) - 2) + this.cameraY);
                    this.ballDrawn = true;
                }
                this.goalTop.draw(graphics, 38 + this.cameraX, 40 + this.cameraY);
                if (!this.ballDrawn && this.ballY - 2560 < this.keeperPosY + 3072 && this.ballHeight < 23552) {
                    this.ballSprite.draw(graphics, ((this.ballX >> 10) - 2) + this.cameraX, (((this.ballY - this.ballHeight) >> 10) - 2) + this.cameraY);
                    this.ballDrawn = true;
                }
                this.goalkeeperFrames[this.keeperPose].draw(graphics, ((this.keeperPosX >> 10) + keeperXOffsets[this.keeperPose]) + this.cameraX, ((this.keeperPosY >> 10) + keeperYOffsets[this.keeperPose]) + this.cameraY);
                if (!this.ballDrawn && this.ballY < this.wallPartsY[1] && this.ballHeight < 23552) {
                    this.ballSprite.draw(graphics, ((this.ballX >> 10) - 2) + this.cameraX, (((this.ballY - this.ballHeight) >> 10) - 2) + this.cameraY);
                    this.ballDrawn = true;
                }
                for (int i = 0; i < this.wallPartsX.length; i++) {
                    // Wall parts show the struck frame while their timer runs, the jump frame
                    // raised by the bounce height, or the standing frame.
                    if (this.wallPartsTimer[i] > 0) {
                        this.wallFrames[0].draw(graphics, ((this.wallPartsX[i] >> 10) - 4) + this.cameraX, ((this.wallPartsY[i] >> 10) - 22) + this.cameraY);
                    } else if (this.wallPartsBounce[i] > 0) {
                        this.wallFrames[2].draw(graphics, ((this.wallPartsX[i] >> 10) - 4) + this.cameraX, (((this.wallPartsY[i] >> 10) - (this.wallPartsBounce[i] >> 10)) - 22) + this.cameraY);
                    } else {
                        this.wallFrames[1].draw(graphics, ((this.wallPartsX[i] >> 10) - 4) + this.cameraX, ((this.wallPartsY[i] >> 10) - 22) + this.cameraY);
                    }
                }
                if (!this.ballDrawn) {
                    this.ballSprite.draw(graphics, ((this.ballX >> 10) - 2) + this.cameraX, (((this.ballY - this.ballHeight) >> 10) - 2) + this.cameraY);
                    this.ballDrawn = true;
                }
                // Kicker: a frame from kickerFrameMap while the animation runs, otherwise the
                // standing sprite.
                if (this.kickerFrameMapPos > -1 && kickerFrameMap[this.kickerFrameMapPos] != -1) {
                    this.kickerFrames[kickerFrameMap[this.kickerFrameMapPos]].draw(graphics, ((this.playerX >> 10) - 4) + this.cameraX, ((this.playerY >> 10) - 22) + this.cameraY);
                } else {
                    this.kickerSprite.draw(graphics, ((this.playerX >> 10) - 4) + this.cameraX, ((this.playerY >> 10) - 22) + this.cameraY);
                }
                // Lift indicator: a red line from (4, 200) drawn at the lift angle.
                if (this.shotPhase == 1) {
                    this.angleIndicator.draw(graphics, 0, 204 - this.angleIndicator.height);
                    graphics.setColor(0xFF0000);
                    graphics.drawLine(4, 200, (Engine.fixedMul(Engine.cos(this.liftAngle), 22528) >> 10) + 4, (-(Engine.fixedMul(Engine.sin(this.liftAngle), 22528) >> 10)) + 200);
                }
                // Spin gauge: the widget maps -384..384 onto the 100-pixel bar starting at x 38.
                if (this.shotPhase == 2) {
                    graphics.setFont(GameFonts.small);
                    graphics.setColor(0x000000);
                    graphics.drawString(Main.getText(48), 39, 171, Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString(Main.getText(48), 38, 170, Graphics.TOP | Graphics.LEFT);
                    this.gaugeBack.draw(graphics, 0, 190);
                    this.spinGauge.draw(graphics, 38, 194);
                    this.spinWidget.draw(graphics, 38 + (((Engine.fixedDiv(this.spinValue - -384, 768) * 100) - 3) >> 10) - (this.spinWidget.width >> 1), 191);
                }
                // Power gauge: the red bar and the widget cover (kickPower - 4096) / 2560 of the
                // usable width, so 4096 is empty and 6656 is full.
                if (this.shotPhase == 3) {
                    graphics.setFont(GameFonts.small);
                    graphics.setColor(0x000000);
                    graphics.drawString(Main.getText(49), 39, 171, Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString(Main.getText(49), 38, 170, Graphics.TOP | Graphics.LEFT);
                    this.gaugeBack.draw(graphics, 0, 190);
                    this.powerLeft.draw(graphics, 38, 194);
                    graphics.setColor(0x712D08);
                    graphics.fillRect(38 + this.powerLeft.width, 194, 100 - (this.powerLeft.width << 1), 5);
                    graphics.setColor(0xFF0000);
                    graphics.fillRect(38 + this.powerLeft.width, 194, (Engine.fixedDiv(this.kickPower - 4096, 2560) * (100 - this.powerWidget.width)) >> 10, 5);
                    this.powerRight.draw(graphics, 138 - this.powerRight.width, 194);
                    this.powerWidget.draw(graphics, 38 + ((Engine.fixedDiv(this.kickPower - 4096, 2560) * (100 - this.powerWidget.width)) >> 10), 193);
                }
                // The kick HUD sits higher than the juggling HUD, so this overwrites the value set
                // by loadCommonImages.
                scoreY = 2;
                Engine.drawNumber(graphics, this.digitSprites, Integer.toString(this.roundScore), scoreX, scoreY, Graphics.TOP | Graphics.RIGHT);
                this.penaltyTick.draw(graphics, 142, 18);
                // One tick per taken kick, 6 pixels apart.
                for (int i = 0; i < this.kickResults.length; i++) {
                    if (this.kickResults[i] > -1) {
                        this.penaltyTicks[this.kickResults[i]].draw(graphics, ((i * 6) + 142) + 2, 20);
                    }
                }
                this.portraitSprite.draw(graphics, 0, 0);
                // The result and summary overlays replace the back softkey.
                if (this.shotPhase == 8) {
                    if (this.goalScored) {
                        this.message = Main.getText(4);
                    } else {
                        this.message = Main.getText(5);
                    }
                    drawScrollingText(graphics);
                    graphics.setFont(GameFonts.small);
                    graphics.setColor(0x000000);
                    graphics.drawString(Main.getText(13), 89, 197, Graphics.HCENTER | Graphics.BASELINE);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString(Main.getText(13), 88, 196, Graphics.HCENTER | Graphics.BASELINE);
                    break;
                } else if (this.shotPhase == 9) {
                    graphics.setFont(GameFonts.bold);
                    graphics.setColor(0x555555);
                    // The summary panel grows with the digit height so its text fits.
                    graphics.fillRect(12, (102 - (10 + (2 * this.digitHeight))), 152, 30 + (2 * this.digitHeight));
                    graphics.setColor(0x000000);
                    graphics.drawString(Main.getText(14), 26, 83, Graphics.LEFT | Graphics.BASELINE);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString(Main.getText(14), 25, 82, Graphics.LEFT | Graphics.BASELINE);
                    graphics.setFont(GameFonts.small);
                    graphics.drawString(Main.getText(15) + this.roundScore, 88, 102, Graphics.HCENTER | Graphics.BASELINE);
                    this.penaltyTick.draw(graphics, 88 - (this.penaltyTick.width >> 1), 112);
                    for (int i = 0; i < this.kickResults.length; i++) {
                        if (this.kickResults[i] > -1) {
                            this.penaltyTicks[this.kickResults[i]].draw(graphics, (i * 6) + 88 - (this.penaltyTick.width >> 1) + 2, 114);
                        }
                    }
                    graphics.setColor(0x000000);
                    graphics.drawString(Main.getText(13), 89, 197, Graphics.HCENTER | Graphics.BASELINE);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString(Main.getText(13), 88, 196, Graphics.HCENTER | Graphics.BASELINE);
                    break;
                } else {
                    this.softkeySprites[1].draw(graphics, this.softkeyRightX, 192);
                    break;
                }
            }
            // Both splash screens draw the current splash image bottom-aligned on black, with a
            // heading.
            case 4: {
                if (this.splashLoaded) {
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 176, 204);
                    this.splashImage.draw(graphics, 0, 204 - this.splashImage.height);
                    graphics.setFont(GameFonts.bold);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString(Main.getText(17), 88, 5, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            }
            case 5: {
                if (this.splashLoaded) {
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 176, 204);
                    this.splashImage.draw(graphics, 0, 204 - this.splashImage.height);
                    graphics.setFont(GameFonts.bold);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString(Main.getText(17), 88, 5, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            }
            default: {
                break;
            }
        }
        painting = false;
    }

    /**
     * Starts a fresh juggling session: ball and player at 80 pixels across, with score, combo and
     * stance cleared and all particles emptied. The object layout is copied from the current stage
     * for campaign games, or from entry 6 of stageData for practice.
     */
    private void resetGameState() {
        this.ballX = 5242880;
        this.ballY = 5242880;
        this.ballVelX = 3;
        this.ballVelY = 0;
        this.sideSpin = 0;
        this.ballState = 0;
        this.ballFrameIndex = 0;
        this.windRange = 2000;
        this.playerX = 5242880;
        this.playerY = 6094848;
        this.animTimer = 0;
        this.comboCount = 0;
        this.score = 0;
        this.maxCombo = 0;
        this.bonusReady = false;
        this.comboIndex = 0;
        this.comboComplete = false;
        this.actionState = 0;
        frameCount = 0;
        // Writing zero-life particles into all 40 slots empties the ring; particleIndex ends where
        // it started.
        for (int i = 0; i < 40; i++) {
            spawnParticle(0, 0, 0, 0, 0, 0, 0);
        }
        int stage = 6;
        if (this.campaignMode) {
            stage = this.stageIndex;
        }
        // Copies are used, so collecting or moving objects changes only this session.
        this.objectX = copyIntArray(stageData[stage][0]);
        this.objectY = copyIntArray(stageData[stage][1]);
        this.objectWidth = copyIntArray(stageData[stage][2]);
        this.objectHeight = copyIntArray(stageData[stage][3]);
        this.objectFlags = copyIntArray(stageData[stage][4]);
        this.objectTypes = copyIntArray(stageData[stage][5]);
        this.bonusPlatforms = copyIntArray(stageData[stage][6]);
        this.comboSequence = copyIntArray(stageData[stage][7]);
    }

    /**
     * Returns a new array with the same values, so sessions never write into stageData.
     */
    private static int[] copyIntArray(int[] source) {
        int[] copy = new int[source.length];
        System.arraycopy(source, 0, copy, 0, copy.length);
        return copy;
    }

    /**
     * Writes one particle into the next ring slot and advances the index, wrapping from 39 to 0,
     * so the 41st spawn replaces the first. Frame 0 with a value shows a floating number; frame 1
     * plays the hit effect.
     */
    private void spawnParticle(int x, int y, int velX, int velY, int frame, int value, int life) {
        this.particleX[this.particleIndex] = x;
        this.particleY[this.particleIndex] = y;
        this.particleVelX[this.particleIndex] = velX;
        this.particleVelY[this.particleIndex] = velY;
        this.particleFrame[this.particleIndex] = frame;
        this.particleValue[this.particleIndex] = value;
        this.particleLife[this.particleIndex] = life;
        this.particleIndex++;
        if (this.particleIndex >= 40) {
            this.particleIndex = 0;
        }
    }

    /**
     * Switches the displayed menu contents. For kind 0, labels and values must have matching rows,
     * because drawing and the fire test both index by currentIndex. The highlight is reset to row
     * 0, and callers that need another row set currentIndex afterwards.
     */
    private void setMenu(String[] labels, int[] values, int backTarget, String header, int kind) {
        this.currentLabels = labels;
        this.currentValues = values;
        this.backMenu = backTarget;
        this.headerText = header;
        this.menuKind = kind;
        this.currentIndex = 0;
    }

    /**
     * Defers cutting a portrait sheet to the menu load step. openMenu schedules that step for
     * kind-2 menus by setting subState to 0.
     */
    private void setPendingImage(String fileName, int count) {
        this.pendingImage = fileName;
        this.pendingCount = count;
    }

    /**
     * Cuts the sheet into count cells of equal width and full height. Example: a 350-pixel sheet
     * with 7 players gives 50-pixel cells; any columns left over by the integer division are not
     * used.
     */
    private void loadSelectionSprites(String fileName, int count) {
        try {
            Engine.setLoadingStage(0);
            this.selectionSprites = null;
            this.tempImage = new FlipSprite(fileName);
            this.selectionSprites = new FlipSprite[count];
            for (int i = 0; i < this.selectionSprites.length; i++) {
                this.selectionSprites[i] = new FlipSprite(this.tempImage, i * (this.tempImage.width / count), 0, this.tempImage.width / count, this.tempImage.height);
            }
            this.tempImage = null;
            Engine.finishLoading();
            Engine.collectGarbage();
        } catch (Exception e) {
            System.err.println("Error initialising selection menu PLAYER");
        }
    }

    /**
     * Shows menu id menu: sets its rows, actions, back target, header and kind, then positions the
     * highlight and scroll window. An id of -1 only rechecks the music. That happens when back is
     * pressed on a text page that has no back target.
     */
    private void openMenu(int menu) {
        checkPlayMusic();
        Engine.anyKeyPressed = 0;
        // Only the challenge lists carry medal flags.
        if (menu == 6 || menu == 7 || menu == 8) {
            this.showMedals = true;
        } else {
            this.showMedals = false;
        }
        if (menu != -1) {
            this.currentMenu = menu;
            switch (menu) {
                case 0: {
                    setMenu(mainMenuLabels, mainMenuTargets, -1, Main.getText(20), 0);
                    break;
                }
                case 1: {
                    setMenu(modeLabels, modeTargets, 0, Main.getText(21), 0);
                    break;
                }
                case 2: {
                    setMenu(helpLabels, helpTargets, 0, Main.getText(22), 0);
                    break;
                }
                case 3: {
                    // Player menu: it has no back target until a portrait exists, so the first-run
                    // choice must be completed. The highlight starts on the current player.
                    setMenu(playerTable[selectedPlayer], playerTargets, this.portraitSprite == null ? -1 : 0, Main.getText(24), 2);
                    this.currentIndex = selectedPlayer;
                    this.currentTable = playerTable;
                    setPendingImage("900player_portraits.png", playerTable.length);
                    checkPlayMusic();
                    break;
                }
                case 4: {
                    updateAchievements();
                    // Location menu: the rows are the four label lines of the current stage, and
                    // the actions are the unlock states.
                    setMenu(this.locationLabels[this.stageIndex], this.locationStatus, 0, Main.getText(25), 2);
                    this.currentIndex = this.stageIndex;
                    this.currentTable = this.locationLabels;
                    setPendingImage("910location_portraits.png", this.locationLabels.length);
                    break;
                }
                case 5: {
                    setMenu(modeLabelsShort, selectionTargets, 4, Main.getText(26), 0);
                    break;
                }
                case 6: {
                    updateAchievements();
                    buildMenu(0);
                    // Challenge lists return to the pause menu if reached from a game, otherwise
                    // to the event menu.
                    setMenu(menuLabels, menuValues, challengeMode ? 100 : 10, Main.getText(31), 0);
                    break;
                }
                case 7: {
                    updateAchievements();
                    buildMenu(1);
                    setMenu(menuLabels, menuValues, challengeMode ? 101 : 11, Main.getText(31), 0);
                    break;
                }
                case 8: {
                    updateAchievements();
                    buildMenu(2);
                    setMenu(menuLabels, menuValues, challengeMode ? 102 : 12, Main.getText(31), 0);
                    break;
                }
                case 9: {
                    setMenu(this.aboutLines, emptyValues, 0, Main.getText(23), 1);
                    break;
                }
                case 10: {
                    setMenu(eventLabels, keepyUppyTargets, 5, Main.getText(27), 0);
                    break;
                }
                case 11: {
                    setMenu(eventLabels, freeKickTargets, 5, Main.getText(28), 0);
                    break;
                }
                case 12: {
                    setMenu(eventLabels, penaltyTargets, 5, Main.getText(29), 0);
                    break;
                }
                case 13: {
                    setMenu(soundLabels, soundTargets, -1, Main.getText(66), 0);
                    // The sound menu highlights the current setting.
                    if (Engine.soundOn) {
                        this.currentIndex = 0;
                        break;
                    }
                    this.currentIndex = 1;
                    break;
                }
                case 14:
                case 15:
                case 16:
                case 17:
                case 18: {
                    // Challenge pages: the header is the label of the row just chosen, read before
                    // setMenu replaces currentLabels. Back returns to the matching list (6, 7 or
                    // 8).
                    setMenu(stageMenuTexts[menu - 14], emptyValues, 6, this.currentLabels[this.currentIndex], 1);
                    break;
                }
                case 19:
                case 20:
                case 21:
                case 22:
                case 23: {
                    setMenu(stageMenuTexts[menu - 14], emptyValues, 7, this.currentLabels[this.currentIndex], 1);
                    break;
                }
                case 24:
                case 25:
                case 26: {
                    setMenu(stageMenuTexts[menu - 14], emptyValues, 8, this.currentLabels[this.currentIndex], 1);
                    break;
                }
                case 100: {
                    // Pause menus for the three games. They have no back target, so leaving them
                    // needs one of the rows.
                    setMenu(this.campaignMode ? campaignLabels : practiceLabels, modeTargetTable[this.campaignMode ? 1 : 0][0], -1, Main.getText(52), 0);
                    break;
                }
                case 101: {
                    setMenu(this.campaignMode ? campaignLabels : practiceLabels, modeTargetTable[this.campaignMode ? 1 : 0][1], -1, Main.getText(52), 0);
                    break;
                }
                case 102: {
                    setMenu(this.campaignMode ? campaignLabels : practiceLabels, modeTargetTable[this.campaignMode ? 1 : 0][2], -1, Main.getText(52), 0);
                    break;
                }
                case 103: {
                    setMenu(this.instructionLines, emptyValues, 2, Main.getText(33), 1);
                    break;
                }
                case 104: {
                    setMenu(this.keepyUppyLines, emptyValues, challengeMode ? 100 : 2, Main.getText(27), 1);
                    break;
                }
                case 105: {
                    setMenu(this.freeKickLines, emptyValues, challengeMode ? 101 : 2, Main.getText(28), 1);
                    break;
                }
                case 106: {
                    setMenu(this.penaltyLines, emptyValues, challengeMode ? 102 : 2, Main.getText(29), 1);
                    break;
                }
                case 107: {
                    setMenu(this.titleLines, titleTargets, -1, Main.getText(0), 1);
                    break;
                }
                case 108: {
                    // The best-scores page is rebuilt on every visit, so it shows the latest
                    // bestScores.
                    setMenu(Engine.wrapText(Main.getTextWithArgs(19, new String[]{Integer.toString(bestScores[0]), Integer.toString(bestScores[1]), Integer.toString(bestScores[2])}), 130, GameFonts.small), emptyValues, 1, Main.getText(18), 1);
                    break;
                }
                default: {
                    break;
                }
            }
            // Non-picture menus drop the portrait cells. Picture menus send the screen back to its
            // load step, so the pending sheet is cut before drawing.
            if (this.menuKind != 2) {
                this.selectionSprites = null;
                Engine.collectGarbage();
            } else {
                this.subState = 0;
                Engine.requestRepaint();
            }
            // Returning by back restores the row last used in a list menu; the sound menu keeps
            // its setting-based highlight.
            if (returnFlag) {
                if (this.menuKind == 0 && this.currentMenu != 13) {
                    this.currentIndex = menuHistory[this.currentMenu];
                }
                returnFlag = false;
            }
            // Every menu opens with the focus sliding in.
            this.menuSubState = 2;
            // The scroll window puts the highlight on the last of five visible rows. Example: row
            // 7 gives a window starting at 3.
            if (this.menuKind == 2 || this.currentIndex < 5) {
                this.scrollIndex = 0;
            } else {
                this.scrollIndex = (this.currentIndex - 5) + 1;
            }
            this.cursorIndex = this.currentIndex;
            this.nextMenu = -1;
        }
        checkPlayMusic();
    }

    /**
     * Performs a menu action value. Most values open another menu. 2–4 and 11–13 start a game
     * after stopping music and dropping the menu images, and 37–42 resume one. 6 and 7 store the
     * highlighted player or stage, 34 and 35 set the sound, and 28 exits.
     */
    private void handleMenuAction(int action) {
        // Game-start actions set campaign or practice. Resume actions call the matching start
        // action, which sets the same mode again.
        if (action == 11 || action == 12 || action == 13) {
            this.campaignMode = true;
        } else if (action == 2 || action == 3 || action == 4) {
            this.campaignMode = false;
        }
        switch (action) {
            case 0: {
                openMenu(2);
                return;
            }
            case 1: {
                openMenu(1);
                return;
            }
            // Juggling: subState 0 makes the next update load the scene.
            case 2: {
                stopMusic();
                clearScreenImages();
                this.screen = 1;
                this.subState = 0;
                return;
            }
            case 3: {
                stopMusic();
                clearScreenImages();
                this.screen = 3;
                this.subState = 0;
                this.penaltyMode = false;
                Engine.collectGarbage();
                return;
            }
            case 4: {
                stopMusic();
                clearScreenImages();
                this.screen = 3;
                this.subState = 0;
                this.penaltyMode = true;
                return;
            }
            case 5: {
                openMenu(4);
                return;
            }
            case 6: {
                // Uses the highlighted table row, not the action value, as the chosen player, then
                // saves it and cuts the new portrait.
                selectedPlayer = this.currentIndex;
                Engine.saveData();
                loadPlayerPortrait();
                openMenu(0);
                return;
            }
            case 7: {
                // Likewise the highlighted location becomes the stage.
                this.stageIndex = this.currentIndex;
                openMenu(5);
                return;
            }
            case 8: {
                openMenu(10);
                return;
            }
            case 9: {
                openMenu(11);
                return;
            }
            case 10: {
                openMenu(12);
                return;
            }
            case 11: {
                stopMusic();
                clearScreenImages();
                this.screen = 1;
                this.subState = 0;
                return;
            }
            case 12: {
                stopMusic();
                clearScreenImages();
                this.screen = 3;
                this.subState = 0;
                this.penaltyMode = false;
                return;
            }
            case 13: {
                stopMusic();
                clearScreenImages();
                this.screen = 3;
                this.subState = 0;
                this.penaltyMode = true;
                return;
            }
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26: {
                openMenu(action);
                return;
            }
            case 27: {
                openMenu(9);
                return;
            }
            // Exit: saves first, then calls Main.requestExit and stops sound 0.
            case 28: {
                Engine.saveData();
                Main.requestExit();
                if (checkCode == 6630) {
                    try {
                        FlipSprite.stopSound(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                break;
            }
            case 29: {
                openMenu(3);
                return;
            }
            case 30: {
                openMenu(6);
                return;
            }
            case 31: {
                openMenu(7);
                return;
            }
            case 32: {
                openMenu(8);
                return;
            }
            case 33: {
                openMenu(13);
                return;
            }
            case 34: {
                Engine.soundOn = true;
                Engine.saveData();
                openMenu(0);
                return;
            }
            case 35: {
                stopMusic();
                Engine.soundOn = false;
                Engine.saveData();
                openMenu(0);
                return;
            }
            case 36: {
                openMenu(5);
                return;
            }
            // Resume: markResume makes the load step keep the paused state, then the normal start
            // runs.
            case 37: {
                markResume();
                handleMenuAction(2);
                return;
            }
            case 38: {
                markResume();
                handleMenuAction(3);
                return;
            }
            case 39: {
                markResume();
                handleMenuAction(4);
                return;
            }
            case 40: {
                markResume();
                handleMenuAction(11);
                return;
            }
            case 41: {
                markResume();
                handleMenuAction(12);
                return;
            }
            case 42: {
                markResume();
                handleMenuAction(13);
                return;
            }
            // Going to the main menu from a pause menu ends the challenge routing.
            case 43: {
                challengeMode = false;
                openMenu(0);
                return;
            }
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108: {
                openMenu(action);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Marks the next game load as a resume and ends the challenge routing.
     */
    private static void markResume() {
        resumeFlag = true;
        challengeMode = false;
    }

    /**
     * Drops the menu images before a game loads its own; loadCommonImages loads them again when a
     * menu opens.
     */
    private void clearScreenImages() {
        this.splashImage = null;
        this.wedgeSprite = null;
        this.focusWedge = null;
        this.background = null;
        this.macrotextSprite = null;
        this.medalSprite = null;
        this.tempImage = null;
        this.arrowSprites = null;
        this.selectionSprites = null;
        Engine.collectGarbage();
    }

    /**
     * Loads the shared menu images and derives the HUD positions from the digit sheet, which is
     * cut into 13 equal cells. Example: 10-pixel digits put scoreY at 14, trickY at 25, comboY at
     * 29 and hudBaseY at 189.
     */
    private void loadCommonImages() {
        try {
            Engine.setLoadingStage(0);
            Engine.collectGarbage();
            this.splashImage = new FlipSprite("001adidas_logo.png");
            this.wedgeSprite = new FlipSprite("002wedge.png");
            this.focusWedge = new FlipSprite("003focus_wedge.png");
            if (showBackground) {
                this.background = new FlipSprite("004ui_background.png");
            }
            this.macrotextSprite = new FlipSprite("004ui_macrotext.png");
            this.medalSprite = new FlipSprite("006medal.png");
            // The header strip is 4 pixels taller than the logo.
            this.logoX = 176 - this.splashImage.width - 2;
            logoHeight = 4 + this.splashImage.height;
            this.tempImage = new FlipSprite("007ui_arrows.png");
            this.arrowSprites = new FlipSprite[4];
            for (int i = 0; i < this.arrowSprites.length; i++) {
                this.arrowSprites[i] = new FlipSprite(this.tempImage, i << 3, 0, 8, 9);
            }
            this.tempImage = new FlipSprite("008softkeys.png");
            this.softkeySprites = new FlipSprite[2];
            for (int i = 0; i < this.softkeySprites.length; i++) {
                this.softkeySprites[i] = new FlipSprite(this.tempImage, i * 14, 0, 14, 11);
            }
            this.tempImage = null;
            // The right softkey is right-aligned 1 pixel from the edge.
            this.softkeyRightX = 176 - this.softkeySprites[0].width - 1;
            this.tempImage = new FlipSprite("009numbers.png");
            this.digitSprites = new FlipSprite[13];
            this.digitHeight = this.tempImage.height;
            this.digitWidth = this.tempImage.width / 13;
            for (int i = 0; i < this.digitSprites.length; i++) {
                this.digitSprites[i] = new FlipSprite(this.tempImage, i * this.digitWidth, 0, this.digitWidth, this.digitHeight);
            }
            this.tempImage = null;
            scoreX = 176 - this.digitWidth / 2 + 1;
            scoreY = this.digitHeight + 4;
            trickY = scoreY + this.digitHeight + 1;
            comboX = 176 - this.digitWidth / 2 - 1;
            comboY = trickY + 4;
            hudBaseY = 204 - (this.digitHeight + 5);
            Engine.finishLoading();
            Engine.collectGarbage();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Draws the menu screen once it has loaded (subState 1), otherwise the loading splash. Layout:
     * a black header strip with logo and title art, header text at y 53, and up to five rows 21
     * pixels apart from y 74 (90 beside a portrait). An arrow hint is drawn, along with the fire
     * and back softkeys when they have an effect.
     */
    private void drawMenu(Graphics graphics) {
        if (this.subState == 1) {
            if (showBackground) {
                this.background.draw(graphics, 0, 1 + this.splashImage.height);
            } else {
                graphics.setColor(0x99A39B);
                graphics.fillRect(0, 0, 176, 204);
            }
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, 176, logoHeight);
            this.splashImage.draw(graphics, this.logoX, 2);
            this.macrotextSprite.draw(graphics, 3, 3);
            graphics.setColor(0x000000);
            graphics.setFont(GameFonts.bold);
            graphics.drawString(this.headerText, labelX[0], 53, Graphics.TOP | Graphics.LEFT);
            // Arrow cell: text pages use it for scroll position (0 when all lines fit), lists for
            // highlight position, and picture menus always use 3.
            if (this.menuKind == 1) {
                if (this.scrollIndex == 0) {
                    if (this.currentLabels.length > 5) {
                        this.arrowIndex = 2;
                    } else {
                        this.arrowIndex = 0;
                    }
                } else if (this.scrollIndex == this.currentLabels.length - 5) {
                    this.arrowIndex = 1;
                } else {
                    this.arrowIndex = 3;
                }
            } else if (this.menuKind != 2) {
                if (this.currentIndex == 0) {
                    this.arrowIndex = 2;
                } else if (this.currentIndex == this.currentLabels.length - 1) {
                    this.arrowIndex = 1;
                } else {
                    this.arrowIndex = 3;
                }
            } else {
                this.arrowIndex = 3;
            }
            this.arrowSprites[this.arrowIndex].draw(graphics, 84, 192);
            // The fire softkey appears when fire has an action for the highlighted row or page.
            if ((this.menuKind == 0 && this.currentValues[this.currentIndex] > -1) || ((this.menuKind == 2 && this.currentValues[this.currentIndex] > -1) || (this.menuKind == 1 && this.currentValues[0] > 0))) {
                this.softkeySprites[0].draw(graphics, 1, 192);
            }
            if (this.backMenu > -1) {
                this.softkeySprites[1].draw(graphics, this.softkeyRightX, 192);
            }
            int x = labelX[this.menuKind];
            int y = 74;
            if (this.menuKind == 2) {
                this.selectionSprites[this.currentIndex].draw(graphics, this.scrollOffset, 90);
                y = 90;
            }
            graphics.setColor(menuColors[this.menuKind]);
            graphics.setFont(this.menuFonts[this.menuKind]);
            int first = this.scrollIndex;
            int last = this.scrollIndex + Math.min(5, this.currentLabels.length);
            for (int row = first; row < last; row++) {
                if (this.menuKind == 0) {
                    this.wedgeSprite.draw(graphics, x, y);
                    if (row == this.currentIndex) {
                        this.focusWedge.draw(graphics, this.scrollOffset + x, y);
                    }
                    // A medal marks challenges already achieved; menuEnabled is only valid for the
                    // challenge lists.
                    if (this.showMedals && menuEnabled[row]) {
                        this.medalSprite.draw(graphics, x + 14, y + 8);
                    }
                }
                graphics.drawString(this.currentLabels[row], x + 40, y, Graphics.TOP | Graphics.LEFT);
                y += 21;
            }
            return;
        }
        if (this.subState == 0) {
            FullScreenCanvas.drawSplash(graphics);
        }
    }

    /**
     * Leaves a game or splash for the menu screen at its load step and opens the given menu.
     */
    private void enterSubScreen(int menu) {
        this.screen = 2;
        this.subState = 0;
        Engine.requestRepaint();
        openMenu(menu);
    }

    /**
     * Prepares one kick. It clears the shot and keeper state and places the ball: on the penalty
     * spot (90, 135 pixels), at the stage's start for campaign free kicks, or at a random spot
     * 40–140 pixels across and 150–195 down for practice. It sets the keeper's reach for the mode
     * and returns the gauges to power 5632, no spin, straight aim and lift 35.
     */
    private void resetShot(boolean penalty) {
        frameCount = 0;
        this.penaltyMode = penalty;
        this.animFrame = 0;
        this.shotPhase = 0;
        this.shotTimer = 0;
        this.shotPoints = 0;
        this.wallHit = false;
        this.stateDelay = 0;
        this.keeperState = 0;
        this.keeperPose = 0;
        this.keeperSeqIndex = 0;
        this.keeperBound = 0;
        this.keeperSpan = 0;
        this.keeperX = 0;
        this.keeperAction = 0;
        if (penalty) {
            this.ballX = 92160;
            this.ballY = 138240;
            this.keeperReachY = 12288;
            this.keeperOffset = 8192;
            this.keeperStepReach = 0;
            this.keeperDiveReach = 35840;
        } else {
            if (this.campaignMode) {
                this.ballX = levelParams[this.stageIndex][7];
                this.ballY = levelParams[this.stageIndex][8];
            } else {
                this.ballX = 40960 + Math.abs(Engine.random(102400));
                this.ballY = 153600 + Math.abs(Engine.random(46080));
            }
            this.keeperReachY = 35840;
            this.keeperOffset = 8192;
            this.keeperStepReach = 20480;
            this.keeperDiveReach = 54272;
        }
        this.ballHeight = 2560;
        this.ballVelX = 0;
        this.ballVelY = 0;
        this.ballVelZ = 0;
        this.kickerFrameMapPos = -1;
        this.ballDrawn = false;
        this.bounced = false;
        this.goalScored = false;
        this.ballMissed = false;
        this.kickPower = 5632;
        this.spinValue = 0;
        this.aimAngle = 0;
        this.liftAngle = 35;
    }

    /**
     * Cuts the selected player's cell from the portrait sheet. If that fails, portraitSprite stays
     * null, which also keeps the player menu without a back target.
     */
    private void loadPlayerPortrait() {
        this.portraitSprite = null;
        try {
            this.tempImage = new FlipSprite("900player_portraits.png");
            this.portraitSprite = new FlipSprite(this.tempImage, selectedPlayer * (this.tempImage.width / playerTable.length), 0, this.tempImage.width / playerTable.length, this.tempImage.height);
            this.tempImage = null;
            Engine.collectGarbage();
        } catch (Exception e) {
        }
    }

    /**
     * Moves the highlight stripe 7 pixels right, restarting at -18, just off the left edge, once
     * it passes 176.
     */
    private void scrollMessage() {
        this.scrollX += 7;
        if (this.scrollX > 176) {
            this.scrollX = -18;
        }
    }

    /**
     * Draws the message centred with a 1-pixel shadow, then redraws it in a tint only inside an
     * 18-pixel column at scrollX. The caller's clip is restored afterwards.
     */
    private void drawScrollingText(Graphics graphics) {
        graphics.setFont(GameFonts.large);
        graphics.setColor(0x000000);
        graphics.drawString(this.message, 89, 103, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(this.message, 88, 102, Graphics.BOTTOM | Graphics.HCENTER);
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(this.scrollX, 0, 18, 204);
        graphics.setColor(0x8088B0);
        graphics.drawString(this.message, 88, 102, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Starts the looping theme (sound 5) once, only when sound is on and the engine's display is
     * shown. musicStarted keeps later calls from restarting it.
     */
    private void checkPlayMusic() {
        if (!this.musicStarted && Engine.soundOn) {
            System.err.println("PlayBGMusic success");
            if (Engine.instance.isShown()) {
                this.musicStarted = true;
                System.err.println("Music Playing");
                System.err.println("  stopping SOUND THEME");
                FlipSprite.stopSound(5);
                System.err.println("  starting SOUND THEME");
                FlipSprite.playSound(5, true);
                System.err.println("  playing SOUND THEME");
            }
        }
    }

    /**
     * Stops sound 0 and clears musicStarted, so checkPlayMusic may start the theme again.
     */
    private void stopMusic() {
        FlipSprite.stopSound(0);
        this.musicStarted = false;
    }

    /**
     * Outside the menus, cancels any load in progress through stateChanged. If a game is past its
     * load step, it opens that game's pause menu with challenge routing; the juggling game also
     * drops its scene images.
     */
    public final void onPause() {
        if (this.screen != 2) {
            stateChanged = false;
            Engine.anyKeyPressed = 0;
            if (this.screen == 1 || this.screen == 3) {
                if (this.screen == 3 && this.subState != 0) {
                    challengeMode = true;
                    if (this.penaltyMode) {
                        enterSubScreen(102);
                    } else {
                        enterSubScreen(101);
                    }
                }
                if (this.screen == 1 && this.subState != 0) {
                    unloadSceneImages();
                    challengeMode = true;
                    enterSubScreen(100);
                }
            }
        }
    }

    /**
     * Cancels loading, clears Engine.running and moves a running game to its pause menu without
     * challenge routing. It then repaints at once before marking the display hidden and setting
     * stopped.
     */
    public final void onStop() {
        stateChanged = false;
        Engine.running = false;
        if (this.screen == 1 || this.screen == 3) {
            if (this.screen == 3 && this.subState != 0) {
                if (this.penaltyMode) {
                    enterSubScreen(102);
                } else {
                    enterSubScreen(101);
                }
            }
            if (this.screen == 1 && this.subState != 0) {
                unloadSceneImages();
                enterSubScreen(100);
            }
        }
        Main.engine.repaint();
        Main.engine.serviceRepaints();
        Engine.shown = false;
        stopped = true;
    }
}
