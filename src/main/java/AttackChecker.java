/**
 * Answers whether a square is hit by one of the piece codes this class looks for, trying
 * knight-style jumps, two pawn diagonals, eight sliding lines and the squares next to
 * board.whiteKing, and returning true on the first hit. isAttacked stores the square's col and row
 * and the board in fields that the private helpers read, so the helpers only give valid answers
 * after isAttacked has set them.
 */
public final class AttackChecker extends GameContext
{
	private int col;
	private int row;
	private Board board;

	public final boolean isAttacked(Board board, int square)
	{
		// Squares are indexed col + row * 8, so the low three bits are the column and the rest the
		// row; e.g. 27 gives col 3, row 3.
		this.col = square & 7;
		this.row = square >> 3;
		this.board = board;

		if (checkKnightJump(-1, -2))
		{
			return true;
		}

		if (checkKnightJump(-1, 2))
		{
			return true;
		}

		if (checkKnightJump(1, -2))
		{
			return true;
		}

		if (checkKnightJump(1, 2))
		{
			return true;
		}

		if (checkKnightJump(-2, -1))
		{
			return true;
		}

		if (checkKnightJump(-2, 1))
		{
			return true;
		}

		if (checkKnightJump(2, -1))
		{
			return true;
		}

		if (checkKnightJump(2, 1))
		{
			return true;
		}
		
		// Only the two squares one row lower (row - 1) are looked at, so piece code 1 attacks
		// toward higher row numbers.
		if (checkPawnAttack(-1))
		{
			return true;
		}

		if (checkPawnAttack(1))
		{
			return true;
		}
		
		if (attacksAlongLine(-1, 0))
		{
			return true;
		}

		if (attacksAlongLine(1, 0))
		{
			return true;
		}

		if (attacksAlongLine(0, -1))
		{
			return true;
		}

		if (attacksAlongLine(0, 1))
		{
			return true;
		}

		if (attacksAlongLine(-1, -1))
		{
			return true;
		}

		if (attacksAlongLine(1, 1))
		{
			return true;
		}

		if (attacksAlongLine(1, -1))
		{
			return true;
		}

		if (attacksAlongLine(-1, 1))
		{
			return true;
		}

		// The column guards stop col + 1 and col - 1 from wrapping into the next row; e.g. col 7 +
		// 1 on row 3 would give index 32, which is col 0 of row 4.
		if (this.col < 7)
		{
			if (this.col + 1 + (this.row + 1) * 8 == board.whiteKing)
			{
				return true;
			}

			if (this.col + 1 + (this.row + 0) * 8 == board.whiteKing)
			{
				return true;
			}

			if (this.col + 1 + (this.row - 1) * 8 == board.whiteKing)
			{
				return true;
			}
		}

		if (this.col + 0 + (this.row + 1) * 8 == board.whiteKing)
		{
			return true;
		}

		if (this.col + 0 + (this.row - 1) * 8 == board.whiteKing)
		{
			return true;
		}

		if (this.col > 0)
		{
			if (this.col - 1 + (this.row + 1) * 8 == board.whiteKing)
			{
				return true;
			}

			if (this.col - 1 + (this.row + 0) * 8 == board.whiteKing)
			{
				return true;
			}

			if (this.col - 1 + (this.row - 1) * 8 == board.whiteKing)
			{
				return true;
			}
		}

		return false;
	}

	private boolean attacksAlongLine(int dx, int dy)
	{
		// zero for straight lines, non-zero for diagonals
		int absSum = dx * dy;

		int currentCol = this.col;
		int currentRow = this.row;

		while (true)
		{
			currentCol += dx;
			currentRow += dy;

			if (currentCol < 0 || currentCol > 7 || currentRow < 0
					|| currentRow > 7)
			{
				break;
			}

			byte piece = board.squares[currentCol + currentRow * 8];

			// The first occupied square ends the walk. Code 5 hits on any line, code 2 only when
			// absSum is zero, code 4 only when it is not, and any other code blocks the line.
			if (piece != 0)
			{
				if (piece == 5)
				{
					return true;
				}

				if (piece == 2)
				{
					if (absSum == 0)
					{
						return true;
					}

					return false;
				}

				if (piece == 4)
				{
					if (absSum != 0)
					{
						return true;
					}

					return false;
				}

				return false;
			}
		}

		return false;
	}

	/**
	 * Tests one offset from (col, row); only piece code 3 on a target inside the board counts.
	 */
	private boolean checkKnightJump(int dx, int dy)
	{
		int curCol = this.col + dx;
		int curRow = this.row + dy;

		if ((curCol <= 7 && curCol >= 0) && (curRow <= 7 && curRow >= 0))
		{
			byte piece = board.squares[curCol + curRow * 8];

			if (piece == 3)
			{
				return true;
			}

			return false;
		}

		return false;
	}
	
	/**
	 * Looks dx columns aside and one row lower for piece code 1.
	 */
	private boolean checkPawnAttack(int dx)
	{
		int curCol = this.col + dx;
		int curRow = this.row - 1;

		if ((curCol <= 7 && curCol >= 0) && (curRow <= 7 && curRow >= 0))
		{
			byte piece = board.squares[curCol + curRow * 8];

			if (piece == 1)
			{
				return true;
			}

			return false;
		}

		return false;
	}
}
