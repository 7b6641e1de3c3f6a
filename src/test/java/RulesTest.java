/*
 * Checks chess rules and engine parts directly, outside the menus: castling, en passant,
 * promotion, pins, the fast Board kept in step with ChessBoard, the engine's choice, an etude
 * take-back and a saved record with a wrong tag. position() builds a ChessBoard from a
 * 64-character layout through the private parseBoard. Phone.moves lists the legal moves of the
 * side at the bottom as names like "e2-e4". Moves are given as Phone.code integers and applied
 * with makeMove on either board.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules under the jobs: moves, the fast board, the engine, take-back and the saved game. */
public class RulesTest {
	/**
	 * Five empty rows, 40 squares, used to pad layouts to 64.
	 */
	static final String EMPTY = "........................................";

	/** A position in ChessBoard's own layout, white to move, with white's castling rights. */
	static ChessBoard position(String layout) throws Exception {
		// Makes sure a game runs, so that Game.getInstance() has one for the tests.
		Phone.game();
		ChessBoard board = new ChessBoard();
		Method parse = ChessBoard.class.getDeclaredMethod("parseBoard", String.class);
		parse.setAccessible(true);
		parse.invoke(board, layout);
		board.whiteCastleKingside = true;
		board.whiteCastleQueenside = true;
		// -1 in both fields leaves no en passant square.
		board.enPassantCol = -1;
		board.enPassantRow = -1;
		return board;
	}

	static String castles(String blackRow, String whiteRow, boolean kingside) throws Exception {
		// Black's first row, black pawns on a7 and h7, five empty rows, then white's first row: 64
		// squares. The queenside right stays on from position(), and only the kingside right
		// follows the argument.
		ChessBoard board = position(blackRow + "p......p" + EMPTY + whiteRow);
		board.whiteCastleKingside = kingside;
		List<String> moves = Phone.moves(board);
		return (moves.contains("e1-g1") ? "O-O " : "") + (moves.contains("e1-c1") ? "O-O-O" : "");
	}

	@Test
	public void castlingNeedsItsRightFreeSquaresAndNoCheck() throws Exception {
		assertEquals("O-O O-O-O", castles("k.......", "R...K..R", true));
		assertEquals("O-O-O", castles("k.......", "R...K..R", false));
		// A bishop on f1 blocks O-O, and a knight on b1 blocks O-O-O.
		assertEquals("O-O-O", castles("k.......", "R...KB.R", true));
		assertEquals("O-O ", castles("k.......", "RN..K..R", true));
		// not out of check, not through an attacked square, not into check
		assertEquals("", castles("k...r...", "R...K..R", true));
		// A rook on f8 attacks f1, which the king crosses, so only O-O-O remains. The d-, c- and
		// g-file rooks below rule out a castling the same way, through d1, c1 or g1.
		assertEquals("O-O-O", castles("k....r..", "R...K..R", true));
		assertEquals("O-O ", castles("k..r....", "R...K..R", true));
		assertEquals("O-O-O", castles("k.....r.", "R...K..R", true));
		assertEquals("O-O ", castles("k.r.....", "R...K..R", true));
	}

	@Test
	public void enPassantOnlyRightAfterTheDoubleStep() throws Exception {
		ChessBoard board = Phone.after("e2e4", "a7a6", "e4e5", "d7d5");
		// Exactly one e5-d6 entry here, and one e4-d5 for a plain capture, so no move is listed
		// twice.
		assertEquals(1, Collections.frequency(Phone.moves(board), "e5-d6"));
		assertEquals(1, Collections.frequency(Phone.moves(Phone.after("e2e4", "d7d5")), "e4-d5"));
		Move move = new Move();
		move.decode(Phone.code("e5d6"));
		board.makeMove(move);
		// The pawn passed on d5 is taken: d5 is empty and d6 white.
		assertEquals(0, board.squares[3][4].type);
		assertTrue(board.squares[3][5].isWhite());
		// Here d7-d5 came two moves earlier, so the right has lapsed.
		assertFalse(Phone.moves(Phone.after("e2e4", "d7d5", "e4e5", "a7a6")).contains("e5-d6"));
		// after a black move without a double step, no pawn takes onto an empty square
		board = position("k.......p.....P." + EMPTY + "....K...");
		move.decode(Phone.code("a7a6"));
		board.makeMove(move);
		// g7-h8 would be a capture onto an empty square, which a7-a6 gives no right to.
		assertTrue(Phone.moves(board).contains("g7-g8"));
		assertFalse(Phone.moves(board).contains("g7-h8"));
	}

