/*
 * Plays keepy-uppy, free kick and penalty through Phone, the way a player would, and also covers
 * the pause menu and an interruption. The emulator starts once for the class, and every test
 * relies on the @After method to bring it back to the main menu. Checks read and set the game's
 * fields by name through reflection, and they read the best scores back from the stored record by
 * their byte offsets.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The three events, the pause menu and interruptions. */
public class GamesTest {

  @BeforeClass
  public static void startPhone() throws Exception {
    Phone.startToMainMenu();
  }

  @After
  public void backToTheMainMenu() {
    // Up to four steps back: a pause menu, which starts with Continue, leaves through Main menu,
    // and any other menu backs out with the right soft key.
    Phone.waitFor("a menu", () -> Phone.still());
    for (int i = 0; i < 4 && Phone.menu() != 0; i++) {
      if (Phone.labels()[0].equals("Continue")) {
        Phone.choose("Main menu");
      } else {
        Phone.tapInMenu(Phone.SOFT_RIGHT);
      }
    }
    Phone.waitFor("the main menu", () -> Phone.menu() == 0);
  }

  /** The best score stored for an event: 0 keepy-uppy, 1 free kick, 2 penalty. */
  private static int storedBest(int event) throws Exception {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(Phone.record()));
    // Skips the sound boolean and the player int, 5 bytes, then 4 bytes for each earlier event, so
    // a penalty skips 13.
    in.skipBytes(5 + 4 * event);
    return in.readInt();
  }

  /** Holds a key down for some frames. */
  private static void hold(int keyCode, int frames) {
    Phone.press(keyCode);
    Phone.frames(frames);
    Phone.release(keyCode);
    // isKeyDown also counts presses since the last frame, so one more frame lets the release take
    // effect.
    Phone.frames(1);
  }

  @Test
  public void keepyUppyRoundScoresAndKeepsTheBest() throws Exception {
    Phone.play("Keepy-uppy");
    Phone.waitFor("the round", () -> Phone.screen() == 1 && Phone.number("subState") == 1);
    assertEquals(90, Phone.number("timeRemaining"));
    // held fire traps the ball where it lands on the player
    Phone.press(Phone.SELECT);
    Phone.waitFor("the ball trapped", () -> Phone.number("ballState") == 1);
    Phone.release(Phone.SELECT);
    hold(Phone.LEFT, 2);
    Phone.tap(Phone.SELECT);
    // ballState 0 with a negative ballVelY means the ball has gone up the screen again.
    Phone.waitFor("the ball flicked up", () -> Phone.number("ballState") == 0 && Phone.number("ballVelY") < 0);
    assertTrue(Phone.number("score") > 0);
    int x = Phone.number("playerX");
    hold(Phone.RIGHT, 4);
    assertTrue("moves right", Phone.number("playerX") > x);
    Phone.tap(Phone.DOWN);
    Phone.waitFor("a crouch", () -> Phone.number("actionState") == 4);
    Phone.tap(Phone.DOWN);
    Phone.waitFor("standing", () -> Phone.number("actionState") == 0);
    Phone.tap(Phone.UP);
    Phone.waitFor("a knee up", () -> Phone.number("actionState") == 2 || Phone.number("actionState") == 1);
    Phone.waitFor("the clock", () -> Phone.number("timeRemaining") < 90);
    // a ball that lands rolling left rolls on before it rests
    Phone.tap(Phone.SOFT_RIGHT);
    Phone.waitFor("the pause menu", () -> Phone.menu() == 100);
    Phone.set("ballX", 40 << 16);
    Phone.set("ballY", 155 << 16);
    Phone.set("ballVelX", -100000);
    Phone.set("ballVelY", 0);
    Phone.set("ballState", 0);
    Phone.choose("Continue");
    Phone.waitFor("the round", () -> Phone.screen() == 1 && Phone.number("subState") != 0);
    Phone.frames(4);
    // After four frames the ball still moves and the round is still running.
    assertEquals("still rolling", 0, Phone.number("ballState"));
    assertEquals(1, Phone.number("subState"));
    // The round runs its 90-second clock down, so this wait is longer than the default 20 seconds.
    Phone.waitFor("the round over", 100, () -> Phone.number("subState") == 3);
    assertEquals("ROUND OVER", Phone.game("message"));
    // The stored best is the score shifted right by 4, so a score of 320 keeps a best of 20.
    int best = Math.max(GameScreen.bestScores[0], Phone.number("score") >> 4);
    Phone.tap('0');
    Phone.waitFor("the play menu", () -> Phone.menu() == 1);
    assertEquals(best, GameScreen.bestScores[0]);
    assertEquals(best, storedBest(0));
  }

  private static void waitForKick() {
    // Screen 3 with subState 1 and shotPhase 1 is a kick waiting for its aim.
    Phone.waitFor("the kick", () -> Phone.screen() == 3 && Phone.number("subState") == 1 && Phone.number("shotPhase") == 1);
  }

  /** Takes a kick: fire stops or sets the aim, the spin and the power; then waits for the result. */
  private static void kick() {
    for (int phase = 1; phase <= 3; phase++) {
      final int shotPhase = phase;
      // Waiting for each phase before tapping keeps a tap from landing in the phase before it.
      Phone.waitFor("shot phase " + phase, () -> Phone.number("shotPhase") == shotPhase);
      Phone.tap(Phone.SELECT);
    }
    Phone.waitFor("the result", () -> Phone.number("shotPhase") == 8);
    // kickResults holds 1 for a goal and 0 for a miss, at kickIndex for each kick.
    int result = ((int[]) Phone.game("kickResults"))[Phone.number("kickIndex")];
    assertEquals(result == 1 ? "GOAL!" : "MISSED", Phone.game("message"));
  }

  /** Kicks until the fifth, shows the round result, and returns its score. */
  private static int finishRound() {
    while (true) {
      Phone.tap('0');
      Phone.waitFor("the next kick or the round result", () -> Phone.number("shotPhase") != 8);
      // A '0' on a kick result leads to the next kick, or to shotPhase 9 once the round's result
      // is shown.
      if (Phone.number("shotPhase") == 9) {
        break;
      }
      kick();
    }
    int[] results = (int[]) Phone.game("kickResults");
    int goals = 0;
    for (int i = 0; i < results.length; i++) {
      assertTrue(results[i] == 0 || results[i] == 1);
      goals += results[i];
    }
    assertEquals(goals, Phone.number("goalCount"));
    // Each goal is worth at least 500 points.
    assertTrue(Phone.number("roundScore") >= 500 * goals);
    return Phone.number("roundScore");
  }

  @Test
  public void freeKickSetsAimAngleSpinAndPowerByKeysOverFiveKicks() throws Exception {
    Phone.play("Free kick");
    waitForKick();
    assertFalse((Boolean) Phone.game("penaltyMode"));
    int[] wallY = (int[]) Phone.game("wallPartsY");
    for (int i = 0; i < wallY.length; i++) {
      // 73728 is the post's y, as in EngineMathsTest's wall check.
      assertTrue("the wall stands between kicker and goal", wallY[i] < Phone.number("playerY") && wallY[i] > 73728);
    }
    hold(Phone.RIGHT, 4);
    assertTrue(Phone.number("aimAngle") > 0);
    hold(Phone.UP, 4);
    assertTrue(Phone.number("liftAngle") > 35);
    Phone.tap(Phone.SELECT);
    Phone.waitFor("the spin", () -> Phone.number("shotPhase") == 2);
    hold(Phone.RIGHT, 4);
    assertTrue(Phone.number("spinValue") > 0);
    Phone.tap(Phone.SELECT);
    Phone.waitFor("the power", () -> Phone.number("shotPhase") == 3);
    hold(Phone.LEFT, 4);
    assertTrue(Phone.number("kickPower") < 5632);
    Phone.tap(Phone.SELECT);
    Phone.waitFor("the result", () -> Phone.number("shotPhase") == 8);
    Phone.frames(10);
    // The result stays on screen until a key is pressed.
    assertEquals("the result waits for a key", 8, Phone.number("shotPhase"));
    int score = finishRound();
    Phone.tap('0');
    Phone.waitFor("the play menu", () -> Phone.menu() == 1);
    assertEquals(Math.max(score, GameScreen.bestScores[1]), GameScreen.bestScores[1]);
    assertEquals(GameScreen.bestScores[1], storedBest(1));
  }

  @Test
  public void penaltyMetersSweepUntilFireStopsThem() throws Exception {
    // A zero best makes this round's score the new best, so the checks below can compare exactly.
    GameScreen.bestScores[2] = 0;
    Phone.play("Penalty");
    waitForKick();
    assertTrue((Boolean) Phone.game("penaltyMode"));
    String[] meters = {"aimAngle", "spinValue", "kickPower"};
    for (int phase = 1; phase <= 3; phase++) {
      final int shotPhase = phase;
      String meter = meters[phase - 1];
      int value = Phone.number(meter);
      Phone.frames(3);
      // In a penalty the meters move on their own; fire freezes each one as the next phase starts.
      assertTrue(meter + " sweeps", Phone.number(meter) != value);
      Phone.tap(Phone.SELECT);
      Phone.waitFor("the next meter", () -> Phone.number("shotPhase") != shotPhase);
      value = Phone.number(meter);
      Phone.frames(3);
      assertEquals(meter + " stopped", value, Phone.number(meter));
    }
    Phone.waitFor("the result", () -> Phone.number("shotPhase") == 8);
    int score = finishRound();
    Phone.tap('0');
    Phone.waitFor("the play menu", () -> Phone.menu() == 1);
    assertEquals(score, GameScreen.bestScores[2]);
    assertEquals(score, storedBest(2));
  }

  @Test
  public void pauseMenuHelpsContinuesAndRestarts() {
    Phone.play("Free kick");
    waitForKick();
    kick();
    // '0' leaves the first kick's result for the second kick.
    Phone.tap('0');
    Phone.waitFor("the second kick", () -> Phone.number("shotPhase") == 1);
    Phone.tap(Phone.SOFT_RIGHT);
    Phone.waitFor("the pause menu", () -> Phone.menu() == 101);
    assertEquals("Paused", Phone.header());
    assertArrayEquals(new String[] {"Continue", "Restart", "Help", "Main menu", "Exit"}, Phone.labels());
    Phone.choose("Help");
    Phone.waitFor("the free-kick help", () -> Phone.menu() == 105);
    Phone.tapInMenu(Phone.SOFT_RIGHT);
    Phone.waitFor("the pause menu", () -> Phone.menu() == 101);
    Phone.choose("Continue");
    waitForKick();
    // Continue keeps the round at its second kick, and Restart goes back to the first.
    assertEquals("the round goes on", 1, Phone.number("kickIndex"));
    Phone.tap(Phone.SOFT_RIGHT);
    Phone.waitFor("the pause menu", () -> Phone.menu() == 101);
    Phone.choose("Restart");
    waitForKick();
    assertEquals("a new round", 0, Phone.number("kickIndex"));
    Phone.tap(Phone.SOFT_RIGHT);
    Phone.waitFor("the pause menu", () -> Phone.menu() == 101);
  }

  @Test
  public void interruptionPausesGameAndSoundUntilAKeyAfterReturn() throws Exception {
    assertTrue(Phone.themePlaying());
    Phone.play("Free kick");
    waitForKick();
    assertFalse(Phone.themePlaying());
    // pauseApp stands in for an incoming interruption: the game shows its pause menu and turns the
    // sound off.
    Phone.access().pauseApp();
    Phone.waitFor("the pause menu", () -> Phone.menu() == 101);
    assertFalse(Engine.soundOn);
    assertFalse(Phone.themePlaying());
    Phone.access().startApp();
    Phone.waitFor("the game back on screen", () -> !Engine.hidden);
    Phone.frames(5);
    // Back on screen, the sound waits for a key.
    assertFalse("no sound before a key", Phone.themePlaying());
    Phone.tapInMenu(Phone.DOWN);
    assertTrue(Engine.soundOn);
    assertTrue(Phone.themePlaying());
    // The same key that brings the sound back also moves the cursor from Continue down to Restart.
    assertEquals("the key acts too", "Restart", Phone.labels()[Phone.number("currentIndex")]);
    Phone.choose("Help");
    Phone.waitFor("the free-kick help", () -> Phone.menu() == 105);
    Phone.tapInMenu(Phone.SOFT_RIGHT);
    Phone.waitFor("back to the pause menu", () -> Phone.menu() == 101);
  }
}
