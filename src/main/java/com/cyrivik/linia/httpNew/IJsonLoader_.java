/*
 * Performs the IJsonLoader calls with a Spring RestTemplate. Each call builds rootUrl plus a path,
 * sends a GET with headers from requestEntity, and decodes the JSON body with Gson into model
 * arrays or objects. setRootUrl and setHttpBasicAuth set the state that all later calls read.
 */
package com.cyrivik.linia.httpNew;

import android.content.Context;

import com.cyrivik.linia.modelAndParser.AvailableFunctionModel;
import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.modelAndParser.Microphone;
import com.cyrivik.linia.modelAndParser.Preset;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class IJsonLoader_ implements IJsonLoader {

    private String rootUrl;
    private RestTemplate restTemplate;
    private HttpAuthentication authentication;

    public IJsonLoader_(Context context) {
        rootUrl = "";
        restTemplate = new RestTemplate();
        // Clearing the defaults leaves Gson as the only converter for response bodies.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
    }

    private HttpEntity<Object> requestEntity(boolean auth) {
        HttpHeaders httpHeaders = new HttpHeaders();
        // Authorization is added only when the call asks for it and setHttpBasicAuth has been
        // called; otherwise the request goes out without it.
        if (auth && authentication != null) {
            httpHeaders.setAuthorization(authentication);
        }
        return new HttpEntity<Object>(httpHeaders);
    }

    private <T> List<T> getList(String path, Class<T[]> type) {
        T[] array = restTemplate.exchange(rootUrl.concat(path), HttpMethod.GET, requestEntity(true), type).getBody();
        // Arrays.asList is fixed-size; copying into an ArrayList lets callers add or remove items.
        return new ArrayList<>(Arrays.asList(array));
    }

    @Override
    public List<CameraModel> getCameras() {
        return getList("/cameras/", CameraModel[].class);
    }

    @Override
    public List<Microphone> getMicrophones() {
        return getList("/microphones/", Microphone[].class);
    }

    @Override
    public List<Preset> getPreset(int cameraNumber) {
        return getList("/cameras/" + cameraNumber + "/presets/", Preset[].class);
    }

    @Override
    public AvailableFunctionModel getAvailableFunctions() {
        return restTemplate.exchange(rootUrl.concat("/available-functions/"), HttpMethod.GET, requestEntity(true), AvailableFunctionModel.class).getBody();
    }

    @Override
    public void testWork() {
        // A null response type leaves the body unread. With RestTemplate's default error handler,
        // a 4xx or 5xx status, such as 404, raises an exception to the caller.
        restTemplate.exchange(rootUrl.concat("/"), HttpMethod.GET, requestEntity(false), null);
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    @Override
    public void setHttpBasicAuth(String user, String password) {
        // Replaces any earlier credentials; later calls encode the new pair.
        authentication = new HttpBasicAuthentication(user, password);
    }
}
