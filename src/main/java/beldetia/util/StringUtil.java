/*
 * Makes all line ends LF; CRLF is replaced before lone CR so that it yields one LF, not two.
 */
package beldetia.util;

public class StringUtil {

    public static String convertToUNIXStyle(String text) {
	return text.replace("\r\n", "\n").replace('\r', '\n');
    }
}
