import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the suite in MicroEmulator inside the test JVM and works it as a user does. */
public final class Phone {
	/** user.home of the phone: the record stores' and the memory card's files */
	public static final File HOME = new File("target/phone-home").getAbsoluteFile();
	public static final File CARD = new File(HOME, ".microemulator/filesystem/Mmc/rms");

	/** Starts the MIDlet, on another phone when "--device" and its descriptor are given. */
	public static MIDlet start(String midlet, String... device) {
		// user.home is set before the emulator starts, so record stores and card files land under
		// target.
		System.setProperty("user.home", HOME.getPath());
		CARD.mkdirs();
		// Device arguments come first, then the fixed options, and the MIDlet name last.
		List<String> arguments = new ArrayList<String>(Arrays.asList(device));
		arguments.addAll(Arrays.asList("--usesystemclassloader", "--rms", "memory", "--impl", "org.microemu.cldc.file.FileSystem",
				"--propertiesjad", "src/main/jad/ShahMat.jad", midlet));
		// The emulator runs in the test JVM on the system class loader, so tests reach the same
		// Game instance and statics.
		Headless.main(arguments.toArray(new String[0]));
		return MIDletBridge.getCurrentMIDlet();
	}

	/** Whether the MIDlet runs: an ended MIDlet leaves the emulator's list. */
	public static boolean running(MIDlet midlet) {
		return MIDletBridge.getMIDletContext(midlet) != null;
	}

	/** The running game at its board, started anew when it is not running. */
	public static Game game() {
		MIDlet current = MIDletBridge.getCurrentMIDlet();
		// Start anew when the current MIDlet is another one, such as rms, or has ended.
		if (!(current instanceof GameMidlet) || !running(current)) {
			start("GameMidlet");
			waitFor(PlayScreen.class);
		}
		return Game.getInstance();
	}

	public static Screen screen() {
		return Game.getInstance().screen.screen;
	}

	public static void waitUntil(BooleanSupplier condition) {
		// Polls every 20 ms and fails after 30 seconds.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	public static void waitFor(Class screen) {
		waitUntil(() -> screen.isInstance(screen()));
	}

	/** Presses a phone key: 2 4 6 8 move, 5 is FIRE. */
	public static void key(int number) {
		// MIDP's number key codes run in order from KEY_NUM0, so key(5) sends KEY_NUM0 + 5.
		Game.getInstance().screen.keyPressed(Canvas.KEY_NUM0 + number);
	}

	/** Taps the middle of a board square, in the board's coordinates as shown. */
	public static void tap(int col, int row) {
		BoardRenderer board = Game.getInstance().renderer;
		// Row 0 is the bottom rank on screen, so y counts 7 - row squares down from originY.
		Game.getInstance().screen.pointerPressed(board.originX + col * board.squareWidth + board.squareWidth / 2,
				board.originY + (7 - row) * board.squareHeight + board.squareHeight / 2);
	}

