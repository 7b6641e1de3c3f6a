/**
 * Records up to 300 moves as encoded ints, ignoring any beyond that, and rebuilds the game
 * position from them. replay reinitialises the position, loads level and reapplies every stored
 * move in order. The side to move follows from count parity, with white on even.
 */
public final class MoveHistory extends GameContext
{
    public int count;
    private int[] moves;
    public int level;

    public MoveHistory()
    {
    	this.count = 0;
    	this.moves = new int[300];
    	this.level = -1;
    }

    public final void reset()
	{
    	this.count = 0;
    	this.level = -1;
	}

	public final void addMove(Move move)
	{
	    if (this.count == 300)
	    {
	    	return;
	    }

	    this.moves[this.count] = move.encode();
	    this.count++;
	}

	public final int getMove(int index)
	{
	    return this.moves[index];
	}

	public final void addMoveCode(int encodedMove)
	{
	    if (this.count == 300)
	    {
	    	return;
	    }

	   this.moves[this.count] = encodedMove;
	   this.count++;
	}

	public final boolean isWhiteToMove()
	{
	    if (this.count % 2 == 0)
	    {
	    	return true;
	    }

	    return false;
	}

	public final void replay()
	{
	    Move move = new Move();

	    super.game.position.initialize();
	    super.game.position.loadLevel(this.level);

	    int count = this.count;

	    for (int i = 0; i < count; i++)
	    {
	    	move.decode(this.moves[i]);
	    	super.game.position.makeMove(move);
	    }
	}

	public final void undoMove()
	{
	    // Two entries are dropped so the same side moves again; with count 0 or 1 nothing is
	    // removed, but the position is still replayed.
	    if (this.count > 1)
	    {
	    	this.count -= 2;
	    }

	    replay();
	}
}
