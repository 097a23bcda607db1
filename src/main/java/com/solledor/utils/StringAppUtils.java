/*
 * String checks used for names and passwords. These are a whole-string regex match, a space test
 * by comparing lengths, space stripping and a minimum length test.
 */
package com.solledor.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringAppUtils {

	public StringAppUtils() {

	}

	public Boolean checkForStringPattern(String cadena) {

		// Entre 3 y 20 caracteres
		String patron = "[a-zA-Z0-9-_]{3,20}";

		Pattern p;
		Matcher matcher;

		// matches() must cover the whole string, so 3 to 20 characters, all from the class, are
		// required. "ab" or a 21-character name fails.
		p = Pattern.compile(patron);
		matcher = p.matcher(cadena);

		if (matcher.matches()) {
			// Es correcto el user name
			return true;
		} else {
			// No es el valor correcto
			return false;
		}
	}

	public Boolean textHasSpaces(String inputText) {
		String cuaqTitleBuscado = inputText;
		int lengthUserNameBuscado = cuaqTitleBuscado.toCharArray().length;

		// trim drops leading and trailing characters up to U+0020, such as tabs and newlines, and
		// replace removes only inner plain spaces. For example, "a b" goes from 3 to 2 characters
		// and gives true, while an inner tab alone gives false.
		String cuaqTitleBuscado_nospace = cuaqTitleBuscado.trim().replace(" ", "");
		int lengthUserNameBuscadoTrimmed = cuaqTitleBuscado_nospace.toCharArray().length;
		if (lengthUserNameBuscado > lengthUserNameBuscadoTrimmed) {

			return true;
		} else {
			return false;
		}

	}

	public String getStringWithoutSpaces(String inputText) {
		String cuaqTitleBuscado = inputText;
		String cuaqTitleBuscado_nospace = cuaqTitleBuscado.trim().replace(" ", "");
		return cuaqTitleBuscado_nospace;
	}

	public String getLastPartUrl(String filename) {
		return "";
	}

	public Boolean isCharLenghtMoreOrEqual(String inputPassword, int numMinChar) {

		// Counts UTF-16 chars, so a character outside the BMP counts as two.
		int numcaracteres = inputPassword.toCharArray().length;

		// Comprobar que tiene mas de x caracteres
		if (numcaracteres >= numMinChar) {
			return true;
		} else {
			return false;
		}
	}

}
