import javax.microedition.lcdui.Graphics;

// Animates the result of the current player's move and then applies it
// to the game board.
public final class AnimationScreen extends Screen {
    // The state of the board prior to the last move
    private ChessBoard board = new ChessBoard();
    // The piece being moved
    private chesspart piece = new chesspart();
    // The move being made
    private Move cursor = new Move();

    public AnimationScreen() {
    }

    public final void reset() {
        frameCount = 0;
        needsRedraw = true;

        board.copyFrom(App.chessBoard);

        cursor.copyFrom(((Player) App.player).mover);

        if (App.flipped && App.engineWhite) {
            cursor.fromCol = 7 - cursor.fromCol;
            cursor.fromRow = 7 - cursor.fromRow;
            cursor.toCol = 7 - cursor.toCol;
            cursor.toRow = 7 - cursor.toRow;
        }

        piece.copyFrom(board.squares[cursor.fromCol][cursor.fromRow]);

        board.squares[cursor.fromCol][cursor.fromRow].reset();
    }

    public final void paintPlaceholder(Graphics g) {
        if (frameCount == 0) {
            Graphics bufferGfx = App.backBuffer.getGraphics();

            App.boardView.draw(bufferGfx, board);
        }

        if (frameCount > 5) {
            App.boardView.draw(g, App.chessBoard);

            return;
        }

        if (frameCount == 5) {
            cursor.copyFrom(((Player) App.player).mover);

            if (App.flipped || App.engineTurn) {
                if (App.flipped && App.engineWhite) {
                    App.chessBoard.flipBoard();
                    App.chessBoard.makeMove(((Player) App.player).mover);
                    App.chessBoard.flipBoard();
                } else {
                    App.chessBoard.makeMove(cursor);
                }

                App.boardView.draw(g, App.chessBoard);
            } else {
                cursor.fromCol = 7 - cursor.fromCol;
                cursor.toCol = 7 - cursor.toCol;
                cursor.flip();

                App.chessBoard.flipBoard();
                App.chessBoard.makeMove(cursor);
                App.chessBoard.flipBoard();

                App.boardView.draw(g, App.chessBoard);
            }

            return;
        }

        g.drawImage(App.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

        App.boardView.drawMove(g, piece, cursor, frameCount * 20);
    }

    public final void tick() {
        frameCount++;

        if (frameCount == 7) {
            if (App.flipped && App.engineWhite) {
                App.chessBoard.flipBoard();
            }
            if (!App.flipped) {
                if (!App.engineTurn) {
                    App.chessBoard.flipBoard();
                }
            }

            App.showScreen(21);
        }
    }
}
