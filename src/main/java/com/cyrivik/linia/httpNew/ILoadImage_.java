package com.cyrivik.linia.httpNew;

import android.content.Context;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import java.util.HashMap;

public final class ILoadImage_ implements ILoadImage {

    private String rootUrl;
    private RestTemplate restTemplate;
    private HashMap<String, String> availableHeaders;
    private HashMap<String, String> availableCookies;
    private HttpAuthentication authentication;

    public ILoadImage_(Context context) {
        rootUrl = "";
        availableHeaders = new HashMap<>();
        availableCookies = new HashMap<>();
        restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new ByteArrayHttpMessageConverter());
    }

    @Override
    public byte[] loadImage() {
        HttpHeaders httpHeaders = new HttpHeaders();
        for (String name : availableHeaders.keySet()) {
            httpHeaders.set(name, availableHeaders.get(name));
        }
        httpHeaders.setAuthorization(authentication);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl, HttpMethod.GET, requestEntity, byte[].class).getBody();
    }

    @Override
    public String getRootUrl() {
        return rootUrl;
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    @Override
    public String getCookie(String name) {
        return availableCookies.get(name);
    }

    @Override
    public void setCookie(String name, String value) {
        availableCookies.put(name, value);
    }

    @Override
    public String getHeader(String name) {
        return availableHeaders.get(name);
    }

    @Override
    public void setHeader(String name, String value) {
        availableHeaders.put(name, value);
    }

    @Override
    public void setAuthentication(HttpAuthentication auth) {
        this.authentication = auth;
    }

    @Override
    public void setHttpBasicAuth(String user, String password) {
        authentication = new HttpBasicAuthentication(user, password);
    }

    @Override
    public void setBearerAuth(String token) {
        authentication = new HttpAuthentication() {
            @Override
            public String getHeaderValue() {
                return "Bearer " + token;
            }
        };
    }
}
