/*
 * Word-wraps a string to a width in pixels and draws the lines with the given font, aligned
 * vertically and horizontally inside the node. wrap builds the text in a buffer with '~' marking
 * each break. It then copies that text into chars without the marks and records how many
 * characters each line holds in lineWidths. onRender walks chars line by line using those counts.
 * Both measuring and drawing switch the font's character spacing to the value kept at
 * construction, then restore the old spacing.
 */
package unnamed;

public final class WrappedText extends LayoutNode {
	public char[] chars;
	/**
	 * Each entry is a count of characters in one line, not a pixel width.
	 */
	public int[]  lineWidths;
	
	private RichText font;
	
	private int fontId    = 0;
	private int padding   = 0;
	
	private int alignment = 6;

	
	public WrappedText(String str, RichText font, int maxWidth) {		
		this.font  = font;
		this.width = maxWidth;
		// Keeps the font's spacing at construction; wrap and onRender switch to it while measuring
		// and drawing.
		this.fontId = font.characterSpacing;
		
		wrap(str);
	}
	 
	public final int wrap(String str) {
		chars 		= null;
		char[] arr  = null;
		lineWidths  = null;
		
		int numWrapped 	  = 0;
		height = 0;
		
		if (str == null || str.length() == 0) {
			return 0;
		}
		
		// Break points: space, slash, hyphen, and the CJK comma, full stop and enumeration comma.
		String split = " /-，。、";
		String[] words = ConfigTokenizer.splitAny(str, split);
		int wordCount = words.length;
		
		if (wordCount < 1) {
			return 0;
		}

		if (words[0].length() == 0) {
			return 0;
		}

		int space = font.characterSpacing;
		
		font.setCharacterSpacing(this.fontId);
		
		int spaceWidth = font.stringWidth(" ");
		int lineWidth  = 0;
		
		int len = str.length();
		
		StringBuffer buffer = new StringBuffer(len + 20);
	
		// Chinese locales may break inside a word; the others break only between words.
		String locale = GameSettings.language.toString();
		
		if (locale.equalsIgnoreCase("ZH_HK") || 
			locale.equalsIgnoreCase("ZH_CN") || 
			locale.equalsIgnoreCase("ZH_TW")) {
			
			// Words that do not fit are broken
			// between characters.
			
			for (int i = 0; i < wordCount; i++) {
				String word = words[i];
				int width = font.stringWidth(word);
				int spaceAdjusted = width;

				// A word ending in a space fits if it fits without that space, though the space
				// still counts toward the line width.
				if (word.endsWith(" ")) {
					spaceAdjusted = spaceAdjusted - spaceWidth;
				}

				if (lineWidth + spaceAdjusted > this.width) {
					int charShown = 0;

					// Copies characters until the next one would overflow, or until a character
					// followed by punctuation other than a space would have to end the line.
					for (int j = 0; j < word.length(); j++) {
						char c = word.charAt(j);
						int cWidth = font.charWidth(c);

						// an empty line takes at least one character
						if (lineWidth > 0 && lineWidth + cWidth > this.width) {
							break;
						}
						
						// A character followed by punctuation
						// moves to the next line with it.
						
						if (lineWidth > 0 && j + 1 < word.length()) {
							char next = word.charAt(j + 1);
							
							if (split.indexOf(next) != -1) {
								if (next != ' ') {
									break; 
								}
							}
						}
						
						buffer.append(c);		
						
						lineWidth += cWidth;
						charShown++;
					}

					buffer.append('~'); // line break

					numWrapped++;
					lineWidth = 0;
					
					// The unplaced tail replaces this word and i steps back, so the tail is
					// handled next on the fresh line.
					if (charShown < word.length()) {
						words[i--] = word.substring(charShown);
					}
				}
				else {
					buffer.append(word);
					lineWidth += width;
				}
			}
		}
		else {
			// The first word always starts the first line, even when it is wider than the width.
			String first = words[0];
			buffer.append(first);
			lineWidth = font.stringWidth(first);
			
			word_loop:
			for (int i = 1; i < wordCount; i++) {
				String word  = words[i];
				int width 	 = font.stringWidth(word);
				int spaceAdjusted = width;
				
				if (word.endsWith(" ")) {
					spaceAdjusted = spaceAdjusted - spaceWidth;
				}
				
				// A word joins the line when it fits; otherwise it starts a new line. A word wider
				// than the whole width overflows on its own line.
				if (lineWidth + spaceAdjusted <= this.width) {
					buffer.append(word);
					lineWidth += width;
					
					continue word_loop;
				}

				buffer.append('~');
				buffer.append(word);
					
				lineWidth = width;

				numWrapped++;
			}
		}
		
		// Split the buffer into characters and per-line character counts
		
		len = buffer.length();

		int wrapped   = 0;
		int lines     = 0;
		int lineCount = 0;
		
		// Each break added exactly one '~', so the text length is the buffer length minus
		// numWrapped, and there is one more line than breaks.
		arr = new char[len - numWrapped];
	
		lineWidths = new int[numWrapped + 1];
		
		for (int i = 0; i < len; i++) {
			char c = buffer.charAt(i);
			
			if (c == '~') {
				lineWidths[lines++] = wrapped;
				wrapped = 0;
				
				continue; // don't copy breaks
				
			}
			
			arr[lineCount++] = c;
			wrapped++;
		}
		
		lineWidths[lines++] = wrapped;
		
		chars = arr;
		
		height = textHeight();
		
		invalidate();
		
		font.setCharacterSpacing(space); // restore
		
		// Returns the number of lines. Empty input returns 0 early and leaves chars and lineWidths
		// null.
		return lines;
	}
	
