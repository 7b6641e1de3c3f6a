/*
 * Runs the active Screen on a MIDP canvas. start copies the display size and color support into
 * the shared Game, builds a full-screen offscreen buffer, calls the onCreate hook and then starts
 * a thread that requests a repaint every 50 ms. Each paint draws the screen into the buffer,
 * copies the buffer to the display and then advances the screen by one tick. Key and pointer
 * events go to the same screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class BaseCanvas extends Canvas implements Runnable {
  public int width; public int height; public Screen screen = null; public Game game = Game.getInstance(); private Image buffer;

  public final void start(MIDlet md) {
    game.midlet = md; game.display = Display.getDisplay(game.midlet);
    width = this.getWidth(); height = this.getHeight();
    game.width = width; game.height = height; game.colorDisplay = game.display.isColor();
    game.images.width = width; game.images.height = height;
    String platform = System.getProperty("microedition.platform");
    // The buffer exists before onCreate and before the repaint thread starts, so a subclass can
    // set screen there and have it drawn on the first paint.
    game.saveOnExitOnly = "GX-F200".equals(platform); buffer = Image.createImage(width, height);
    onCreate(); (new Thread(this)).start(); }

  public void onCreate() { }

  public final void run() { for (;;) { this.repaint();
      try { Thread.sleep(50L); } catch (InterruptedException ignored) { // intentionally empty
      } } }

  public final void paint(Graphics g) {
    Graphics sink = g; if (buffer != null) sink = buffer.getGraphics();
    if (screen != null) { screen.paintPlaceholder(sink); } else {
      sink.setColor(0xff0000);
      sink.fillRect(0, 0, width, height); sink.setColor(0); sink.drawString("Gfx Manager", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP); }

    if (buffer != null) g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    if (screen != null) screen.tick(); }

  private void dispatch(int action) { if (screen != null) screen.onKey(action); }

  public final void keyPressed(int code) {
    int gameAction;

    // Standard game actions are tried first (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8), and other
    // keys fall through to their raw codes. There the corner digits send two directions, e.g. '1'
    // (49) sends UP then LEFT.
    switch (gameAction = this.getGameAction(code)) {
      case 8: dispatch(8); return;
      case 1: dispatch(1); return;
      case 6: dispatch(6); return;
      case 2: dispatch(2); return;
      case 5: dispatch(5); return; }
    switch (code) {
      case 49: dispatch(1); dispatch(2); return;
      case 50: dispatch(1); return;
      case 51: dispatch(1); dispatch(5); return;
      case 52: dispatch(2); return;
      case 53: dispatch(8); return;
      case 54: dispatch(5); return;
      case 55: dispatch( 6); dispatch(2); return;
      case 57: dispatch( 6); dispatch(5); return;
      case 56: dispatch( 6); return;
      case 35: dispatch(35); break;
      case 42: dispatch(42); return;
      case 48: dispatch(48); return; } }

  public final void pointerPressed(int x, int y) { if (screen != null) screen.onPointer(x, y); } }