	/** Fires the command with this label on the current screen of the MIDlet. */
	public static void command(MIDlet midlet, Displayable screen, String label) throws Exception {
		// MIDP has no public way to list a screen's commands, so the emulator's getCommands is
		// called through reflection.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object command : (Vector) commands.invoke(screen)) {
			if (((Command) command).getLabel().equals(label)) {
				((CommandListener) midlet).commandAction((Command) command, screen);
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}

	/** The soft key "Меню" of the game. */
	public static MenuScreen menu() throws Exception {
		command(MIDletBridge.getCurrentMIDlet(), Game.getInstance().screen, "Меню");
		waitFor(MenuScreen.class);
		return (MenuScreen) screen();
	}

	public static int row(MenuScreen menu, String label) {
		for (int i = 0; i < menu.items.length; i++) {
			if (label.equals(menu.items[i])) return i;
		}
		return -1;
	}

	/** Moves the menu's selection to the row with the keys, and picks it with FIRE. */
	public static void choose(int row) {
		MenuScreen menu = (MenuScreen) screen();
		// Items are copied because a submenu may reuse the same MenuScreen with new items.
		String[] shown = (String[]) menu.items.clone();
		while (menu.selected != row) {
			// Key 8 moves the selection down and key 2 moves it up.
			key(menu.selected < row ? 8 : 2);
		}
		key(5);
		MIDlet midlet = Game.getInstance().midlet;
		// The choice has taken effect once the screen or its items change, or the MIDlet has
		// ended.
		waitUntil(() -> screen() != menu || !Arrays.equals(shown, menu.items) || !running(midlet));
	}

	public static void choose(String... labels) {
		for (String label : labels) {
			waitFor(MenuScreen.class);
			int row = row((MenuScreen) screen(), label);
			assertTrue("no row " + label, row >= 0);
			choose(row);
		}
	}

	/** Starts a new game through the menu and waits for the board. */
	public static Game newGame(String... labels) throws Exception {
		Game game = game();
		game.thinkTimeSeconds = 2;
		menu();
		choose("новая игра");
		choose(labels);
		waitFor(PlayScreen.class);
		return game;
	}

	/** Waits until the game holds this many half-moves and shows the board again. */
	public static void waitForMoves(int count) {
		waitUntil(() -> Game.getInstance().history.count == count && screen() instanceof PlayScreen);
	}

	/** Sets the game's move list, as a saved game does, and continues it from the menu. */
	public static void continueWith(int level, String... moves) throws Exception {
		MoveHistory history = Game.getInstance().history;
		// Reset first, so the moves replace the game's moves instead of being added to them.
		history.reset();
		history.level = level;
		for (String move : moves) history.addMoveCode(code(move));
		menu();
		choose("продолжить");
		waitFor(PlayScreen.class);
	}

	/** "e2e4" as the game encodes a move */
	public static int code(String move) {
		// Squares are col + 8 * row, with from in the high byte: e2e4 gives 12 * 256 + 28 = 3100.
		return (move.charAt(0) - 'a' + 8 * (move.charAt(1) - '1')) * 256 + move.charAt(2) - 'a' + 8 * (move.charAt(3) - '1');
	}

	/** The board as ChessBoard.loadLevel writes it: 64 squares, top row first, white in upper case. */
	public static String layout(ChessBoard board) {
		StringBuffer text = new StringBuffer();
		for (int row = 7; row >= 0; row--) {
			for (int col = 0; col < 8; col++) {
				GameState piece = board.squares[col][row];
				// The type indexes the string: 0 is an empty square, 6 is a king. Empty squares
				// are not white, so "." stays.
				char symbol = ".prnbqk".charAt(piece.type);
				text.append(piece.isWhite() ? Character.toUpperCase(symbol) : symbol);
			}
		}
		return text.toString();
	}

	/** The position after these moves from the start. */
	public static ChessBoard after(String... moves) {
		ChessBoard board = new ChessBoard();
		board.initialize();
		Move move = new Move();
		for (String text : moves) {
			move.decode(code(text));
			board.makeMove(move);
		}
		return board;
	}

	/** The legal moves of the side at the bottom, as "e2-e4". */
	public static List<String> moves(Board board) {
		MoveGenerator generator = new MoveGenerator();
		generator.generateMoves(board);
		List<String> moves = new ArrayList<String>();
		for (int i = 0; i < generator.moveCount; i++) moves.add(Game.moveName(generator.moveList[i]));
		return moves;
	}

	public static List<String> moves(ChessBoard position) {
		Board board = new Board();
		board.loadFrom(position);
		return moves(board);
	}

	/** Whether the move is a legal move of the side whose piece stands on its first square. */
	public static boolean legal(ChessBoard position, int code) {
		ChessBoard board = new ChessBoard();
		board.copyFrom(position);
		Move move = new Move();
		move.decode(code);
		// The generator moves only the side at the bottom, so black's moves are checked on the
		// mirrored board.
		if (board.squares[move.fromCol][move.fromRow].isBlack()) {
			board.mirrorBoard();
			move.flip();
		}
		return moves(board).contains(Game.moveName(move.encode()));
	}

	public static Object field(Object owner, String name) throws Exception {
		// Only fields declared in the owner's own class are found, not inherited ones.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	public static byte[] savedGame() throws Exception {
		RecordStore store = RecordStore.openRecordStore("3DR.Champion", false);
		// Returns the first record listed, which is the only one when the store holds a single
		// saved game.
		byte[] record = store.enumerateRecords(null, null, false).nextRecord();
		store.closeRecordStore();
		return record;
	}
}
