package com.cyrivik.linia.httpNew;

import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.RequiresAuthentication;
import org.androidannotations.rest.spring.annotations.Rest;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;

/**
 * An image: the root url is the whole address, with path and query.
 */
@Rest(converters = {ByteArrayHttpMessageConverter.class})
public interface ILoadImage {

    void setRootUrl(String rootUrl);

    void setHttpBasicAuth(String user, String password);

    @Get("")
    @RequiresAuthentication
    byte[] loadImage();
}
