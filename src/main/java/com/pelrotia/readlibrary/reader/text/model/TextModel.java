/*
 * Finds paragraphs in a byte region of a book and turns them into positioned cursors. Subclasses
 * supply bytes through readBuffer and read and choose a ParagraphFinder for the encoding, and
 * paragraph passes a byte position to that finder. The finder scans backward and forward for the
 * encoding's line-break bytes in chunks of up to BUFFER_SIZE, all landing in the one shared
 * buffer. processBytesToParagraph then trims a leading BOM and the trailing break, and
 * bytesToParagraph decodes the bytes and maps the byte position to a char index.
 */
package com.pelrotia.readlibrary.reader.text.model;

import com.pelrotia.readlibrary.reader.book.Book;

public class TextModel {

	/**
	 * 缓冲区长度默认8k
	 */
	public static final int BUFFER_SIZE = 8192;

	/**
	 * 开始位置定义
	 */
	public int startByteIndex;

	/**
	 * 结束位置定义
	 */
	public int endByteIndex;

	public Book book;

	public int pageTotal;

	public TextPageNum textPageNum;

	/**
	 * Scratch chunk that readBuffer fills from index 0; the finders read it right after each call,
	 * so each call overwrites the chunk before it.
	 */
	protected byte[] buffer;

	public TextModel(Book book) {
		this.book = book;
		buffer = new byte[BUFFER_SIZE];
		pageTotal = -1;
		textPageNum = new TextPageNum();
	}

	/**
	 * Only narrows the region to its overlap with start to end: with a region of 0 to 1000,
	 * setRegion(200, 5000) gives 200 to 1000, and it can never widen it.
	 */
	public void setRegion(int start, int end) {
		startByteIndex = Math.max(start, startByteIndex);
		endByteIndex = Math.min(end, endByteIndex);
	}

	public boolean isStart(int position) {
		return position <= startByteIndex;
	}

	public boolean isEnd(int position) {
		return position >= endByteIndex;
	}

	public boolean isInSameResource(TextModel tm) {
		return false;
	}

	public void close() {

	}

	public TextParagraphCursor firstParagraph() {
		return paragraph(startByteIndex, true);
	}

	/**
	 * Scanning back from endByteIndex skips the first phase of previousParagraph, so the cursor
	 * lands on the last paragraph's last char.
	 */
	public TextParagraphCursor lastParagraph() {
		return paragraph(endByteIndex, false);
	}

	/**
	 * Returns the paragraph holding byteOffset, with the cursor on the char at that offset; an
	 * offset just after a line break gives the paragraph that starts there.
	 */
	public TextParagraphCursor nextParagraph(int byteOffset) {
		return paragraph(byteOffset, true);
	}

	/**
	 * Returns the paragraph that ends at the last line break before byteOffset, or at endByteIndex
	 * when byteOffset is there, with the cursor on its last char.
	 */
	public TextParagraphCursor previousParagraph(int byteOffset) {
		return paragraph(byteOffset, false);
	}

	// 如果是向前翻页，position为当前页起始byte 如果是向后翻页，position为当前页结束byte
	protected synchronized TextParagraphCursor paragraph(int position,
			boolean next) {
		TextParagraphCursor p = null;

		// The base model has no finder, so it yields null. The method is synchronized because one
		// lookup makes many readBuffer calls into the shared buffer.
		ParagraphFinder finder = getParagraphFinder();
		if (finder != null) {
			p = next ? finder.nextParagraph(position) : finder
					.previousParagraph(position);
		}

		return p;
	}

	public ParagraphFinder getParagraphFinder() {
		return null;
	}

	/**
	 * TextByteModel and TextFileModel fill buffer with up to BUFFER_SIZE bytes after byteOffset,
	 * or before it when b is false, and return the count, where 0 means nothing is left.
	 */
	protected int readBuffer(int byteOffset, boolean b) {
		return 0;
	}

	protected byte[] read(int byteOffset, int size) {
		return null;
	}

