/*
 * Loading screen that loads one image per tick into the shared image store and fills a progress
 * bar. It dispatches event 2 when the last image is loaded. The constructor puts the logo into
 * game.logo and builds the image paths before any tick runs.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends Screen {
   private int loaded = 0;
   private int progress = 0;

   public LoadingScreen() {
      try {
         super.game.logo = Image.createImage("/m25/wq.png");
      } catch (IOException e) {
      }

      super.game.images.buildPaths();
   }

   private void drawLogo(Graphics graphics) {
      if (super.game.logo != null) {
         int x = (super.width - super.game.logo.getWidth()) / 2;
         int y = (super.height - super.game.logo.getHeight()) / 2;
         // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y are the image's top-left corner,
         // which centres it.
         graphics.drawImage(super.game.logo, x, y, 20);
      }

   }

   public final void paintPlaceholder(Graphics graphics) {
      graphics.setColor(16750899);
      graphics.fillRect(0, 0, super.width, super.height);
      this.drawLogo(graphics);
      this.drawProgressBar(graphics);
   }

   private void drawProgressBar(Graphics graphics) {
      // The bar height is a sixteenth of the screen; a height of 160 gives 10. The black bar is
      // inset 10 pixels at each side and 20 from the bottom, and the white fill is inset one pixel
      // and scaled by progress.
      int barHeight = super.height / 16;
      graphics.setColor(0);
      graphics.fillRect(barHeight, super.height - barHeight * 2, super.width - barHeight * 2, barHeight);
      int filledWidth = (super.width - barHeight * 2 - 2) * this.progress / 100;
      graphics.setColor(16777215);
      graphics.fillRect(barHeight + 1, super.height - barHeight * 2 + 1, filledWidth, barHeight - 2);
   }

   public final void tick() {
      int length = super.game.images.getCount();
      super.game.images.loadImage(this.loaded);
      ++this.loaded;
      if (this.loaded == length) {
         super.game.dispatch(2);
      }

      // This is computed after the dispatch check, so the last tick leaves progress at 100. For
      // example, 5 of 20 images gives 25.
      this.progress = this.loaded * 100 / length;
   }
}
