import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Game {

	private static Game instance = new Game ();
	public MIDlet midlet;
	public Display display;
	public ScreenRouter screen;

	public int width = 128, height = 128;

	public RandomGenerator random = new RandomGenerator ();
	public ImageCache options = new ImageCache (); 
	public GameStateStorage controller = null;
	
	public boolean paused = false;
	
	public ChessBoard position = null;
	public BoardRenderer timer = null;
	public MoveGenerator evaluator = null;
	public MoveValidator config = null;
	public Player player = null;
	public MoveHistory stats = null;

	/** cached image of the board, containing its constant parts  */
	public Image cachedImage = null;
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
	
	public boolean muted = false;
	
	
	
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
	
	public final void init () {
		this.controller = new GameStateStorage ();
		this.position = new ChessBoard ();
		this.timer = new BoardRenderer ();
		this.evaluator = new MoveGenerator ();
		this.config = new MoveValidator ();
		this.stats = new MoveHistory ();
		this.player = new IterativePlayer ();

		this.backBuffer = Image.createImage (width, height); 

		this.controller.load ();
	}

	public final void resetController () {
		this.controller.save ();
	}

	/**
	 * Logging is made centralized
	 * 
	 */
	public static void log (String text) {
		System.out.println (text);
	}

	/**
	 * Dispatch keyPressed by the current screen
	 *
	 */
	public final void handleInput (int key) {
        this.screen.dispatch (key);
	}

	
	public static String squareName (int move) {
		String [] columns = {"a", "b", "c", "d", "e", "f", "g", "h"};
		int to, from;
		from = move >> 8;
		to = move & 255;
		return columns [from & 7] + ((from >> 3) + 1) + "-" + 
				columns [to & 7] + ((to >> 3) + 1);
	}

	
}
