/*
 * Parser for responses whose body is ignored: parse delegates to parseEmpty, which returns null
 * without reading the body.
 */
package io.casper.android.net.parser;

import com.squareup.okhttp.ResponseBody;

public class EmptyResponseParser implements ResponseParser {

    @Override
    public Object parse(ResponseBody body) throws Exception {
        return parseEmpty(body);
    }

    public Void parseEmpty(ResponseBody body) throws Exception {
        return null;
    }

}
