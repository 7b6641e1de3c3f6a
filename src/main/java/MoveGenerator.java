/**
 * Builds the legal move list for a Board whose flat squares array is indexed col + 8 * row. Values
 * 1 to 15 are pieces that generate moves, 16 and up are pieces that may be captured, and 0 is
 * empty. generateMoves scans every square and adds pseudo-legal moves to moveList as encoded ints,
 * then removeIllegalMoves replays each one on scratchBoard and drops those the check test rejects.
 * The scan loop keeps currentCol, currentRow and currentIndex, which the piece helpers read. Pawns
 * advance toward row 7 and castling is tested on row 0, so the list is for the side at the bottom.
 * partitionCaptures reads the board from the last generateMoves call.
 */
public final class MoveGenerator extends GameContext {
   /**
    * addMove silently drops moves beyond 200. sortMoves fills moveScores in parallel with
    * moveList.
    */
   public int[] moveList = new int[200];
   public int[] moveScores = new int[200];
   public int moveCount = 0;
   /**
    * generateMoves clears this flag when it finishes, so it covers a single call.
    */
   public boolean debugEnabled = false;
   private Board board = null;
   private Board scratchBoard = new Board();
   /**
    * These hold the square being scanned, with index = col + 8 * row, kept in step by the scan
    * loop.
    */
   private int currentCol;
   private int currentRow;
   private int currentIndex;
   private AttackChecker attackChecker = new AttackChecker();

   /**
    * Tests the square stored in blackKing of scratchBoard, so the answer depends on what was last
    * copied there.
    */
   public final boolean isInCheck() {
      return this.attackChecker.isAttacked(this.scratchBoard, this.scratchBoard.blackKing);
   }

   /**
    * The board is mirrored, copied and checked, then mirrored back, so it ends unchanged. Each
    * move is then replayed on a fresh copy, which is mirrored before the attack test.
    */
   private void removeIllegalMoves() {
      this.board.mirror();
      this.scratchBoard.copyFrom(this.board);
      boolean inCheck = this.isInCheck();
      if (this.debugEnabled && inCheck) {
         Game.log("UnderCheck");
      }

      this.board.mirror();
      int readIndex = 0;
      int writeIndex = 0;

      for(int i = 0; i < this.moveCount; ++i) {
         if (this.debugEnabled) {
            Game.log("+validate(" + Game.moveName(this.moveList[i]) + ")");
         }

         boolean leavesKingAttacked = false;
         boolean castlesThroughCheck = false;
         this.scratchBoard.copyFrom(this.board);
         // Moves are encoded as (from square << 8) | to square, squares as col + row * 8.
         int move = this.moveList[i];
         int from = move >> 8;
         int to = move & 255;
         int fromCol = from & 7;
         int fromRow = from >> 3;
         int toCol = to & 7;
         byte piece = this.board.squares[from];
         boolean queenside = false;
         boolean kingside = false;
         // A king (6) moving from (4,0) to col 6 or col 2 is treated as castling, since a normal
         // king step changes the column by at most one.
         if (fromCol == 4 && fromRow == 0 && piece == 6) {
            if (toCol == 6) {
               kingside = true;
            }

            if (toCol == 2) {
               queenside = true;
            }
         }

         // Castling while already in check is rejected.
         if (inCheck && (kingside || queenside)) {
            castlesThroughCheck = true;
         }

         this.scratchBoard.makeMove(move);
         this.scratchBoard.mirror();
         if (this.attackChecker.isAttacked(this.scratchBoard, this.scratchBoard.blackKing)) {
            leavesKingAttacked = true;
         }

         // For a castle, the square one index below (kingside) or above (queenside) the king
         // square recorded after the move must also be unattacked.
         if ((kingside || queenside) && !castlesThroughCheck) {
            if (kingside && this.attackChecker.isAttacked(this.scratchBoard, this.scratchBoard.blackKing - 1)) {
               castlesThroughCheck = true;
            }

            if (queenside && this.attackChecker.isAttacked(this.scratchBoard, this.scratchBoard.blackKing + 1)) {
               castlesThroughCheck = true;
            }
         }

         if (this.debugEnabled) {
            if (leavesKingAttacked) {
               Game.log("-EatKing");
            }

            if (castlesThroughCheck) {
               Game.log("-BeatCastling");
            }
         }

         // The list is compacted in place, keeping order. writeIndex never passes readIndex, so no
         // unread move is overwritten.
         if (!leavesKingAttacked && !castlesThroughCheck) {
            this.moveList[writeIndex] = this.moveList[readIndex];
            ++writeIndex;
         }

         ++readIndex;
         if (this.debugEnabled) {
            Game.log("-validate(" + Game.moveName(this.moveList[i]) + ")");
         }
      }

      this.moveCount = writeIndex;
   }

