/*
 * Drives a free kick to its pause menu and picks Exit, then checks that the MIDlet has ended, that
 * Engine.running is false, and what the save record holds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit: the game saves and ends. */
public class ExitTest {

  @Test
  public void exitFromThePauseMenuSavesAndEndsTheMIDlet() throws Exception {
    Phone.startToMainMenu();
    // Deleting the only store first proves that the final record was written by the exit.
    RecordStore.deleteRecordStore(RecordStore.listRecordStores()[0]);
    assertNull(Phone.record());
    Phone.play("Free kick");
    Phone.waitFor("the kick", () -> Phone.screen() == 3 && Phone.number("subState") == 1);
    Phone.tap(Phone.SOFT_RIGHT);
    Phone.waitFor("the pause menu", () -> Phone.menu() == 101);
    Phone.moveTo("Exit");
    Phone.tap(Phone.SELECT);
    Phone.waitFor("the MIDlet ended", () -> !(MIDletBridge.getCurrentMIDlet() instanceof ExtendTorpedoMidlet));
    assertFalse(Engine.running);
    byte[] saved = Phone.record();
    assertEquals("sound on", 1, saved[0]);
    // Byte 0 is the sound flag; bytes 1 to 4 hold the player int, so byte 4 is its low byte.
    assertEquals("the first player", 0, saved[4]);
  }
}
