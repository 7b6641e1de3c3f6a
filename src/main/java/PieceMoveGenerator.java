/**
 * Generates only capture moves for the pieces coded 1 to 15, plus pawn moves onto the en passant
 * square. This smaller move set serves the leaf plies of the Searcher. generate scans every square
 * and, for each such piece, calls a per-piece routine. Those routines share the file, rank and
 * board fields, and addMove reads the current file and rank as the from-square.
 */
public final class PieceMoveGenerator extends GameContext {

	/**
	 * Holds at most 200 encoded moves; moveCount is reset at the start of each generate call.
	 */
	public int[] moves = new int[200];
	public int moveCount = 0;

	/** Board in this branch */	
	private Board board = null;
	/** File of controlled square */
	private int file;
	/** Rank of controlled square */
	private int rank;
	/** SquareIndex */
	private int square;
	

	public final void generate (Board board) {
		moveCount = 0;
		this.game.counters [1]++;
		this.board = board;
		// square rises in step with the rank and file loops, so it always equals file + rank * 8.
		square = 0;
		for (rank = 0; rank < 8; rank++) {
			for (file = 0; file < 8; file++) {
				byte piece = this.board.squares [square];
				// Only codes 1 to 15 are generated; pieces with bit 16 set belong to the other
				// side.
				if ((piece > 0) && (piece < 16)) switch (piece) {
					case 1:
						generatePawnMoves ();
						break;
					case 3:
						generateKnightMoves ();
						break;
					case 2:
						generateRookMoves ();
						break;
					case 6:
						generateKingMoves ();
						break;
					case 5:
						generateQueenMoves ();
						break;
					case 4:
						generateBishopMoves ();
						break;
				}
				square++;
			}
		}
	}
	
	
	/**
	 * f and r give the target square, and the from-square comes from the loop's current file and
	 * rank.
	 */
	private void addMove (int f, int r) {
		// move encoded as from * 256 + to
		int move = ( (file + (rank * 8) ) * 256 ) + ( ( f + ( r * 8 ) ) );
		// Once 200 moves are stored, any further moves are not recorded.
		if (moveCount < 200) {
			moves [moveCount] = move;
			moveCount++;
		} 
	}


	private void addPawnCapture (int df) {
		int f = file + df;
		int r = rank + 1;
		if (r > 7) return;
		if (f > 7 || f < 0) return;
		// A pawn captures one rank forward onto a square whose code is 16 or more.
		if (board.squares[f + (r * 8)] >= 16) addMove (f, r);
		// The en passant target is empty, so it is checked by index, not by the piece it holds.
		if (f + (r * 8) == board.enPassantSquare)
			addMove (f, r);
	}


	private void generatePawnMoves () {
		if (rank < 7) {
			addPawnCapture (-1);
			addPawnCapture (1);
		}
	}


	private void tryStep (int df, int dr) {
		int f = file + df;
		int r = rank + dr;
		if (f > 7 || f < 0 || r > 7 || r < 0) return;
		// A knight or king step is kept only when it lands on a piece coded 16 or more.
		if (board.squares[f + (r * 8)] >= 16) addMove (f, r);
	}


	private void generateKnightMoves () {
		tryStep (-2, +1);
		tryStep (+2, +1);
		tryStep (-1, +2);
		tryStep (+1, +2);
		tryStep (-1, -2);
		tryStep (+1, -2);
		tryStep (-2, -1);
		tryStep (+2, -1);
	}


	private void slide (int df, int dr) {
		int curFile = file;
		int curRank = rank;
		while (true) {
			curFile += df;
			curRank += dr;
			if (curFile < 0 || curFile > 7) return;
			if (curRank < 0) return;
			if (curRank > 7) return;
			// The slide stops at the first occupied square and records it only when that square
			// holds a piece coded 16 or more.
			if (board.squares[curFile + (curRank * 8)] >= 16) {
				addMove (curFile, curRank);
				return;
			}
			if (board.squares[curFile + (curRank * 8)] != 0) return;
		}
	}


	private void generateRookMoves () {
		slide (-1, 0); // W
		slide (+1, 0); // E
		slide (0, -1); // S
		slide (0, +1); // N
	}


	private void generateBishopMoves () {
		slide (-1, -1); // SW
		slide (+1, -1); // SE
		slide (+1, +1); // NE
		slide (-1, +1); // NW
	}
	

	private void generateQueenMoves () {
		generateRookMoves ();
		generateBishopMoves ();
	}


	private void generateKingMoves () {
		
		tryStep (-1, -1); 
		tryStep (0, -1);
		tryStep (+1, -1);
		
		tryStep (-1, 0);
		tryStep (+1, 0);
		
		tryStep (-1, +1);
		tryStep (0, +1);
		tryStep (+1, +1);
	}
}
