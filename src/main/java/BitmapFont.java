import java.io.DataInputStream;

import javax.microedition.lcdui.Font;

public class BitmapFont {

	private Font font;
	private int color;
	public int maxCharWidth;
	public int baseline;

	private boolean shadow;
	private int leading;
	private int height;
	private int spacing;

	private Sprite2 glyphRenderer;
	private int glyphCount;
	private int[] charCodes;
	private int[] charIndexes;
	private short[] glyphOffsetX;
	private short[] glyphOffsetY;
	private byte[] glyphWidths;
	private byte[] glyphHeights;
	private byte[] glyphBearingX;
	private byte[] glyphBearingY;
	private byte[] glyphAdvances;
	private byte[] extraLeft;
	private byte[] extraWidths;
	private int widthCorrection;

	private static final char[] ACCENT_REPLACEMENTS = "\u010d\u010c\u017e\u017d\u016f\u016e\u0159\u0158\u00e9\u00c9\u00e0\u00c0\u00f3\u00d3\u00e7\u00c7\u00e3\u00c3\u00e1\u00c1\u00fa\u00da\u00ed\u00cd\u00f1\u00d1\u00e2\u00c2\u00ea\u00ca\u00ee\u00ce\u00f4\u00d4\u00fb\u00db\u00f6\u00d6\u00e8\u00c8\u00f2\u00d2\u00fc\u00dc\u00e4\u00c4\u00f5\u00d5\u00f9\u00d9\u00ec\u00cc"
			.toCharArray();

	public BitmapFont(long flags) {
		// flags with the top 24 bits set describe a system font, otherwise they hold two resource ids
		if ((flags & 0xFFFFFF0000000000L) == 0xFFFFFF0000000000L) {
			initFont(Font.getFont((int)(flags & 0x60), (int)(flags & 7), (int)(flags & 24)),
					(flags & 0x80) != 0, (int)((flags & 0xf00) >> 8),
					(int)((flags & 0xf000) >> 12), (int)((flags & 0xffffff0000L) >> 16));
		} else {
			loadFont((int)(flags >>> 32), (int)(flags & 0xFFFFFFFF));
		}
	}

	private void initFont(Font font, boolean shadow, int extraHeight, int leading, int color) {
		this.font = font;
		this.color = color;
		this.leading = leading;
		this.shadow = shadow;
		height = font.getHeight() + extraHeight + leading;
		baseline = font.getBaselinePosition() + leading;
		maxCharWidth = font.charWidth('W');
	}

	private void loadFont(int texRes, int dataRes) {
		try {
			glyphRenderer = new Sprite2(ResourceUtil.loadResource(texRes));
			DataInputStream stream = new DataInputStream(ResourceLoader.openResourceStream(dataRes));
			stream.readUnsignedByte();
			stream.readUnsignedByte();
			stream.readUnsignedByte();
			stream.readUnsignedByte();
			baseline = stream.readUnsignedByte();
			height = stream.readUnsignedByte();
			spacing = stream.readByte();
			stream.readByte();
			int baseGlyphCount = stream.readUnsignedShort();
			int extraGlyphCount = stream.readUnsignedShort();
			glyphCount = baseGlyphCount + extraGlyphCount;
			charCodes = new int[glyphCount];
			charIndexes = new int[glyphCount];
			glyphOffsetX = new short[baseGlyphCount];
			glyphOffsetY = new short[baseGlyphCount];
			glyphWidths = new byte[baseGlyphCount];
			glyphHeights = new byte[baseGlyphCount];
			glyphBearingX = new byte[baseGlyphCount];
			glyphBearingY = new byte[baseGlyphCount];
			glyphAdvances = new byte[baseGlyphCount];
			extraLeft = new byte[extraGlyphCount];
			extraWidths = new byte[extraGlyphCount];
			char[] baseChars = stream.readUTF().toCharArray();

			int i;
			for (i = 0; i < baseGlyphCount; i++) {
				glyphOffsetX[i] = stream.readShort();
				glyphOffsetY[i] = stream.readShort();
				glyphWidths[i] = stream.readByte();
				glyphHeights[i] = stream.readByte();
				glyphBearingX[i] = stream.readByte();
				glyphBearingY[i] = stream.readByte();
				glyphAdvances[i] = stream.readByte();
				stream.readByte();
			}

			char[] extraChars = stream.readUTF().toCharArray();

			for (i = 0; i < extraGlyphCount; i++) {
				extraLeft[i] = stream.readByte();
				extraWidths[i] = stream.readByte();
			}

			stream.close();
			int destIdx = 0;
			int baseIdx = 0;
			int extraIdx = 0;

			// merge both sorted char lists; base glyphs get positive indexes, extra ones negative
			while (destIdx < glyphCount) {
				if (extraIdx == extraGlyphCount || baseIdx < baseGlyphCount && baseChars[baseIdx] < extraChars[extraIdx]) {
					charIndexes[destIdx] = baseIdx + 1;
					charCodes[destIdx++] = baseChars[baseIdx++];
				} else {
					charIndexes[destIdx] = -extraIdx - 1;
					charCodes[destIdx++] = extraChars[extraIdx++];
				}
			}
		} catch (Exception ex) {
		}
	}

