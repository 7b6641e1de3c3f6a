/**
 * Acts as the canvas subclass that owns every screen and maps integer action ids to game-state
 * changes and screen switches. Screens are created lazily and reused, except the message screen,
 * which actions 14 and 97 rebuild, and each switch resets the target first. The game-start actions
 * set the position, the move history and the two engine flags. After a move, checkGameEnd asks the
 * validator whether the side to reply has no moves before the turn is passed.
 */
public final class ScreenRouter extends BaseCanvas {
  private SplashScreen splashScreen = null; private LoadingScreen loadingScreen = null;
  private MenuScreen menuScreen = null; private MessageScreen textScreen = null; private PlayScreen playScreen = null;
  private AnimationScreen animationScreen = null; private GameOverScreen gameOverScreen = null;

  /**
   * Registers this router with the shared Game and shows the splash screen first. The menu is
   * built only later, on action 3.
   */
  public final void onCreate() { super.game.screen = this; splashScreen = new SplashScreen(); super.screen = splashScreen; }

  public final void showMenu() { dispatch(3); }

  private void setScreen(Screen screen) { screen.reset(); super.screen = screen; }

  private void showMessage(String text) {
    if (gameOverScreen == null) gameOverScreen = new GameOverScreen();
    gameOverScreen.gameOverText = text; setScreen(gameOverScreen); }

