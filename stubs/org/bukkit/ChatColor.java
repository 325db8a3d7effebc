/* Stand-in for the Bukkit API (not served): the colours the plug-in uses, and '&'-code translation. */
package org.bukkit;

public enum ChatColor {
	BLACK('0'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), LIGHT_PURPLE('d'), DARK_GREEN('2'), GRAY('7'), RESET('r');

	public static final char COLOR_CHAR = '\u00A7';
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	/** Turns altColorChar followed by a colour or format code (0-9, a-f, k-o, r) into a section-sign code. */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		char[] chars = textToTranslate.toCharArray();
		for (int i = 0; i < chars.length - 1; i++) {
			if (chars[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRr".indexOf(chars[i + 1]) > -1) {
				chars[i] = COLOR_CHAR;
				chars[i + 1] = Character.toLowerCase(chars[i + 1]);
			}
		}
		return new String(chars);
	}

	@Override
	public String toString() {
		return "" + COLOR_CHAR + code;
	}
}
