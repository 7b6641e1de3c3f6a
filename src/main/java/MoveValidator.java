/**
 * Decides on a scratch copy whether white has no legal moves, and sets checkmate when the mirrored
 * copy's blackKing square is attacked. Black is handled by mirroring the position, running the
 * white test and mirroring it back.
 */
public final class MoveValidator extends GameContext {
  public boolean checkmate = false;

  public final boolean whiteHasNoMoves(ChessBoard position) {
    Board staging = new Board(); MoveGenerator generator = super.game.moveGenerator; AttackChecker attackChecker = new AttackChecker();
    this.checkmate = false; staging.loadFrom(position);
    generator.generateMoves(staging); boolean noMoves; if (noMoves = generator.moveCount == 0) {
      staging.mirror(); if (attackChecker.isAttacked(staging, staging.blackKing)) checkmate = true; }

    return noMoves; }

  public final boolean blackHasNoMoves(ChessBoard position) { position.mirrorBoard(); boolean result = this.whiteHasNoMoves(position); position.mirrorBoard(); return result; } }
