package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text renderer using either a bitmap glyph set or a system font.
 */
public final class RichText {
	/**
	 * Glyph rectangle within the bitmap.
	 */
	private static class Glyph {
		public int x;
		public int y;
		public int width;
		public int height;
	}

	/**
	 * Spacing between characters in pixels.
	 */
	public int characterSpacing = 0;

	/**
	 * Height for all characters in the RichText glyph set.
	 */
	public int lineHeight = 0;

	/**
	 * Private properties.
	 */
	private Font font;
	private int color;
	private int glowColor;
	private int shadowColor;
	private String bitmapPath;
	private Sprite bitmap;
	private String charMap;
	private Glyph[] glyphs;
	/**
	 * All-zero glyph returned for characters missing from the char map: it has no width and draws
	 * nothing, but measuring still adds characterSpacing around it.
	 */
	private static final Glyph defaultGlyph;
	/**
	 * Static, so shared by every RichText. parse collects glyphs here and must leave both emptied
	 * before returning, and two parses must not run at once.
	 */
	private static Vector pendingGlyphs;
	private static StringBuffer pendingChars;

	/**
	 * Static initializer, creates a default glyph object for use wherever glyphs are requested for unloaded characters.
	 */
	static {
		/*
		 * Create a default glyph object using an unnamed inner class to initialize all properties. 
		 */
		defaultGlyph = new Glyph() {
			{
				x = 0;
				y = 0;
				width = 0;
				height = 0;
			}
		};
		pendingGlyphs = new Vector();
		pendingChars = new StringBuffer();
	}

