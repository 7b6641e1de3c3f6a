/*
 * Shows a titled, scrollable list of up to ten labelled action ids over a tiled background. Keys
 * and taps only move the selection or start a short confirm flash, and tick counts the flash down
 * and dispatches the chosen item's id. tick also fires an idle action after a long stretch without
 * keys. Painting runs only while needsRedraw is set, and input, flashes and reset set it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Screen {
  public int selected = 0; public String[] items = new String[10]; public int[] itemIds = new int[10];
  public int idleAction = -1; public int starAction = -1; public String title = "ШахМат";
  private int idleTicks = 0; private int itemCount = 0; private int flashTimer = 0; private Image background;
  private int listTop; private int rowHeight; private int scrollOffset;
  public MenuScreen() { background = game.images.getImage("x"); }

  public final void clear() { idleAction = -1; starAction = -1; itemCount = 0;
      selected = 0; }

  public final void addItem(String label, int menuAction) {
    if (itemCount == 10) return;
    items[itemCount] = label; itemIds[itemCount] = menuAction; itemCount++;
  }

  public final void reset() { needsRedraw = true; idleTicks = 0; flashTimer = 0;
    // An empty menu gets a single fallback entry with action 0, which ScreenRouter handles as save
    // and exit.
    if (itemCount == 0) {
      addItem("EXIT", 0);
    }
  }

  private static void drawCorners(Graphics g, int x, int y, int w, int h) {
    g.fillRect(x, y, 1, 1); g.fillRect(x + w - 1, y, 1, 1);
    g.fillRect(x, y + h - 1, 1, 1); g.fillRect(x + w - 1, y + h - 1, 1, 1); }

  private void drawFramedRect(Graphics g, int x, int y, int w, int h) {
    g.fillRect(x, y, w, h); g.setColor(0); drawCorners(g, x, y, w, h); }

  private void drawBackground(Graphics g) {
    // (width + 15) / 16 rounds up so a partial tile covers the right and bottom edges, e.g. width
    // 180 gives 12 tiles.
    for (int i = 0; i < (width + 15) / 16; i++) for (int j = 0; j < (height + 15) / 16; j++) g.drawImage(background, i * 16, j * 16, Graphics.TOP | Graphics.LEFT); }

  public final void paintPlaceholder(Graphics g) {
    if (!needsRedraw) return;

    needsRedraw = false; int fontHeight = g.getFont().getHeight();
    int padding = 1 + fontHeight / 30;
    // Starts one above itemCount because the loop decrements before testing. For example,
    // fontHeight 15 gives padding 1, rows of 17 and a box of 23 + 17n, so a 160-pixel screen fits
    // 7 rows.
    int visibleCount = itemCount + 1;
    int boxHeight;
    // drop rows until the box fits on the screen
    do { visibleCount--; } while ((boxHeight = fontHeight + padding * 2 + 6 + visibleCount * (fontHeight + padding * 2)) > height - 2);
    scrollOffset = 0;
    // Scrolling starts once the selection passes the middle visible row and is clamped so the last
    // page stays full. For example, 10 items with 7 visible and selected 8 gives 8 - 3 = 5,
    // clamped to 3.
    if (visibleCount < itemCount && selected > visibleCount / 2) {
      scrollOffset = selected - visibleCount / 2;
      int maxOffset = itemCount - visibleCount;

      if (scrollOffset > maxOffset) scrollOffset = maxOffset; }

    paintBoard(g); drawBackground(g); g.setColor(0xff9933);
    int boxTop = (height - boxHeight) / 2;
    g.fillRect(10, boxTop, width - 20, boxHeight); g.setColor(0xffcc00); g.drawString(title,  1 + width / 2, boxTop + padding, Graphics.HCENTER | Graphics.TOP); g.drawString(title,  -1 + width / 2, boxTop + padding, Graphics.HCENTER | Graphics.TOP); g.setColor( 0xffffff);
    g.drawString(title, width / 2, boxTop + padding, Graphics.HCENTER | Graphics.TOP); int innerHeight = boxHeight - (fontHeight + padding * 2); int rowY = boxTop + (fontHeight + padding * 2); g.setColor(0); g.fillRect(11, rowY + 1, width - 22, innerHeight - 2); g.setColor( 0xff9933);
    drawCorners(g, 11, rowY + 1, width - 22, innerHeight - 2); rowY += 3; listTop = rowY; rowHeight = padding * 2 + fontHeight;
    for (int row = 0; row < visibleCount; row++) {
      if (selected == row + scrollOffset) { g.setColor( 0xff9933);
        if (flashTimer % 2 == 1) g.setColor( 0xffffff);
        drawFramedRect(g, 13, rowY, width - 26, fontHeight + padding * 2); }

      g.setColor( 0xffffff);
      if (selected == row + scrollOffset) g.setColor(0);
      g.drawString(items[row + scrollOffset], width / 2, rowY + padding, Graphics.HCENTER | Graphics.TOP); rowY += padding * 2 + fontHeight; } }

  public final void onPointer(int x, int y) {
    int row;
    // listTop and rowHeight come from the last paint. Integer division truncates toward zero, so a
    // tap less than one row above the list still selects the top visible row.
    if ((row = (y - listTop) / rowHeight) >= 0 && (row += scrollOffset) < itemCount) { selected = row; flashTimer = 6; }

    needsRedraw = true; System.gc(); }

  public final void onKey(int key) {
    if (flashTimer > 0) return;

    switch (key) {
      case Canvas.UP: if (selected > 0) selected--; break;
      case Canvas.DOWN: if (selected < itemCount - 1) selected++; break;
      case Canvas.KEY_STAR: if (starAction > 0) game.dispatch(starAction); break;
      case Canvas.FIRE: flashTimer = 6; break; }
    idleTicks = 0; needsRedraw = true; System.gc(); }

  public final void tick() {
    // Starting from 6, the action fires on the fifth tick, when the timer reaches 1. onKey keeps
    // ignoring keys until the timer is back at 0.
    if (flashTimer > 0) { flashTimer--; if (flashTimer == 1) game.dispatch(itemIds[selected]); needsRedraw = true; return;
    } idleTicks++;
    if (idleTicks > 200) { idleTicks = 0;
      if (idleAction > 0) game.dispatch(idleAction); }

    if (game.random.nextInRange(0, 100) == 101) game.dispatch(0); } }
