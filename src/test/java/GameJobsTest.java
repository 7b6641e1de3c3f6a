/*
 * Drives GameMidlet through its screens in the emulator. Each test reaches the board through Phone
 * helpers that press keys, tap squares and pick menu rows by label. It then checks the Game
 * singleton's position, history and settings. Layouts are compared as 64-character strings from
 * Phone.layout, and moves as the integers of Phone.code. Most tests begin with Phone.newGame,
 * which sets a two-second think time so the engine answers well inside the 30-second waits.
 * Phone.game reuses a running GameMidlet, so what one test leaves running can carry into the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The jobs of GameMidlet, each run in the phone as a user runs it. */
public class GameJobsTest {
	/**
	 * Start position in Phone.layout form: row 8 first, black in lower case, white in upper case,
	 * dots for empty squares.
	 */
	static final String START = "rnbqkbnrpppppppp................................PPPPPPPPRNBQKBNR";

	@Test
	public void startShowsSplashThenLoadingThenTheBoard() {
		// The splash is checked at once, before any wait, since it gives way to the loading screen
		// and then to the board.
		Phone.start("GameMidlet");
		assertTrue(Phone.screen() instanceof SplashScreen);
		Phone.waitFor(LoadingScreen.class);
		Phone.waitFor(PlayScreen.class);
		// Game.getInstance() is read only once the board shows, after loading has finished.
		Game game = Game.getInstance();
		// a 176 pixel screen takes the 19 pixel piece set
		assertEquals(19, game.images.getImage("wq").getWidth());
		assertEquals(19, game.images.getImage("bg").getWidth());
		assertEquals(START, Phone.layout(game.position));
		// A fresh start holds no half-moves.
		assertEquals(0, game.history.count);
	}

	@Test
	public void playWhiteAgainstTheEngine() throws Exception {
		Game game = Phone.newGame("один игрок", "белыми");
		PlayScreen board = (PlayScreen) Phone.screen();
		// The cursor starts on e2 (column 4, row 1). FIRE selects the pawn, two presses of 2 raise
		// the cursor to e4, and FIRE plays the move.
		assertEquals(4, board.cursorX);
		assertEquals(1, board.cursorY);
		Phone.key(5);
		assertEquals(4, board.selectedX);
		Phone.key(2);
		Phone.key(2);
		Phone.key(5);
		// Two half-moves: the user's e2-e4 and the engine's reply.
		Phone.waitForMoves(2);
		// Phone.code packs each square as col + 8*row, the from square times 256: e2e4 gives
		// (4+8)*256 + (4+24) = 3100.
		assertEquals(Phone.code("e2e4"), game.history.getMove(0));
		// The reply is checked on an independent replay: it must start on a black piece, be legal
		// there, and give the game's position once played.
		ChessBoard afterE4 = Phone.after("e2e4");
		Move reply = new Move();
		reply.decode(game.history.getMove(1));
		assertTrue(afterE4.squares[reply.fromCol][reply.fromRow].isBlack());
		assertTrue(Phone.legal(afterE4, game.history.getMove(1)));
		afterE4.makeMove(reply);
		assertEquals(Phone.layout(afterE4), Phone.layout(game.position));
	}

	@Test
	public void playBlackOnTheTurnedBoard() throws Exception {
		Game game = Phone.newGame("один игрок", "чёрными");
		// With the user on black, the engine opens as white, so the first half-move arrives
		// without any input.
		Phone.waitForMoves(1);
		Move opening = new Move();
		opening.decode(game.history.getMove(0));
		// Phone.after() with no moves is the start board, on which the opening must be a legal
		// white move.
		ChessBoard start = Phone.after();
		assertTrue(start.squares[opening.fromCol][opening.fromRow].isWhite());
		assertTrue(Phone.legal(start, game.history.getMove(0)));
		// black's queen stands at the bottom, on e1 as the turned board shows it
		assertTrue(game.position.squares[4][0].isBlack());
		// Type 5 is the q of the symbol string Phone.layout uses.
		assertEquals(5, game.position.squares[4][0].type);
		// e7-e5 is d2-d4 on the turned board
		Phone.tap(3, 1);
		Phone.tap(3, 3);
		// Three half-moves: the engine's opening, e7-e5 and the engine's answer.
		Phone.waitForMoves(3);
		assertEquals(Phone.code("e7e5"), game.history.getMove(1));
		// The history keeps moves in unturned coordinates, so they replay on an ordinary start
		// board; the third must then be a legal white move.
		ChessBoard position = Phone.after();
		Move move = new Move();
		for (int i = 0; i < 2; i++) {
			move.decode(game.history.getMove(i));
			position.makeMove(move);
		}
		move.decode(game.history.getMove(2));
		assertTrue(position.squares[move.fromCol][move.fromRow].isWhite());
		assertTrue(Phone.legal(position, game.history.getMove(2)));
	}

