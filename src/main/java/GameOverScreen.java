/*
 * Game-over screen that repaints the board under a blinking caption and dispatches event 3 once
 * its frame count passes 200.
 */
import javax.microedition.lcdui.Graphics;

public final class GameOverScreen extends Screen {
   public String gameOverText = "GAME OVER";

   public final void paintPlaceholder(Graphics graphics) {
      // Draws only on frames 1, 11, 21 and so on. frameCount / 10 picks the colour: frame 11 gives
      // 1 and the second colour, frame 21 gives 2 and the first.
      if (super.frameCount % 10 == 1) {
         this.paintFrame(graphics);
         super.game.renderer.paint(graphics, super.game.position);
         int color = 65535;
         if (super.frameCount / 10 % 2 == 1) {
            color = 16711680;
         }

         Screen.drawOutlinedText(graphics, this.gameOverText, super.width / 2, super.height / 2 - 5, color);
      }
   }

   public final void tick() {
      ++super.frameCount;
      if (super.frameCount > 200) {
         super.game.dispatch(3);
      }

   }
}
