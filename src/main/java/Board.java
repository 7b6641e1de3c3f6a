/**
 * Holds a 64-square chess position with a material-plus-placement score, kept from White's view,
 * for the engine's search. loadFrom fills it from a ChessBoard and computes the score in full.
 * copyFrom lets preallocated boards be reused at each search ply. makeMove applies a move for the
 * side using codes below 16 and updates the score incrementally. mirror flips ranks and colours,
 * so the side to move is always the one makeMove handles. A square index is file + rank * 8, with
 * rank 0 as White's back rank.
 */
public final class Board extends GameContext {
	/** Position evaluation */
	public int score = 0;
	/** Castling rights of White (bit 1: kingside, bit 2: queenside) */
	public byte whiteCastle;
	/** Castling rights of Black (bit 1: kingside, bit 2: queenside) */
	public byte blackCastle;
	/** Position of the square where pawn may capture to enpassant */
	public byte enPassantSquare = 0;
	/** Position of the white king */
	public byte whiteKing;
	/** Position of the black king */
	public byte blackKing;

	/**
	 * Piece codes: 1 pawn, 2 rook, 3 knight, 4 bishop, 5 queen, 6 king;
	 * black pieces have 16 added
	 */
	public byte squares[] = new byte[64];

	
    // bonus table A (pawn)
	private int [] bonusTableA = {
/*	0   1   2   3   4   5   6   7	*/
	0,  0,  0,  0,  0,  0,  0,  0,
	0,  0,  0,  0,  0,  0,  0,  0,
	0,  0,  1,  4,  4,  1,  0,  0,
	2,  2,  3,  10, 10, 3,  2,  2,
	5,  5,  7,  11, 11, 7,  5,  5,
	8,  8,  10, 15, 15, 10, 8,  8,
	30, 30, 32, 35, 35, 32, 30, 30,
	90, 90, 90, 90, 90, 90, 90, 90
	};

    // bonus table B (other pieces)
	private int [] bonusTableB = {
/*	0   1   2   3   4   5   6   7	*/
	0,  2,  4,  6,  6,  4,  2,  0,
	2,  4,  6,  8,  8,  6,  4,  2,
	4,  6,  8, 10, 10,  8,  6,  4,
	6,  8, 10, 12, 12, 10,  8,  6,
	6,  8, 10, 12, 12, 10,  8,  6,
	4,  6,  8, 10, 10,  8,  6,  4,
	2,  4,  6,  8,  8,  6,  4,  2,
	0,  2,  4,  6,  6,  4,  2,  0,
	};

