import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * A sprite backed by an image, optionally drawn as a clipped region of a
 * shared image. Also holds the sound players of the game.
 */
final class FlipSprite {

  /** The anchor used when drawing the sprites. */
  private int anchor = Graphics.TOP | Graphics.LEFT;

  /** The x-offset of the region within the image. */
  private short originX;
  /** The y-offset of the region within the image. */
  private short originY;

  /** The width of the image. */
  public short width;
  /** The height of the image. */
  public short height;

  /** True if the sprite is drawn as a clipped region. */
  private boolean clipped;
  /** The path to the image. */
  private String path;
  /** The image. */
  private Image image;
  public static int activeCount = 0;



  private static Player[] players;

  private static Player currentPlayer;

    /**
     * Creates a new FlipSprite from the given FlipSprite, sharing its image.
     * @param src the source image.
     * @param x the x-coordinate of the upper left corner relative to the
     * upper left corner of the source image.
     * @param y the y-coordinate of the upper left corner relative to the
     * upper left corner of the source image.
     * @param width the width of the new image.
     * @param height the height of the new image.
     */
    public FlipSprite(FlipSprite src, int x, int y, int width, int height) {
        // The image is shared, not reloaded, so every region of one sheet uses a single decoded
        // image.
        path = src.path;
        image = src.image;
        // Values are cast to short, so sizes and offsets above 32767 wrap around.
        this.width = (short) width;
        this.height = (short) height;
        this.originX = (short) x;
        this.originY = (short) y;
        clipped = true;
    }

    /**
     * Creates a new FlipSprite from the "_flip.png" image belonging to the
     * given FlipSprite.
     * @param src the source image.
     */
    public FlipSprite(FlipSprite src) {

        // A flipped copy of a region keeps the source's origin and size, so the "_flip.png" image
        // must hold the region at the same offsets.
        if (src.clipped) {
            byte[] imgData = Engine.readBytes(src.path + "_flip.png");
            image = Image.createImage(imgData, 0, imgData.length);
            clipped = src.clipped;
            originX = src.originX;
            originY = src.originY;
            width = src.width;
            height = src.height;
        } else {
            byte[] imgData = Engine.readBytes(src.path + "_flip.png");
            image = Image.createImage(imgData, 0, imgData.length);
            width = (short) image.getWidth();
            height = (short) image.getHeight();
            clipped = false;
        }
    }

    /**
     * Creates a new FlipSprite from the specified image.
     * @param path the path to the image.
     */
    public FlipSprite(String path) {
      this.path = path;
      byte[] imgData = Engine.readBytes(path);
      image = Image.createImage(imgData, 0, imgData.length);
      width = (short) this.image.getWidth();
      height = (short) this.image.getHeight();
      clipped = false;
    }
  /**
   * Draws the sprite on the graphics context.
   * @param g the graphics context on which to draw the sprite
   * @param x the x-coordinate of the upper left corner.
   * @param y the y-coordinate of the upper left corner.
   */
  public final void draw(Graphics g, int x, int y) {
    if (clipped) {
      int gcX = g.getClipX(), gcY = g.getClipY();
      int gcW = g.getClipWidth(), gcH = g.getClipHeight();
      // The clip is narrowed to the sprite's box and never grows past the current clip's right or
      // bottom edge. For example, with x=10, width=32 and a clip ending at 30, the width becomes
      // 20.
      g.clipRect(x, y, Math.min(x + width, gcX + gcW) - x,
          Math.min(y + height, gcY + gcH) - y);
      // The image is shifted back by the origin so that the region's top-left pixel lands on (x,
      // y). With originX=64, the image is drawn at x-64.
      g.drawImage(this.image, x - originX, y - originY, anchor);
      // This restores the caller's clip so later drawing is not confined to this sprite.
      g.setClip(gcX, gcY, gcW, gcH);
    }
    else {
      g.drawImage(this.image, x, y, anchor);
    }
  }






    public static void loadSounds() {

        try
        {

            // Only slot 5 is loaded. The other slots stay null, and playSound returns without
            // sound for them.
            players = new Player[6];

            System.out.println("Carregando... " + 5 +".mid");

            players[5] = Manager.createPlayer(new ByteArrayInputStream(Engine.readBytes("5.mid")), "audio/midi");
            players[5].realize();
        }
        catch(Exception e)
        {
            // A load failure is only printed, so slot 5 may stay null.
            e.printStackTrace();
        }

    }




        public static void playSound(int idx, boolean loop)
        {
            System.err.println("Play a sound, vp=" + false);

            if(!Engine.soundOn)
                return;

            // Index 0 only has to pass the range check; this stops whichever player is current.
            stopSound(0);

            // A loop count of -1 repeats the sound until it is stopped.
            int repeat = loop ? -1 : 1;

            try
            {
                if(!Engine.soundOn)
                {
                    return;
                }

                if(idx < 0 || idx >= players.length)
                {
                    return;
                }

                if(currentPlayer != null)
                {
                    currentPlayer.stop();
                }


                currentPlayer = players[idx];

                if(currentPlayer == null)
                {
                    return;
                }

                currentPlayer.setLoopCount(repeat);

                // start() is repeated until the player reports STARTED.
                while(currentPlayer.getState() != Player.STARTED)
                {
                    currentPlayer.start();
                }
            }
            catch(Throwable ex)
            {
            }
        }

        public static void stopSound(int idx)
        {
            try
            {
                // idx is only range-checked; the current player is stopped whatever its value.
                if(idx < 0 || idx >= players.length) {
                    return;
                }

                if(currentPlayer != null)
                {
                    currentPlayer.stop();
                    currentPlayer = null;
                }
            }
            catch(Throwable ex)
            {
            }
        }



}
