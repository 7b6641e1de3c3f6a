public final class GameState {
  public int stage = 0; public int side = 0;

  public final void copyFrom(GameState other) { stage = other.stage; side = other.side; }

  public final boolean isStageZero() { if (stage == 0) return true; return false; }

  public final boolean isSideOne() { if (side == 1) return true; return false; }

  public final boolean isSideTwo() { if (side == 2) return true; return false; }

  public final boolean isStageTwo() { if (stage == 2) return true; return false; }

  public final boolean isStageOne() { if (stage == 1) return true; return false; }

  public final boolean isStageSix() { if (stage == 6) return true; return false; }

  public final void reset() { stage = 0; side = 0; }

  public final void setStageFive() { stage = 5; }

  public final void setSideTwo() { side = 2; }

  public final void setSideOne() { side = 1; }

  public final void toggleSide() { if (side != 0) side = 3 - side; }

  public final void swapWith(GameState other) { int tmpSide = side; side = other.side; other.side = tmpSide; int tmpStage = stage; stage = other.stage; other.stage = tmpStage; } }
