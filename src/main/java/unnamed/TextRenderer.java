package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

/**
 * Monospace text rendering with bitmap fonts taken from the resource pool.
 * There is only single instance of TextRenderer.
 * The wrapping buffer is reused, so rendering does not produce garbage.
 */
public final class TextRenderer {

	private static TextRenderer instance;
	/**
	 * -1 means unset; getInstance throws until setResourcePoolId is called.
	 */
	private static short resourcePoolId = -1; //id of resources to load from
	private static char[] glyphChars = Balance.charset;
	private SpriteSheet currentFont;
	public SpriteSheet normalFont;
	public SpriteSheet highlightedFont;
	public SpriteSheet highlightedFont2;
	private int extraWidth; //letter spacing
	private int extraHeight; //line spacing
	public int lineHeight;
	private int charWidth;
	private CharHashtable charIndex;
	private StringBuffer wrapBuffer;

	private TextRenderer() {//private constructor Singleton way
		//find the first font in the pool
		Enumeration keys = ResourceManager.getInstance().resourceKeys(resourcePoolId);
		String key = null;

		// Takes the first key starting with FONT_, ignoring case. The pool must hold at least one
		// key, or nextElement throws NoSuchElementException.
		do {
			key = (String) keys.nextElement();

			if (key.regionMatches(true, 0, "FONT_", 0, 5)) {
				changeFont(key);
			}
		} while (keys.hasMoreElements() && currentFont == null);

		// Maps each glyph to its position in Balance.glyphs, used as the frame index, so glyph
		// order must match frame order in the font sheets.
		charIndex = new CharHashtable(glyphChars.length);

		for (int i = 0; i < glyphChars.length; i++) {
			charIndex.put(glyphChars[i], i);
		}

		wrapBuffer = new StringBuffer();

		// These only keep references; currentFont stays the first FONT_ entry found above.
		normalFont = loadFont("FONT_NORMAL");
		highlightedFont = loadFont("FONT_HIGHLIGHTED");
		highlightedFont2 = loadFont("FONT_HIGHLIGHTED_2");		
	}

	/**
	 * TextRenderer needs to be assigned a pool id before calling instance for the first time.
	 * @param poolId
	 */
	public static void setResourcePoolId(short poolId) {
		resourcePoolId = poolId;
	}

	/**
	 * Synchronized so that two threads cannot each build an instance.
	 */
	public static synchronized TextRenderer getInstance() {
		if (resourcePoolId == -1) {
			throw new RuntimeException("You have to invoke TextRenderer.setResourcesPoolId() before calling TextRenderer for the first time.");

		}

		if (instance == null) {
			instance = new TextRenderer();
		}

		return instance;
	}

	/**
	 * Monospace: every character takes frame width plus letter spacing.
	 */
	public final int widthOf(final int chars) {
		return (charWidth * chars);
	}

	public final int heightOf(final int lines) {
		return (lineHeight * lines);
	}

	private static SpriteSheet loadFont(String fontKey) {
		return (SpriteSheet) ResourceManager.getInstance().getResource(fontKey, resourcePoolId);
	}

	public final void setFont(SpriteSheet font) {
		if (font != null) {
			currentFont = font;
			recomputeMetrics();
		} else {
			throw new RuntimeException("TextRenderer couldn't set font to <reference> : " + font);
		}
	}

	private void changeFont(String fontKey) {

		SpriteSheet font;

		if ((font = (SpriteSheet) ResourceManager.getInstance().getResource(fontKey, resourcePoolId)) != null) {

			currentFont = font;
			recomputeMetrics();

		} else {
			throw new RuntimeException("TextRenderer couldn't change font to : " + fontKey);
		}

	}

	/**
	 * No wrapping or clipping; x advances one cell per character.
	 */
	public final void drawText(Graphics g, int x, int y, StringBuffer s) {//unchecked bounds, unformatted
		for (int i = 0; i < s.length(); i++) {
			currentFont.drawFrame(g, x, y, charIndex.get(s.charAt(i)));
			x += charWidth;
		}
	}

