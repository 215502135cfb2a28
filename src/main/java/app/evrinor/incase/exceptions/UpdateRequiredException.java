/*
 * An IOException subtype with only a message constructor.
 */
package app.evrinor.incase.exceptions;

import java.io.IOException;

public class UpdateRequiredException extends IOException {
    public UpdateRequiredException(String message) {
        super(message);
    }
}
