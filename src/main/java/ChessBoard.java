/**
 * Board model of 8x8 GameState squares indexed [col][row], with four castling flags and an en
 * passant square. initialize and loadLevel fill the grid; initialize sets up one side's pieces,
 * mirrors the board, then sets them up again. makeMove applies a move as if the side on rows 0 and
 * 1 were moving. For the other side it mirrors the board and the move, applies the move, then
 * undoes both. mirrorBoard keeps the flags and the en passant row consistent with the reflected
 * grid.
 */
public final class ChessBoard extends GameContext {
   /**
    * Row 0 is the bottom, since parseBoard writes the first line of its layout into row 7. Each
    * GameState is created once in the constructor; later code copies, resets or swaps contents and
    * never replaces the objects.
    */
   public GameState[][] squares = new GameState[8][8];
   public boolean whiteCastleKingside;
   public boolean whiteCastleQueenside;
   public boolean blackCastleKingside;
   public boolean blackCastleQueenside;
   /**
    * Holds the square a pawn skipped with a double step on the previous move, or -1 for none.
    * applyMove sets it and mirrorBoard reflects its row.
    */
   public int enPassantCol;
   public int enPassantRow;

   public ChessBoard() {
      for(int col = 0; col < 8; ++col) {
         for(int row = 0; row < 8; ++row) {
            this.squares[col][row] = new GameState();
         }
      }

   }

   /**
    * Calls copyFrom on this board's own squares, so the references held in squares stay the same.
    */
   public final void copyFrom(ChessBoard other) {
      for(int col = 0; col < 8; ++col) {
         for(int row = 0; row < 8; ++row) {
            this.squares[col][row].copyFrom(other.squares[col][row]);
         }
      }

      this.whiteCastleKingside = other.whiteCastleKingside;
      this.whiteCastleQueenside = other.whiteCastleQueenside;
      this.blackCastleKingside = other.blackCastleKingside;
      this.blackCastleQueenside = other.blackCastleQueenside;
      this.enPassantCol = other.enPassantCol;
      this.enPassantRow = other.enPassantRow;
   }

   private void resetSquares() {
      for(int col = 0; col < 8; ++col) {
         for(int row = 0; row < 8; ++row) {
            this.squares[col][row].reset();
         }
      }

   }

   /**
    * setupInitialPieces fills only rows 0 and 1, so mirrorBoard moves those pieces to rows 7 and 6
    * and toggles their side before the second call fills rows 0 and 1 again. The flags are set
    * last because mirrorBoard swaps them.
    */
   public final void initialize() {
      this.resetSquares();
      this.setupInitialPieces();
      this.mirrorBoard();
      this.setupInitialPieces();
      this.blackCastleQueenside = true;
      this.whiteCastleQueenside = true;
      this.blackCastleKingside = true;
      this.whiteCastleKingside = true;
      this.enPassantRow = -1;
      this.enPassantCol = -1;
   }

   /**
    * The level is stored in history even when it is outside 0 to 6, and in that case the board is
    * left unchanged.
    */
   public final void loadLevel(int level) {
      super.game.history.level = level;
      if (level == 0) {
         this.parseBoard(".n.k.b.rrpbpqpnpp.p.p.p..................P.P.P.PPNPQPBPRR.B.K.N.");
      }

      if (level == 1) {
         this.parseBoard("...prbqk...pnnbr...ppppp................PPPPP...RBNNP...KQBRP...");
      }

      if (level == 2) {
         this.parseBoard("pppqkppppppppppppppppppp........................PPPPPPPPRNBQKBNR");
      }

      if (level == 3) {
         this.parseBoard("kpp..pprpp....ppp......p..PPPP....RQKR....NBBN..b......bqn....nr");
      }

      if (level == 4) {
         this.parseBoard("rr....k.......pp..Q........KN...........q.......................");
      }

      if (level == 5) {
         this.parseBoard("....krnb....pppp................................PPPP....BNRK....");
      }

      if (level == 6) {
         this.parseBoard("nbrqkqbnpppppppp................................PPPPPPPPNBRQKRBN");
      }

   }

   // The layout string lists 64 squares, top row first; upper case is one side, lower case the other.
   private void parseBoard(String layout) {
      // One scratch piece is reset for each character, so '.' or any unlisted character gives an
      // empty square. A layout shorter than 64 characters throws StringIndexOutOfBoundsException.
      GameState piece = new GameState();
      int index = 0;

      for(int line = 0; line < 8; ++line) {
         for(int col = 0; col < 8; ++col) {
            char symbol = layout.charAt(index);
            ++index;
            piece.reset();
            switch(symbol) {
            case 'B':
               piece.setWhite();
               piece.type = 4;
               break;
            case 'K':
               piece.setWhite();
               piece.type = 6;
               break;
            case 'N':
               piece.setWhite();
               piece.type = 3;
               break;
            case 'P':
               piece.setWhite();
               piece.type = 1;
               break;
            case 'Q':
               piece.setWhite();
               piece.type = 5;
               break;
            case 'R':
               piece.setWhite();
               piece.type = 2;
               break;
            case 'b':
               piece.setBlack();
               piece.type = 4;
               break;
            case 'k':
               piece.setBlack();
               piece.type = 6;
               break;
            case 'n':
               piece.setBlack();
               piece.type = 3;
               break;
            case 'p':
               piece.setBlack();
               piece.type = 1;
               break;
            case 'q':
               piece.setBlack();
               piece.type = 5;
               break;
            case 'r':
               piece.setBlack();
               piece.type = 2;
            }

            this.squares[col][7 - line].copyFrom(piece);
         }
      }

   }

