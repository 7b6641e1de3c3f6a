/*
 * Slides the move held in game.player.mover across the board and then commits it to game.position.
 * reset snapshots the position with the moving piece lifted off its source square.
 * paintPlaceholder draws that snapshot with the piece in flight for frames 0 to 4, applies the
 * move at frame 5 and shows the updated position afterwards. tick counts frames and, at frame 7,
 * restores the board orientation and dispatches 21.
 */
import javax.microedition.lcdui.Graphics;

// Animates the result of the current player's move and then applies it
// to the game board.
public final class AnimationScreen extends Screen {
    // The state of the board prior to the last move
    private ChessBoard board = new ChessBoard();
    // The piece being moved
    private GameState piece = new GameState();
    // The move being made
    private Move cursor = new Move();

    public AnimationScreen() {
    }

    public final void reset() {
        frameCount = 0;
        needsRedraw = true;

        board.copyFrom(game.position);

        cursor.copyFrom(game.player.mover);

        // When the engine plays white, the mover's coordinates are mirrored with 7 - v for
        // display; for example fromCol 1 becomes 6.
        if (game.whiteToMove && game.engineWhite) {
            cursor.fromCol = 7 - cursor.fromCol;
            cursor.fromRow = 7 - cursor.fromRow;
            cursor.toCol = 7 - cursor.toCol;
            cursor.toRow = 7 - cursor.toRow;
        }

        piece.copyFrom(board.squares[cursor.fromCol][cursor.fromRow]);

        // Clearing the source square on the copy leaves an empty square behind the animated piece
        // in the background painted at frame 0.
        board.squares[cursor.fromCol][cursor.fromRow].reset();
    }

    public final void paintPlaceholder(Graphics g) {
        if (frameCount == 0) {
            Graphics bufferGfx = game.backBuffer.getGraphics();

            game.renderer.paint(bufferGfx, board);
        }

        if (frameCount > 5) {
            game.renderer.paint(g, game.position);

            return;
        }

        if (frameCount == 5) {
            // The mirrored copy made in reset is discarded, so each branch below converts the raw
            // mover itself.
            cursor.copyFrom(game.player.mover);

            if (game.whiteToMove || game.engineBlack) {
                if (game.whiteToMove && game.engineWhite) {
                    game.position.flipBoard();
                    game.position.makeMove(game.player.mover);
                    game.position.flipBoard();
                } else {
                    game.position.makeMove(cursor);
                }

                game.renderer.paint(g, game.position);
            } else {
                cursor.fromCol = 7 - cursor.fromCol;
                cursor.toCol = 7 - cursor.toCol;
                cursor.flip();

                game.position.flipBoard();
                game.position.makeMove(cursor);
                game.position.flipBoard();

                game.renderer.paint(g, game.position);
            }

            return;
        }

        g.drawImage(game.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Progress runs 0, 20, 40, 60, 80 over frames 0 to 4.
        game.renderer.drawMove(g, piece, cursor, frameCount * 20);
    }

    public final void tick() {
        frameCount++;

        // These flips pair with the ones PlayScreen.reset makes under the same two conditions.
        if (frameCount == 7) {
            if (game.whiteToMove && game.engineWhite) {
                game.position.flipBoard();
            }
            if (!game.whiteToMove) {
                if (!game.engineBlack) {
                    game.position.flipBoard();
                }
            }

            game.dispatch(21);
        }
    }
}