   /**
    * counters[0] counts calls. moveList stays valid until the next call.
    */
   public final void generateMoves(Board source) {
      ++super.game.counters[0];
      if (this.debugEnabled) {
         Game.log("+enumMoves()");
         source.dump();
      }

      this.generatePseudoLegalMoves(source);
      if (this.debugEnabled) {
         Game.log("allMoves=" + this.moveCount);
      }

      this.removeIllegalMoves();
      if (this.debugEnabled) {
         Game.log("validMoves=" + this.moveCount);

         for(int i = 0; i < this.moveCount; ++i) {
            Game.log("# " + Game.moveName(this.moveList[i]));
         }

         Game.log("-enumMoves()");
      }

      this.debugEnabled = false;
   }

   private void generatePseudoLegalMoves(Board source) {
      this.moveCount = 0;
      this.board = source;
      this.currentIndex = 0;
      this.currentRow = 0;

      while(this.currentRow < 8) {
         this.currentCol = 0;

         while(this.currentCol < 8) {
            byte piece;
            // Only values 1 to 15 reach the switch, and codes 7 to 15 produce no moves.
            if ((piece = this.board.squares[this.currentIndex]) > 0 && piece < 16) {
               switch(piece) {
               case 1:
                  this.generatePawnMoves();
                  break;
               case 2:
                  this.generateRookMoves();
                  break;
               case 3:
                  this.generateKnightMoves();
                  break;
               case 4:
                  this.generateBishopMoves();
                  break;
               case 5:
                  this.generateQueenMoves();
                  break;
               case 6:
                  this.generateKingMoves();
               }
            }

            ++this.currentIndex;
            ++this.currentCol;
         }

         ++this.currentRow;
      }
   }

   /**
    * Moves onto squares holding 16 or more are moved to the front. left skips such captures, right
    * skips quiet moves, then the two are swapped. For example, targets [quiet, capture, quiet,
    * capture] become [capture, capture, quiet, quiet]. Order within each group is not kept.
    */
   public final void partitionCaptures() {
      if (this.moveCount < 2) {
         return;
      }

      int left = 0;
      int right = this.moveCount - 1;

      while(left < right) {
         while(left < right && this.board.squares[this.moveList[left] & 255] >= 16) {
            ++left;
         }

         while(left < right && this.board.squares[this.moveList[right] & 255] < 16) {
            --right;
         }

         if (left < right) {
            int swap = this.moveList[left];
            this.moveList[left] = this.moveList[right];
            this.moveList[right] = swap;
         }
      }
   }

   /**
    * Each move is made on a fresh copy of source and scored by the copy's score. An exchange sort
    * then orders the list from high to low; scores [3, 7, 5] end as [7, 5, 3].
    */
   public final void sortMoves(Board source) {
      int i;
      for(i = 0; i < this.moveCount; ++i) {
         this.scratchBoard.copyFrom(source);
         this.scratchBoard.makeMove(this.moveList[i]);
         this.moveScores[i] = this.scratchBoard.score;
      }

      for(i = 0; i < this.moveCount - 1; ++i) {
         for(int j = i + 1; j < this.moveCount; ++j) {
            if (this.moveScores[j] > this.moveScores[i]) {
               int swap = this.moveList[i];
               this.moveList[i] = this.moveList[j];
               this.moveList[j] = swap;
               swap = this.moveScores[i];
               this.moveScores[i] = this.moveScores[j];
               this.moveScores[j] = swap;
            }
         }
      }

   }

   /**
    * For example, from (4,1) to (4,3) gives 12 * 256 + 28 = 3100.
    */
   private void addMove(int toCol, int toRow) {
      int from = this.currentCol + 8 * this.currentRow;
      int encoded = from * 256 + (toCol + toRow * 8);
      if (this.moveCount < 200) {
         this.moveList[this.moveCount] = encoded;
         ++this.moveCount;
      }

   }

