/*
 * Drives a first start with an empty record store. The advert appears, and its star key sends a
 * portal request only while the advert is shown. The game canvas then replaces it and runs two
 * splash screens, the intro page and the player choice. The tests run in name order and share one
 * phone session, so each picks up where the previous one stopped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A first run on a phone with nothing stored: the advert, its portal page, the intro and the player choice. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

  /**
   * This is set once in setup, when the advert is current, and read after the game canvas takes
   * over to time how long the advert stayed.
   */
  private static long advertShown;

  @BeforeClass
  public static void startPhone() throws Exception {
    Phone.start();
    Phone.waitFor("the advert", () -> Phone.current() instanceof AdvertTorpedoLi);
    advertShown = System.currentTimeMillis();
  }

  @Test
  public void advertStarAsksForThePortalUnlessACallHidesIt() throws Exception {
    AdvertTorpedoLi advert = (AdvertTorpedoLi) Phone.current();
    assertNull("the game waits behind the advert", Engine.instance);
    // hideNotify marks the advert as covered, as by an incoming call, so the star tap must post no
    // message within 300 ms.
    advert.hideNotify();
    Phone.tap(Phone.STAR);
    Thread.sleep(300);
    assertTrue(Phone.messages.isEmpty());
    advert.showNotify();
    Phone.tap(Phone.STAR);
    Phone.waitFor("the portal request", () -> String.valueOf(Phone.messages).contains("http://portal.example"));
  }

  @Test
  public void gameFollowsWithTwoSplashesThenTheIntroAndThePlayerChoice() {
    Phone.waitFor("the game canvas", () -> Phone.current() == Engine.instance);
    long advertTime = System.currentTimeMillis() - advertShown;
    assertTrue("advert shown for " + advertTime + " ms", advertTime > 2000 && advertTime < 6000);
    Phone.waitFor("the first splash", () -> Phone.screen() == 4);
    Phone.waitFor("the second splash", () -> Phone.screen() == 5);
    Phone.waitFor("the intro", () -> Phone.menu() == 107);
    assertEquals("Welcome", Phone.header());
    assertTrue("the theme plays from the first menu", Phone.themePlaying());
    assertTrue(Phone.page().startsWith("Welcome to Football Skills!"));
    Phone.select();
    Phone.waitFor("the player choice", () -> Phone.menu() == 3);
    assertEquals("Player", Phone.header());
    assertEquals("Leo", Phone.labels()[0]);
    // no way back before a player is chosen
    Phone.tapInMenu(Phone.SOFT_RIGHT);
    assertEquals(3, Phone.menu());
  }

  @Test
  public void playerChoiceIsKeptAndItsPortraitShownInGames() throws Exception {
    Phone.waitFor("the player choice", () -> Phone.menu() == 3);
    Phone.tapInMenu(Phone.DOWN);
    Phone.tapInMenu(Phone.DOWN);
    Phone.waitFor("the third player", () -> Phone.menu() == 3);
    assertEquals("Okafor", Phone.labels()[1]);
    Phone.select();
    Phone.waitFor("the main menu", () -> Phone.menu() == 0);
    assertEquals(2, GameScreen.selectedPlayer);
    // Byte 4 is the low byte of the big-endian player int that follows the one-byte sound flag, so
    // player 2 shows up there.
    assertEquals("stored", 2, Phone.record()[4]);

    Phone.choose("Play");
    Phone.waitFor("the play menu", () -> Phone.menu() == 1);
    Phone.choose("Keepy-uppy");
    Phone.waitFor("keepy-uppy", () -> Phone.screen() == 1 && Phone.number("subState") == 1);
    Object portrait = Phone.game("portraitSprite");
    // Portraits sit 36 pixels apart in one strip, so player 2 starts at x = 72, and the sprite
    // must be at most one frame wide.
    assertEquals(2 * 36, ((Short) Phone.field(portrait, "originX")).intValue());
    assertFalse("a portrait, not the whole strip", ((Short) Phone.field(portrait, "width")) > 36);
  }
}