	private int findCharIndex(char c) {
		int idx = GameUtil.binarySearch(charCodes, c, -1, glyphCount - 1);
		return idx >= 0 ? charIndexes[idx] : 0;
	}

	public int getHeight() {
		return height;
	}

	public int stringWidth(String str) {
		return substringWidth(str, 0, str.length());
	}

	public int substringWidth(String str, int offset, int len) {
		if (font != null) {
			return font.substringWidth(str, offset, len);
		} else {
			int width = 0;
			if (str != null) {
				int end = offset + len;

				for (int i = offset; i < end; i++) {
					width += charWidth(str.charAt(i));
				}
			}

			return width - widthCorrection;
		}
	}

	public int charWidth(char c) {
		if (font != null) {
			return font.charWidth(c);
		} else if (c == 1) {
			return 0;
		} else if (c == 2) {
			return 1;
		} else {
			int idx = findCharIndex(c);
			if (idx > 0) {
				return glyphAdvances[idx - 1] + spacing;
			} else if (idx < 0) {
				return extraWidths[-1 - idx];
			}

		}

		return 0;
	}

	public int charsWidth(char[] buffer, int offset, int len) {
		int width = 0;
		int end = offset + len;

		for (int i = offset; i < end; i++) {
			width += charWidth(buffer[i]);
		}

		return width;
	}

	public int charArrayWidth(char[] buffer) {
		return charsWidth(buffer, 0, buffer.length);
	}

	public void drawString(String str, int x, int y) {
		drawCharsClipped(str.toCharArray(), 0, str.length(), x, y, Graphics2.getClipX(), Graphics2.getClipY(),
				Graphics2.getClipWidth(), Graphics2.getClipHeight(), 20);
	}

	public void drawString(String str, int x, int y, int alignment) {
		drawCharsClipped(str.toCharArray(), 0, str.length(), x, y, Graphics2.getClipX(), Graphics2.getClipY(),
				Graphics2.getClipWidth(), Graphics2.getClipHeight(), alignment);
	}

	public void drawChars(char[] buffer, int x, int y, int alignment) {
		drawCharsClipped(buffer, 0, buffer.length, x, y, Graphics2.getClipX(), Graphics2.getClipY(),
				Graphics2.getClipWidth(), Graphics2.getClipHeight(), alignment);
	}

