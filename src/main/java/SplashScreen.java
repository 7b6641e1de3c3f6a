/*
 * Splash screen that paints a centred logo on a white background, and from frame 10 adds a title
 * bar whose text is revealed gradually. Painting happens only while needsRedraw is set. Before
 * frame 10 a single paint clears the flag. At frame 40 the logo is reloaded and the flag set
 * again, and at frame 100 event 1 is dispatched.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Screen {
   private Image logoImage;

   public SplashScreen() {
      try {
         this.logoImage = Image.createImage("/m25/wq.png");
      } catch (IOException e) {
      }

   }

   public final void paintPlaceholder(Graphics graphics) {
      if (this.needsRedraw) {
         if (this.frameCount < 10) {
            this.drawLogo(graphics);
            this.needsRedraw = false;
         } else {
            this.drawLogo(graphics);
            this.drawTitleBar(graphics);
         }
      }
   }

   private void drawTitleBar(Graphics graphics) {
      String text = "";
      int fontHeight = graphics.getFont().getHeight();
      int centerX = super.width / 2;
      int top = super.height - fontHeight - 5;
      // The reveal reaches 100 percent at frame 50. For example, frame 45 gives 100 * 5 / 20 = 25,
      // doubled to 50. At frame 40 or below the value is zero or negative and the method returns.
      int percent = 100 * (this.frameCount - 40) / 20;
      percent *= 2;
      if (percent > 100) {
         percent = 100;
      }

      int visibleChars;
      if ((visibleChars = text.length() * percent / 100) <= 0) {
         return;
      }

      text = text.substring(0, visibleChars);
      graphics.setColor(16777113);
      graphics.fillRect(0, top - 1, super.width, fontHeight + 2);
      graphics.setColor(16711680);
      graphics.fillRect(0, top - 2, super.width, 1);
      graphics.fillRect(0, top + fontHeight, super.width, 1);
      graphics.setColor(16711680);
      // Anchor 17 is Graphics.TOP | Graphics.HCENTER, which centres the text on centerX.
      graphics.drawString(text, centerX, top, 17);
   }

   private void drawLogo(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, super.width, super.height);
      if (this.logoImage != null) {
         int x = (super.width - this.logoImage.getWidth()) / 2;
         int y = (super.height - this.logoImage.getHeight()) / 2;
         graphics.drawImage(this.logoImage, x, y, 20);
      }

   }

   public final void tick() {
      super.tick();
      if (this.frameCount == 40) {
         // The image is dropped before loading again, so a failed load leaves it null and drawLogo
         // skips it.
         this.logoImage = null;

         try {
            this.logoImage = Image.createImage("/m25/wq.png");
         } catch (IOException e) {
         }

         this.needsRedraw = true;
      }

      if (this.frameCount == 100) {
         super.game.dispatch(1);
      }

   }
}