	public void resetTextPageNum() {
		textPageNum.reset();
	}

	/**
	 * Replaces each leading pair of ASCII spaces with one U+3000 full-width space and keeps an odd
	 * one: three spaces then "x" count one pair and give U+3000, space, "x". Null input, and text
	 * that does not start with a pair of spaces, come back unchanged.
	 */
	protected String toSBCSpaceInStart(String paragraphText) {
		if (paragraphText == null) return paragraphText;

		char[] chars = paragraphText.toCharArray();

		int replaced = 0;

		for (int i = 0; i < chars.length - 1; i++) {
			if (chars[i] == ' ') {
				if (chars[++i] == ' ')
					replaced += 2;
				else break;
			} else
				break;
		}

		if (replaced == 0) return paragraphText;

		StringBuilder sb = new StringBuilder();

		int spaceCount = replaced / 2;
		for (int i = 0; i < spaceCount; i++) {
			sb.append('\u3000');// 使用全角空格
		}

		if (chars.length - replaced > 0)
			sb.append(new String(chars, replaced, chars.length - replaced));
		return sb.toString();
	}

	/**
	 * Moves a char index of paragraphText onto its toSBCSpaceInStart form, where each leading pair
	 * of spaces is one char: with four spaces then "ab", 5 ("b") gives 3 and 1 gives 0.
	 */
	protected int toSBCCharIndex(String paragraphText, int charIndex) {
		int removed = paragraphText.length() - toSBCSpaceInStart(paragraphText).length();
		return charIndex - Math.min(charIndex + 1, 2 * removed) / 2;
	}

	/**
	 * An inner class, so it reads the enclosing model's region and buffer; subclasses give the
	 * encoding's break, CRLF and BOM bytes and decode a trimmed paragraph.
	 */
	abstract class ParagraphFinder {
		protected final static byte BYTE_LF = 0xa, BYTE_CR = 0xd;

		private byte[] LFBytes, CRLFBytes, BOMBytes;

		/**
		 * These getters run inside the base constructor, before any subclass field is set, so they
		 * must return constants; a null LF pattern disables both lookups.
		 */
		public ParagraphFinder() {
			LFBytes = getLFBytes();
			CRLFBytes = getCRLFBytes();
			BOMBytes = getBOMBytes();
		}

		public TextParagraphCursor nextParagraph(int fromPosition) {
			if (LFBytes == null) return null;

			// An empty region yields one empty paragraph, and only when asked from exactly
			// startByteIndex.
			if (endByteIndex - startByteIndex <= 0) {
				if (fromPosition == startByteIndex) {
					TextParagraph p = new TextParagraph(null, startByteIndex,
							endByteIndex);
					TextParagraphCursor cursor = new TextParagraphCursor();
					cursor.setModel(TextModel.this).moveToParagraph(p)
							.moveToChar(0);
					return cursor;
				} else
					return null;
			} else if (fromPosition < startByteIndex
					|| fromPosition >= endByteIndex)
				return null;

			// start and end grow outward from fromPosition: start to just past the preceding
			// break, end to just past the following one, so the range includes its own terminator.
			int start = fromPosition, end = fromPosition;

			boolean hasMatch = false;

			int readSize;

			// 向前查找段落起点
			if (!isStart(fromPosition)) {
				while (!hasMatch) {

					readSize = TextModel.this.readBuffer(start, false);

					if (readSize <= 0) break;

					int p;

					for (p = readSize - 1; p >= 0; --p) {
						int i = LFBytes.length - 1, j = p;
						while (i >= 0 && j >= 0
								&& TextModel.this.buffer[j] == LFBytes[i]) {
							--i;
							--j;
						}
						if (i < 0) {
							// Buffer index p is position start - readSize + p: with start 100,
							// readSize 100 and a one-byte break at p 49, start becomes 100 - 51 +
							// 1 = 50.
							start = start - (readSize - p) + 1;
							hasMatch = true;
							break;
						}
					}

					// With no break in this chunk, the scan stops at the region start, or else
					// steps back by readSize less the pattern length, so that a two-byte break
					// split across chunks is still found.
					if (p < 0) {
						if (isStart(start - readSize)) {
							start = start - readSize;
							break;
						} else
							start = start
									- (readSize - Math.min(readSize,
											LFBytes.length));
					}
				}
			}

			hasMatch = false;

			// 向后查找段落终点
			if (!isEnd(fromPosition))
				while (!hasMatch) {
					readSize = TextModel.this.readBuffer(end, true);

					if (readSize <= 0) break;

					int p;

					for (p = 0; p < readSize; ++p) {
						int i = 0, j = p;
						while (i < LFBytes.length && j < readSize
								&& TextModel.this.buffer[j] == LFBytes[i]) {
							++i;
							++j;
						}
						if (i >= LFBytes.length) {
							// Forward chunks begin at end, so a break at p ends the paragraph at
							// end + p + pattern length, with the terminator included.
							end = end + p + LFBytes.length;
							hasMatch = true;
							break;
						}
					}

					if (p >= readSize) {
						if (isEnd(end + readSize)) {
							end = end + readSize;
							break;
						} else
							end = end
									+ (readSize - Math.min(readSize,
											LFBytes.length));
					}

				}

			return processBytesToParagraph(start, end, fromPosition);
		}

