/*
 * Calls Engine's fixed point helpers directly, with no canvas or emulator, where 1024 stands for
 * one. It checks sin and cos in whole degrees, angleTo's directions on screen, the scaling of
 * fixedMul and fixedDiv, and the sign range of random.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The fixed point maths the free kick and keepy-uppy rest on. */
public class EngineMathsTest {

  @Test
  public void sinAndCosTakeAnyAngleInDegrees() {
    assertEquals(0, Engine.sin(0));
    assertEquals(1024, Engine.sin(90));
    // sin(30) is 0.5, and 0.5 * 1024 = 512 after the floor(x + 0.5) rounding.
    assertEquals(512, Engine.sin(30));
    assertEquals(-1024, Engine.sin(-90));
    assertEquals(Engine.sin(45), Engine.sin(405));
    assertEquals(-1024, Engine.cos(180));
    // cos adds 90 degrees, so cos(-30) is sin(60).
    assertEquals(Engine.sin(60), Engine.cos(-30));
  }

  @Test
  public void angleToPointsFromTheFirstPointToTheSecondOnScreen() {
    assertEquals(0, Engine.angleTo(10, 10, 50, 10));
    assertEquals(90, Engine.angleTo(10, 10, 10, 50));
    assertEquals(180, Engine.angleTo(10, 10, -30, 10));
    assertEquals(-90, Engine.angleTo(10, 10, 10, -30));
    // Equal dx and dy stop the loop at 45; the point lies left, giving 135, and above, giving
    // -135.
    assertEquals(-135, Engine.angleTo(0, 0, -100, -100));
    assertEquals(27, Engine.angleTo(0, 0, 1000, 500), 1);
    assertEquals(0, Engine.angleTo(5, 5, 5, 5));
    // the free-kick wall stands on the line from the kicker to the post
    int kickerX = 100000, kickerY = 180000, postX = 39936, postY = 73728;
    // angleTo stops at 61 here and mirrors that to -119, so aim is -389, which sin and cos treat
    // as -29: wallX = 100000 - 27280 and wallY = 180000 - 49280, about 56327 from the kicker.
    int aim = Engine.angleTo(kickerX, kickerY, postX, postY) - 270;
    int wallX = kickerX + ((56320 * Engine.sin(aim)) >> 10);
    int wallY = kickerY - ((56320 * Engine.cos(aim)) >> 10);
    assertTrue(wallX < kickerX && wallX > postX);
    assertTrue(wallY < kickerY && wallY > postY);
    assertEquals(56320, Math.hypot(wallX - kickerX, wallY - kickerY), 600);
  }

  @Test
  public void fixedPointMultiplyAndDivideScaleBy1024() {
    assertEquals(1536, Engine.fixedMul(3072, 512));
    assertEquals(-22528, Engine.fixedMul(Engine.sin(-90), 22528));
    assertEquals(512, Engine.fixedDiv(1280, 2560));
    assertEquals(26214, Engine.fixedDiv(1024, 40));
    // 50000000 * 1024 only fits in the long product; the quotient fits an int again.
    assertEquals(1280000000, Engine.fixedDiv(50000000, 40));
  }

  @Test
  public void randomStaysBelowTheBoundBothWays() {
    boolean negative = false;
    for (int i = 0; i < 2000; i++) {
      // The remainder keeps the sign of nextInt, so values run from -2 to 2.
      int value = Engine.random(3);
      assertTrue(value > -3 && value < 3);
      negative |= value < 0;
    }
    assertTrue(negative);
  }
}