	/**
	 * Parses a RichText configuration file, populating the glyph set or selecting a system font.  This method will reset the current
	 * properties before parsing and loading new data.
	 * @param fileName Name of the RichText file to load.
	 * @return Non-zero upon success, zero otherwise.  If parsing fails or no graphics are loaded the RichText will be left in
	 * an invalid state.
	 */
	public final boolean parse(String fileName) {
		String line;
		LineReader reader;
		int x, y;
		int advance, font_face, font_style, font_size;
		int i;
		int spaceWidth;

		// Reset default values.
		if (glyphs != null) {
			for (i = 0; i < glyphs.length; i++) {
				glyphs[i] = null;
			}
		}
		characterSpacing = 0;
		lineHeight = 0;
		bitmapPath = null;
		bitmap = null;
		charMap = null;
		glyphs = null;
		font = null;

		// Open new LineReader on the current file.
		reader = new LineReader(null, fileName, 0, "UTF-8");
		// Fields were already reset above, so a file that cannot be opened leaves the object with
		// no font and no glyphs.
		if (reader.isClosed() == true) {
			return false;
		}

		// Parse RichText manifest data.
		x = 0;
		y = 0;
		advance = 0;
		spaceWidth = 5;
		font_face = -1;
		font_style = Font.STYLE_PLAIN;
		font_size = 0;
		// Defaults apply per parse; a file overrides only the values it names.
		this.color = 0xFFFFFFFF;
		this.glowColor = 0;
		this.shadowColor = 0;
		// Glyph rectangles are laid out in reading order. With height 12, lines "A 7" and "B 8"
		// give A at (0,0) sized 7x12 and B at (7,0) sized 8x12; after "----" the next glyph starts
		// at (0,12).
		while (reader.ready == true) {
			line = reader.readLine();
			if (ConfigTokenizer.load(line) == false) {
				continue;
			} else if (ConfigTokenizer.command.equalsIgnoreCase("bitmap") == true) {
				if (ConfigTokenizer.hasTokens(1) == true) {
					bitmapPath = ConfigTokenizer.nextToken();
				}
			} else if (ConfigTokenizer.command.equalsIgnoreCase("face") == true) {
				if (ConfigTokenizer.hasTokens(1) == false) {
					continue;
				}
				line = ConfigTokenizer.nextToken();
				if (line.equalsIgnoreCase("system") == true) {
					font_face = Font.FACE_SYSTEM;
				} else if (line.equalsIgnoreCase("monospace") == true) {
					font_face = Font.FACE_MONOSPACE;
				} else if (line.equalsIgnoreCase("proportional") == true) {
					font_face = Font.FACE_PROPORTIONAL;
				}
			} else if (ConfigTokenizer.command.equalsIgnoreCase("style") == true) {
				if (ConfigTokenizer.hasTokens(1) == false) {
					continue;
				}
				line = ConfigTokenizer.nextToken();
				if (line.equalsIgnoreCase("bold") == true) {
					font_style = Font.STYLE_BOLD;
				} else if (line.equalsIgnoreCase("italic") == true) {
					font_style = Font.STYLE_ITALIC;
				} else if (line.equalsIgnoreCase("underlined") == true) {
					font_style = Font.STYLE_UNDERLINED;
				}
			} else if (ConfigTokenizer.command.equalsIgnoreCase("size") == true) {
				if (ConfigTokenizer.hasTokens(1) == false) {
					continue;
				}
				line = ConfigTokenizer.nextToken();
				if (line.equalsIgnoreCase("small") == true) {
					font_size = Font.SIZE_SMALL;
				} else if (line.equalsIgnoreCase("medium") == true) {
					font_size = Font.SIZE_MEDIUM;
				} else if (line.equalsIgnoreCase("large") == true) {
					font_size = Font.SIZE_LARGE;
				}
			} else if (ConfigTokenizer.command.equalsIgnoreCase("color") == true) {
				if (ConfigTokenizer.hasTokens(1) == true) {
					this.color = ConfigTokenizer.nextColor();
				}
			} else if (ConfigTokenizer.command.equalsIgnoreCase("glow") == true) {
				if (ConfigTokenizer.hasTokens(1) == true) {
					glowColor = ConfigTokenizer.nextColor();
					// The shadow is the glow colour at 57% per channel, made opaque; the /255*255
					// cancels out. Glow 0xFF8040 gives channels 0x91, 0x48, 0x24, so the shadow is
					// 0xFF914824.
					shadowColor = (int)(0.57f * ((glowColor >> 16) & 0xFF) / 255.0f * 255.0f) << 16;
					shadowColor |= (int)(0.57f * ((glowColor >> 8) & 0xFF) / 255.0f * 255.0f) << 8;
					shadowColor |= (int)(0.57f * (glowColor & 0xFF) / 255.0f * 255.0f);
					shadowColor |= 0xFF000000;
				}
			} else if (ConfigTokenizer.command.equalsIgnoreCase("height") == true) {
				if (ConfigTokenizer.hasTokens(1) == true) {
					lineHeight = ConfigTokenizer.nextInt();
				}
			} else if (ConfigTokenizer.command.equalsIgnoreCase("spacewidth") == true) {
				if (ConfigTokenizer.hasTokens(1) == true) {
					spaceWidth = ConfigTokenizer.nextInt();
				}
			} else if (ConfigTokenizer.command.equalsIgnoreCase("characterspacing") == true) {
				if (ConfigTokenizer.hasTokens(1) == true) {
					characterSpacing = ConfigTokenizer.nextInt();
				}
			} else if (ConfigTokenizer.command.equalsIgnoreCase("----") == true) {
				// Line break.
				x = 0;
				y += lineHeight;
			} else if (ConfigTokenizer.command.length() == 1) {
				// Character data, add a new glyph.
				if (ConfigTokenizer.hasTokens(1) == true) {
					// Glyph height is the lineHeight current at this line, so a height line must
					// come before the characters it applies to.
					advance = ConfigTokenizer.nextInt();
	
					// Create glyph data.
					addGlyph(ConfigTokenizer.command.charAt(0), x, y, advance, lineHeight);
	
					// Increment glyph position.
					x += advance;
				}
			}
		}
		ConfigTokenizer.reset();
		// Any face line wins: bitmap and glyph lines in the same file are discarded and the system
		// font is used instead.
		if (font_face != -1) {
			// Font overriding current settings, convert RichText to Java ME font and clear remaining settings.
			if (pendingGlyphs.size() > 0) {
				pendingGlyphs.removeAllElements();
				pendingChars.delete(0, pendingChars.length());
			}
			font = Font.getFont(font_face, font_style, font_size);
			// The system font path never applies characterSpacing, so it is zeroed; lineHeight
			// comes from the font itself.
			characterSpacing = 0;
			lineHeight = font.getHeight();
			bitmapPath = null;
			bitmap = null;
			charMap = null;
			glyphs = null;
		} else {
			// Copy the pending glyphs into the set and purge the members in the vector for future ops.
			if (pendingGlyphs.size() > 0) {
				final int space = spaceWidth;
				// Slot 0 is reserved for the space, given the spacewidth value (5 if unset).
				glyphs = new Glyph[pendingGlyphs.size() + 1];
				glyphs[0] = new Glyph() {
					{
						x = 0;
						y = 0;
						width = space;
						height = 0;
					}
				};
				i = 1;
				Enumeration enumerator = pendingGlyphs.elements();
				while (enumerator.hasMoreElements() == true) {
					glyphs[i++] = (Glyph)enumerator.nextElement();
				}
				pendingGlyphs.removeAllElements();
			}

			// Copy the pending char map into the string version and clear the buffer.
			if (pendingChars.length() > 0) {
				// The leading space keeps charMap indices equal to glyph indices: glyphs A and B
				// give charMap " AB" and glyphs [space, A, B].
				pendingChars.insert(0, ' ');
				charMap = new String(pendingChars);
				pendingChars.delete(0, pendingChars.length());
			}

			// Get all them pretty pixels.
			if (bitmapPath == null || bitmapPath.length() < 4) {
				return false;
			}
			bitmap = Sprite.load(bitmapPath, 0, 0);
			if (bitmap == null) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Releases the bitmap associated with the object.
	 */
	public final void release() {
		// Release the bitmap from the AssetLoader.
		if (bitmapPath != null) {
			AssetLoader.evictImage(bitmapPath);
		}
		return;
	}

	/**
	 * Sets the character spacing without reloading glyph data.  Ignored when a system font is in use.
	 * @param value Spacing value for character.
	 */
	public final void setCharacterSpacing(int value) {
		if (font != null) {
			return;
		}
		// Ignored for system fonts because their measuring and drawing never use characterSpacing.
		characterSpacing = value;
		return;
	}

	/**
	 * Adds a glyph to the pending glyphs and characters, which are copied into the glyph set at the end of parse().
	 * @param character Character for the glyph object.
	 * @param glyphX X location of character within the bitmap.
	 * @param glyphY Y location of character within the bitmap.
	 * @param glyphWidth Width of character, in pixels.
	 * @param glyphHeight Height of character, in pixels.
	 */
	private void addGlyph(char character, final int glyphX, final int glyphY, final int glyphWidth, final int glyphHeight) {
		Glyph glyph;

		// Create an inner class to instantiate the glyph properties.
		glyph = new Glyph() {
			{
				x = glyphX;
				y = glyphY;
				width = glyphWidth;
				height = glyphHeight;
			}
		};
		pendingGlyphs.addElement(glyph);
		pendingChars.append(character);
		return;
	}

	/**
	 * Looks for the glyph data for the specified character.
	 * @param c Character to look up in the glyph data, if not found then it returns the default empty glyph.
	 * @return The glyph matching the specified character, or the built-in default glyph if not found.
	 */
	private Glyph getGlyph(char c) {
		int index;

		// The index in charMap is also the index in glyphs; see the leading space added in parse.
		index = charMap.indexOf((int)c);
		if (index == -1) {
			return defaultGlyph;
		}

		return glyphs[index];
	}

	/**
	 * Returns the width of the current RichText string, character spacing is applied between characters.
	 * @param text String to measure.
	 * @return Width of the specified string, in pixels.
	 */
	public final int stringWidth(String text) {
		int width;

		// Check if we are using a System font.
		if (font != null) {
			return font.stringWidth(text);
		}

		// Iterate over glyphs in the string and total character spacing and all character widths.
		width = -characterSpacing;
		for (int i = 0; i < text.length(); i++) {
			width += getGlyph(text.charAt(i)).width + characterSpacing;
		}

		// Handle negative values.
		if (width > 0) {
			return width;
		}
		return 0;
	}

	/**
	 * Returns the width of the current RichText character array.
	 * @param text Characters to measure.
	 * @param offset Offset into array for first character.
	 * @param length Number of characters to measure.
	 * @return Width of the characters, in pixels.
	 */
	public final int charsWidth(char[] text, int offset, int length) {
		int width;

		// Check if we are using a System font.
		if (font != null) {
			return font.charsWidth(text, offset, length);
		}

		// Iterate over glyphs in the array and total width and character spacing.
		width = -characterSpacing;
		// length becomes the exclusive end index from here on.
		length += offset;
		for (int i = offset; i < length; i++) {
			Glyph glyph;
			try {
				// An offset or length reaching past the array counts the missing characters as
				// zero-width instead of throwing.
				glyph = getGlyph(text[i]);
			} catch(ArrayIndexOutOfBoundsException e) {
				// Out of range, use the default glyph.
				glyph = defaultGlyph;
			}
			width += glyph.width + characterSpacing;
		}

		// Handle negative values.
		if (width > 0) {
			return width;
		}
		return 0;
	}

	/**
	 * Returns the width of the current RichText character object.
	 * @param character Character to measure.
	 * @return Width of character, in pixels.
	 */
	public final int charWidth(char character) {
		int width;

		// Check if we are using a System font.
		if (font != null) {
			return font.charWidth(character);
		}

		// Get the width of the character and add any styling advances.
		width = -characterSpacing;
		try {
			width += getGlyph(character).width + characterSpacing;
		} catch(ArrayIndexOutOfBoundsException e) {
			width += defaultGlyph.width + characterSpacing;
		}

		// Handle negative values.
		if (width > 0) {
			return width;
		}
		return 0;
	}

	/**
	 * Draws the specified string to the display.  Does not apply anchoring like System font implementation, text aligned to left and top instead.
	 * @param string String to draw to display.
	 * @param x X location in display coordinates.
	 * @param y Y location in display coordinates.
	 * @return X position after the last character drawn, never less than the starting x.
	 */
	public final int drawString(String string, int x, int y) {
		int i;
		int left;
		Glyph glyph;

		// Check for System font instance.
		if (font != null) {
			Sprite.graphics.setFont(font);
			if (glowColor != 0) {
				Sprite.graphics.setColor(shadowColor);
				// Order matters for layering: shadow at ±2 pixels, then glow at ±1, then the main
				// colour drawn last on top.
				Sprite.graphics.drawString(string, x - 2, y, Graphics.TOP | Graphics.LEFT);
				Sprite.graphics.drawString(string, x + 2, y, Graphics.TOP | Graphics.LEFT);
				Sprite.graphics.setColor(glowColor);
				Sprite.graphics.drawString(string, x - 1, y, Graphics.TOP | Graphics.LEFT);
				Sprite.graphics.drawString(string, x + 1, y, Graphics.TOP | Graphics.LEFT);
			}
			Sprite.graphics.setColor(color);
			Sprite.graphics.drawString(string, x, y, Graphics.TOP | Graphics.LEFT);
			return x + font.stringWidth(string);
		}

		left = x;
		// Subtracting the spacing first means the first character lands exactly at x.
		x -= characterSpacing;
		for (i = 0; i < string.length(); i++) {
			x += characterSpacing;
			glyph = getGlyph(string.charAt(i));
			bitmap.setPosition(x, y);
			bitmap.setRegion(glyph.x, glyph.y, glyph.width, glyph.height);
			bitmap.draw();
			x += glyph.width;
		}
		// Negative spacing can pull x left of the start, so the result is clamped to the start
		// position.
		if (x > left) {
			return x;
		}
		return left;
	}

	/**
	 * Draws the given character array to the display and returns the x location after the last character.
	 * @param characters Character array to draw.
	 * @param offset Offset into the character array.
	 * @param length Number of characters to draw.
	 * @param x X location of the array.
	 * @param y Y location of the array.
	 * @return X position directly after the last character, never less than the starting x.
	 */
	public final int drawChars(char[] characters, int offset, int length, int x, int y) {
		Glyph glyph;
		int i;
		int left;
		
		// Check for System font instance.
		if (font != null) {
			Sprite.graphics.setFont(font);
			if (glowColor != 0) {
				Sprite.graphics.setColor(shadowColor);
				Sprite.graphics.drawChars(characters, offset, length, x - 2, y, Graphics.LEFT | Graphics.TOP);
				Sprite.graphics.drawChars(characters, offset, length, x + 2, y, Graphics.LEFT | Graphics.TOP);
				Sprite.graphics.setColor(glowColor);
				Sprite.graphics.drawChars(characters, offset, length, x - 1, y, Graphics.LEFT | Graphics.TOP);
				Sprite.graphics.drawChars(characters, offset, length, x + 1, y, Graphics.LEFT | Graphics.TOP);
			}
			Sprite.graphics.setColor(color);
			Sprite.graphics.drawChars(characters, offset, length, x, y, Graphics.LEFT | Graphics.TOP);
			return x + font.charsWidth(characters, offset, length);
		}

		length += offset;
		left = x;
		x -= characterSpacing;
		for (i = offset; i < length; i++) {
			x += characterSpacing;
			try {
				glyph = getGlyph(characters[i]);
			} catch(ArrayIndexOutOfBoundsException e) {
				// Characters outside the array are drawn with the zero-size default glyph.
				glyph = defaultGlyph;
			}
			bitmap.setPosition(x, y);
			bitmap.setRegion(glyph.x, glyph.y, glyph.width, glyph.height);
			bitmap.draw();
			x += glyph.width;
		}
		if (x > left) {
			return x;
		}
		return left;
	}

	/**
	 * Draws a character directly from the current RichText bitmap to the current display at the specified location.
	 * @param character Character to draw.
	 * @param x X location of the character's center.
	 * @param y Y location of the character's center.
	 */
	public final void drawChar(char character, int x, int y) {
		Glyph glyph;

		// Check for System font instance.
		if (font != null) {
			Sprite.graphics.setFont(font);
			if (glowColor != 0) {
				Sprite.graphics.setColor(shadowColor);
				// Vertical centring uses half of lineHeight, which parse set to the font height;
				// the HCENTER anchor handles horizontal centring.
				Sprite.graphics.drawChar(character, x - 2, y - (lineHeight >> 1), Graphics.TOP | Graphics.HCENTER);
				Sprite.graphics.drawChar(character, x + 2, y - (lineHeight >> 1), Graphics.TOP | Graphics.HCENTER);
				Sprite.graphics.setColor(glowColor);
				Sprite.graphics.drawChar(character, x - 1, y - (lineHeight >> 1), Graphics.TOP | Graphics.HCENTER);
				Sprite.graphics.drawChar(character, x + 1, y - (lineHeight >> 1), Graphics.TOP | Graphics.HCENTER);
			}
			Sprite.graphics.setColor(color);
			Sprite.graphics.drawChar(character, x, y - (lineHeight >> 1), Graphics.TOP | Graphics.HCENTER);
			return;
		}

		glyph = getGlyph(character);
		// Bitmap glyphs are centred on (x, y) by offsetting half the glyph size.
		bitmap.setPosition(x - (glyph.width >> 1), y - (glyph.height >> 1));
		bitmap.setRegion(glyph.x, glyph.y, glyph.width, glyph.height);
		bitmap.draw();
		return;
	}
}