		public TextParagraphCursor previousParagraph(int fromPosition) {
			if (LFBytes == null) return null;

			// An empty region gives an empty paragraph only when asked from exactly endByteIndex,
			// and asking at the region start returns null.
			if (endByteIndex - startByteIndex <= 0) {
				if (fromPosition == endByteIndex) {
					TextParagraph p = new TextParagraph(null, startByteIndex,
							endByteIndex);
					TextParagraphCursor cursor = new TextParagraphCursor();
					cursor.setModel(TextModel.this).moveToParagraph(p)
							.moveToChar(0);
					return cursor;
				} else
					return null;
			} else if (isStart(fromPosition)) return null;

			// The lookup has two phases: first end becomes the byte after the nearest break before
			// fromPosition, or fromPosition itself at the region end, and then the code scans back
			// from end for the break before that.
			int end = fromPosition, start = fromPosition;

			boolean hasMatch = false;

			int readSize;

			// 向前查找上一段落的终点
			if (!isEnd(fromPosition)) {
				while (!hasMatch) {
					readSize = TextModel.this.readBuffer(end, false);

					if (readSize <= 0) break;

					int p;

					for (p = readSize - 1; p >= 0; --p) {
						int i = LFBytes.length - 1, j = p;
						while (i >= 0 && j >= 0
								&& TextModel.this.buffer[j] == LFBytes[i]) {
							--i;
							--j;
						}
						if (i < 0) {
							end = end - (readSize - p) + 1;
							hasMatch = true;
							break;
						}
					}

					if (p < 0) {
						if (isStart(end - readSize)) {
							end = end - readSize;
							break;
						} else
							end = end
									- (readSize - Math.min(readSize,
											LFBytes.length));
					}
				}

				// No break before fromPosition means it lies in the first paragraph, so there is
				// no previous one.
				if (!hasMatch) return null;
			}

			start = end;

			if (isStart(end)) return processBytesToParagraph(start, end,
					fromPosition);

			// 向前查找上一段落的起点，跳过紧贴终点的换行符
			hasMatch = false;
			while (!hasMatch) {
				readSize = TextModel.this.readBuffer(start, false);

				if (readSize <= 0) break;

				int p = readSize - 1;
				while (p >= 0) {
					int i = LFBytes.length - 1, j = p;
					while (i >= 0 && j >= 0
							&& TextModel.this.buffer[j] == LFBytes[i]) {
						--i;
						--j;
					}
					if (i >= 0) {
						--p;
						continue;
					}
					// A break ending at end in the first chunk is the paragraph's own terminator
					// and is skipped: for a, b, LF, c, d, LF with end 6, the LF at 5 is skipped
					// and the one at 2 gives start 6 - 4 + 1 = 3.
					if (p != readSize - 1 || start != end) {
						start = start - (readSize - p) + 1;
						hasMatch = true;
						break;
					}
					p -= LFBytes.length;
				}

				if (p < 0) {
					if (isStart(start - readSize)) {
						start = start - readSize;
						break;
					} else
						start = start
								- (readSize - Math
										.min(readSize, LFBytes.length));
				}
			}

			return processBytesToParagraph(start, end, fromPosition);
		}

