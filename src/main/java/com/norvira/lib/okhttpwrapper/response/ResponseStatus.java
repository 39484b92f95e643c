/*
 * Pairs an integer status code with a message for display, and offers preset instances for
 * connection failure, server error, unauthorized, timeout and unexpected-response cases.
 */
package com.norvira.lib.okhttpwrapper.response;

public class ResponseStatus {

    /**
     * The codes -1 and -2 are negative, so they cannot clash with a status a server sends, since
     * those are all positive.
     */
    public static ResponseStatus HTTP_CONNECTION_ERROR = new ResponseStatus(-1, "Server connection failed. Please check your Internet connection.");
    public static ResponseStatus HTTP_INTERNAL_SERVER_ERROR = new ResponseStatus(500, "Internal Server Error.");
    public static ResponseStatus HTTP_UNAUTHORIZED = new ResponseStatus(401, "Unauthorized");
    public static ResponseStatus HTTP_TIMEOUT = new ResponseStatus(-2, "Connection Timed Out");
    public static ResponseStatus PARSER_ERROR = new ResponseStatus(408, "Unexpected Server Response");

    private int code;
    private String message;

    public ResponseStatus(int code, String message){
        this.code = code;
        this.message = message;
    }

    public int getCode(){
        return code;
    }

    public String getMessage(){
        return message;
    }

}