	@Test
	public void aPawnOnTheLastRowBecomesAQueen() throws Exception {
		ChessBoard board = position(".......k.P......" + EMPTY + "....K...");
		Board fast = new Board();
		fast.loadFrom(board);
		fast.makeMove(Phone.code("b7b8"));
		// Index 57 is b8 (1 + 8*7), and 5 is the queen's type.
		assertEquals(5, fast.squares[57]);
		Move move = new Move();
		move.decode(Phone.code("b7b8"));
		board.makeMove(move);
		assertEquals(".Q.....k", Phone.layout(board).substring(0, 8));
	}

	@Test
	public void noMoveLeavesTheOwnKingAttacked() throws Exception {
		// the bishop is pinned; d1 and d2 are the rook's, f2 is beside the black king
		assertEquals(Arrays.asList("e1-f1"), Phone.moves(position("...rr..." + EMPTY.substring(8) + "......k.....B.......K...")));
	}

	@Test
	public void fastBoardFollowsTheGameThroughMakeMoveAndMirror() throws Exception {
		String[] game = {"e2e4", "d7d5", "e4d5", "g8f6", "b1c3", "f6d5", "c3d5", "d8d5", "a1b1", "e7e5"};
		ChessBoard board = Phone.after();
		Board fast = new Board();
		fast.loadFrom(board);
		Move move = new Move();
		for (int ply = 0; ply < game.length; ply++) {
			move.decode(Phone.code(game[ply]));
			board.makeMove(move);
			// the fast board plays each side from below, mirrored after every move
			fast.makeMove(Phone.code(game[ply]) ^ (ply % 2 == 0 ? 0 : 0x3838));
			fast.mirror();
			ChessBoard view = new ChessBoard();
			view.copyFrom(board);
			// After white's plies the fast board has been mirrored to black's view, so the
			// reference copy is mirrored too before loadFrom.
			if (ply % 2 == 0) view.mirrorBoard();
			Board fresh = new Board();
			fresh.loadFrom(view);
			// A freshly loaded board must match the one updated move by move in squares, score,
			// kings, castling rights and legal moves.
			assertArrayEquals(game[ply], fresh.squares, fast.squares);
			assertEquals(game[ply], fresh.score, fast.score);
			assertEquals(fresh.whiteKing, fast.whiteKing);
			assertEquals(fresh.blackKing, fast.blackKing);
			assertEquals(fresh.whiteCastle, fast.whiteCastle);
			assertEquals(fresh.blackCastle, fast.blackCastle);
			assertEquals(Phone.moves(fresh), Phone.moves(fast));
		}
	}

	@Test
	public void engineTakesALooseQueen() throws Exception {
		// Black king a8, black queen d5, white knight c3, white king e1; c3-d5 wins the queen.
		ChessBoard board = position("k......." + "................" + "...q...." + "........" + "..N....." + "........" + "....K...");
		Player engine = new IterativePlayer();
		// The think time is set on the running game before the search.
		Game.getInstance().thinkTimeSeconds = 2;
		engine.chooseMove(board);
		assertEquals("c3-d5", Game.moveName(engine.mover.encode()));
	}

	@Test
	public void takeBackInAnEtudeRebuildsFromItsLayout() throws Exception {
		// White moves first and the engine answers, so e2-e4 and its reply make two half-moves.
		Game game = Phone.newGame("один игрок", "этюды", "шторм");
		Phone.tap(4, 1);
		Phone.tap(4, 3);
		Phone.waitForMoves(2);
		Phone.menu();
		Phone.choose("ход назад");
		Phone.waitFor(PlayScreen.class);
		// Taking back the first pair leaves no moves, and the board is rebuilt from the etude's
		// layout, not the standard start.
		assertEquals(0, game.history.count);
		assertEquals("pppqkppppppppppppppppppp........................PPPPPPPPRNBQKBNR", Phone.layout(game.position));
	}

	@Test
	public void savedRecordWithoutTheTagIsIgnored() throws Exception {
		Game game = Phone.game();
		game.thinkTimeSeconds = 5;
		int count = game.history.count;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream record = new DataOutputStream(bytes);
		// The first int is 7, not the 20 the game writes in the exit test, and the 60 in the
		// think-time position would show if the record were read.
		record.writeInt(7);
		record.writeInt(60);
		record.writeBoolean(true);
		record.writeBoolean(true);
		record.writeInt(-1);
		record.writeInt(0);
		// Deleting the save first leaves this record as the only one load can find.
		SaveStore.deleteSave();
		RecordStore store = RecordStore.openRecordStore("3DR.Champion", true);
		store.addRecord(bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();
		// load returns true, yet nothing is taken from the record: the think time stays 5 and the
		// history keeps its count.
		assertTrue(game.storage.load());
		assertEquals(5, game.thinkTimeSeconds);
		assertEquals(count, game.history.count);
	}
}
