/**
 * Minimax over mirrored boards. Each level holds its side to move as the low codes, so every score
 * is seen from the root side. Per-ply arrays are filled for indices 1..6 only, so ply must stay
 * within 1..6 and searchDepth at most 6.
 */
public final class Searcher extends Player {
	
	public boolean aborted = false;
	public int searchDepth = 4;
	public int ply = 0;
	
	/**
	 * Each level writes only boards[ply + 1], so deeper levels never overwrite a caller's board.
	 */
	private Board [] moveBoards = new Board[7];
	private Board [] boards = new Board[7];
	private PieceMoveGenerator [] pieceMoves = new PieceMoveGenerator[7];
	private MoveGenerator [] moveLists = new MoveGenerator[7];
	
	private int bound;
	public long deadline = 0;
	
	public Searcher () {
		for (int i = 1; i < 7; i++) {
			moveBoards[i] = new Board();
			boards[i] = new Board();
			pieceMoves[i] = new PieceMoveGenerator();
			moveLists[i] = new MoveGenerator();
		}
	}
	

	private int minimize () {
		/**
		 * Min level: 
		 *   search for moves that 'the enemy' has to make,
		 *   with the same algorithm as for 'our' moves 
		 */
		/* Boolean indicates if ply bottom reached */
		boolean leaf = (searchDepth == ply);
		/**
		 * max score: we want to find a MIN, all scores will decrease
		 */
		int moveCount, bestScore = 999999, score;
		int moves[];
		
		Board nextBoard = moveBoards[ply];
		Board board = boards[ply];
		PieceMoveGenerator pieceGen = pieceMoves[ply];
		MoveGenerator moveGen = moveLists[ply];
		
		// Mirrors in place so the opponent holds the low codes while its moves are generated.
		board.mirror();
		
		if (leaf) {
			pieceGen.generate (board);
			moveCount = pieceGen.moveCount;
			moves = pieceGen.moves;
		} else {
			moveGen.generateMoves (board);
			moveGen.partitionCaptures();
			moveCount = moveGen.moveCount;
			moves = moveGen.moveList;
		}
		
		if (moveCount == 0) {
			if (leaf) {
				/* We reached the search depth, score the board */
				return -board.score;
			} else {
				/* No moves -> 'the enemy' is in check mate! */
				board.mirror();
				if (moveGen.isInCheck())
					return 999999;
				/* We suppose no stale mates occur */
				return 0;
			}
		}
		
		for (int i = 0; i < moveCount; i++) {
			nextBoard.copyFrom (board);
			nextBoard.makeMove (moves[i]);
			// Mirrors back so the next maximize and nextBoard.score see the root side again.
			nextBoard.mirror ();
			if (leaf) {
				score = nextBoard.score;
			} else {
				boards[ply+1].copyFrom (nextBoard);
				ply++;
				score = maximize ();
				ply--;
			}
			
			/* Update bestScore if score is lower */
			if (score < bestScore) {
				bestScore = score;
				/* Alpha-beta pruning */
				if (score <= bound) {
					return bestScore;
				}
			}
			
			/* leave when thinking to long */
			if (this.aborted) break;
		}
		
		return bestScore;
	}
	
	
	private int maximize () {
		/**
		 * Max level: 
		 *   search for moves 'we' can make.
		 *   if ply == searchDepth we evaluate the board,
		 *   otherwise we call minimize () 
		 */

		/* Boolean indicates if ply bottom reached */
		boolean leaf = (searchDepth == ply);
		/**
		 * max score: we want to find a MAX, all scores will bounce up
		 */
		int moveCount, bestScore = -999999, score;
		int moves[];
		
		Board nextBoard = moveBoards[ply];
		Board board = boards[ply];
		PieceMoveGenerator pieceGen = pieceMoves[ply];
		MoveGenerator moveGen = moveLists[ply];
		
		if (leaf) {
			pieceGen.generate (board);
			moveCount = pieceGen.moveCount;
			moves = pieceGen.moves;
		} else {
			moveGen.generateMoves (board);
			moveGen.partitionCaptures();
			moveCount = moveGen.moveCount;
			moves = moveGen.moveList;
		}

		if (moveCount == 0) {
			if (leaf) {
				/* We reached the search depth, score the board */
				return board.score;
			} else {
				/* No moves -> 'we' are in check mate! */
				board.mirror();
				if (moveGen.isInCheck())
					return -999999;
				/* We suppose no stale mates happen */
				return 0;
			}
		}

		for (int i = 0; i < moveCount; i++) {
			// make a move
			nextBoard.copyFrom (board);
			nextBoard.makeMove (moves[i]);
			// score it
			if (leaf) {
				score = nextBoard.score;
			} else {
				boards[ply+1].copyFrom (nextBoard);
				ply++;
				score = minimize ();
				ply--;
			}
			// update bestScore if score is higher
			if (score > bestScore) {
				bestScore = score;
			}
			
			/* leave when thinking to long */
			if (this.aborted) break;
		}

		return bestScore;
	}


