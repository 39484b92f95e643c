/*
 * Converts an OkHttp response body into a typed result; parse may throw any exception.
 */
package com.norvira.lib.okhttpwrapper.response.parser;

import com.squareup.okhttp.ResponseBody;

public interface ResponseParser<T> {

    T parse(ResponseBody responseBody) throws Exception;

}
