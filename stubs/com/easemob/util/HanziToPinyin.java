// Stand-in for the chat SDK's HanziToPinyin (com.easemob.util): splits text into tokens, Chinese characters spelt in pinyin by pinyin4j.
package com.easemob.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Each Chinese character becomes one PINYIN token whose target is its pinyin (lower case, no
 * tones). Any other run of characters up to a space or a Chinese character becomes one LATIN
 * token whose source and target are the run itself. Spaces only separate tokens.
 */
public class HanziToPinyin {
	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;

		public int type;
		public String source;
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private static final HanziToPinyin instance = new HanziToPinyin();
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private HanziToPinyin() {
		// Lower case here, where the SDK's PINYIN targets are upper case.
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static HanziToPinyin getInstance() {
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder run = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			String pinyin = Character.isWhitespace(c) ? null : pinyin(c);
			if (pinyin == null && !Character.isWhitespace(c)) {
				run.append(c);
				continue;
			}
			addRun(tokens, run);
			if (pinyin != null) {
				tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin));
			}
		}
		addRun(tokens, run);
		return tokens;
	}

	private String pinyin(char c) {
		try {
			String[] all = PinyinHelper.toHanyuPinyinStringArray(c, format);
			return all != null && all.length > 0 ? all[0] : null;
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}

	private static void addRun(ArrayList<Token> tokens, StringBuilder run) {
		if (run.length() > 0) {
			tokens.add(new Token(Token.LATIN, run.toString(), run.toString()));
			run.setLength(0);
		}
	}
}
