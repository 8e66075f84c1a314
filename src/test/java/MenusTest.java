/*
 * Walks the menus and the text pages behind them through Phone: moving, wrapping and going back,
 * high scores, the sound choice and its stored byte, the help and about pages, and the key masks.
 * It also checks wrapText and the game's text lookups directly. The emulator starts once, and the
 * @After method backs out with the right soft key until it reaches the main menu, so every test
 * starts from the first row there.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Menus and the pages behind them: high scores, sound, help and about, and the text and key rules. */
public class MenusTest {

  @BeforeClass
  public static void startPhone() throws Exception {
    Phone.startToMainMenu();
  }

  /** Each test ends back on the main menu. */
  @After
  public void backToTheMainMenu() {
    for (int i = 0; i < 4 && Phone.menu() != 0; i++) {
      Phone.tapInMenu(Phone.SOFT_RIGHT);
    }
    Phone.waitFor("the main menu", () -> Phone.menu() == 0);
  }

  @Test
  public void menusMoveOpenAndGoBack() {
    assertArrayEquals(new String[] {"Play", "World tour", "Player", "Sound", "Help", "About", "Exit"}, Phone.labels());
    Phone.moveTo("Play");
    Phone.tapInMenu(Phone.UP);
    // UP on the first row wraps to Exit, row 6, and scrolls so that row is shown.
    assertEquals("wraps to the last row", 6, Phone.game("currentIndex"));
    assertEquals("scrolled to show it", 2, Phone.game("scrollIndex"));
    Phone.tapInMenu(Phone.DOWN);
    assertEquals(0, Phone.game("currentIndex"));
    Phone.tapInMenu(Phone.SOFT_RIGHT);
    // The right soft key does nothing on the main menu.
    assertEquals("no way back from the main menu", 0, Phone.menu());

    Phone.choose("Help");
    Phone.waitFor("the help list", () -> Phone.menu() == 2);
    assertEquals("Help", Phone.header());
    // The left soft key opens the highlighted row, here the instructions page, 103.
    Phone.tapInMenu(Phone.SOFT_LEFT);
    Phone.waitFor("the instructions", () -> Phone.menu() == 103);
    assertTrue(Phone.labels().length > 5);
    Phone.tapInMenu(Phone.DOWN);
    // On a text page UP and DOWN scroll a line at a time instead of moving a cursor.
    assertEquals("a tap scrolls one line", 1, Phone.game("scrollIndex"));
    Phone.tapInMenu(Phone.UP);
    assertEquals(0, Phone.game("scrollIndex"));
    Phone.tapInMenu(Phone.SOFT_RIGHT);
    Phone.waitFor("the help list", () -> Phone.menu() == 2);
    Phone.tapInMenu(Phone.SOFT_RIGHT);
    Phone.waitFor("the main menu", () -> Phone.menu() == 0);
    // Going back puts the cursor on the row it left, not on the first row.
    assertEquals("back on the row it left", "Help", Phone.labels()[Phone.number("currentIndex")]);

    Phone.choose("Player");
    Phone.waitFor("the players", () -> Phone.menu() == 3);
    assertEquals("Leo", Phone.labels()[0]);
    Phone.tapInMenu(Phone.DOWN);
    // The player list shows one name at a time, in labels()[0].
    Phone.waitFor("the next player", () -> Phone.menu() == 3 && "Tomas".equals(Phone.labels()[0]));
    Phone.tapInMenu(Phone.UP);
    Phone.waitFor("the first player", () -> Phone.menu() == 3 && "Leo".equals(Phone.labels()[0]));
  }

  @Test
  public void highScoresPageShowsTheThreeBestScores() {
    GameScreen.bestScores[0] = 120;
    GameScreen.bestScores[1] = 3400;
    GameScreen.bestScores[2] = 2600;
    Phone.choose("Play");
    Phone.waitFor("the play menu", () -> Phone.menu() == 1);
    Phone.choose("High scores");
    Phone.waitFor("the high scores", () -> Phone.menu() == 108);
    assertEquals("High scores", Phone.header());
    // Text 19 breaks the scores into lines; page() joins those lines with spaces.
    assertEquals("Keepy-uppy: 120 Free kick: 3400 Penalty: 2600", Phone.page());
  }

  @Test
  public void soundChoiceTurnsTheThemeOffAndOnAndIsKept() throws Exception {
    assertTrue("the theme plays in the menus", Phone.themePlaying());
    Phone.choose("Sound");
    Phone.waitFor("the sound menu", () -> Phone.menu() == 13);
    assertEquals("On", Phone.labels()[Phone.number("currentIndex")]);
    Phone.choose("Off");
    Phone.waitFor("the main menu", () -> Phone.menu() == 0);
    assertFalse(Engine.soundOn);
    assertFalse(Phone.themePlaying());
    // saveData runs as soon as a sound choice is made, writing the flag as 0 for off and 1 for on.
    assertEquals(0, Phone.record()[0]);

    Phone.choose("Sound");
    Phone.waitFor("the sound menu", () -> Phone.menu() == 13);
    assertEquals("Off", Phone.labels()[Phone.number("currentIndex")]);
    Phone.tapInMenu(Phone.UP);
    Phone.select();
    Phone.waitFor("the main menu", () -> Phone.menu() == 0);
    assertTrue(Engine.soundOn);
    assertTrue(Phone.themePlaying());
    assertEquals(1, Phone.record()[0]);
  }

