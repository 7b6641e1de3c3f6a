/*
 * Draws an 8x8 board and its pieces on an LCDUI Graphics, sizing squares from the game's screen
 * size and centring the board. paint fills the screen, frames the board when a margin is left and
 * calls drawSquare for each square, which colours the square and places the piece image. Images
 * are picked by piece type and colour from two arrays filled in the constructor. drawMove draws
 * one piece partway between two squares; positionPiece hands its result back through drawX and
 * drawY, so callers read those fields right after calling it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardRenderer extends GameContext
{
	public int squareWidth = 5;
	public int squareHeight = 5;

	private Image[] blackImages = new Image[6];
	private Image[] whiteImages = new Image[6];

	private int drawX;
	private int drawY;

	public int originX;
	public int originY;

	public BoardRenderer()
	{
		// Eight squares must fit each axis. Above width 170 one pixel per square is dropped, which
		// leaves a margin that paint frames; e.g. width 176 gives 22, then 21, and originX (176 -
		// 168) / 2 = 4.
		this.squareWidth = super.game.width / 8;
		this.squareHeight = super.game.height / 8;

		if (super.game.width > 170)
		{
			this.squareWidth--;
			this.squareHeight--;
		}

		this.originX = (super.game.width - (this.squareWidth * 8)) / 2;
		this.originY = (super.game.height - (this.squareHeight * 8)) / 2;

		// In both arrays the index is piece type minus one, as pieceImage expects.
		this.blackImages[0] = super.game.images.getImage("bp");
		this.whiteImages[0] = super.game.images.getImage("wp");

		this.blackImages[1] = super.game.images.getImage("br");
		this.whiteImages[1] = super.game.images.getImage("wr");

		this.blackImages[2] = super.game.images.getImage("bk");
		this.whiteImages[2] = super.game.images.getImage("wk");

		this.blackImages[3] = super.game.images.getImage("bb");
		this.whiteImages[3] = super.game.images.getImage("wb");

		this.blackImages[4] = super.game.images.getImage("bq");
		this.whiteImages[4] = super.game.images.getImage("wq");

		this.blackImages[5] = super.game.images.getImage("bg");
		this.whiteImages[5] = super.game.images.getImage("wg");
	}

	/**
	 * Maps type 1..6 to index type - 1 in the array for the piece's colour; a null piece or any
	 * other type yields null, and then nothing is drawn.
	 */
	private Image pieceImage(GameState piece)
	{
		Image image = null;

		if (piece == null)
		{
			return null;
		}

		if (piece.isWhite())
		{
			switch (piece.type)
			{
			case 1:
				image = this.whiteImages[0];
				break;
			case 2:
				image = this.whiteImages[1];
				break;
			case 3:
				image = this.whiteImages[2];
				break;
			case 4:
				image = this.whiteImages[3];
				break;
			case 5:
				image = this.whiteImages[4];
				break;
			case 6:
				image = this.whiteImages[5];
				break;
			}
		}
		else
		{
			switch (piece.type)
			{
			case 1:
				image = this.blackImages[0];
				break;
			case 2:
				image = this.blackImages[1];
				break;
			case 3:
				image = this.blackImages[2];
				break;
			case 4:
				image = this.blackImages[3];
				break;
			case 5:
				image = this.blackImages[4];
				break;
			case 6:
				image = this.blackImages[5];
				break;
			}
		}

		return image;
	}

	/**
	 * Row 0 is drawn at the bottom, since y counts back from the board's lower edge. The image is
	 * centred in its square; with a null image drawX and drawY keep their earlier values.
	 */
	private void positionPiece(Image image, int col, int row)
	{
		int x = this.originX + col * this.squareWidth;
		int y = this.originY + this.squareHeight * 8 - (row + 1) * this.squareHeight;

		int centerCorrection;

		if (image == null)
		{
			return;
		}

		centerCorrection = image.getWidth() / 2;
		this.drawX = (x + (this.squareWidth / 2) - centerCorrection);
		centerCorrection = image.getHeight() / 2;
		this.drawY = (y + (this.squareHeight / 2) - centerCorrection);
	}

	private void drawSquare(Graphics g, ChessBoard pos, int col, int row)
	{
		int x = this.originX + col * this.squareWidth;
		int y = this.originY + this.squareHeight * 8 - (row + 1) * this.squareHeight;

		// The brown palette needs both sides at least 112 pixels and a colour display, otherwise
		// two greys are used; squares with odd row + col get the lighter shade.
		if ((super.game.width >= 112) && (super.game.height >= 112) && (super.game.colorDisplay))
		{
			g.setColor(0x9b5630);

			if (((row + col) % 2) == 1)
			{
				g.setColor(0xe4af72);
			}
		}
		else
		{
			g.setColor(0x999999);

			if (((row + col) % 2) == 1)
			{
				g.setColor(0xcccccc);
			}
		}

		g.fillRect(x, y, this.squareWidth, this.squareHeight);

		GameState piece = pos.squares[col][row];
		if (piece.isEmpty())
		{
			return;
		}

		Image image;
		if ((image = pieceImage(piece)) == null)
		{
			return;
		}

		positionPiece(image, col, row);
		g.drawImage(image, this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
	}

	public final void paint(Graphics g, ChessBoard pos)
	{
		g.setColor(0x9b5630);
		g.fillRect(0, 0, super.game.width, super.game.height);

		if ((this.originX > 0) || (this.originY > 0))
		{
			g.setColor(0xe4af72);
			g.drawRect(this.originX - 2, this.originY - 2, this.squareWidth * 8 + 3, this.squareHeight * 8 + 3);
			g.setColor(0xc17850);
			g.drawRect(this.originX - 1, this.originY - 1, this.squareWidth * 8 + 1, this.squareHeight * 8 + 1);
		}

		for (int i = 0; i < 8; i++)
		{
			for (int j = 0; j < 8; j++)
			{
				drawSquare(g, pos, i, j);
			}
		}
	}

	public final void drawMove(Graphics g, GameState piece, Move move, int progress)
	{
		Image image;
		if ((image = pieceImage(piece)) == null)
		{
			return;
		}

		// Progress is a percentage clamped to 0..100 and applied linearly, e.g. startX 10, endX
		// 50, progress 25 gives 10 + 40 * 25 / 100 = 20.
		if (progress < 0)
		{
			progress = 0;
		}

		if (progress > 100)
		{
			progress = 100;
		}

		positionPiece(image, move.fromCol, move.fromRow);

		int startX = this.drawX;
		int startY = this.drawY;

		positionPiece(image, move.toCol, move.toRow);

		int endX = this.drawX;
		int endY = this.drawY;

		int currentX = startX + (endX - startX) * progress / 100;
		int currentY = startY + (endY - startY) * progress / 100;

		g.drawImage(image, currentX, currentY, Graphics.TOP | Graphics.LEFT);
	}
}
