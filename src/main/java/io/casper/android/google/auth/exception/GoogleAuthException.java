package io.casper.android.google.auth.exception;

/**
 * A refused Google sign-in; the error type says why (the sign-in service's "error" answer).
 */
public class GoogleAuthException extends Exception {

    public enum ErrorType {
        BAD_AUTHENTICATION,
        WEB_LOGIN_REQUIRED,
        UNKNOWN
    }

    private ErrorType mErrorType;

    public GoogleAuthException(ErrorType errorType) {
        // The message is the enum name, such as "BAD_AUTHENTICATION", not the service's spelling.
        super(errorType.name());
        mErrorType = errorType;
    }

    public ErrorType getErrorType() {
        return mErrorType;
    }

    /**
     * Maps the service's error name ("BadAuthentication", "WebLoginRequired") to a type.
     */
    public static GoogleAuthException fromError(String error) {
        if ("BadAuthentication".equals(error)) {
            return new GoogleAuthException(ErrorType.BAD_AUTHENTICATION);
        } else if ("WebLoginRequired".equals(error)) {
            return new GoogleAuthException(ErrorType.WEB_LOGIN_REQUIRED);
        }
        // A null error, or any other name, becomes UNKNOWN.
        return new GoogleAuthException(ErrorType.UNKNOWN);
    }
}
