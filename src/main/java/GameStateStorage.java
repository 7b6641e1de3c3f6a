/*
 * Saves and restores settings and the move list as a fixed sequence: tag 20, think time, two
 * engine flags, level, move count, then one int per move code. readData must read the fields in
 * the same order writeData writes them.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameStateStorage extends SaveStore {
   public final void readData(DataInputStream stream) {
      try {
         int marker;
         // Records that do not start with the tag 20 are ignored.
         if ((marker = stream.readInt()) == 20) {
            game.thinkTimeSeconds = stream.readInt();
            game.engineWhite = stream.readBoolean();
            game.engineBlack = stream.readBoolean();
            // History is cleared only after the tag matches. Because the exception is swallowed,
            // an IOException part-way leaves the moves read so far in history.
            game.history.reset();
            game.history.level = stream.readInt();
            int count = stream.readInt();

            for(int i = 0; i < count; ++i) {
               game.history.addMoveCode(stream.readInt());
            }
         }
      } catch (IOException e) {
      }
   }

   public final void writeData(DataOutputStream stream) {
      try {
         stream.writeInt(20);
         stream.writeInt(game.thinkTimeSeconds);
         stream.writeBoolean(game.engineWhite);
         stream.writeBoolean(game.engineBlack);
         stream.writeInt(game.history.level);
         int count = game.history.count;
         stream.writeInt(game.history.count);

         for(int i = 0; i < count; ++i) {
            stream.writeInt(game.history.getMove(i));
         }

      } catch (IOException e) {
      }
   }
}
