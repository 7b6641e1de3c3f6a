/**
 * Chooses a move by iterative deepening: it runs the Searcher at depths 2 to 6 under a deadline
 * and keeps the move from the deepest search that finished.
 */
public final class IterativePlayer extends Player {
	
	private Searcher searcher = new Searcher (); 

	
	public final void chooseMove (ChessBoard chessBoard) {

		long start = System.currentTimeMillis ();
		// The deadline is the full think time, and the Searcher checks it while it runs.
		searcher.deadline = start + this.game.thinkTimeSeconds*1000;
		
		/**
		 * Iterative search from ply 2 up to ply 6
		 */
		
		int depth = 2;
		while (depth < 7) {
			searcher.searchDepth = depth++;
			long now = System.currentTimeMillis ();
			searcher.chooseMove (chessBoard);
			/* When aborted, keep the move of the previous depth */
			if (searcher.aborted) {
				Game.log ("ChTh7["+(depth-1)+"].abort()");
				break;
			}
			this.mover.copyFrom (searcher.mover);
			// This holds the time the last depth took, in milliseconds.
			long timeLeft = System.currentTimeMillis () - now;
			Game.log ("ChTh7["+(depth-1)+"].findBestMove = "+this.mover.toString()+" by "+timeLeft+" ms");
			this.game.currentDepth = depth-1;
			this.game.lastSearchTime = timeLeft;
			// No deeper search starts once a third of the think time has passed; with 5 seconds, 5
			// / 3 = 1, so that is one whole second.
			if ((System.currentTimeMillis() - start) / 1000 >= (this.game.thinkTimeSeconds/3))
				break;
		}

		long elapsed = System.currentTimeMillis () - start;
		Game.log ("findBestMove = "+this.mover.toString()+" by "+elapsed+" ms");
		
	}



}