  public final void dispatch(int action) { switch (action) {
      // whiteToMove is first set to the negation of the history's value, and checkGameEnd then
      // tests the other side's moves. Only after that is it flipped to that other side.
      case 12: super.game.history.replay(); super.game.whiteToMove = !super.game.history.isWhiteToMove(); if (checkGameEnd()) break; super.game.whiteToMove = !super.game.whiteToMove;
        if (playScreen == null) playScreen = new PlayScreen(); setScreen(playScreen); break;
      case 27: super.game.history.undoMove(); super.game.dispatch(12); break;
      // A player move is recorded only when the two engine flags are not both set. Black's move is
      // copied, and when black is not the engine its columns are mirrored (fromCol 2 becomes 5)
      // and flip is applied before storing. The game is then saved unless saveOnExitOnly is set.
      case 20: if (!super.game.engineWhite || !super.game.engineBlack) { if (super.game.whiteToMove) super.game.history.addMove(super.game.player.mover); else {
          Move move; (move = new Move()).copyFrom(super.game.player.mover);
          if (!super.game.engineBlack) { move.fromCol = 7 - move.fromCol; move.toCol = 7 - move.toCol; move.flip(); }
          super.game.history.addMove(move); } if (!super.game.saveOnExitOnly) super.game.saveGame(); }

        if (animationScreen == null) animationScreen = new AnimationScreen(); setScreen(animationScreen); break;
      case 28: if (super.game.whiteToMove) super.game.engineWhite = true; else super.game.engineBlack = true; if (playScreen == null) playScreen = new PlayScreen(); setScreen(playScreen); break;
      // Gives both sides to the engine without clearing the history, unlike the other start
      // actions.
      case 10: super.game.position.initialize(); super.game.whiteToMove = true; super.game.engineWhite = true; super.game.engineBlack = true; if (playScreen == null) playScreen = new PlayScreen(); setScreen(playScreen); break;
      case 19: super.game.position.initialize(); super.game.history.reset(); super.game.whiteToMove = true; super.game.engineWhite = false; super.game.engineBlack = true; if (playScreen == null) playScreen = new PlayScreen(); setScreen(playScreen); break;
      case 17: super.game.position.initialize(); super.game.history.reset(); super.game.whiteToMove = true; super.game.engineWhite = false; super.game.engineBlack = false; if (playScreen == null) playScreen = new PlayScreen(); setScreen(playScreen); break;
      case 18: super.game.position.initialize(); super.game.history.reset(); super.game.whiteToMove = true; super.game.engineWhite = true; super.game.engineBlack = false; if (playScreen == null) playScreen = new PlayScreen(); setScreen(playScreen); break;
      // All study entries share action 26, so the menu's selected index picks the level. This
      // relies on menuScreen having been built by action 3.
      case 26: super.game.position.initialize(); super.game.history.reset(); super.game.position.loadLevel(menuScreen.selected); super.game.whiteToMove = true; super.game.engineWhite = false; super.game.engineBlack = true; if (playScreen == null) playScreen = new PlayScreen(); setScreen(playScreen); break;
      case 14: textScreen = null; textScreen = new MessageScreen(); setScreen(textScreen); break;
      case 16: menuScreen.clear(); menuScreen.addItem("один игрок", 30); menuScreen.addItem("два игрока", 17); setScreen(menuScreen); break;
      case 30: menuScreen.clear(); menuScreen.addItem("белыми", 19); menuScreen.addItem("чёрными", 18); menuScreen.addItem("этюды", 25); setScreen(menuScreen); break;
      // Does nothing while the loading or splash screen is showing. The step-back item appears
      // only with more than one recorded move, and the cursor starts on continue.
      case 3: if (super.screen != loadingScreen && super.screen != splashScreen) { if (menuScreen == null) menuScreen = new MenuScreen(); menuScreen.clear(); menuScreen.addItem("новая игра", 16); menuScreen.addItem("продолжить", 12);
          if (super.game.history.count > 1) menuScreen.addItem("ход назад", 27); menuScreen.addItem("время хода", 23); menuScreen.addItem("", 14); menuScreen.addItem("", 95); menuScreen.addItem("выход", 0); menuScreen.selected = 1; setScreen(menuScreen); break; }
        break;
      case 21: if (checkGameEnd()) break; super.game.whiteToMove = !super.game.whiteToMove; setScreen(playScreen); break;
      case 1: if (loadingScreen == null) loadingScreen = new LoadingScreen(); setScreen(loadingScreen); break;
      case 2: super.game.init(); super.game.dispatch(12); break;
      case 0: super.game.saveGame(); super.game.midlet.notifyDestroyed(); break;
      // Maps the menu index to 2, 5, 10, 30, 60 or 300 seconds, and any other index keeps the
      // default of 2. The main menu is then shown again.
      case 24: super.game.thinkTimeSeconds = 2; switch (menuScreen.selected) { case 0: super.game.thinkTimeSeconds = 2; break; case 1: super.game.thinkTimeSeconds = 5; break; case 2: super.game.thinkTimeSeconds = 10; break; case 3: super.game.thinkTimeSeconds = 30; break; case 4: super.game.thinkTimeSeconds = 60; break; case 5: super.game.thinkTimeSeconds = 300; } super.game.dispatch(3); break;
      case 25: menuScreen.clear(); menuScreen.addItem("шашматы", 26); menuScreen.addItem("шахмугольки", 26); menuScreen.addItem("шторм", 26); menuScreen.addItem("ловушка", 26); menuScreen.addItem("спёртый мат", 26); menuScreen.addItem("чатуранга", 26); menuScreen.addItem("фишер", 26); setScreen(menuScreen); break;
      // Preselects the row that matches the current time, and a value not in the list leaves row
      // 0.
      case 23: menuScreen.clear(); menuScreen.addItem("2 секунды", 24); menuScreen.addItem("5 секунд", 24); menuScreen.addItem("10 секунд", 24); menuScreen.addItem("30 секунд", 24); menuScreen.addItem("1 минута", 24); menuScreen.addItem("5 минут", 24); menuScreen.selected = 0; if (super.game.thinkTimeSeconds == 5) menuScreen.selected = 1; if (super.game.thinkTimeSeconds == 10) menuScreen.selected = 2; if (super.game.thinkTimeSeconds == 30) menuScreen.selected = 3; if (super.game.thinkTimeSeconds == 60) menuScreen.selected = 4; if (super.game.thinkTimeSeconds == 300) menuScreen.selected = 5; setScreen(menuScreen); break;
      case 95: if (textScreen == null) textScreen = new MessageScreen(); textScreen.setText(new StringBuffer().append("").append("").append("##").append("").append("")
          .append("").append("").append("").append("").toString()); setScreen(textScreen); break;
      case 97: textScreen = null; textScreen = new MessageScreen(); textScreen.resetText(); setScreen(textScreen); } }

  /**
   * A side with no moves loses when checkmate is set and draws otherwise. True tells the caller
   * not to pass the turn.
   */
  private boolean checkGameEnd() {
    if (super.game.whiteToMove) { if (super.game.validator.blackHasNoMoves(super.game.position)) { if (super.game.validator.checkmate) showMessage("Белые выиграли");
      else showMessage("Ничья"); return true; } } else {
    if (super.game.validator.whiteHasNoMoves(super.game.position)) { if (super.game.validator.checkmate) showMessage("Чёрные выиграли");
        else showMessage("Ничья"); return true; } }

    return false; } }