	public final WrappedText setAlignment(int alignment) {
		this.alignment = alignment;
		
		return this;
	}
	
	public final WrappedText setPadding(int padding) {
		this.padding = padding;
		
		return this;
	}
	
	private int charCount() {
		if (chars == null) {
			return 0;
		}
		
		return chars.length;
	}
	
	public final int lineCount() {
		if (lineWidths == null) {
			return 0;
		}
		
		return lineWidths.length;
	}
	
	/**
	 * With a line height of 12 and padding 2, three lines give 3*12 + 2*2 = 40. Padding goes only
	 * between lines.
	 */
	public final int textHeight() {
		int lines = lineCount();
		
		int h = lines * font.lineHeight;
		
		if (lines > 1) {
			h += (lines - 1) * padding;
		}
		
		return h;
	}
	
	public final void onRender() {
		int len = charCount();
		
		if (len == 0) {
			return;
		}
		
		int offset = 0;

		int x = getAnchoredX(4);
		int y = getAnchoredY(1);
		
		// Bottom and middle alignment push y down by the spare height; any other vertical value
		// keeps the text at the top.
		switch (this.alignment & verticalMask) {
		case 3: // bottom
			y += getHeight() - textHeight();
			break;
		case 2: // middle
			y += (getHeight() - textHeight()) >> 1;
			break;}
		
		int drawX = x;
		int lineHeight = font.lineHeight;
		int lineInc = lineHeight + this.padding;
		int lines   = lineCount();

		int oldSpacing = font.characterSpacing;
		
		font.setCharacterSpacing(this.fontId);
		
		for (int i = 0; i < lines; i++) {
			int lineChars = this.lineWidths[i];
				
			if (lineChars > 0) {
				drawX = x;
				
				// Right and center shift each line by its own spare width; any other value leaves
				// it at x.
				switch (alignment & horizontalMask) {
				case 12: // right
					drawX += getWidth() - font.charsWidth(this.chars, offset, lineChars);
					break;
				case 8: // center
					drawX += (getWidth() - font.charsWidth(this.chars, offset, lineChars)) >> 1;
					break;}

				font.drawChars(this.chars, offset, lineChars, drawX, y);
				
				offset += lineChars;
			}
			
			// A line with no characters still advances y, which keeps blank lines.
			y += lineInc;
		}
		
		font.setCharacterSpacing(oldSpacing);
		
	}

}
