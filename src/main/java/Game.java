import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Singleton; the one instance is created when the class loads and reached through getInstance.
 */
public final class Game {

	private static Game instance = new Game ();
	public MIDlet midlet;
	public Display display;
	public ScreenRouter screen;

	public int width = 128, height = 128;

	public RandomGenerator random = new RandomGenerator ();
	public ImageCache images = new ImageCache (); 
	public GameStateStorage storage = null;
	
	public boolean colorDisplay = false;
	
	public ChessBoard position = null;
	public BoardRenderer renderer = null;
	public MoveGenerator moveGenerator = null;
	public MoveValidator validator = null;
	public Player player = null;
	public MoveHistory history = null;

	/** the logo shown while the images load  */
	public Image logo = null;
	/** back buffer where the moving parts are drawn on  */
	public Image backBuffer = null;

	/**
	 * Runtime configuration
	 */
	public int thinkTimeSeconds = 5;

	/**
	 * Stats
	 */
	public int [] counters = new int[100];
	
	public boolean saveOnExitOnly = false;
	
	
	
	/**
	 * Runtime
	 */
	public boolean whiteToMove = true;
	public boolean engineBlack = true;
	public boolean engineWhite = false;
	
	public int currentDepth = 0;
	public long lastSearchTime = 0;
	

	private Game () {
		// will only be called when using class Game.getInstance()
	}          
	
	// static method to create instance of Singleton class
	public static Game getInstance () {
		return instance;
	}
	
	/**
	 * Components are created before storage.load runs, and the back buffer uses the current width
	 * and height.
	 */
	public final void init () {
		this.storage = new GameStateStorage ();
		this.position = new ChessBoard ();
		this.renderer = new BoardRenderer ();
		this.moveGenerator = new MoveGenerator ();
		this.validator = new MoveValidator ();
		this.history = new MoveHistory ();
		this.player = new IterativePlayer ();

		this.backBuffer = Image.createImage (width, height); 

		this.storage.load ();
	}

	public final void saveGame () {
		this.storage.save ();
	}

	/**
	 * Logging is made centralized
	 * 
	 */
	public static void log (String text) {
		System.out.println (text);
	}

	/**
	 * Hand an action to the screen router
	 *
	 */
	public final void dispatch (int action) {
        // screen is not set here or in init; it must be assigned before the first dispatch.
        this.screen.dispatch (action);
	}

	
	/**
	 * Example: 3100 (from 12, to 28) gives "e2-e4". On a mirrored board the mirrored squares are
	 * named.
	 */
	public static String moveName (int move) {
		String [] columns = {"a", "b", "c", "d", "e", "f", "g", "h"};
		int to, from;
		from = move >> 8;
		to = move & 255;
		return columns [from & 7] + ((from >> 3) + 1) + "-" + 
				columns [to & 7] + ((to >> 3) + 1);
	}

	
}
