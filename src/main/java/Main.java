import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements Runnable {

  public static Engine engine;

  /** The instance of this MIDlet. */
  public static MIDlet midlet = null;

  /** Game texts. */
  private static String[] texts;
  public static String[] version = new String[] {"1.0.0"};

  /*--- Methods of the MIDlet class. */
  protected void startApp() {
    // The first call loads the texts and starts the engine. Later calls come after a pause and
    // only resume.
    if (midlet == null) {
      try {
        midlet = this;
        String language = "/lang.dat";

        InputStream           readStream;
        DataInputStream       dataStream;

        texts = null;
        readStream = midlet.getClass().getResourceAsStream(language);
        dataStream = new DataInputStream(readStream);
        // lang.dat holds an int count followed by that many UTF strings.
        texts = new String[dataStream.readInt()];
        for (int i = 0; i < texts.length; i++) {
          texts[i] = dataStream.readUTF();
        }
        readStream.close();

        // Read version information
        version[0] = midlet.getAppProperty("MIDlet-Version");
        // The version falls back to "1.0.0" when the MIDlet-Version property is absent.
        if (version[0] != null) version[0] = version[0].trim();
        else version[0] = "1.0.0";

        // The Engine is built on its own thread so startApp returns without waiting for it.
        new Thread(this).start();

      } catch (Exception e) {
      }
    }
    else {
      Engine.instance.showNotify();
    }
  }

  protected void pauseApp() {
    Engine.instance.hideNotify();
  }

  public static void requestExit() {
    // Pause and interrupt flags are cleared so the exit request is not held back.
    Engine.interrupted = false;
    Engine.paused = false;
    Engine.exitRequested = true;
  }

  protected void destroyApp(boolean unconditional) {
  }

  /*--- Other methods. */

  /**
   * Returns the text resource with the specified ID.
   * @param tres the ID of the text resource to return.
   * @return the text resource with the specified ID.
   */
  public static String getText(int tres) {
    // An ID at or past the table's end yields a placeholder instead of throwing. A negative ID
    // still throws.
    return (tres < texts.length) ? texts[tres] : "No text: " + tres;
  }

  /**
   * Returns the text resource with the specified ID and the placeholders
   * replaced by the given arguments.
   * @param tres the ID of the text resource.
   * @param args the substitution strings.
   * @return the text resource after replacement.
   */
  public static String getTextWithArgs(int tres, String[] args) {
    String text = getText(tres);
    if (args.length == 1) {
      // One argument, so this is easy
      text = replaceFirst(text, "%U", args[0]);
    }
    else {
      // More than one, so do it iteratively
      for (int i = 0; i < args.length; i++) {
        text = replaceFirst(text, "%U", args[i]);
      }
    }
    return text;
  }

  /**
   * Replaces the first occurrence of the sub-string <code>from</code> in
   * text <code>source</code> with <code>to</code>, and returns the
   * resulting text. If <code>from</code> does not occur in
   * <code>source</code>, <code>source</code> will be returned.
   * @param source the original text.
   * @param from the old sub-string in <code>source</code>.
   * @param to the new sub-string for <code>from</code>.
   * @return the modified version of <code>source</code>.
   */
  private static String replaceFirst(String source, String from, String to) {
    String dest;
    int start = 0;
    if ((start = source.indexOf(from)) != -1) {
      dest = source.substring(0, start) +
             to + source.substring(start + from.length());
    }
    else {
      dest = source;
    }
    return dest;
  }

  public void run() {
    engine = new Engine(this);
  }
}
