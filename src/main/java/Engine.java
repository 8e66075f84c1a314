import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas: runs the game loop, keeps the key states, and holds the
 * fixed point maths, text, resource and record helpers of the game.
 */
public class Engine extends FullScreenCanvas implements Runnable {

  /** The one instance of the canvas. */
  public static Engine instance;

  /** Status flags of the game. */
  public static boolean soundOn = true;
  public static boolean paused = false;
  public static boolean hidden = false;
  public static boolean interrupted = false;
  public static boolean running = false;
  public static boolean exitRequested = false;
  public static boolean shown = false;
  public static boolean repaintPending = false;

  /** Non-zero after any key press. */
  public static int anyKeyPressed = 0;

  /** The phone's own names of the keys, for the help texts. */
  public static String leftKeyName;
  public static String rightKeyName;
  public static String upKeyName;
  public static String downKeyName;
  public static String fireKeyName;

  public static Image[] imageCache;

  /** The name of the record store holding the progress. */
  private static final String RECORD_STORE = "FootballSkills";

  /** Length of a frame in milliseconds. */
  private static final int FRAME_TIME = 50;

  /** Keys held down, keys pressed since the last frame and in this frame. */
  private static int keys = 0;
  /**
   * Taps gathered since the last frame began. run moves them to frameTaps each frame, so a key
   * pressed and released between two frames is still seen for one frame.
   */
  private static int taps = 0;
  private static int frameTaps = 0;

  private static final Random generator = new Random();

  /** The game. */
  private GameScreen game;

  /**
   * Creates the canvas and the game, shows it and starts the game loop.
   * @param midlet the MIDlet of the game.
   */
  public Engine(Main midlet) {
    // Set first, since static helpers such as setLoadingStage reach the canvas only through it.
    instance = this;
    // The names come from this phone's own codes for the game actions, so the help texts name the
    // keys this phone uses.
    leftKeyName = getKeyName(getKeyCode(LEFT));
    rightKeyName = getKeyName(getKeyCode(RIGHT));
    upKeyName = getKeyName(getKeyCode(UP));
    downKeyName = getKeyName(getKeyCode(DOWN));
    fireKeyName = getKeyName(getKeyCode(FIRE));
    game = new GameScreen(0);
    // Set before the thread starts, because run ends as soon as it finds this false.
    running = true;
    Display.getDisplay(midlet).setCurrent(this);
    new Thread(this).start();
  }

  /*--- The game loop. */

  public void run() {
    while (running) {
      long frameStart = System.currentTimeMillis();
      // Checked first in the frame. The game gets onStop before the MIDlet is destroyed, and no
      // further update runs.
      if (exitRequested) {
        game.onStop();
        Main.midlet.notifyDestroyed();
        break;
      }
      if (interrupted) {
        // Cleared before onPause, so one interruption pauses the game only once.
        interrupted = false;
        game.onPause();
      }
      // Taps are handed over under the same lock the key handlers and clearKey take. A press lands
      // in either this frame or the next.
      synchronized (Engine.class) {
        frameTaps = taps;
        taps = 0;
      }
      game.update();
      // Counted after update. Phone.frames waits on this count to step through whole frames.
      GameScreen.frameCount++;
      if (repaintPending) {
        refresh(this);
      }
      // Sleeps for what is left of the 50 ms frame: an update taking 30 ms leaves 20. It sleeps at
      // least 1 ms, so a frame that overran still sleeps.
      long wait = FRAME_TIME - (System.currentTimeMillis() - frameStart);
      try {
        Thread.sleep(Math.max(wait, 1));
      } catch (InterruptedException e) {
      }
    }
  }

  public void paint(Graphics g) {
    game.paint(g);
  }

  public static void requestRepaint() {
    repaintPending = true;
  }

  /*--- Keys. */

  protected void keyPressed(int keyCode) {
    if (paused) {
      // The first key back on screen brings the sound back
      paused = false;
      refresh(this);
    }
    // Holds the last key code rather than a count. clearKey sets it back to 0.
    anyKeyPressed = keyCode;
    int mask = keyMask(keyCode);
    synchronized (Engine.class) {
      // keys follows the key down and up. taps only gains bits until the next frame takes them.
      keys |= mask;
      taps |= mask;
    }
  }

  protected void keyReleased(int keyCode) {
    int mask = keyMask(keyCode);
    synchronized (Engine.class) {
      // Only keys is cleared, so a tap released before the next frame is still reported for that
      // frame.
      keys &= ~mask;
    }
  }

  /**
   * Returns the mask of a key: 512 fire, 1024 left, 2048 right, 4096 up,
   * 8192 down, 16384 left soft key, 32768 right soft key.
   * @param keyCode the key code.
   * @return the mask, or 0 for a key the game does not use.
   */
  private int keyMask(int keyCode) {
    // Each mask is its own bit, so several held keys share one int. 0xfe00 covers all seven. The
    // soft keys are matched by their raw codes first; every other key goes through its game
    // action.
    if (keyCode == -6) {
      return 16384;
    }
    if (keyCode == -7) {
      return 32768;
    }
    switch (getGameAction(keyCode)) {
    case FIRE: return 512;
    case LEFT: return 1024;
    case RIGHT: return 2048;
    case UP: return 4096;
    case DOWN: return 8192;
    default: return 0;
    }
  }

