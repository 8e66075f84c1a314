import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The game's MIDlet on MicroEmulator's headless device, started once in
 * this JVM, and driven as a player does: key taps through the emulator's
 * display, waits on the game's frames.
 */
final class Phone {

  /** Key codes the emulator sends. */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;
  /**
   * STAR is the character code of '*'.
   */
  static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42;

  /** What the emulator reports, platformRequest URLs among it. */
  static final Vector<String> messages = new Vector<String>();

  static void start() throws Exception {
    Message.addListener(new MessageListener() {
      public void showMessage(int level, String title, String text, Throwable throwable) {
        messages.add(text);
      }
    });
    String jad = new File(Phone.class.getResource("/test.jad").toURI()).getPath();
    // With the system class loader, the MIDlet's classes are this JVM's own. The Engine and
    // GameScreen statics read here are the running game's.
    Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad, "ExtendTorpedoMidlet"});
    waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof ExtendTorpedoMidlet);
  }

  /** Starts the game with a new record store and takes the first run to the main menu. */
  static void startToMainMenu() throws Exception {
    start();
    // A fresh start shows the intro, 107, then the player choice, 3, before the main menu, 0.
    waitFor("the intro", () -> menu() == 107);
    select();
    waitFor("the player choice", () -> menu() == 3);
    select();
    waitFor("the main menu", () -> menu() == 0);
  }

  static MIDletAccess access() {
    return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
  }

  static Displayable current() {
    return access().getDisplayAccess().getCurrent();
  }

  static void press(int keyCode) {
    // Keys go through the emulator's display, as from the keypad, so they reach the canvas's
    // keyPressed.
    access().getDisplayAccess().keyPressed(keyCode);
  }

  static void release(int keyCode) {
    access().getDisplayAccess().keyReleased(keyCode);
  }

  static void tap(int keyCode) {
    press(keyCode);
    release(keyCode);
  }

  /** Waits until the menu stands still, taps a key, and waits for the menu it leads to. */
  static void tapInMenu(int keyCode) {
    waitFor("the menu", () -> still());
    tap(keyCode);
    // Two frames, so the game takes the tap before still() is asked again and the old menu no
    // longer looks settled.
    frames(2);
    // Also ends when the tap leaves the menus, as when it starts an event.
    waitFor("the menu", () -> still() || screen() != 2);
  }

  static void select() {
    tapInMenu(SELECT);
  }

  /** Moves down a list to the row. */
  static void moveTo(String label) {
    waitFor("the menu", () -> still());
    // At most eight rows down. If the label is not found, the cursor stays where the loop stopped.
    for (int i = 0; i < 8 && !label.equals(labels()[number("currentIndex")]); i++) {
      tapInMenu(DOWN);
    }
  }

  /** Moves down a list to the row and selects it. */
  static void choose(String label) {
    moveTo(label);
    select();
  }

  /** Starts an event from the main menu's Play. */
  static void play(String event) {
    choose("Play");
    waitFor("the play menu", () -> menu() == 1);
    choose(event);
    // the frame after the menu loads the event
    frames(2);
  }

  static boolean still() {
    // a text page (menu kind 1) has no cursor to move
    return screen() == 2 && number("subState") == 1
        && (number("menuKind") == 1 || number("menuSubState") == 0);
  }

  /** The menu shown, or -1 while no menu stands on the screen. */
  static int menu() {
    // -1 also covers a menu still moving or loading.
    return still() ? number("currentMenu") : -1;
  }

  static int screen() {
    return number("screen");
  }

  static String header() {
    return (String) game("headerText");
  }

  static String[] labels() {
    return (String[]) game("currentLabels");
  }

  /** The lines of a text page, as one text. */
  static String page() {
    StringBuffer text = new StringBuffer();
    String[] lines = labels();
    for (int i = 0; i < lines.length; i++) {
      text.append(lines[i]).append(i + 1 < lines.length ? " " : "");
    }
    return text.toString();
  }

  /** Waits for a number of the game's frames. */
  static void frames(int count) {
    int end = GameScreen.frameCount + count;
    // Also ends if the count falls below where it started, so a counter that drops back does not
    // keep the wait going.
    waitFor(count + " frames", () -> GameScreen.frameCount >= end || GameScreen.frameCount < end - count);
  }

  /** Tells if the game's current sound player is the theme's. */
  static boolean themePlaying() {
    Object player = field(FlipSprite.class, "currentPlayer");
    // The theme's player is entry 5 of FlipSprite.players. A null currentPlayer means no sound is
    // playing.
    return player != null && player == ((Object[]) field(FlipSprite.class, "players"))[5];
  }

  static int number(String name) {
    // Only for int fields; any other type fails the cast.
    return (Integer) game(name);
  }

  /** Puts the game in a state a player could reach. */
  static void set(String name, int value) {
    try {
      Object game = field(Engine.instance, "game");
      // getDeclaredField sees only fields declared on the game's own class, not inherited ones.
      Field field = game.getClass().getDeclaredField(name);
      field.setAccessible(true);
      field.setInt(game, value);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  static Object game(String name) {
    return field(field(Engine.instance, "game"), name);
  }

  static Object field(Object owner, String name) {
    try {
      // A Class as owner reads a static field, with null as the instance.
      Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
      Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(owner instanceof Class ? null : owner);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The record the game stored, or null. */
  static byte[] record() throws Exception {
    String[] names = RecordStore.listRecordStores();
    // With no store at all, this gives null rather than an empty array.
    if (names == null) {
      return null;
    }
    // Reads record 1 of the first store, the one saveData writes.
    RecordStore store = RecordStore.openRecordStore(names[0], false);
    byte[] data = store.getRecord(1);
    store.closeRecordStore();
    return data;
  }

  interface Condition {
    boolean holds() throws Exception;
  }

  static void waitFor(String what, Condition condition) {
    // Twenty seconds unless a longer wait is given.
    waitFor(what, 20, condition);
  }

  static void waitFor(String what, int seconds, Condition condition) {
    long end = System.currentTimeMillis() + seconds * 1000L;
    while (true) {
      try {
        // A condition that throws, as when a field is missing or of another type, counts as not
        // met yet.
        if (condition.holds()) {
          return;
        }
      } catch (Exception e) {
        // not there yet
      }
      // Checked after the condition, so a wait already past its time still tries the condition
      // once.
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