   /**
    * Sets side 2 on rows 0 and 1, pawns (1) on row 1, and back-rank types 2, 3, 4, 5, 6, 4, 3, 2
    * from col 0. These are the codes parseBoard gives to R N B Q K B N R.
    */
   private void setupInitialPieces() {
      for(int col = 0; col < 8; ++col) {
         this.squares[col][0].side = 2;
         this.squares[col][1].side = 2;
         this.squares[col][1].type = 1;
      }

      this.squares[0][0].type = 2;
      this.squares[1][0].type = 3;
      this.squares[2][0].type = 4;
      this.squares[3][0].type = 5;
      this.squares[4][0].type = 6;
      this.squares[5][0].type = 4;
      this.squares[6][0].type = 3;
      this.squares[7][0].type = 2;
   }

   /**
    * Rotates the grid half a turn, swapping (c, r) with (7 - c, 7 - r). Looping over rows 0 to 3
    * swaps each pair once. Sides, castling flags and the en passant square are left as they are.
    */
   public final void flipBoard() {
      for(int row = 0; row < 4; ++row) {
         for(int col = 0; col < 8; ++col) {
            this.squares[col][row].swapWith(this.squares[7 - col][7 - row]);
         }
      }

   }

   /**
    * Reflects rows only, swapping (c, r) with (c, 7 - r), and toggles side on both squares, so two
    * calls restore the board. The castling flags are exchanged. An en passant row of 2 becomes 5,
    * and -1 stays -1.
    */
   public final void mirrorBoard() {
      for(int row = 0; row < 4; ++row) {
         for(int col = 0; col < 8; ++col) {
            this.squares[col][row].swapWith(this.squares[col][7 - row]);
            this.squares[col][row].toggleSide();
            this.squares[col][7 - row].toggleSide();
         }
      }

      boolean swap = this.whiteCastleKingside;
      this.whiteCastleKingside = this.blackCastleKingside;
      this.blackCastleKingside = swap;
      swap = this.whiteCastleQueenside;
      this.whiteCastleQueenside = this.blackCastleQueenside;
      this.blackCastleQueenside = swap;
      if (this.enPassantRow >= 0) this.enPassantRow = 7 - this.enPassantRow;
   }

   public final void makeMove(Move move) {
      GameState origin;
      if ((origin = this.squares[move.fromCol][move.fromRow]).isWhite()) {
         this.applyMove(move);
      } else {
         // Moves of the other side are applied on the mirrored board.
         this.mirrorBoard();
         move.flip();
         this.applyMove(move);
         // Flipping the move back before mirroring the board again returns the caller's Move to
         // the coordinates it was given.
         move.flip();
         this.mirrorBoard();
      }

   }

   private void applyMove(Move move) {
      GameState origin = this.squares[move.fromCol][move.fromRow];
      GameState target;
      (target = this.squares[move.toCol][move.toRow]).swapWith(origin);
      origin.reset();
      int newEnPassantCol = -1;
      int newEnPassantRow = -1;
      if (target.isPawn()) {
         // Promotion on row 7 always produces a queen.
         if (move.toRow == 7) {
            target.setQueen();
         }

         // A pawn landing on the recorded square removes the piece one row below it. For example,
         // with (3,5) recorded, a pawn arriving there clears (3,4).
         if (this.enPassantCol == move.toCol && this.enPassantRow == move.toRow) {
            this.squares[move.toCol][move.toRow - 1].reset();
         }

         newEnPassantCol = -1;
         newEnPassantRow = -1;
         // Only a step from row 1 to row 3 records the skipped square (col, 2). Every other move
         // leaves -1, so the capture chance lasts one move.
         if (move.fromRow == 1 && move.toRow == 3) {
            newEnPassantCol = move.fromCol;
            newEnPassantRow = move.fromRow + 1;
         }
      }

      if (target.isKing()) {
         // A king leaving (4,0) for col 6 or col 2 is castling. The corner rook is swapped onto
         // col 5 or col 3, and the reset clears what the swap left in the corner.
         if (move.fromCol == 4 && move.fromRow == 0) {
            if (move.toCol == 6) {
               this.squares[7][0].swapWith(this.squares[5][0]);
               this.squares[7][0].reset();
            }

            if (move.toCol == 2) {
               this.squares[0][0].swapWith(this.squares[3][0]);
               this.squares[0][0].reset();
            }
         }

         // Any king move, castled or not, drops both white rights.
         this.whiteCastleQueenside = false;
         this.whiteCastleKingside = false;
      }

      // Reaching (0,7) or (7,7), including by capturing a rook there, clears the matching black
      // flag. Since makeMove mirrors the flags together with the grid, these flags belong to the
      // side not moving.
      if (move.toCol == 0 && move.toRow == 7) {
         this.blackCastleQueenside = false;
      }

      if (move.toCol == 7 && move.toRow == 7) {
         this.blackCastleKingside = false;
      }

      // A rook leaving its corner on row 0 gives up castling on that side.
      if (target.isRook()) {
         if (move.fromCol == 0 && move.fromRow == 0) {
            this.whiteCastleQueenside = false;
         }

         if (move.fromCol == 7 && move.fromRow == 0) {
            this.whiteCastleKingside = false;
         }
      }

      // These are assigned last so that the en passant test above uses the previous move's square.
      this.enPassantCol = newEnPassantCol;
      this.enPassantRow = newEnPassantRow;
   }
}
