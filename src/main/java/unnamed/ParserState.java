package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
 * XML 拉取式解析器: 依次给出文档中的事件.
 * <p>
 * 事件类型: 1 注释, 2 文档类型, 8 文档结束, 16 结束标签, 32 处理指令,
 * 64 起始标签 (EndTag, getValue() 为标签名), 128 文本, 256 空白.
 */
public final class ParserState extends EventReader {
	static final int COMMENT = 1;
	static final int DOCTYPE = 2;
	static final int END_DOCUMENT = 8;
	static final int END_TAG = 16;
	static final int PROCESSING_INSTRUCTION = 32;
	static final int START_TAG = 64;
	static final int TEXT = 128;
	static final int WHITESPACE = 256;

	private Reader reader;
	private int ch;
	private ParseEvent next;
	/** 空元素 (&lt;a/&gt;) 的起始标签之后补发的结束标签 */
	private String pendingEnd;
	int line = 1;
	int column = 1;

	public ParserState(Reader reader) throws IOException {
		this.reader = reader;
		this.ch = reader.read();
	}

	public final ParseEvent peek() throws IOException {
		if (next == null) {
			next = parse();
		}
		return next;
	}

	public final ParseEvent next() throws IOException {
		ParseEvent event = peek();
		next = null;
		return event;
	}

	private int read() throws IOException {
		int c = ch;
		if (c == '\n') {
			line++;
			column = 1;
		} else {
			column++;
		}
		ch = reader.read();
		return c;
	}

	private ParseEvent parse() throws IOException {
		if (pendingEnd != null) {
			ParseEvent end = new EndTag(END_TAG, null, null, pendingEnd);
			pendingEnd = null;
			return end;
		}
		if (ch == -1) {
			return new ParseEvent(END_DOCUMENT, null);
		}
		if (ch != '<') {
			return parseText();
		}
		read();
		if (ch == '/') {
			read();
			String name = readName();
			skipTo('>');
			return new EndTag(END_TAG, null, null, name);
		}
		if (ch == '?') {
			return new ParseEvent(PROCESSING_INSTRUCTION, readUntil("?>"));
		}
		if (ch == '!') {
			read();
			if (ch == '-') {
				read();
				read();
				return new ParseEvent(COMMENT, readUntil("-->"));
			}
			return new ParseEvent(DOCTYPE, readUntil(">"));
		}
		return parseStartTag();
	}

	private ParseEvent parseStartTag() throws IOException {
		String name = readName();
		Attributes attributes = new Attributes();
		while (true) {
			skipSpace();
			if (ch == -1) {
				throw new WrappedException(this, "unexpected end of document in <" + name + ">", null);
			}
			if (ch == '/') {
				read();
				skipTo('>');
				pendingEnd = name;
				break;
			}
			if (ch == '>') {
				read();
				break;
			}
			String key = readName();
			skipSpace();
			String value = "";
			if (ch == '=') {
				read();
				skipSpace();
				int quote = read();
				StringBuffer buf = new StringBuffer();
				while (ch != -1 && ch != quote) {
					appendChar(buf);
				}
				read();
				value = buf.toString();
			}
			attributes.addElement(new KeyValueAttribute(null, key, value));
		}
		return new EndTag(START_TAG, attributes, null, name);
	}

	private ParseEvent parseText() throws IOException {
		StringBuffer buf = new StringBuffer();
		boolean blank = true;
		while (ch != -1 && ch != '<') {
			if (ch > ' ') {
				blank = false;
			}
			appendChar(buf);
		}
		return new ParseEvent(blank ? WHITESPACE : TEXT, buf.toString());
	}

	/** 读入一个字符, 实体 (&amp;lt; &amp;#20013; 等) 换成它代表的字符 */
	private void appendChar(StringBuffer buf) throws IOException {
		if (ch != '&') {
			buf.append((char) read());
			return;
		}
		read();
		StringBuffer name = new StringBuffer();
		while (ch != -1 && ch != ';') {
			name.append((char) read());
		}
		read();
		String entity = name.toString();
		if (entity.startsWith("#x")) {
			buf.append((char) Integer.parseInt(entity.substring(2), 16));
		} else if (entity.startsWith("#")) {
			buf.append((char) Integer.parseInt(entity.substring(1)));
		} else if (entity.equals("lt")) {
			buf.append('<');
		} else if (entity.equals("gt")) {
			buf.append('>');
		} else if (entity.equals("amp")) {
			buf.append('&');
		} else if (entity.equals("quot")) {
			buf.append('"');
		} else if (entity.equals("apos")) {
			buf.append('\'');
		} else {
			buf.append('&').append(entity).append(';');
		}
	}

	private String readName() throws IOException {
		StringBuffer buf = new StringBuffer();
		while (ch != -1 && ch > ' ' && ch != '>' && ch != '/' && ch != '=') {
			buf.append((char) read());
		}
		return buf.toString();
	}

	private void skipSpace() throws IOException {
		while (ch != -1 && ch <= ' ') {
			read();
		}
	}

	private void skipTo(char c) throws IOException {
		while (ch != -1 && ch != c) {
			read();
		}
		read();
	}

	/** 读到 end 为止 (不含 end), 并跳过 end */
	private String readUntil(String end) throws IOException {
		StringBuffer buf = new StringBuffer();
		while (ch != -1) {
			buf.append((char) read());
			if (buf.toString().endsWith(end)) {
				return buf.toString().substring(0, buf.length() - end.length());
			}
		}
		return buf.toString();
	}
}
