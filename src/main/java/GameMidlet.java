/*
 * MIDlet entry point that builds one ScreenRouter on the first startApp, attaches a menu command
 * and sends that command to showMenu. Each start shows the router again, while pause and destroy
 * clear the display and request garbage collection.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements CommandListener {
   /**
    * Command type 1 is Command.SCREEN; the priority is 3.
    */
   private Command menuCommand   = new Command("Меню", 1, 3);
   private ScreenRouter gameScreen = null;

   public final void startApp() {
      // startApp can run again after a pause, so this check keeps the existing router and its
      // state.
      if (this.gameScreen == null) {
         this.gameScreen = new ScreenRouter();
         this.gameScreen.start(this);
         this.gameScreen.addCommand(this.menuCommand);
         this.gameScreen.setCommandListener(this);
      }

      Display.getDisplay(this).setCurrent(this.gameScreen);
   }

   public final void pauseApp() {
      Display.getDisplay(this).setCurrent((Displayable)null);
      System.gc();
   }

   public final void destroyApp(boolean unconditional) {
      Display.getDisplay(this).setCurrent((Displayable)null);
      System.gc();
   }

   public final void commandAction(Command command, Displayable displayable) {
      if (command == this.menuCommand) {
         this.gameScreen.showMenu();
      }

   }
}