    /**
     * Load with values from a Chessboard
     */
	public final void loadFrom (ChessBoard chessBoard) {
	
		int col, row, index;
		for (col = 0; col < 8; col++)
			for (row = 0; row < 8; row++) {
				// Column is the file and row the rank, e.g. col 4, row 0 gives index 4.
				index = col + (row * 8);
				squares[index] = 0;
				// Piece types 1 to 6 are copied as they are, and any other type leaves the square
				// empty.
				switch (chessBoard.squares[col][row].type) {
				case 1:
					squares[index] = 1;
					break;
				case 2:
					squares[index] = 2;
					break;
				case 3:
					squares[index] = 3;
					break;
				case 4:
					squares[index] = 4;
					break;
				case 5:
					squares[index] = 5;
					break;
				case 6:
					squares[index] = 6;
					// King squares are recorded here, so later code can find each king without
					// scanning the board.
					if (chessBoard.squares[col][row].isBlack())
						blackKing = (byte) index;
					else
						whiteKing = (byte) index;
					break;
				default:
					squares[index] = 0;
					break;
				}
				// Black pieces get bit 16 set on top of their type, e.g. a black knight becomes 3
				// | 16 = 19.
				if (chessBoard.squares[col][row].isBlack())
					squares[index] |= 16;
			}
		
		// Bit 1 is kingside and bit 2 queenside; both sides start from 0, so rights not set on the
		// ChessBoard are cleared.
		whiteCastle = 0;
		if (chessBoard.whiteCastleKingside)
			whiteCastle |= 1;
		if (chessBoard.whiteCastleQueenside)
			whiteCastle |= 2;
		blackCastle = 0;
		if (chessBoard.blackCastleKingside)
			blackCastle |= 1;
		if (chessBoard.blackCastleQueenside)
			blackCastle |= 2;
		
		// The column and row become a single index, e.g. column 4, row 2 gives 20.
		enPassantSquare = (byte) (
				chessBoard.enPassantCol + (chessBoard.enPassantRow * 8));
		
		// This must run last, because the score is read from the squares just filled.
		computeScore ();
	}

	
	/**
	 * Compute (a) complete position value
	 *
	 */
	private void computeScore () {
		// Rebuilds the score from scratch: White material plus table bonus is added, and Black's
		// is subtracted. Black bonuses use index 63 - index, so they are read from Black's own
		// side, e.g. a White pawn on index 27 adds 100 + 10 = 110.
		score = 0;
		for (int col = 0; col < 8; col++)
			for (int row = 0; row < 8; row++) {
				int index = col + (row * 8);
				byte piece = squares[index];
				switch (piece) {
					case 1:
						score += 100 + bonusTableA [index];
						break;
					case 3:
						score += 300 + bonusTableB [index];
						break;
					case 4:
						score += 300 + bonusTableB [index];
						break;
					case 2:
						score += 500 + bonusTableB [index];
						break;
					case 5:
						score += 900 + bonusTableB [index];
						break;
						
	
					case 17:	
						score -= 100 + bonusTableA [63-index];
						break;
					case 18:
						score -= 500 + bonusTableB [63-index];
						break;
					case 19:
						score -= 300 + bonusTableB [63-index];
						break;
					case 20:
						score -= 300 + bonusTableB [63-index];
						break;
					case 21:
						score -= 900 + bonusTableB [63-index];
						break;
					case 22:
						// Kings add or subtract a flat 10000 with no placement bonus, so the two
						// cancel while both are on the board.
						score -= 10000;					
						break;
	
					case 6:
						score += 10000;
						break;
	
					case 0:
						break;
	
					default:
						break;
					
				}
			}
	}

	
	/**
	 * Load with values from another Board() ...
	 */
	public final void copyFrom (Board other) {
	
		// Every field is copied, so the target board needs no loadFrom or computeScore afterwards.
		System.arraycopy (other.squares, 0, squares, 0, 64);
		score = other.score;

		whiteCastle = other.whiteCastle;
		blackCastle = other.blackCastle;
		enPassantSquare = other.enPassantSquare;
		
		whiteKing = other.whiteKing;
		blackKing = other.blackKing;
	}

	
	/**
	 * Swap playing sides, so we can always search down ...
	 */
	public final void mirror () {
		byte temp;
	
		// Bit 16 swaps a piece's colour. XOR with 0x38 (56) maps rank r to rank 7 - r on the same
		// file, e.g. 12 swaps with 52.
		int junctionMask = 16;
		int swapMask = 0x38;
		
		// Only indices 0 to 31 are visited; each pairs with a distinct index in ranks 4 to 7, so
		// every pair is swapped exactly once.
		for (int index0 = 0; index0 < 32; index0++) {
			int index1 = index0 ^ swapMask;
			temp = squares[index0];
			squares[index0] = squares[index1];
			// Empty squares stay 0; toggling them would create a phantom piece code 16.
			if (squares[index0] != 0)
				squares[index0] ^= junctionMask;
			if (temp != 0)
				temp ^= junctionMask;
			squares[index1] = temp;
	
		}
	
		// Update castling info
		temp = whiteCastle;
		whiteCastle = blackCastle;
		blackCastle = temp;
		// The en passant square is flipped the same way; the no-square value 127 becomes 71, which
		// still matches no board index.
		enPassantSquare ^= swapMask;
		
		// Negating the score keeps it from the view of the side now at the bottom.
		score = -score;
		// The kings swap roles and are rank-flipped, just as the squares they stand on were.
		temp = (byte) (blackKing ^ swapMask);
		blackKing = (byte) (whiteKing ^ swapMask);
		whiteKing = temp;
	
	}
	

