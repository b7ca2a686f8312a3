/*
 * Volley request that sends the form map given at construction as its body and reads the answer as
 * a JSON array. Volley calls getParams to build the body and parseNetworkResponse on a worker
 * thread to decode the bytes. deliverResponse then hands the parsed array to the listener. A
 * decoding or JSON failure becomes a ParseError, which goes to the error listener.
 */
package com.brirelin.ecotm.controllers;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Requête Volley qui poste un formulaire (getParams) et dont la réponse est un tableau JSON
 */
public class ArrayRequestPost extends Request<JSONArray> {

    private final Response.Listener<JSONArray> mListener;

    private final Map<String, String> mParams;

    public ArrayRequestPost(int method, String url, Map<String, String> params,
                            Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mParams = params;
        mListener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, or is UTF-8 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONArray(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        mListener.onResponse(response);
    }
}