		private TextParagraphCursor processBytesToParagraph(int start, int end,
				int fromPosition) {

			if (start >= end) return null;

			int len = end - start;
			byte[] paragraphBytes = TextModel.this.read(start, len);

			int realLen = len;
			// charNum starts as fromPosition's byte offset in the range, clamped to 0 through len
			// - 1, and is shifted and clamped again as bytes are trimmed.
			int charNum = Math
					.max(0, Math.min(realLen - 1, fromPosition - start));

			// 跳过文件开头的BOM
			int offset = 0;
			// A BOM is stripped only from the paragraph at the region start, and charNum moves
			// back by its length.
			if (isStart(start) && BOMBytes != null && realLen >= BOMBytes.length) {
				int i = 0;
				while (i < BOMBytes.length && paragraphBytes[i] == BOMBytes[i])
					++i;
				if (i >= BOMBytes.length) {
					offset = BOMBytes.length;
					charNum = Math.max(0, charNum - BOMBytes.length);
					realLen = len - offset;
				}
			}

			// 去掉段尾的换行符
			int endOffset = len;
			boolean hasCRLF = false;
			// A trailing CRLF is stripped whole, and a lone LF pattern is tried only when no CRLF
			// was found.
			if (CRLFBytes != null && realLen >= CRLFBytes.length) {
				int i = CRLFBytes.length - 1;

				int j = len - 1;

				while (j >= 0 && i >= 0 && paragraphBytes[j] == CRLFBytes[i]) {
					--i;
					--j;
				}

				if (i < 0) {
					endOffset = len - CRLFBytes.length;
					realLen = endOffset - offset;
					charNum = Math.max(0, Math.min(realLen - 1, charNum));
					hasCRLF = true;
				}
			}

			if (LFBytes != null && realLen >= LFBytes.length && !hasCRLF) {
				int i = LFBytes.length - 1;

				int j = endOffset - 1;

				while (j >= 0 && i >= 0 && paragraphBytes[j] == LFBytes[i]) {
					--i;
					--j;
				}

				if (i < 0) {
					endOffset -= LFBytes.length;
					realLen = endOffset - offset;
					charNum = Math.max(0, Math.min(realLen - 1, charNum));
				}
			}

			// A range holding only a BOM or a line break becomes a paragraph with null chars that
			// keeps its byte bounds, with the cursor at 0.
			if (offset == endOffset) {
				TextParagraph p = new TextParagraph(null, start, end);
				TextParagraphCursor cursor = new TextParagraphCursor();
				cursor.setModel(TextModel.this).moveToParagraph(p)
						.moveToChar(0);
				return cursor;
			}

			if (offset != 0 || endOffset != len) {
				byte[] b = paragraphBytes;

				paragraphBytes = new byte[realLen];

				System.arraycopy(b, offset, paragraphBytes, 0, realLen);
			}

			// start and end still span the terminator, while charNum is a byte offset into the
			// trimmed bytes.
			return bytesToParagraph(paragraphBytes, start, end, charNum);
		}

		public abstract TextParagraphCursor bytesToParagraph(byte[] buffer,
				int start, int end, int charNum);

		/**
		 * A null BOM, as for ASCII and GBK, skips BOM stripping, and a null CRLF skips the CRLF
		 * check.
		 */
		public abstract byte[] getBOMBytes();