  @Test
  public void helpPagesNameThePhonesOwnKeys() {
    Phone.choose("Help");
    Phone.waitFor("the help list", () -> Phone.menu() == 2);
    Phone.select();
    Phone.waitFor("the instructions", () -> Phone.menu() == 103);
    assertTrue(Phone.page().contains("90 seconds"));
    Phone.tapInMenu(Phone.SOFT_RIGHT);
    String[][] pages = {
        {"Keepy-uppy", "LEFT/RIGHT: move. DOWN: crouch or stand. UP: knee,"},
        {"Free kick", "LEFT/RIGHT: aim. UP/DOWN: lift. SELECT: set the aim."},
        {"Penalty", "UP/DOWN: lift the shot. SELECT: stop the aim."}};
    for (int i = 0; i < pages.length; i++) {
      Phone.waitFor("the help list", () -> Phone.menu() == 2);
      Phone.choose(pages[i][0]);
      // The three event help pages are menus 104 to 106, in the order of the help list.
      final int page = 104 + i;
      Phone.waitFor(pages[i][0] + " help", () -> Phone.menu() == page);
      assertEquals(pages[i][0], Phone.header());
      assertTrue(Phone.page(), Phone.page().startsWith(pages[i][1]));
      Phone.tapInMenu(Phone.SOFT_RIGHT);
    }
  }

  @Test
  public void aboutShowsTheVersionFromTheDescriptor() {
    Phone.choose("About");
    Phone.waitFor("the about page", () -> Phone.menu() == 9);
    assertEquals("About", Phone.header());
    // The version comes from test.jad, the descriptor Phone starts the MIDlet with.
    assertTrue(Phone.page(), Phone.page().startsWith("Football Skills Version 2.5.1 "));
  }

  @Test
  public void keysMapToTheGamesMasksWhileHeld() {
    Phone.choose("About");
    Phone.waitFor("the about page", () -> Phone.menu() == 9);
    // keys that do nothing on a page: fire, the arrows sideways, the left soft key
    int[][] keys = {{Phone.LEFT, 1024}, {'4', 1024}, {Phone.RIGHT, 2048}, {'6', 2048},
        {Phone.SELECT, 512}, {'5', 512}, {Phone.SOFT_LEFT, 16384}};
    for (int i = 0; i < keys.length; i++) {
      final int[] key = keys[i];
      Phone.press(key[0]);
      Phone.waitFor("key " + key[0] + " down", () -> Engine.isKeyDown(key[1]));
      // 0xfe00 covers all seven masks, from 512 to 32768, so this checks that no other key reads
      // as down.
      assertFalse(Engine.isKeyDown(~key[1] & 0xfe00));
      Phone.release(key[0]);
      // Two frames pass before the check: the first still copies the tap into frameTaps, and the
      // second clears it.
      Phone.frames(2);
      assertFalse("key " + key[0] + " released", Engine.isKeyDown(key[1]));
    }
  }

  @Test
  public void textsWrapAtSpacesAndLineBreaksAndTakeTheirArguments() {
    Font font = GameFonts.small;
    String[] lines = Engine.wrapText("one two three four five six seven eight\nnine", 60, font);
    StringBuffer joined = new StringBuffer();
    for (int i = 0; i < lines.length; i++) {
      assertTrue(lines[i], font.stringWidth(lines[i]) <= 60);
      joined.append(i > 0 ? "|" : "").append(lines[i]);
    }
    assertTrue(lines.length > 2);
    assertEquals("one two three four five six seven eight|nine",
        joined.toString().replace(" ", "|").replace("|", " ").replaceFirst(" nine$", "|nine"));
    assertEquals("nine", lines[lines.length - 1]);
    // Two breaks in a row give an empty line between them.
    assertArrayEquals(new String[] {"a", "", "b"}, Engine.wrapText("a\n\nb", 60, font));
    assertArrayEquals(new String[] {"unbreakablewordwiderthanthewidth"},
        Engine.wrapText("unbreakablewordwiderthanthewidth", 20, font));

    assertEquals("Score 300", Main.getTextWithArgs(9, new String[] {"300"}));
    assertEquals("Keepy-uppy: 1\nFree kick: 2\nPenalty: 3", Main.getTextWithArgs(19, new String[] {"1", "2", "3"}));
    // A text with no place for an argument ignores it, and an unknown number gives "No text: "
    // with that number.
    assertEquals("Continue", Main.getTextWithArgs(50, new String[] {"x"}));
    assertEquals("No text: 500", Main.getText(500));
  }
}
