/*
 * An IOException raised when a molecule cannot be turned into text.
 */
package beldetia.marvin.io;

import java.io.IOException;

public class MolExportException extends IOException {

    public MolExportException(String message) {
	super(message);
    }
}