	private int rootMinimize () {
		/**
		 * Min level: 
		 *   search for moves that 'the enemy' has to make,
		 *   with the same algorithm as for 'our' moves 
		 */
		/* Boolean indicates if ply bottom reached */
		boolean leaf = (searchDepth == ply);
		/**
		 * max score: we want to find a MIN, all scores will decrease
		 */
		int moveCount, bestScore = 999999, score;
		
		Board nextBoard = moveBoards[ply];
		Board board = boards[ply];
		MoveGenerator moveGen = moveLists[ply];
		
		board.mirror();
		
		moveGen.generateMoves (board);
		moveGen.sortMoves (board);

		if ((moveCount = moveGen.moveCount) == 0) {
			/* No moves -> 'the enemy' is in check mate! */
			board.mirror();
			if (moveGen.isInCheck())
				return 999999;
			/* We suppose no stale mates happen */
			return 0;
		}
		
		for (int i = 0; i < moveCount; i++) {
			
			// The deadline is checked only here, before each opponent reply at the root, and never
			// at depth 2, so depth 2 always finishes.
			if (searchDepth > 2) {
				if (System.currentTimeMillis() > this.deadline) {
					this.aborted = true;
				}
			}
			
			/* Leave when aborted (and don't spend time to calculate BestScore */
			if (this.aborted) break;
			
			nextBoard.copyFrom (board);
			nextBoard.makeMove (moveGen.moveList[i]);
			nextBoard.mirror ();
			if (leaf) {
				score = nextBoard.score;
			} else {
				boards[ply+1].copyFrom (nextBoard);
				ply++;
				score = maximize ();
				ply--;
			}

			if (score < bestScore) {
				/* Update bestScore if score is lower */
				bestScore = score;
				if (score <= bound) {
					/* Alpha-beta pruning */
					return bestScore;
				}
			}
		}
		
		return bestScore;
	}
	
	
	public final void chooseMove (ChessBoard chessBoard) {

		/* Reset the search */
		this.aborted = false;
		// Search state starts at ply 1 because index 0 of the per-ply arrays is never filled.
		ply = 1;

		// Resets statistics slots 0..9; PieceMoveGenerator counts its calls in slot 1.
		for (int i = 0; i < 10; i++)
			this.game.counters[i] = 0;

		Board nextBoard = moveBoards[ply];
		Board board = boards[ply];
		MoveGenerator moveGen = moveLists[ply];
		
		/* Prepare root state */
		board.loadFrom (chessBoard);
		moveGen.generateMoves (board);
		moveGen.sortMoves (board);
		int score;
		int i, moveCount, 
			bestScore = -999999, secondScore = -999999, 
			secondIndex = 0, bestIndex = 0;
		moveCount = moveGen.moveCount;
		
		for (i = 0; i < moveCount; i++) {
			// Each root move needs only to show whether it beats the current second-best score.
			bound = secondScore;
			nextBoard.copyFrom (board);
			nextBoard.makeMove (moveGen.moveList[i]);

			/**
			 * Search will start with rootMinimize() of the 
			 * ( = maximize() of the enemy's) search 'tree'
			 * after the move at this depth 
			 */
			boards[ply+1].copyFrom (nextBoard);
			ply++;
			score = rootMinimize ();
			ply--;
			/* An aborted search has no score for this move */
			if (!this.aborted && score > secondScore) {
				if (score > bestScore) {
					secondScore = bestScore;
					bestScore = score;
					/* store higher */
					secondIndex = bestIndex;
					bestIndex = i;
				} else {
					secondScore = score;
					secondIndex = i;
				}
			}
			
			/* Leave when aborted */
			if (this.aborted) break;
		}
		
		/* When scores are very close, introduce random variation */
		if (bestScore - secondScore < 20)
			if (this.game.random.nextInRange (0, 100) > 50)
				bestIndex = secondIndex;
		
		this.mover.decode (moveGen.moveList[bestIndex]);
	}


}