	public void drawCharsClipped(char[] buffer, int offset, int count, int x, int y,
			int clipX, int clipY, int clipWidth, int clipHeight, int alignment) {
		Screen.beginDraw();

		try {
			int adjustedY = y + leading;
			int adjustedX = x;
			if (font != null) {
				int totalWidth = charsWidth(buffer, offset, count);
				if ((alignment & 1) > 0) {
					adjustedX = x - (totalWidth >> 1);
				} else if ((alignment & 8) > 0) {
					adjustedX = x - totalWidth;
				}

				if ((alignment & 32) > 0) {
					adjustedY -= height;
				}

				if ((alignment & 64) > 0) {
					adjustedY -= baseline;
				} else if ((alignment & 2) > 0) {
					adjustedY -= height >> 1;
				}

				Graphics2.setFont(font);
				if (shadow) {
					int prevColor = Graphics2.getColor();
					Graphics2.setColor(0);
					Graphics2.drawChars(buffer, offset, count, adjustedX + 1,
							adjustedY + 1, 20);
					Graphics2.setColor(prevColor);
				} else if (color != 16777214) {
					Graphics2.setColor(color);
				}

				Graphics2.drawChars(buffer, offset, count, adjustedX, adjustedY, 20);
			} else {
				int totalWidth = charsWidth(buffer, offset, count);
				if ((alignment & 1) != 0) {
					adjustedX = x - (totalWidth >> 1);
				} else if ((alignment & 8) != 0) {
					adjustedX = x - totalWidth;
				}

				if ((alignment & 32) != 0) {
					adjustedY -= height;
				} else if ((alignment & 64) != 0) {
					adjustedY -= baseline;
				} else if ((alignment & 2) > 0) {
					adjustedY -= height >> 1;
				}

				int end = offset + count;

				for (int i = offset; i < end; i++) {
					if (buffer[i] != 1) {
						if (buffer[i] == 2) {
							adjustedX++;
						} else {
							int idx = findCharIndex(buffer[i]);
							if (idx > 0) {
								--idx;
								byte glyphWidth = glyphWidths[idx];
								byte glyphHeight = glyphHeights[idx];
								byte bearingX = glyphBearingX[idx];
								byte bearingY = glyphBearingY[idx];
								byte advance = glyphAdvances[idx];
								int drawX = adjustedX + bearingX;
								int drawY = adjustedY + bearingY;
								int clipStartX = Math.max(drawX, clipX);
								int clipStartY = Math.max(drawY, clipY);
								int maxX = clipWidth < 0 ? drawX + glyphWidth : Math.min(drawX + glyphWidth,
										clipX + clipWidth);
								int maxY = clipHeight < 0 ? drawY + glyphHeight : Math.min(drawY + glyphHeight,
										clipY + clipHeight);
								int clippedWidth = maxX - clipStartX;
								int clippedHeight = maxY - clipStartY;
								if (clippedWidth > 0 && clippedHeight > 0) {
									Graphics2.setClip(clipStartX, clipStartY, clippedWidth, clippedHeight);
									glyphRenderer.draw(adjustedX + bearingX - glyphOffsetX[idx],
											adjustedY + bearingY - glyphOffsetY[idx]);
								}

								adjustedX += advance + spacing;
							} else if (idx < 0) {
								adjustedX += extraWidths[-1 - idx];
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}

		Screen.endDraw();
	}

	public char[][] wrapText(String str, int maxWidth) {
		int lineStart = 0;
		int charIdx = 0;
		int lineWidth = 0;
		int lastSpaceIdx = 0;
		int strLen = str.length();
		StringBuffer indices = new StringBuffer(200);
		StringBuffer lengths = new StringBuffer(200);
		StringBuffer widths = new StringBuffer(200);
		char[] buffer = str.toCharArray();

		while (charIdx < strLen) {
			char c = buffer[charIdx];
			switch (c) {
			case '\n':
				indices.append((char) lineStart);
				lengths.append((char) (charIdx - lineStart));
				widths.append((char) lineWidth);
				lineWidth = 0;
				++charIdx;
				lastSpaceIdx = charIdx;
				lineStart = charIdx;
				continue;
			case '\u0003':
			case '\u000b':
			case '\f':
				if (lineWidth == 0) {
					++charIdx;
					continue;
				}
			case ' ':
				lastSpaceIdx = charIdx;
				break;
			}

			int oldLineWidth = lineWidth;
			lineWidth += charWidth(c);
			if (lineWidth >= maxWidth) {
				indices.append((char) lineStart);
				widths.append((char) oldLineWidth);
				if (lineStart == lastSpaceIdx) {
					lengths.append((char) (charIdx - lineStart));
					lastSpaceIdx = charIdx;
					lineWidth = charWidth(c);
				} else {
					lengths.append((char) (lastSpaceIdx - lineStart));
					if (buffer[lastSpaceIdx] == ' ') {
						++lastSpaceIdx;
					}

					lineWidth = charsWidth(buffer, lastSpaceIdx, charIdx + 1 - lastSpaceIdx);
				}

				lineStart = lastSpaceIdx;
			}

			++charIdx;
		}

		if (strLen - lineStart > 0) {
			indices.append((char) lineStart);
			lengths.append((char) (strLen - lineStart));
			widths.append((char) charsWidth(buffer, lineStart, strLen - lineStart));
		}

		return new char[][] { buffer, indices.toString().toCharArray(), lengths.toString().toCharArray(),
				widths.toString().toCharArray() };
	}

}