		public abstract byte[] getCRLFBytes();

		public abstract byte[] getLFBytes();
	}

	class UTF16LEParagraphFinder extends ParagraphFinder {

		public UTF16LEParagraphFinder() {
			super();
		}

		public byte[] getLFBytes() {
			return new byte[] { 0xa, 0x0 };
		}

		public byte[] getCRLFBytes() {
			return new byte[] { 0xd, 0x0, 0xa, 0x0 };
		}

		public byte[] getBOMBytes() {
			return new byte[] { -1, -2 };
		}

		/**
		 * Each UTF-16 unit is two bytes, so charNum / 2 is the char index. It goes through
		 * toSBCCharIndex before the spaces are replaced, because that method needs the original
		 * text. Decoding errors return null, while an error during positioning still returns the
		 * cursor.
		 */
		@Override
		public TextParagraphCursor bytesToParagraph(byte[] buffer, int start,
				int end, int charNum) {
			char[] chars = null;
			int count = 0;

			try {

				String line = new String(buffer, "UTF-16LE");
				
				charNum = toSBCCharIndex(line, charNum / 2);
				line = toSBCSpaceInStart(line);
				
				chars = line.toCharArray();
				count = line.length();
				if (chars == null) return null;

				TextParagraph p = new TextParagraph(chars, start, end);
				TextParagraphCursor cursor = new TextParagraphCursor();
				try {
					charNum = Math.max(0, Math.min(count - 1, charNum));

					cursor.setModel(TextModel.this).moveToParagraph(p)
							.moveToChar(charNum);
				} catch (Exception e) {

				}

				return cursor;
			} catch (Exception e) {

			}

			return null;
		}

	}

	class UTF16BEParagraphFinder extends ParagraphFinder {

		public UTF16BEParagraphFinder() {
			super();
		}

		public byte[] getLFBytes() {
			return new byte[] { 0x0, 0xa };
		}

		public byte[] getCRLFBytes() {
			return new byte[] { 0x0, 0xd, 0x0, 0xa };
		}

		public byte[] getBOMBytes() {
			return new byte[] { -2, -1 };
		}

		@Override
		public TextParagraphCursor bytesToParagraph(byte[] buffer, int start,
				int end, int charNum) {
			char[] chars = null;
			int count = 0;

			try {
				charNum = charNum / 2;

				String line = new String(buffer, "UTF-16BE");
				
				charNum = toSBCCharIndex(line, charNum);
				line = toSBCSpaceInStart(line);

				chars = line.toCharArray();
				count = line.length();
				if (chars == null) return null;

				TextParagraph p = new TextParagraph(chars, start, end);
				TextParagraphCursor cursor = new TextParagraphCursor();
				try {
					charNum = Math.max(0, Math.min(count - 1, charNum));

					cursor.setModel(TextModel.this).moveToParagraph(p)
							.moveToChar(charNum);
				} catch (Exception e) {

				}

				return cursor;
			} catch (Exception e) {

			}

			return null;
		}

	}

	/**
	 * Each char is one byte, so charNum is already the char index.
	 */
	class ASCIIParagraphFinder extends ParagraphFinder {

		public ASCIIParagraphFinder() {
			super();
		}

		public byte[] getLFBytes() {
			return new byte[] { 0xa };
		}

		public byte[] getCRLFBytes() {
			return new byte[] { 0xd, 0xa };
		}

		@Override
		public TextParagraphCursor bytesToParagraph(byte[] buffer, int start,
				int end, int charNum) {
			char[] chars = null;
			int count = 0;

			try {

				String line = new String(buffer, "US-ASCII");

				charNum = toSBCCharIndex(line, charNum);
				line = toSBCSpaceInStart(line);
				chars = line.toCharArray();

				count = line.length();

				if (chars == null) return null;

				TextParagraph p = new TextParagraph(chars, start, end);
				TextParagraphCursor cursor = new TextParagraphCursor();
				try {
					charNum = Math.max(0, Math.min(count - 1, charNum));

					cursor.setModel(TextModel.this).moveToParagraph(p)
							.moveToChar(charNum);
				} catch (Exception e) {

				}

				return cursor;
			} catch (Exception e) {

			}

			return null;
		}

