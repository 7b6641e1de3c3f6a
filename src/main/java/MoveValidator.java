public final class MoveValidator extends GameContext {
  public boolean valid = false;

  public final boolean applyMove(ChessBoard position) {
    Board staging = new Board(); MoveGenerator generator = super.game.moveGenerator; AttackChecker attackChecker = new AttackChecker();
    this.valid = false; staging.loadFrom(position);
    generator.generateMoves(staging); boolean noMoves; if (noMoves = generator.moveCount == 0) {
      staging.mirror(); if (attackChecker.isAttacked(staging, staging.blackKing)) valid = true; }

    return noMoves; }

  public final boolean tryMove(ChessBoard position) { position.mirrorBoard(); boolean result = this.applyMove(position); position.mirrorBoard(); return result; } }
