/*
 * Base class for screens: it stores the game's width and height, tracks a frame counter and a
 * redraw flag, and offers drawing helpers. Key and pointer handlers do nothing here, so subclasses
 * override those they need.
 */
import javax.microedition.lcdui.Graphics;

public class Screen {

	public Game game;
	public int width;
	public int height;
	public int frameCount = 0;

	/**
	 * Starts true and is set back to true by reset, so a screen draws at least once after it is
	 * shown.
	 */
	public boolean needsRedraw = true;

	public Screen () {
		this.game = Game.getInstance();
		this.width = this.game.width;
		this.height = this.game.height;
	}
	
	/**
	 * Clears the frame count and asks for a redraw.
	 */
	public void reset () {
		needsRedraw = true;
		frameCount = 0;
	}

	/**
	 * Dispatch keyPressed by the current screen,
	 *
	 */
	public void onKey (int key) {
		// base implementation: nothing
	}
	/**
	 * Dispatch pointer by the current screen,
	 *
	 */
	public void onPointer (int x, int y) {
		// base implementation: nothing
	}

	
	public void paintPlaceholder (Graphics g) {
		g.setColor (0x0000FF00);
		g.fillRect (0, 0, width, height);
		g.setColor (0x00000000);
		g.drawString ("Gfx Mode", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
	}

	public void tick () {
		frameCount ++;
	}

	public final void paintBackground (Graphics g) {
		g.setColor (16764057);
		g.fillRect(0, 0, width, height);
	}
	
	/**
	 * Fills the background first, then draws the back buffer over it only when one exists.
	 */
	public final void paintBoard (Graphics g) {
		paintBackground (g);
		if (this.game.backBuffer != null) {
			g.drawImage (this.game.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void paintFrame (Graphics g) {
		paintBackground (g);
	}

	/**
	 * Draws the text eight times in black at one-pixel offsets to form an outline, then once in
	 * the given colour on top. Anchor 17 is HCENTER | TOP.
	 */
	public static void drawOutlinedText (Graphics g, String text, int x, int y, int color) {

		g.setColor (0x000000);
	    g.drawString (text, x - 1, y, 17);
	    g.drawString (text, x + 1, y, 17);
	    g.drawString (text, x, y - 1, 17);
	    g.drawString (text, x, y + 1, 17);
	    g.drawString (text, x - 1, y - 1, 17);
	    g.drawString (text, x + 1, y - 1, 17);
	    g.drawString (text, x - 1, y + 1, 17);
	    g.drawString (text, x + 1, y + 1, 17);

	    g.setColor (color);
	    g.drawString (text, x, y, 17);
	}

}
