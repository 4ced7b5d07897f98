/*
 * Retrofit converter factory that answers every response type with a StringBodyConverter, ignoring
 * the requested type and annotations.
 */
package com.ralsadex.ota.network;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class StringConverterFactory extends Converter.Factory {
    public StringConverterFactory() {
        super();
    }

    @Override
    public Converter<ResponseBody, String> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new StringBodyConverter(this);
    }

    public static StringConverterFactory create() {
        return new StringConverterFactory();
    }
}
