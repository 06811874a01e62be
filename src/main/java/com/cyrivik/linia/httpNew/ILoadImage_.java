/*
 * Fetches raw image bytes with a Spring RestTemplate whose only converter handles byte arrays, so
 * a GET returns the response body as-is. setRootUrl supplies the whole address and
 * setHttpBasicAuth the credentials. loadImage reads both fields each time it is called, so they
 * must be set first; until then rootUrl is an empty string and authentication is null.
 */
package com.cyrivik.linia.httpNew;

import android.content.Context;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class ILoadImage_ implements ILoadImage {

    private String rootUrl;
    private RestTemplate restTemplate;
    private HttpAuthentication authentication;

    /**
     * The context is not used. The converter list is cleared before the byte-array converter is
     * added, so responses can only be read as byte[].
     */
    public ILoadImage_(Context context) {
        rootUrl = "";
        restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new ByteArrayHttpMessageConverter());
    }

    @Override
    public byte[] loadImage() {
        HttpHeaders httpHeaders = new HttpHeaders();
        // Headers are built fresh for each request and carry the credentials from the most recent
        // setHttpBasicAuth call.
        httpHeaders.setAuthorization(authentication);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        // exchange is used instead of a plain get so that the headers with the authorization go
        // along; getBody returns the response bytes.
        return restTemplate.exchange(rootUrl, HttpMethod.GET, requestEntity, byte[].class).getBody();
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    @Override
    public void setHttpBasicAuth(String user, String password) {
        authentication = new HttpBasicAuthentication(user, password);
    }
}
