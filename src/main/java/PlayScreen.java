/*
 * Lets a human pick and make a move, or steps the engine through choosing one, and then dispatches
 * 20. reset fills the shared moveGenerator with the moves for the side to move and reorients
 * game.position when black is human or white is the engine. Key and pointer input move cursorX and
 * cursorY and go through confirmSelection, which either selects a piece or stores a legal move in
 * game.player.mover. The cached board is repainted only when needsRedraw is set, but the pulsing
 * cursor is drawn every frame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PlayScreen extends Screen {
    // Cursor board coords
    public int cursorX = 4, cursorY = 1;
    // Piece selection coords
    public int selectedX, selectedY;

    private boolean showStats = false;

    // Board for move generation
    private Board board = new Board();
    // Reference to the shared move generator
    private MoveGenerator moveGenerator = game.moveGenerator;

    public PlayScreen() {
    }

    public final void reset() {
        super.reset();
        // -1 marks no selection, and paintSelection draws nothing while selectedX is negative.
        selectedX = -1;
        selectedY = -1;
        frameCount = 0;
        needsRedraw = true;

        // For a human black player, moves are generated on a mirrored copy. The position is then
        // flipped for display, and mirrorMoveColumns mirrors the columns of every generated move.
        if (!game.whiteToMove && !game.engineBlack) {
            game.position.mirrorBoard();
            board.loadFrom(game.position);
            moveGenerator.generateMoves(board);

            game.position.mirrorBoard();
            game.position.flipBoard();

            mirrorMoveColumns();
        } else {
            board.loadFrom(game.position);
            moveGenerator.generateMoves(board);
        }

        // AnimationScreen.tick undoes both flips made here at frame 7, testing the same
        // conditions.
        if (game.whiteToMove && game.engineWhite) {
            game.position.flipBoard();
        }

        System.gc();
    }

    public final void paintPlaceholder(Graphics g) {
        if (frameCount == 0) {
            Graphics bufferGfx = game.backBuffer.getGraphics();

            game.renderer.paint(bufferGfx, game.position);
        }

        if (needsRedraw) {
            g.drawImage(game.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            paintSelection(g);

            if (showStats) {
                paintStats(g);
            }

            needsRedraw = false;
        }

        paintCursor(g);
    }

    private void paintCursor(Graphics g) {
        int wSq = game.renderer.squareWidth;
        int hSq = game.renderer.squareHeight;
        int phase;

        // frameCount % 22 folds into a triangle: 0..9 count up, and 10..21 map to 9 down to -2.
        // color = (phase - 1) * 32 is clamped to 0..255, so phase 5 gives 128 and phase 9 gives
        // 256, which is clipped to 255.
        if ((phase = (frameCount % 22)) > 9) {
            phase = 19 - phase;
        }

        int color;

        if ((color = (phase - 1) * 32) < 0) {
            color = 0;
        }
        if (color > 255) {
            color = 255;
        }

        g.setColor(0xff, color, color);
        int x = game.renderer.originX + cursorX * wSq;
        int y = game.renderer.originY + (7 - cursorY) * hSq;

        g.drawRect(x, y, wSq - 1, hSq - 1);

        // Draw the corner markers if the screen is large enough and the display has colour
        if (game.width >= 88 && game.height >= 88) {
            if (game.colorDisplay) {
                // The one-argument setColor puts 0xff in the blue byte, so the markers are blue
                // while black moves. While white moves they pulse opposite to the outline.
                g.setColor(0xff);

                if (game.whiteToMove) {
                    g.setColor(0xff, 0xff - color, 0xff - color);
                }

                // Each pair of 3-pixel-thick bars forms an L-shaped bracket with 6-pixel arms
                // around one corner of the square: top-left, top-right, bottom-left, then
                // bottom-right.
                g.fillRect(x - 3, y - 3, 3, 6);
                g.fillRect(x - 3, y - 3, 6, 3);

                g.fillRect(x + wSq - 3, y - 3, 6, 3);
                g.fillRect(x + wSq, y - 3, 3, 6);

                g.fillRect(x - 3, y + hSq - 3, 3, 6);
                g.fillRect(x - 3, y + hSq, 6, 3);

                g.fillRect(x + wSq, y + hSq - 3, 3, 6);
                g.fillRect(x + wSq - 3, y + hSq, 6, 3);
            }
        }
    }

    private void paintSelection(Graphics g) {
        final int wSq = game.renderer.squareWidth;
        final int hSq = game.renderer.squareHeight;

        if (selectedX < 0) {
            return;
        }

        int x = game.renderer.originX + selectedX * wSq;
        int y = game.renderer.originY + (7 - selectedY) * hSq;

        g.setColor(0x00ff0000);
        g.drawRect(x, y, wSq - 1, hSq - 1);
        g.setColor(0x00ffffff);
        g.drawRect(x - 1, y - 1, wSq + 1, hSq + 1);
    }

    private void paintStats(Graphics g) {
        drawOutlinedText(g, "Deep:" + game.currentDepth + " Time:" + game.lastSearchTime, width / 2, 30, 0xffff00);
    }

    private boolean isSourceCell() {
        // Squares are indexed col + row * 8, and each move list entry keeps the source index above
        // bit 8. A true result means at least one generated move starts here.
        int pos = cursorX + cursorY * 8;

        for (int i = 0; i < moveGenerator.moveCount; i++) {
            if ((moveGenerator.moveList[i] >> 8) == pos) {
                return true;
            }
        }

        return false;
    }

    private boolean isLegalMove() {
        // Encodes the candidate as source * 256 + destination. Selecting (4,1) and moving to (4,3)
        // gives 12 * 256 + 28 = 3100.
        int move = (selectedX + selectedY * 8) * 256 + cursorX + cursorY * 8;

        for (int i = 0; i < moveGenerator.moveCount; i++) {
            if (moveGenerator.moveList[i] == move) {
                return true;
            }
        }

        return false;
    }

    private void mirrorMoveColumns() {
        for (int i = 0; i < moveGenerator.moveCount; i++) {
            // XOR with 7 on both bytes turns column c into 7 - c for source and destination and
            // keeps the row bits. Index 12 (column 4, row 1) becomes 11 (column 3, row 1).
            moveGenerator.moveList[i] ^= 0x0707;
        }
    }

    public final void onPointer(int x, int y) {
        cursorX = (x - game.renderer.originX) / game.renderer.squareWidth;
        // Screen y grows downwards while cursorY grows upwards, hence the 7 - row. Results off the
        // board are clamped below.
        cursorY = 7 - (y - game.renderer.originY) / game.renderer.squareHeight;

        if (cursorX < 0) {
            cursorX = 0;
        }
        if (cursorX > 7) {
            cursorX = 7;
        }
        if (cursorY < 0) {
            cursorY = 0;
        }
        if (cursorY > 7) {
            cursorY = 7;
        }

        confirmSelection();

        showStats = false;
        needsRedraw = true;

        System.gc();
    }

    private void confirmSelection() {
        boolean valid = false;
        GameState piece = game.position.squares[cursorX][cursorY];

        if (game.whiteToMove) {
            if (piece.isWhite()) {
                valid = true;
            }
        } else {
            if (piece.isBlack()) {
                valid = true;
            }
        }

        // Touching one of the mover's own pieces reselects it, or clears the selection if that
        // piece has no generated moves. Any other square is treated as a destination for the
        // current selection.
        if (valid) {
            if (isSourceCell()) {
                selectedX = cursorX;
                selectedY = cursorY;
            } else {
                selectedY = -1;
                selectedX = -1;
            }
        } else {
            if (isLegalMove()) {
                game.player.mover.set(selectedX, selectedY, cursorX, cursorY);

                if (!game.engineBlack) {
                    cursorX = 7 - cursorX;
                    cursorY = 7 - cursorY;
                }

                game.dispatch(20);
            }
        }
    }

    public final void onKey(int keyCode) {
        // With both sides played by the engine, FIRE dispatches 3 and every other key is ignored.
        // Keys are also ignored on an engine's turn.
        if (game.engineWhite && game.engineBlack) {
            if (keyCode == Canvas.FIRE) {
                game.dispatch(3);
            }

            return;
        }

        if (game.whiteToMove && game.engineWhite) {
            return;
        }
        if (!game.whiteToMove && game.engineBlack) {
            return;
        }

        switch (keyCode) {
            case Canvas.UP: {
                if (cursorY < 7) {
                    cursorY++;
                }
                break;
            }
            case Canvas.LEFT: {
                if (cursorX > 0) {
                    cursorX--;
                }
                break;
            }
            case Canvas.RIGHT: {
                if (cursorX < 7) {
                    cursorX++;
                }
                break;
            }
            case Canvas.DOWN: {
                if (cursorY > 0) {
                    cursorY--;
                }
                break;
            }
            case Canvas.FIRE: {
                confirmSelection();
                break;
            }
        }

        showStats = false;
        needsRedraw = true;
        System.gc();
    }

    public final void tick() {
        frameCount++;

        // On an engine's turn, the move is chosen at frame 2 and shown as the selection. At frame
        // 6 the cursor jumps to the destination and 20 is dispatched, as confirmSelection does for
        // a human move.
        if ((game.whiteToMove && game.engineWhite) || (!game.whiteToMove && game.engineBlack)) {
            if (frameCount == 2) {
                // Coordinates from chooseMove on the flipped board are mirrored in both axes for
                // display. In the other branch, mover.flip() converts them and they are used as
                // is.
                if (game.engineWhite) {
                    game.position.flipBoard();
                    game.player.chooseMove(game.position);
                    game.position.flipBoard();

                    cursorX = selectedX = 7 - game.player.mover.fromCol;
                    cursorY = selectedY = 7 - game.player.mover.fromRow;
                } else {
                    game.position.mirrorBoard();
                    game.player.chooseMove(game.position);
                    game.player.mover.flip();
                    game.position.mirrorBoard();

                    cursorX = selectedX = game.player.mover.fromCol;
                    cursorY = selectedY = game.player.mover.fromRow;
                }

                needsRedraw = true;
            }
            if (frameCount == 6) {
                if (game.engineWhite) {
                    cursorX = 7 - game.player.mover.toCol;
                    cursorY = 7 - game.player.mover.toRow;
                } else {
                    cursorX = game.player.mover.toCol;
                    cursorY = game.player.mover.toRow;
                }

                game.dispatch(20);
            }
        }
    }
}
