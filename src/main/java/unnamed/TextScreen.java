/*
 * Shows a message as black text on a white 240 by 320 area, one line per newline-separated part,
 * spaced by the default font's height.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextScreen extends BaseScreen
{

	private String message = "Unknown error";
	private String lines[] = null;
	private int lineHeight = 15;

	public TextScreen(Byte id, GameEngine engine)
	{
		super(id, engine);
	}

	public final boolean onLoad(Object obj)
	{
		if(obj != null)
			message = (String)obj;
		wrapLines();
		return true;
	}

	public final void onPaint(Graphics g)
	{
		g.setColor(0xffffff);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0);
		g.setFont(Font.getDefaultFont());
		for(int i = 0; i < lines.length; i++)
			g.drawString(lines[i], 5, 5 + lineHeight * i, 0);

	}

	private void wrapLines()
	{
		lineHeight = Font.getDefaultFont().getHeight();
		int i = 0;
		// Every part, including the last, must end in a newline to be stored. So "A", newline, "B"
		// gets a newline appended and yields lines A and B, and an empty message yields one empty
		// line.
		for(int j = 0; j < message.length(); j++)
			if(message.charAt(j) == '\n')
				i++;

		if(i == 0 || message.charAt(message.length() - 1) != '\n')
		{
			message = (new StringBuffer()).append(message).append('\n').toString();
			i++;
		}
		lines = new String[i];
		i = 0;
		int k = 0;
		for(int l = 0; l < message.length(); l++)
			if(message.charAt(l) == '\n')
			{
				lines[i++] = message.substring(k, l);
				k = l + 1;
			}

	}
}