  /**
   * Tells if a key is down, or was pressed since the last frame.
   * @param mask the mask of the key.
   * @return true if it is.
   */
  public static boolean isKeyDown(int mask) {
    // A key counts as down if it is held now or was tapped since the last frame, so a quick press
    // and release is not missed.
    return ((keys | frameTaps) & mask) != 0;
  }

  /**
   * Takes a key as used: it is no longer down, nor counted as a key press.
   * @param mask the mask of the key.
   */
  public static synchronized void clearKey(int mask) {
    // Both are cleared, so one press acts once even while the key stays held. Only a new press
    // sets it again.
    keys &= ~mask;
    frameTaps &= ~mask;
    anyKeyPressed = 0;
  }

  /*--- Fixed point maths: 1024 is one. */

  public static int sin(int degrees) {
    // Rounds half up to 1024ths: sin(30) is 0.5, so it returns 512. Any angle in degrees is taken,
    // including negative angles and angles past 360.
    return (int) Math.floor(Math.sin(Math.toRadians(degrees)) * 1024 + 0.5);
  }

  public static int cos(int degrees) {
    // A quarter turn ahead: cos(180) is sin(270), which is -1024.
    return sin(degrees + 90);
  }

  public static int fixedMul(int a, int b) {
    // The product is taken as a long before scaling, and the result truncates toward zero. For
    // example, 3072 * 512 / 1024 = 1536, which is 3 times 0.5 giving 1.5.
    return (int) ((long) a * b / 1024);
  }

  public static int fixedDiv(int a, int b) {
    // Scaled up as a long before dividing: 50000000 * 1024 does not fit an int, but the quotient
    // 1280000000 does. Truncates toward zero. A b of 0 throws ArithmeticException.
    return (int) ((long) a * 1024 / b);
  }

  /**
   * Returns the direction from one point to another in whole degrees, as
   * atan2(y2 - y1, x2 - x1): 0 to the right, 90 down the screen.
   */
  public static int angleTo(int x1, int y1, int x2, int y2) {
    // Works in the first quadrant with absolute differences, then mirrors the angle by the signs
    // of the differences.
    long dx = Math.abs(x2 - x1);
    long dy = Math.abs(y2 - y1);
    // The smallest angle whose tangent reaches dy / dx
    int angle = 0;
    // Stops at 90 at most. For a point straight above or below, cos(90) rounds to 0, so the loop
    // reaches 90. For equal points both sides are 0 and the angle stays 0. From (0,0) to
    // (1000,500): at 26 degrees 449*1000 < 920*500, so it goes on; at 27, 465*1000 >= 912*500, so
    // it returns 27.
    while (angle < 90 && sin(angle) * dx < cos(angle) * dy) {
      angle++;
    }
    if (x2 < x1) {
      // A point left of the start mirrors the angle: 0 becomes 180 and 45 becomes 135.
      angle = 180 - angle;
    }
    // A point above the start on screen gives a negative angle. Results run from -179 to 180, and
    // straight left is 180.
    return (y2 < y1) ? -angle : angle;
  }

  /**
   * Returns a random number whose magnitude is less than n.
   */
  public static int random(int n) {
    // The remainder keeps the sign of nextInt, so results run from -(n-1) to n-1; random(3) gives
    // -2 to 2. An n of 0 throws ArithmeticException.
    return generator.nextInt() % n;
  }

  /*--- Text and drawing. */