	/**
	 * Make a move encoded as from * 256 + to, updating the score
	 */
	public final void makeMove (int move) {
	
		int to, from, fromRank, fromColumn, toRank, toColumn;
		// 127 marks "no en passant square" and is kept unless this move is a double pawn step.
		byte newEnPassantSquare = 127;
	
		// A move is from * 256 + to, e.g. 3100 decodes to from 12 and to 28.
		from = move >> 8;
		to = move & 255;
	
		byte piece = squares[from];
	
		fromColumn = from & 7;
		fromRank = from >> 3;
		toColumn = to & 7;
		toRank = to >> 3;
	
		// Capturing a Black piece removes its material and bonus from Black's total, so White's
		// score rises by the same amount.
		switch (squares[to]) {
	
			case 17:
				score += 100 + bonusTableA [63 - to];
				break;
			case 19:
				score += 300 + bonusTableB [to];
				break;
				
			case 20:
				score += 300 + bonusTableB [to];
				break;
	
			case 18:
				score += 500 + bonusTableB [to];
				break;
	
			case 21:
				score += 900 + bonusTableB [to];
				break;
	
			case 22:
				score += 10000 + bonusTableB [to];
				break;
	
		}
	
		// Move the piece
		squares[to] = squares[from];
		squares[from] = 0;
	
		// A pawn moves from one pawn-table square to another, so the old bonus is removed before
		// the new one is added.
		if (piece == 1) {
			score -= bonusTableA [from];
			// promotion
			if (toRank == 7) {
				squares[to] = 5;
				// Promoting to a queen adds 800, which is the gap between queen (900) and pawn
				// (100).
				score += 800;
			} else {
				score += bonusTableA [to];
			}
			// check enPassant
			if (enPassantSquare == to) {
				squares[to - 8] = 0;
				score += 100 + bonusTableA [63 - (to - 8)];
			}
			// record enPassant
			newEnPassantSquare = 127;
			// A double step from rank 1 to rank 3 marks the skipped square, e.g. a pawn reaching
			// 28 sets 20.
			if (fromRank == 1 && toRank == 3)
				newEnPassantSquare = (byte) (to - 8);
		} else {
			// remove BONUS for current position
			score -= bonusTableB [from];
			// add BONUS for next position
			score += bonusTableB [to];
	
		}
		// Handle castling
	
		if (piece == 6) {
			// A king on its start square moving two files is castling, so the rook jumps as well:
			// h1 (7) to f1 (5), or a1 (0) to d1 (3).
			if (fromColumn == 4 && fromRank == 0) {
				if (toColumn == 6) {
					// SHORT
					squares[7] = 0;
					squares[5] = 2;
				}
				if (toColumn == 2) {
					// LONG
					squares[0] = 0;
					squares[3] = 2;
				}
			}
			// Any king move removes both White castling rights.
			whiteCastle = 0;
			whiteKing = (byte) to;
		}
		// Capturing on a8 (56) clears Black's queenside bit, and capturing on h8 (63) clears the
		// kingside bit.
		if (to == 56) {
			blackCastle &= 0xfd;
		}
		if (to == 63) {
			blackCastle &= 0xfe;
		}
	
		// Update castling status
		if (piece == 2) {
			if (from == 0)
				whiteCastle &= 0xfd;
			if (from == 7)
				whiteCastle &= 0xfe;
		}
		
		this.enPassantSquare = newEnPassantSquare;
	}
	
	/**
	 * Logs the board with rank 7 printed first; White pieces are upper case, Black lower case and
	 * empty squares dots.
	 */
	public final void dump () {
		Game.log ("FastBoard.dump()");
		for (int rank = 0; rank < 8; rank++) {
			String line = " |";
			for (int file = 0; file < 8; file++) {
				switch (this.squares [file + ((7 - rank) * 8)]) {
					case 1:
						line += "P";
						break;
					case 3:
						line += "N";
						break;
					case 4:
						line += "B";
						break;
					case 2:
						line += "R";
						break;
					case 5:
						line += "Q";
						break;
					case 6:
						line += "K";
						break;

					case 17:
						line += "p";
						break;
					case 19:
						line += "n";
						break;
					case 20:
						line += "b";
						break;
					case 18:
						line += "r";
						break;
					case 21:
						line += "q";
						break;
					case 22:
						line += "k";
						break;
					case 0:
						line += ".";
						break;
					default:
						break;
				}
			}
			Game.log (line+"|");
		}
	}
    
}
