package com.cyrivik.linia.httpNew;

import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.RequiresAuthentication;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientHeaders;
import org.androidannotations.rest.spring.api.RestClientRootUrl;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;

/**
 * An image: the root url is the whole address, with path and query.
 */
@Rest(converters = {ByteArrayHttpMessageConverter.class})
public interface ILoadImage extends RestClientRootUrl, RestClientHeaders {

    @Get("")
    @RequiresAuthentication
    byte[] loadImage();
}
