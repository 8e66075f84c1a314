/*
 * Checks that progress written to the record store before a start is read at the next start, and
 * that Engine.saveData and Engine.loadData round-trip it. The class setup seeds one record in the
 * layout the game reads. The tests run in name order, so the round-trip test starts from the state
 * the first test leaves: player 3 and sound off.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Progress kept in the record store across starts. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest {

  @BeforeClass
  public static void startPhoneWithStoredProgress() throws Exception {
    Phone.start();
    // an earlier run stored this while the advert shows
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // The sound flag comes first, then the selected player.
    out.writeBoolean(false);
    out.writeInt(3);
    int[] values = {150, 2500, 1800, 300, 1, 1, 5};
    // There are 3 + 6 * 11 = 69 ints. The values fill the three best scores and the first four
    // stats of row 0, and the rest are zero, so the record is 1 + 4 + 69 * 4 = 281 bytes.
    for (int i = 0; i < 3 + 6 * 11; i++) {
      out.writeInt(i < values.length ? values[i] : 0);
    }
    RecordStore store = RecordStore.openRecordStore("FootballSkills", true);
    store.addRecord(bytes.toByteArray(), 0, bytes.size());
    store.closeRecordStore();
  }

  @Test
  public void progressStoredEarlierIsReadAtTheNextStart() {
    Phone.waitFor("the main menu", () -> Phone.menu() == 0);
    assertEquals(3, GameScreen.selectedPlayer);
    assertFalse(Engine.soundOn);
    assertFalse(Phone.themePlaying());
    assertArrayEquals(new int[] {150, 2500, 1800}, GameScreen.bestScores);
    assertArrayEquals(new int[] {300, 1, 1, 5, 0, 0, 0, 0, 0, 0, 0}, GameScreen.playerStats[0]);
    // Portraits sit 36 pixels apart in their strip, so player 3 starts at x = 108.
    assertEquals(3 * 36, ((Short) Phone.field(Phone.game("portraitSprite"), "originX")).intValue());
    Phone.tapInMenu(Phone.DOWN);
    assertFalse("still off after a key", Engine.soundOn);
  }

  @Test
  public void savedDataLoadsBackWhole() {
    GameScreen.bestScores[1] = 4321;
    GameScreen.playerStats[5][10] = 7;
    Engine.saveData();
    // Clearing the saved values and changing the player and sound proves that loadData replaces
    // every one of them from the record.
    GameScreen.bestScores[1] = 0;
    GameScreen.playerStats[5][10] = 0;
    GameScreen.selectedPlayer = 6;
    Engine.soundOn = true;
    Engine.loadData();
    assertEquals(4321, GameScreen.bestScores[1]);
    assertEquals(7, GameScreen.playerStats[5][10]);
    assertEquals(3, GameScreen.selectedPlayer);
    assertFalse(Engine.soundOn);
  }
}
