/*
 * Shows a block of text as scrolling lines on a Screen. setText stores the text and resets state,
 * so the next paintPlaceholder call draws a wait message, the one after that wraps the text with
 * the current font, and later calls repaint only when needsRedraw is set. onKey and onPointer move
 * scrollLine and request a redraw. loadSmsSettings builds the text from three application
 * properties, each trimmed and left empty when absent.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageScreen extends Screen
{
	private int state = 0;
	private int scrollLine = 0;
	private String text = "NO TEXT";
	private String[] lines;
	private boolean loaded = false;

	public MessageScreen()
	{
		resetText();
	}

	public final void setText(String text)
	{
		this.text = text;
		state = 0;
		scrollLine = 0;
		loaded = false;
	}

	public final void resetText()
	{
		setText(new StringBuffer().append("").append("").toString());
	}

	public final void loadSmsSettings()
	{
		String number = "";
		String code = "";
		String price = "";
		String value;

		value = game.midlet.getAppProperty("SMS-Number");
		if (value != null)
		{
			number = value.trim();
		}

		value = game.midlet.getAppProperty("SMS-Code");
		if (value != null)
		{
			code = value.trim();
		}

		value = game.midlet.getAppProperty("SMS-Price");
		if (value != null)
		{
			price = value.trim();
		}

		setText(new StringBuffer().append("").append(code).append("")
				.append(number).append("").append("").append(price).append("")
				.toString());

		// loaded is set after setText because setText clears it.
		loaded = true;
	}

	private void wrapText(Graphics g)
	{
		Vector wrappedLines = new Vector();
		Font font = g.getFont();

		String remaining = this.text;

		// Each pass cuts one line off the front of remaining: the line grows until it would be
		// wider than width - 4 pixels, then backs up to just after the last space if one lies past
		// the first character. A '#' ends the line early and is dropped from the text.
		while (remaining.length() > 0)
		{
			int splitAt = 0;

			while (splitAt < remaining.length())
			{
				if (font.stringWidth(remaining
						.substring(0, splitAt + 1)) > super.width - 4)
				{
					int prevSplit = splitAt;

					while ((prevSplit > 1)
							&& (remaining.charAt(prevSplit - 1) != ' '))
					{
						prevSplit--;
					}

					if (prevSplit > 1)
					{
						splitAt = prevSplit;
					}

					break;
				}

				if (remaining.charAt(splitAt) == '#')
				{
					break;
				}

				splitAt++;
			}

			String line = remaining.substring(0, splitAt);
			remaining = remaining.substring(splitAt);

			if ((remaining.length() > 0) && (remaining.charAt(0) == '#'))
			{
				remaining = remaining.substring(1);
			}

			wrappedLines.addElement(line);
		}

		this.lines = new String[wrappedLines.size()];
		wrappedLines.copyInto(this.lines);
	}

	public final void paintPlaceholder(Graphics g)
	{
		// Wrapping is put off by one frame: state 0 only paints the wait message and returns, so
		// that message is on screen before the wrapping in state 1 runs.
		if (this.state == 0)
		{
			Font font = g.getFont();
			int lineHeight = font.getHeight() + 2;
			int y = 20;

			paintBackground(g);
			g.setColor(0);
			g.drawString("", super.width / 2, y, Graphics.HCENTER | Graphics.TOP);

			y += lineHeight;
			g.drawString("подождите...", super.width / 2, y, Graphics.HCENTER | Graphics.TOP);

			this.state = 1;

			return;
		}

		if (this.state == 1)
		{
			wrapText(g);
			this.state = 2;
		}

		if (!super.needsRedraw)
		{
			return;
		}

		super.needsRedraw = false;
		Font font = g.getFont();
		paintBackground(g);
		g.setColor(0);
		int y = 2;
		int lineHeight = font.getHeight() + 2;
		int index = this.scrollLine;

		// Lines are drawn from scrollLine down until y reaches the screen height, padding with
		// empty strings past the last line.
		do
		{
			String line;

			if (index < this.lines.length)
			{
				line = this.lines[index];
			}
			else
			{
				line = "";
			}

			g.drawString(line, 2, y, Graphics.TOP | Graphics.LEFT);

			y += lineHeight;
			index++;
		}
		while (y < super.height);
	}

	public final void onKey(int key)
	{
		switch (key)
		{
		case Canvas.UP:
			if (this.scrollLine > 0)
			{
				this.scrollLine--;
			}
			break;

		case Canvas.DOWN:
			// Scrolling stops once the last line is at the top.
			if (this.scrollLine < this.lines.length - 1)
			{
				this.scrollLine++;
			}
			break;

		case Canvas.FIRE:
			super.game.dispatch(3);
			break;

		case Canvas.KEY_NUM0:
			if (this.loaded)
			{
			}
			break;
		}

		super.needsRedraw = true;
		System.gc();
	}

	public final void onPointer(int x, int y)
	{
		// A tap in the upper half scrolls up, one in the lower half scrolls down.
		if (y < super.height / 2)
		{
			if (this.scrollLine > 0)
			{
				this.scrollLine--;
			}
		}
		else
		{
			if (this.scrollLine < this.lines.length - 1)
			{
				this.scrollLine++;
			}
		}

		super.needsRedraw = true;
		System.gc();
	}
}
