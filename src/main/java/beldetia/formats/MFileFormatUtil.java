package beldetia.formats;

public class MFileFormatUtil {

    // A file name or URL is one line; structure text such as a molfile is not.
    public static boolean isURLOrFileName(String s) {
	// Either line ending marks structure text, so a molfile with only carriage returns still
	// counts as structure.
	return s.indexOf('\n') < 0 && s.indexOf('\r') < 0;
    }
}
