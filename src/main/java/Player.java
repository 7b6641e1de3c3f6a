/**
 * Base player that holds the chosen move in mover; by default it decodes a random legal move from
 * the current position.
 */
public class Player extends GameContext {

	public Move mover = new Move();

	public final void chooseRandomMove (ChessBoard chessBoard) {
		Board board = new Board ();
		MoveGenerator moveGen = new MoveGenerator ();
		
		board.loadFrom (chessBoard);
		moveGen.generateMoves (board);
		
		int moveCount = moveGen.moveCount;
		// The generated move list is indexed with nextInt() % moveCount.
		int moveIndex = this.game.random.nextInt() % moveCount;
		this.mover.decode (moveGen.moveList[moveIndex]);
	}
	

	public void chooseMove (ChessBoard chessBoard) {
		/**
		 * The default player chooses a random move;
		 * subclasses override this method
		 */
		this.chooseRandomMove (chessBoard);
	}
	
	
}
