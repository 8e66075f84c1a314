/*
 * Shared game constants: three column x values and four named fonts, all four asked for as the
 * same small, plain monospace font.
 */
import javax.microedition.lcdui.Font;

/**
 * Fonts needed by the game.
 */
public interface GameFonts {

  public final static int[] columnX = new int[] { 7, 4, 8};

  public final static Font bold =
       Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  public final static Font menu =
      Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  public final static Font small =
      Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  public final static Font large =
      Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