	/**
	 * Wraps s into wrapBuffer and returns its line count. It draws only when g is non-null and
	 * linesToSkip is not -1, skipping that many lines and drawing at most linesPerBox. s must be
	 * non-empty, since charAt(0) is read.
	 */
	public final int drawWrapped(Graphics g, int x, int y, int width, int height, int linesToSkip, StringBuffer s, boolean drawHoriCenteredSnug) {
		//algoritm:
		//(*1) ignore space characters at the beginnings of lines
		//ignore space characters comming before \n
		//if it exceeds line width, break at last space or character
		int charsPerLine = width / charWidth;//horizontal cutoff
		int linesPerBox = height / lineHeight;//vertical cutoff

		// A box narrower than one character or shorter than one line cannot hold any text.
		if (charsPerLine == 0 || linesPerBox == 0) {
			throw new RuntimeException("TextRenderer cannot render text : " + s.toString());
		}

		int charCounter = 0;
		int lf = 0;
		int lastSpace = 0;
		int lineBreaks = 1;
		int limit = s.length();
		int wrapCounter = 0;
		int aheadWrap = 0;//difference between positions in wrapBuffer and in the original string
		wrapBuffer.setLength(0);

		if (s.charAt(0) == ' ') {//to account for the (*1) algoritm problem
			wrapBuffer.append(' ');
		}

		while (lf < limit) {

			char c = s.charAt(lf);

			if (c == ' ') {

				lastSpace = lf;
				charCounter = 0;
				if (wrapCounter != 0) {
					wrapBuffer.append(' ');
				} else {
					// A space at the start of a line is dropped. Decrementing aheadWrap keeps
					// buffer positions aligned with source positions.
					aheadWrap--;
					wrapCounter--;
				}

			} else if (c == '\n') {

				wrapBuffer.append('\n');
				charCounter = 0;
				lastSpace = lf + 1;//one char ahead
				wrapCounter = -1;
				lineBreaks++;
				//cleanup spaces before newline
				while (lf + aheadWrap - 1 > 0 && (wrapBuffer.charAt(lf + aheadWrap - 1) == ' ')) {
					wrapBuffer.deleteCharAt(lf + aheadWrap - 1);
					aheadWrap--;
				}

			} else {//regular character
				wrapBuffer.append(c);
				charCounter++;
			}

			//line is too long, insert a break
			if (wrapCounter >= charsPerLine) {

				//strip any insignificant spaces at the break position
				while (lastSpace + aheadWrap > 0 && lastSpace + aheadWrap < wrapBuffer.length() && wrapBuffer.charAt(lastSpace + aheadWrap) == ' ') {
					wrapBuffer.deleteCharAt(lastSpace + aheadWrap);
					aheadWrap--;
				}

				//if we didn't find any spaces, break on exact length
				if (charCounter >= charsPerLine) {
					// With no space on the line, the break goes at the current position and the
					// overflow carries into the next line.
					wrapBuffer.insert(lf + aheadWrap, '\n');

					wrapCounter = charCounter - charsPerLine;
					charCounter = charCounter - charsPerLine;
				} else {
					//break after the last space
					wrapBuffer.insert(lastSpace + aheadWrap + 1, '\n');

					wrapCounter = charCounter;
				}

				// The inserted newline moves the buffer one place ahead of the source.
				aheadWrap++;
				lastSpace = lf + aheadWrap + 1;//skip written \n
				lineBreaks++;
			} else {
				wrapCounter++;
			}

			lf++;//character iterator regardless of what was hit
		}

		// In measuring mode the method stops here.
		if (linesToSkip != -1 && g != null) {


			int xx = x;
			int l = 0;
			int ll = wrapBuffer.length();
			while (linesToSkip > 0 && l < ll) {


				if (wrapBuffer.charAt(l++) == '\n') {
					linesToSkip--;
				}

			}

			if (drawHoriCenteredSnug) {

				int oo = l;
				int o = 0;
				while (l < ll && wrapBuffer.charAt(l) != '\n') {//we are going from the start of line
					o++;
					l++;
				}
				l = oo;

				// Shifts by half the unused width. With width 100, charWidth 6 and 10 characters,
				// x moves (100 - 60) >> 1 = 20.
				x += (width - widthOf(o)) >> 1;

			}


			while (l < ll && linesPerBox > 0) {

				char cc = wrapBuffer.charAt(l);

				if (cc == '\n') {

					x = xx;


					if (drawHoriCenteredSnug) {

						int oo = l;
						int o = 0;
						l++;//the next line starts after the \n
						while (l < ll && wrapBuffer.charAt(l) != '\n') {
							l++;
							o++;
						}
						l = oo;

						x += (width - widthOf(o)) >> 1;
					}


					y += lineHeight;
					linesPerBox--;
				} else {

					currentFont.drawFrame(g, x, y, charIndex.get(cc));
					x += charWidth;
				}

				l++;
			}
		}

		return lineBreaks;

	}

	/**
	 * Measures only. The last flag affects centering, not the count.
	 */
	public final int wrappedLines(int w, int h, StringBuffer s, boolean disc) {
		return drawWrapped(null, 0, 0, w, h, -1, s, disc);
	}

	/**
	 * Fonts are read only in the constructor, so a new pool id needs a reset first.
	 */
	public static void reset() {//the instance is rebuilt on the next getInstance()
		instance = null;
	}

	private void recomputeMetrics() {
		charWidth = currentFont.frameWidth + extraWidth;
		lineHeight = currentFont.frameHeight + extraHeight;
	}
}
