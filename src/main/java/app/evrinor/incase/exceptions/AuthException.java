/*
 * An IOException subtype with only a message constructor.
 */
package app.evrinor.incase.exceptions;

import java.io.IOException;

public class AuthException extends IOException {

    public AuthException(String message) {
        super(message);
    }
}
