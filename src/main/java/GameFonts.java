import javax.microedition.lcdui.Font;

/**
 * Fonts needed by the game.
 */
public interface GameFonts {

  public final static int[] sizes = new int[] { 7, 4, 8};

  public final static Font titleFont =
       Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  public final static Font mediumFont =
      Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  public final static Font textFont =
      Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  public final static Font bigFont =
      Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
