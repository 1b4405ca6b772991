/*
 * Holds one static cleaner for alias text.
 */
package com.obroro.settings.api.service.util;

/**
 * Cleans the appliance alias before it is stored and printed in the SSH greeting.
 */
public class JClearAliasUtil {

	/**
	 * Drops every character that is not a letter, digit, space, '.', '-' or '_', then trims the
	 * rest. Null gives "".
	 */
	public static String clear(String alias) {
		if (alias == null) {
			return "";
		}
		// Example: '  Loja #1 <São Paulo>! ' becomes 'Loja 1 São Paulo', because \p{L} keeps
		// accented letters.
		return alias.replaceAll("[^\\p{L}\\p{N} ._-]", "").trim();
	}

}
