/*
 * Contract for turning an OkHttp response body into a value of type T; implementations may throw
 * any Exception.
 */
package io.casper.android.net.parser;

import com.squareup.okhttp.ResponseBody;

public interface ResponseParser<T> {

    T parse(ResponseBody body) throws Exception;

}
