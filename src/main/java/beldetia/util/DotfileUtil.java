package beldetia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

// The user's dot directory is ".beldetia" under the user.home property.
public class DotfileUtil {

    public static File getDotFile(String name) {
	// Only builds the path; the file need not exist.
	return new File(new File(System.getProperty("user.home"), ".beldetia"), name);
    }

    public static InputStream open(String name) throws IOException {
	// A missing file raises FileNotFoundException.
	return new FileInputStream(getDotFile(name));
    }
}
