import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PlayScreen extends Screen {
    // Cursor board coords
    public int cursorX = 4, cursorY = 1;
    // Piece selection coords
    public int selectedX, selectedY;

    private boolean showStats = false;

    // Board for move generation
    private Board selection = new Board();
    // Reference to the shared move generator
    private MoveGenerator cellMap = App.baseCellMap;

    public PlayScreen() {
    }

    public final void reset() {
        super.reset();
        selectedX = -1;
        selectedY = -1;
        frameCount = 0;
        needsRedraw = true;

        if (!App.flipped && !App.engineTurn) {
            App.chessBoard.mirrorBoard();
            selection.copyFrom(App.chessBoard);
            cellMap.generateMoves(selection);

            App.chessBoard.mirrorBoard();
            App.chessBoard.flipBoard();

            toggleCellMask();
        } else {
            selection.copyFrom(App.chessBoard);
            cellMap.generateMoves(selection);
        }

        if (App.flipped && App.engineWhite) {
            App.chessBoard.flipBoard();
        }

        System.gc();
    }

    public final void paintPlaceholder(Graphics g) {
        if (frameCount == 0) {
            Graphics bufferGfx = App.backBuffer.getGraphics();

            App.boardView.draw(bufferGfx, App.chessBoard);
        }

        if (needsRedraw) {
            g.drawImage(App.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            paintSelection(g);

            if (showStats) {
                paintStats(g);
            }

            needsRedraw = false;
        }

        paintCursor(g);
    }

    private void paintCursor(Graphics g) {
        int wSq = App.boardView.cellWidth;
        int hSq = App.boardView.cellHeight;
        int phase;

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
        int x = App.boardView.originX + cursorX * wSq;
        int y = App.boardView.originY + (7 - cursorY) * hSq;

        g.drawRect(x, y, wSq - 1, hSq - 1);

        // Draw the corner markers if the screen is large enough and markers are enabled
        if (App.canvasWidth >= 88 && App.canvasHeight >= 88) {
            if (App.showMarkers) {
                g.setColor(0xff);

                if (App.flipped) {
                    g.setColor(0xff, 0xff - color, 0xff - color);
                }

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
        final int wSq = App.boardView.cellWidth;
        final int hSq = App.boardView.cellHeight;

        if (selectedX < 0) {
            return;
        }

        int x = App.boardView.originX + selectedX * wSq;
        int y = App.boardView.originY + (7 - selectedY) * hSq;

        g.setColor(0x00ff0000);
        g.drawRect(x, y, wSq - 1, hSq - 1);
        g.setColor(0x00ffffff);
        g.drawRect(x - 1, y - 1, wSq + 1, hSq + 1);
    }

    private void paintStats(Graphics g) {
        drawOutlinedText(g, "Deep:" + App.depth + " Time:" + App.elapsed, width / 2, 30, 0xffff00);
    }

    private boolean isSourceCell() {
        int pos = cursorX + cursorY * 8;

        for (int i = 0; i < cellMap.moveCount; i++) {
            if ((cellMap.moveList[i] >> 8) == pos) {
                return true;
            }
        }

        return false;
    }

    private boolean isLegalMove() {
        int move = (selectedX + selectedY * 8) * 256 + cursorX + cursorY * 8;

        for (int i = 0; i < cellMap.moveCount; i++) {
            if (cellMap.moveList[i] == move) {
                return true;
            }
        }

        return false;
    }

    private void toggleCellMask() {
        for (int i = 0; i < cellMap.moveCount; i++) {
            cellMap.moveList[i] ^= 0x0707;
        }
    }

    public final void onPointer(int x, int y) {
        cursorX = (x - App.boardView.originX) / App.boardView.cellWidth;
        cursorY = 7 - (y - App.boardView.originY) / App.boardView.cellHeight;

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
        chesspart piece = App.chessBoard.squares[cursorX][cursorY];

        if (App.flipped) {
            if (piece.isSideTwo()) {
                valid = true;
            }
        } else {
            if (piece.isSideOne()) {
                valid = true;
            }
        }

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
                ((Player) App.player).mover.set(selectedX, selectedY, cursorX, cursorY);

                if (!App.engineTurn) {
                    cursorX = 7 - cursorX;
                    cursorY = 7 - cursorY;
                }

                App.showScreen(20);
            }
        }
    }

    public final void onKey(int keyCode) {
        if (App.engineWhite && App.engineTurn) {
            if (keyCode == Canvas.FIRE) {
                App.showScreen(3);
            }

            return;
        }

        if (App.flipped && App.engineWhite) {
            return;
        }
        if (!App.flipped && App.engineTurn) {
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

        if ((App.flipped && App.engineWhite) || (!App.flipped && App.engineTurn)) {
            if (frameCount == 2) {
                if (App.engineWhite) {
                    App.chessBoard.flipBoard();
                    App.player.chooseMove(App.chessBoard);
                    App.chessBoard.flipBoard();

                    cursorX = selectedX = 7 - ((Player) App.player).mover.fromCol;
                    cursorY = selectedY = 7 - ((Player) App.player).mover.fromRow;
                } else {
                    App.chessBoard.mirrorBoard();
                    App.player.chooseMove(App.chessBoard);
                    ((Player) App.player).mover.flip();
                    App.chessBoard.mirrorBoard();

                    cursorX = selectedX = (((Player) App.player).mover.fromCol);
                    cursorY = selectedY = (((Player) App.player).mover.fromRow);
                }

                needsRedraw = true;
            }
            if (frameCount == 6) {
                if (App.engineWhite) {
                    cursorX = 7 - ((Player) App.player).mover.toCol;
                    cursorY = 7 - ((Player) App.player).mover.toRow;
                } else {
                    cursorX = (((Player) App.player).mover.toCol);
                    cursorY = (((Player) App.player).mover.toRow);
                }

                App.showScreen(20);
            }
        }
    }
}
