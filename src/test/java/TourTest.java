/*
 * Walks the world tour through the menus. Locations on a carousel unlock by medal count, and each
 * location has events with five challenges each. A keepy-uppy round turns its score and combo into
 * player stats and medals, and these are saved. A penalty round's points survive a pause.
 * Everything happens in one test that depends on its own step order, since each step starts from
 * the screen the previous one left.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The world tour. */
public class TourTest {

  @BeforeClass
  public static void startPhone() throws Exception {
    Phone.startToMainMenu();
  }

  /**
   * Scrolls the carousel down until the wanted location is at label 0. It takes at most six steps
   * for six locations and fails if the location never gets there.
   */
  private static void showLocation(final String name) {
    Phone.waitFor("the carousel", () -> Phone.menu() == 4);
    for (int i = 0; i < 6 && !name.equals(Phone.labels()[0]); i++) {
      Phone.tapInMenu(Phone.DOWN);
    }
    assertEquals(name, Phone.labels()[0]);
  }

  /**
   * Reads the private menuEnabled flags through reflection; each flag is one challenge's medal, in
   * the order of the challenge list.
   */
  private static void assertMedals(boolean... shown) {
    Phone.waitFor("the challenges", () -> Phone.menu() == 6);
    assertArrayEquals(shown, (boolean[]) Phone.field(GameScreen.class, "menuEnabled"));
  }

  @Test
  public void tourLocationsOpenByMedalsAndKeepTheirResults() throws Exception {
    Phone.choose("World tour");
    Phone.waitFor("the world tour", () -> Phone.menu() == 4);
    assertEquals("World tour", Phone.header());
    assertEquals(6, ((String[][]) Phone.game("currentTable")).length);
    showLocation("Old Harbour");
    assertEquals("Needs 4 more medals", Phone.labels()[3]);
    Phone.tapInMenu(Phone.SELECT);
    assertEquals("a locked location does not open", 4, Phone.menu());
    showLocation("Sunny Bay");
    assertEquals("", Phone.labels()[3]);
    Phone.select();
    Phone.waitFor("the events", () -> Phone.menu() == 5);
    Phone.choose("Keepy-uppy");
    Phone.waitFor("the event", () -> Phone.menu() == 10);
    assertArrayEquals(new String[] {"Play", "Challenges"}, Phone.labels());
    Phone.choose("Challenges");
    assertMedals(false, false, false, false, false);
    assertArrayEquals(new String[] {"Score 100", "Score 300", "Bonus items", "Trick sequence", "Combo"}, Phone.labels());
    Phone.choose("Trick sequence");
    Phone.waitFor("the challenge page", () -> Phone.menu() == 17);
    assertEquals("Make these touches in order: Head Head Head", Phone.page());
    // The two backs leave the page and then the challenge list, returning to the event menu.
    Phone.tapInMenu(Phone.SOFT_RIGHT);
    Phone.tapInMenu(Phone.SOFT_RIGHT);
    Phone.waitFor("the event", () -> Phone.menu() == 10);

    Phone.choose("Play");
    Phone.frames(2);
    Phone.waitFor("the round", () -> Phone.screen() == 1 && Phone.number("subState") == 1);
    Phone.tap(Phone.SOFT_RIGHT);
    Phone.waitFor("the pause menu", () -> Phone.menu() == 100);
    assertArrayEquals(new String[] {"Continue", "Challenges", "Restart", "Help", "Main menu", "Exit"}, Phone.labels());
    Phone.choose("Challenges");
    // Medals do not change while a round is only paused.
    assertMedals(false, false, false, false, false);
    Phone.tapInMenu(Phone.SOFT_RIGHT);
    Phone.waitFor("the pause menu", () -> Phone.menu() == 100);
    Phone.choose("Continue");
    Phone.waitFor("the round over", 100, () -> Phone.screen() == 1 && Phone.number("subState") == 3);
    // The round score is kept with four fraction bits, so shifting right by 4 gives points: a raw
    // 1600 becomes 100, and a negative result counts as 0.
    int score = Math.max(0, Phone.number("score") >> 4);
    int combo = Phone.number("maxCombo");
    Phone.tap('0');
    // Only the two score medals and the combo medal can come from this round; the bonus items and
    // trick sequence medals stay off.
    assertMedals(score >= 100, score >= 300, false, false, combo >= 5);
    assertEquals(score, GameScreen.playerStats[0][0]);
    assertEquals(combo, GameScreen.playerStats[0][3]);
    DataInputStream stored = new DataInputStream(new ByteArrayInputStream(Phone.record()));
    // Skips the sound flag (1 byte), the player (4) and the three best scores (12) to reach row
    // 0's first stat.
    stored.skipBytes(17);
    assertEquals(score, stored.readInt());

    // results worth five medals at the first location open the second
    GameScreen.playerStats[0][0] = 300;
    // With a score of 300, one bonus, one trick sequence and a combo of 5, row 0 meets all five
    // challenges.
    GameScreen.playerStats[0][1] = 1;
    GameScreen.playerStats[0][2] = 1;
    GameScreen.playerStats[0][3] = 5;
    // Three backs lead from the challenges through the event and events menus to the carousel.
    for (int i = 0; i < 3; i++) {
      Phone.tapInMenu(Phone.SOFT_RIGHT);
    }
    showLocation("Old Harbour");
    assertEquals("", Phone.labels()[3]);
    assertEquals(7, ((int[]) Phone.game("currentValues"))[Phone.number("currentIndex")]);
    showLocation("River City");
    assertEquals("Needs 3 more medals", Phone.labels()[3]);

    // a tour round paused and continued keeps its points
    showLocation("Sunny Bay");
    Phone.select();
    Phone.waitFor("the events", () -> Phone.menu() == 5);
    Phone.choose("Penalty");
    Phone.waitFor("the event", () -> Phone.menu() == 12);
    Phone.choose("Play");
    Phone.frames(2);
    Phone.waitFor("the kick", () -> Phone.screen() == 3 && Phone.number("subState") == 1 && Phone.number("shotPhase") == 1);
    // The points and goals set mid-kick must survive pause menu 102 and Continue.
    Phone.set("roundScore", 700);
    Phone.set("goalCount", 1);
    Phone.tap(Phone.SOFT_RIGHT);
    Phone.waitFor("the pause menu", () -> Phone.menu() == 102);
    Phone.choose("Continue");
    Phone.waitFor("the kick", () -> Phone.screen() == 3 && Phone.number("subState") == 1);
    assertEquals(700, Phone.number("roundScore"));
    assertEquals(1, Phone.number("goalCount"));
  }
}