		@Override
		public byte[] getBOMBytes() {
			return null;
		}

	}

	class UTF8ParagraphFinder extends ParagraphFinder {

		public UTF8ParagraphFinder() {
			super();
		}

		public byte[] getLFBytes() {
			return new byte[] { 0xa };
		}

		public byte[] getCRLFBytes() {
			return new byte[] { 0xd, 0xa };
		}

		public byte[] getBOMBytes() {
			return new byte[] { -17, -69, -65 };
		}

		@Override
		public TextParagraphCursor bytesToParagraph(byte[] buffer, int start,
				int end, int charNum) {
			char[] chars = null;
			int count = 0;
			try {

				// 退回到多字节字符的首字节
				if ((buffer[charNum] & 0x80) == 0x80) {

					// A non-ASCII byte steps back to its lead byte (top bits 11): for a two-byte
					// char then "a", offset 1 goes back to 0, and offset 2 decodes one char and
					// gives index 1.
					while (charNum > 0 && (buffer[charNum] & 0xc0) != 0xc0) {
						charNum--;
					}
				}

				if (charNum > 0) {
					charNum = new String(buffer, 0, charNum, "UTF-8").length();
				}

				String line = new String(buffer, "UTF-8");

				charNum = toSBCCharIndex(line, charNum);
				line = toSBCSpaceInStart(line);
				chars = line.toCharArray();

				count = line.length();

				if (chars == null) return null;

				TextParagraph p = new TextParagraph(chars, start, end);
				TextParagraphCursor cursor = new TextParagraphCursor();
				try {
					charNum = Math.max(0, Math.min(count - 1, charNum));

					cursor.setModel(TextModel.this).moveToParagraph(p)
							.moveToChar(charNum);
				} catch (Exception e) {

				}

				return cursor;
			} catch (Exception e) {

			}

			return null;
		}

	}

	class GBKParagraphFinder extends ParagraphFinder {

		public GBKParagraphFinder() {
			super();
		}

		public byte[] getLFBytes() {
			return new byte[] { 0xa };
		}

		public byte[] getCRLFBytes() {
			return new byte[] { 0xd, 0xa };
		}

		@Override
		public TextParagraphCursor bytesToParagraph(byte[] buffer, int start,
				int end, int charNum) {
			char[] chars = null;
			int count = 0;
			try {

				int i = 0, charStart = 0;

				// A high-bit byte starts a two-byte char; charStart ends at the char holding charNum.
				// Two such chars then "a" with charNum 3 gives charStart 2, then 1 char.
				while (i <= charNum) {
					charStart = i;

					if ((buffer[i] & 0x80) == 0x80)// 对应中文
						i += 2;
					else
						++i;
				}

				// The char start's byte offset becomes a char index by decoding the bytes before
				// it.
				charNum = charStart;
				if (charNum > 0) {
					charNum = new String(buffer, 0, charNum, "GBK").length();
				}

				String line = new String(buffer, "GBK");
				
				charNum = toSBCCharIndex(line, charNum);
				line = toSBCSpaceInStart(line);
				chars = line.toCharArray();
				count = line.length();

				if (chars == null) return null;

				TextParagraph p = new TextParagraph(chars, start, end);
				TextParagraphCursor cursor = new TextParagraphCursor();

				try {
					charNum = Math.max(0, Math.min(count - 1, charNum));

					cursor.setModel(TextModel.this).moveToParagraph(p)
							.moveToChar(charNum);
				} catch (Exception e) {

				}

				return cursor;
			} catch (Exception e) {

			}

			return null;
		}

		@Override
		public byte[] getBOMBytes() {
			return null;
		}

	}
}
