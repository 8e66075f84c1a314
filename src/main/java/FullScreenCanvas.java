import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A full-screen canvas that draws a prompt screen and keeps track of the
 * sound status while hidden.
 */
public class FullScreenCanvas extends Canvas implements GameFonts {

  /** Keep track of the sound status. */
  private static boolean savedSoundOn = false;
  private static boolean savedSoundTaken = false;

  /**
   * Creates a new FullScreenCanvas object.
   */
  public FullScreenCanvas() {
    super.setFullScreenMode(true);
  }

  /*--- Methods overridden from Canvas. */

  /**
   * Delegates to the static drawSplash method.
   * @param g the graphics context used when drawing.
   */
  public void paint(Graphics g) {
    drawSplash(g);
  }

  /**
   * Paints a refreshed frame on the supplied canvas. But first, we
   * must check the status of the game, and act accordingly.
   * @param c the canvas on which to paint a frame.
   */
  public static void refresh(Canvas c) {
    if (savedSoundTaken && (!Engine.paused) && (!Engine.hidden)) {
      savedSoundTaken = false;
      Engine.soundOn = savedSoundOn;
      if (Engine.soundOn) {
        FlipSprite.playSound(5, true);
      }
    }
    c.repaint();
    c.serviceRepaints();
  }

  public int getGameAction(int keyCode) {
    switch (keyCode) {
    case Canvas.KEY_NUM2: return Canvas.UP;
    case Canvas.KEY_NUM4: return Canvas.LEFT;
    case Canvas.KEY_NUM6: return Canvas.RIGHT;
    case Canvas.KEY_NUM8: return Canvas.DOWN;
    case Canvas.KEY_NUM5: return Canvas.FIRE;
    default: return super.getGameAction(keyCode);
    }
  }

  /*--- Public static methods. */

  /**
   * Clears the screen to black and draws text resource 17 centred on it.
   * @param g the graphics context.
   */

  public static void drawSplash(Graphics g) {
    final int w = 176;
    final int h = 204;
    g.setClip(0, 0, w, h);
    g.setColor(0x000000);
    g.fillRect(0, 0, w, h);
    g.setColor(0xFFFFFF);
    g.setFont(menu);
    g.drawString(Main.getText(17),w / 2, h / 2,
          Graphics.HCENTER | Graphics.BASELINE);
  }






  public void hideNotify() {
    Engine.interrupted = true;
    Engine.hidden = true;
    if (! savedSoundTaken) {
      savedSoundTaken = true;
      savedSoundOn = Engine.soundOn;
    }
    Engine.soundOn = false;
    FlipSprite.stopSound(5);
    Engine.paused = true;
  }

  public void showNotify() {
    Engine.hidden = false;
  }
}