	@Test
	public void twoPlayersTurnTheBoardAfterEachMove() throws Exception {
		Game game = Phone.newGame("два игрока");
		Phone.tap(4, 1);
		Phone.tap(4, 3);
		Phone.waitForMoves(1);
		// With two players no engine answers; the pause would give one time to appear, and the
		// count must still be 1.
		Thread.sleep(500);
		assertEquals(1, game.history.count);
		// black to move: the board turned, black's pawns at the bottom
		assertTrue(game.position.squares[3][1].isBlack());
		Phone.tap(3, 1);
		Phone.tap(3, 3);
		Phone.waitForMoves(2);
		assertEquals(Phone.code("e7e5"), game.history.getMove(1));
		// After black's reply white is to move, so the board is unturned again and matches a plain
		// replay.
		assertEquals(Phone.layout(Phone.after("e2e4", "e7e5")), Phone.layout(game.position));
	}

	@Test
	public void etudeStartsFromItsLayout() throws Exception {
		Game game = Phone.newGame("один игрок", "этюды", "ловушка");
		// The etude brings its own layout and history level 3; white moves first and the engine
		// takes black.
		assertEquals("kpp..pprpp....ppp......p..PPPP....RQKR....NBBN..b......bqn....nr", Phone.layout(game.position));
		assertEquals(3, game.history.level);
		assertTrue(game.whiteToMove);
		assertTrue(game.engineBlack);
		assertFalse(game.engineWhite);

		// a 128 pixel phone shows six of the seven etudes: a tap on the lowest row, scrolled down, picks "фишер"
		Phone.start("GameMidlet", "--device", "org/microemu/device/default/small-phone.xml");
		Phone.waitFor(PlayScreen.class);
		Phone.menu();
		Phone.choose("новая игра", "один игрок", "этюды");
		MenuScreen etudes = (MenuScreen) Phone.screen();
		while (etudes.selected < 6) Phone.key(8);
		Phone.waitUntil(() -> !etudes.needsRedraw);
		// the box is centred: the middle of its lowest row lies listTop less half a row above the bottom
		int listTop = (Integer) Phone.field(etudes, "listTop");
		int rowHeight = (Integer) Phone.field(etudes, "rowHeight");
		Game.getInstance().screen.pointerPressed(10, etudes.height - listTop + rowHeight / 2);
		Phone.waitFor(PlayScreen.class);
		// game was fetched before the restart, so this check holds only while Game.getInstance
		// returns the same object across starts.
		assertEquals(6, game.history.level);
		Phone.menu();
		// Exiting ends the MIDlet, so the next Phone.game call starts a fresh one instead of using
		// the small phone.
		Phone.choose("выход");
	}

	@Test
	public void gameEndsInMateOrStalemate() throws Exception {
		Game game = Phone.newGame("один игрок", "белыми");
		// the engine, as black, mates at once
		Phone.continueWith(-1, "f2f3", "e7e5", "g2g4");
		Phone.waitFor(GameOverScreen.class);
		assertEquals("Чёрные выиграли", ((GameOverScreen) Phone.screen()).gameOverText);
		// Index 3 is the fourth half-move, the engine's.
		assertEquals(Phone.code("d8h4"), game.history.getMove(3));

		Phone.continueWith(-1, "e2e4", "e7e5", "f1c4", "b8c6", "d1h5", "g8f6");
		// The taps play h5-f7, the queen taking on f7 with mate.
		Phone.tap(7, 4);
		Phone.tap(5, 6);
		Phone.waitFor(GameOverScreen.class);
		assertEquals("Белые выиграли", ((GameOverScreen) Phone.screen()).gameOverText);

		// After these 18 half-moves, white's c8-e6 by taps leaves black with no legal move and not
		// in check.
		Phone.continueWith(-1, "e2e3", "a7a5", "d1h5", "a8a6", "h5a5", "h7h5", "h2h4", "a6h6", "a5c7", "f7f6",
				"c7d7", "e8f7", "d7b7", "d8d3", "b7b8", "d3h7", "b8c8", "f7g6");
		Phone.tap(2, 7);
		Phone.tap(4, 5);
		Phone.waitFor(GameOverScreen.class);
		assertEquals("Ничья", ((GameOverScreen) Phone.screen()).gameOverText);
		// The game-over screen then gives way to the menu with no further input.
		Phone.waitFor(MenuScreen.class);
	}

	@Test
	public void continueRebuildsTheGameFromItsMoves() throws Exception {
		Game game = Phone.newGame("один игрок", "белыми");
		Phone.continueWith(-1, "e2e4", "e7e5", "g1f3", "b8c6");
		assertEquals(Phone.layout(Phone.after("e2e4", "e7e5", "g1f3", "b8c6")), Phone.layout(game.position));
		// Four half-moves leave white to move.
		assertTrue(game.whiteToMove);
	}