  /**
   * Splits a text at its line breaks, and wraps it at spaces into lines no
   * wider than the given width.
   * @param text the text.
   * @param width the width in pixels.
   * @param font the font the lines are drawn with.
   * @return the lines.
   */
  public static String[] wrapText(String text, int width, Font font) {
    Vector lines = new Vector();
    String line = "";
    int pos = 0;
    // Runs once past the last character. A text ending in a line break therefore yields a final
    // empty line, and an empty text yields one empty line.
    while (pos <= text.length()) {
      int end = text.indexOf(' ', pos);
      int lineBreak = text.indexOf('\n', pos);
      if (end < 0) {
        end = text.length();
      }
      // A word ends at whichever comes first, a space or a line break.
      if (lineBreak >= 0 && lineBreak < end) {
        end = lineBreak;
      }
      String word = text.substring(pos, end);
      // A word is never wrapped onto an empty line, so a word wider than the width stays whole on
      // its own line. Two spaces in a row give an empty word, kept as an extra space.
      if (line.length() > 0 && font.stringWidth(line + " " + word) > width) {
        lines.addElement(line);
        line = word;
      } else {
        line = (line.length() > 0) ? line + " " + word : word;
      }
      // A line break or the end of the text closes the line even when it is empty, so a blank line
      // between two breaks is kept: "a\n\nb" gives "a", "", "b".
      if (end == text.length() || end == lineBreak) {
        lines.addElement(line);
        line = "";
      }
      pos = end + 1;
    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  /**
   * Draws a number with digit sprites, the sprite of a digit at its index.
   * @param g the graphics context.
   * @param digits the digit sprites.
   * @param text the digits.
   * @param x the x-coordinate of the anchor point.
   * @param y the y-coordinate of the anchor point.
   * @param anchor the anchor, as in Graphics.drawString.
   */
  public static void drawNumber(Graphics g, FlipSprite[] digits, String text,
      int x, int y, int anchor) {
    // Every digit takes the width and height of digits[0]. "300" with 8-pixel digits is 24 wide,
    // so HCENTER moves x back by 12.
    int width = text.length() * digits[0].width;
    if ((anchor & Graphics.HCENTER) != 0) {
      x -= width / 2;
    } else if ((anchor & Graphics.RIGHT) != 0) {
      x -= width;
    }
    if ((anchor & Graphics.VCENTER) != 0) {
      y -= digits[0].height / 2;
    } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
      y -= digits[0].height;
    }
    for (int i = 0; i < text.length(); i++) {
      // text must hold only the characters 0 to 9; each picks the sprite at its value.
      digits[text.charAt(i) - '0'].draw(g, x + i * digits[0].width, y);
    }
  }

  /*--- Loading. */

  /**
   * Paints the screen while loading: a screen shows the loading screen
   * while its sub-state is 0.
   */
  public static void setLoadingStage(int stage) {
    // The stage is not used. serviceRepaints blocks until the queued paint is done, so the screen
    // is drawn before loading goes on.
    instance.repaint();
    instance.serviceRepaints();
  }

  public static void beginLoading() {
    setLoadingStage(0);
  }

  public static void finishLoading() {
    setLoadingStage(0);
  }

  public static void collectGarbage() {
    System.gc();
  }

  /**
   * Returns the whole of a resource of the JAR.
   * @param name the name of the resource, without the leading "/".
   * @return its bytes.
   */
  public static byte[] readBytes(String name) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      // The leading "/" makes the name absolute from the root rather than relative to the class.
      // On an IOException the bytes read so far are returned.
      InputStream in = Engine.class.getResourceAsStream("/" + name);
      byte[] buffer = new byte[1024];
      int count;
      while ((count = in.read(buffer)) != -1) {
        bytes.write(buffer, 0, count);
      }
      in.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return bytes.toByteArray();
  }

  /*--- Records. */

  /**
   * Stores the sound setting, the player, the best scores and the results
   * of the world tour.
   */
  public static void saveData() {
    RecordStore store = null;
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      // loadData and storedBest rely on this layout: one byte for the sound flag, four for the
      // player, then four per best score and four per stats value, row by row. The free kick best
      // starts at byte 9.
      out.writeBoolean(soundOn);
      out.writeInt(GameScreen.selectedPlayer);
      for (int i = 0; i < GameScreen.bestScores.length; i++) {
        out.writeInt(GameScreen.bestScores[i]);
      }
      for (int i = 0; i < GameScreen.playerStats.length; i++) {
        for (int j = 0; j < GameScreen.playerStats[i].length; j++) {
          out.writeInt(GameScreen.playerStats[i][j]);
        }
      }
      byte[] data = bytes.toByteArray();
      store = RecordStore.openRecordStore(RECORD_STORE, true);
      // The game keeps a single record. In a new store the first added record gets ID 1, which
      // later saves overwrite.
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(1, data, 0, data.length);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The store is closed even when writing failed. A failure to close is ignored.
      try {
        if (store != null) {
          store.closeRecordStore();
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Reads what saveData stored; leaves the defaults where nothing is stored.
   */
  public static void loadData() {
    try {
      // Opened without creating it, so when no store exists the exception leaves every default as
      // it is.
      RecordStore store = RecordStore.openRecordStore(RECORD_STORE, false);
      DataInputStream in = new DataInputStream(
          new ByteArrayInputStream(store.getRecord(1)));
      // getRecord returns a copy, so the store can be closed before the bytes are read.
      store.closeRecordStore();
      // Must read in the order saveData writes. A short record stops at the first missing value,
      // and the fields read before it keep their new values.
      soundOn = in.readBoolean();
      GameScreen.selectedPlayer = in.readInt();
      for (int i = 0; i < GameScreen.bestScores.length; i++) {
        GameScreen.bestScores[i] = in.readInt();
      }
      for (int i = 0; i < GameScreen.playerStats.length; i++) {
        for (int j = 0; j < GameScreen.playerStats[i].length; j++) {
          GameScreen.playerStats[i][j] = in.readInt();
        }
      }
    } catch (Exception e) {
    }
  }
}