   /**
    * Considers the square one row forward and one column to the side. The move is added when that
    * square holds 16 or more, or when it equals enPassantSquare.
    */
   private void addPawnCapture(int deltaCol) {
      int col = this.currentCol + deltaCol;
      int row;
      if ((row = this.currentRow + 1) > 7) {
         return;
      }

      if (col <= 7 && col >= 0) {
         if (this.board.squares[col + row * 8] >= 16) {
            this.addMove(col, row);
         }

         if (col + row * 8 == this.board.enPassantSquare) {
            this.addMove(col, row);
         }
      }
   }

   /**
    * A single offset, used by knights and kings, is accepted when it stays on the board and the
    * target is empty or holds 16 or more.
    */
   private void addStepMove(int deltaCol, int deltaRow) {
      int col = this.currentCol + deltaCol;
      int row = this.currentRow + deltaRow;
      byte piece;
      if (col <= 7 && col >= 0 && row <= 7 && row >= 0 && ((piece = this.board.squares[col + row * 8]) >= 16 || piece == 0)) {
         this.addMove(col, row);
      }
   }

   /**
    * Walks one ray until the edge. A capturable piece is added and ends the ray; any other
    * non-empty square ends it without a move.
    */
   private void addSlidingMoves(int deltaCol, int deltaRow) {
      int col = this.currentCol;
      int row = this.currentRow;

      while(true) {
         col += deltaCol;
         row += deltaRow;
         if (col < 0 || col > 7 || row < 0) {
            return;
         }

         if (row > 7) {
            return;
         }

         if (this.board.squares[col + row * 8] >= 16) {
            this.addMove(col, row);
            return;
         }

         if (this.board.squares[col + row * 8] != 0) {
            break;
         }

         this.addMove(col, row);
      }
   }

   /**
    * The double step needs row 1 and both squares ahead empty. The row < 7 guards keep
    * currentIndex + 8 inside the 64-entry array.
    */
   private void generatePawnMoves() {
      if (this.currentRow == 1 && this.board.squares[this.currentIndex + 8] == 0 && this.board.squares[this.currentIndex + 16] == 0) {
         this.addMove(this.currentCol, this.currentRow + 2);
      }

      if (this.currentRow < 7) {
         if (this.board.squares[this.currentIndex + 8] == 0) {
            this.addMove(this.currentCol, this.currentRow + 1);
         }
      }

      if (this.currentRow < 7) {
         this.addPawnCapture(-1);
         this.addPawnCapture(1);
      }

   }

   private void generateKnightMoves() {
      this.addStepMove(-2, 1);
      this.addStepMove(2, 1);
      this.addStepMove(-1, 2);
      this.addStepMove(1, 2);
      this.addStepMove(-1, -2);
      this.addStepMove(1, -2);
      this.addStepMove(-2, -1);
      this.addStepMove(2, -1);
   }

   private void generateRookMoves() {
      this.addSlidingMoves(-1, 0);
      this.addSlidingMoves(1, 0);
      this.addSlidingMoves(0, -1);
      this.addSlidingMoves(0, 1);
   }

   private void generateBishopMoves() {
      this.addSlidingMoves(-1, -1);
      this.addSlidingMoves(1, -1);
      this.addSlidingMoves(1, 1);
      this.addSlidingMoves(-1, 1);
   }

   private void generateQueenMoves() {
      this.generateRookMoves();
      this.generateBishopMoves();
   }

   /**
    * After the eight neighbour steps, castling is offered from (4,0). whiteCastle bit 1 needs
    * squares 5 and 6 empty and 2 on square 7; bit 2 needs 2 on square 0 and squares 1 to 3 empty.
    * Attacked squares are checked later in removeIllegalMoves.
    */
   private void generateKingMoves() {
      this.addStepMove(-1, -1);
      this.addStepMove(0, -1);
      this.addStepMove(1, -1);
      this.addStepMove(-1, 0);
      this.addStepMove(1, 0);
      this.addStepMove(-1, 1);
      this.addStepMove(0, 1);
      this.addStepMove(1, 1);
      if (this.currentCol == 4 && this.currentRow == 0) {
         if ((this.board.whiteCastle & 1) > 0 && this.board.squares[5] == 0 && this.board.squares[6] == 0 && this.board.squares[7] == 2) {
            this.addMove(6, 0);
         }

         if ((this.board.whiteCastle & 2) > 0 && this.board.squares[0] == 2 && this.board.squares[1] == 0 && this.board.squares[2] == 0 && this.board.squares[3] == 0) {
            this.addMove(2, 0);
         }
      }

   }
}
