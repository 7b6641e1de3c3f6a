/**
 * Plain move record holding squares as column and row from 0 to 7, a capture flag and a score.
 * flip mirrors only the rows, matching a board reflected top to bottom. encode packs the from
 * square times 256 plus the to square, each square being col + 8 * row. For example, (4,1) to
 * (4,3) gives 12 * 256 + 28 = 3100, and decode splits it back with shifts and masks. toString uses
 * files a to h and rows 1 to 8, so that move prints e2-e4, with ':' in place of '-' for a capture.
 */
public final class Move {
   public int fromCol;
   public int fromRow;
   public int toCol;
   public int toRow;
   public boolean isCapture = false;
   public int score = 0;

   public final void copyFrom(Move other) {
      this.fromCol = other.fromCol;
      this.fromRow = other.fromRow;
      this.toCol = other.toCol;
      this.toRow = other.toRow;
      this.isCapture = other.isCapture;
      this.score = other.score;
   }

   public final void flip() {
      this.fromRow = 7 - this.fromRow;
      this.toRow = 7 - this.toRow;
   }

   public final void set(int fromCol, int fromRow, int toCol, int toRow) {
      this.fromCol = fromCol;
      this.fromRow = fromRow;
      this.toCol = toCol;
      this.toRow = toRow;
   }

   public final String toString() {
      String result = "";
      String[] files = {"a", "b", "c", "d", "e", "f", "g", "h"};
      result = result.concat(files[this.fromCol] + (this.fromRow + 1));
      if (this.isCapture) {
         result = result.concat(":");
      } else {
         result = result.concat("-");
      }

      result = result.concat(files[this.toCol]);
      result = result.concat(String.valueOf(this.toRow + 1));
      return result;
   }

   public final int encode() {
      return ((this.fromCol + 8 * this.fromRow) * 256) + (this.toCol + 8 * this.toRow);
   }

   public final void decode(int code) {
      int from = code >> 8;
      code &= 255;
      this.fromCol = from & 7;
      this.fromRow = from >> 3;
      this.toCol = code & 7;
      this.toRow = code >> 3;
   }
}