	@Test
	public void takeBackRemovesTheLastTwoHalfMoves() throws Exception {
		Game game = Phone.newGame("один игрок", "белыми");
		// With no moves played the menu offers no "ход назад" row, and "продолжить" closes it.
		assertEquals(-1, Phone.row(Phone.menu(), "ход назад"));
		Phone.choose("продолжить");
		Phone.continueWith(-1, "e2e4", "e7e5", "g1f3", "b8c6");
		Phone.menu();
		Phone.choose("ход назад");
		Phone.waitFor(PlayScreen.class);
		// Take-back removes the engine's reply and the user's move, so four half-moves become two.
		assertEquals(2, game.history.count);
		assertEquals(Phone.layout(Phone.after("e2e4", "e7e5")), Phone.layout(game.position));
	}

	@Test
	public void thinkTimeIsChosenFromTheMenu() throws Exception {
		Game game = Phone.game();
		// Set directly so that the time list opens with "10 секунд" selected.
		game.thinkTimeSeconds = 10;
		Phone.menu();
		Phone.choose("время хода");
		MenuScreen times = (MenuScreen) Phone.screen();
		assertEquals("10 секунд", times.items[times.selected]);
		Phone.choose("1 минута");
		assertEquals(60, game.thinkTimeSeconds);
		// Picking a time turns the same MenuScreen back into the main menu, whose first row is
		// "новая игра".
		assertEquals("новая игра", times.items[0]);
	}

	@Test
	public void savedGameResumesOnTheNextStart() throws Exception {
		Game game = Phone.newGame("два игрока");
		game.thinkTimeSeconds = 30;
		Phone.tap(4, 1);
		Phone.tap(4, 3);
		Phone.waitForMoves(1);
		// Read after the first move; the assertions below need it to hold e2-e4 and the think time
		// of 30.
		byte[] saved = Phone.savedGame();
		// a new start: the phone keeps its record stores, the game its defaults
		game.thinkTimeSeconds = 5;
		game.engineWhite = false;
		game.engineBlack = true;
		Phone.start("GameMidlet");
		// The record is added after the start, while the splash and loading screens show; the
		// board below must come from it.
		RecordStore store = RecordStore.openRecordStore("3DR.Champion", true);
		store.addRecord(saved, 0, saved.length);
		store.closeRecordStore();
		Phone.waitFor(PlayScreen.class);
		assertEquals(30, game.thinkTimeSeconds);
		// The record's engine flag is loaded: a two-player game.
		assertFalse(game.engineBlack);
		assertEquals(1, game.history.count);
		assertEquals(Phone.code("e2e4"), game.history.getMove(0));
		// black to move, on the turned board
		assertFalse(game.whiteToMove);
		assertTrue(game.position.squares[3][1].isBlack());
	}

	@Test
	public void textScreensScrollAndReturnToTheMenu() throws Exception {
		Phone.game();
		MenuScreen menu = Phone.menu();
		int row = 0;
		while (menu.itemIds[row] != 95) row++;
		Phone.choose(row);
		MessageScreen text = (MessageScreen) Phone.screen();
		// The field is read by reflection and stays null until the text is laid out; the catch
		// keeps the wait going if the read fails.
		Phone.waitUntil(() -> {
			try { return Phone.field(text, "lines") != null; } catch (Exception e) { return false; }
		});
		// Key 8 scrolls one line down; a tap near the top scrolls back up, and one near the bottom
		// scrolls down again.
		Phone.key(8);
		assertEquals(1, Phone.field(text, "scrollLine"));
		Game.getInstance().screen.pointerPressed(10, 10);
		assertEquals(0, Phone.field(text, "scrollLine"));
		Game.getInstance().screen.pointerPressed(10, text.height - 10);
		assertEquals(1, Phone.field(text, "scrollLine"));
		// FIRE leaves the text for the menu.
		Phone.key(5);
		Phone.waitFor(MenuScreen.class);
		// The row above opens a different MessageScreen object.
		Phone.choose(row - 1);
		assertNotEquals(text, Phone.screen());
		assertTrue(Phone.screen() instanceof MessageScreen);
		Phone.key(5);
		Phone.waitFor(MenuScreen.class);
	}

	@Test
	public void exitSavesAndEndsTheMidlet() throws Exception {
		Game game = Phone.game();
		game.thinkTimeSeconds = 300;
		Phone.menu();
		Phone.choose("выход");
		// The wait ends when the emulator no longer lists the MIDlet.
		Phone.waitUntil(() -> !Phone.running(game.midlet));
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Phone.savedGame()));
		// The record starts with the int 20, which load checks (the record in RulesTest that
		// starts with 7 is ignored), and then holds the think time.
		assertEquals(20, saved.readInt());
		assertEquals(300, saved.readInt());
	}
}
