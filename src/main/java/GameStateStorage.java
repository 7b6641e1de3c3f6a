import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameStateStorage extends SaveStore {
   public final void readData(DataInputStream stream) {
      try {
         int marker;
         // Records that do not start with the tag 20 are ignored.
         if ((marker = stream.readInt()) == 20) {
            instance.thinkTimeSeconds = stream.readInt();
            instance.gameOver = stream.readBoolean();
            instance.humanTurn = stream.readBoolean();
            instance.stats.reset();
            instance.stats.cursor = stream.readInt();
            int count = stream.readInt();

            for(int i = 0; i < count; ++i) {
               instance.stats.addMoveCode(stream.readInt());
            }
         }
      } catch (IOException e) {
      }
   }

   public final void writeData(DataOutputStream stream) {
      try {
         stream.writeInt(20);
         stream.writeInt(instance.thinkTimeSeconds);
         stream.writeBoolean(instance.gameOver);
         stream.writeBoolean(instance.humanTurn);
         stream.writeInt(instance.stats.cursor);
         int count = instance.stats.count;
         stream.writeInt(instance.stats.count);

         for(int i = 0; i < count; ++i) {
            stream.writeInt(instance.stats.getMove(i));
         }

      } catch (IOException e) {
      }
   }
}
