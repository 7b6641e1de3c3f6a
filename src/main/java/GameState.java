/**
 * Holds one board square's contents as two small codes. One is a piece type, where 0 is empty, 1
 * pawn, 2 rook, 5 queen and 6 king as the predicates test. The other is a side, where 0 is none, 1
 * black and 2 white, and both are changed by in-place setters.
 */
public final class GameState {
  public int type = 0; public int side = 0;

  public final void copyFrom(GameState other) { type = other.type; side = other.side; }

  public final boolean isEmpty() { if (type == 0) return true; return false; }

  public final boolean isBlack() { if (side == 1) return true; return false; }

  public final boolean isWhite() { if (side == 2) return true; return false; }

  public final boolean isRook() { if (type == 2) return true; return false; }

  public final boolean isPawn() { if (type == 1) return true; return false; }

  public final boolean isKing() { if (type == 6) return true; return false; }

  public final void reset() { type = 0; side = 0; }

  public final void setQueen() { type = 5; }

  public final void setWhite() { side = 2; }

  public final void setBlack() { side = 1; }

  /**
   * 3 - side swaps 1 and 2, while an empty side stays 0.
   */
  public final void toggleSide() { if (side != 0) side = 3 - side; }

  public final void swapWith(GameState other) { int tmpSide = side; side = other.side; other.side = tmpSide; int tmpType = type; type = other.type; other.type = tmpType; } }
