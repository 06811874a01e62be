/*
 * Declares the GET calls to a video server. The implementation joins rootUrl with each path and
 * sends Basic credentials on the calls marked as requiring authentication.
 */
package com.cyrivik.linia.httpNew;

import com.cyrivik.linia.modelAndParser.AvailableFunctionModel;
import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.modelAndParser.Microphone;
import com.cyrivik.linia.modelAndParser.Preset;

import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.RequiresAuthentication;
import org.androidannotations.rest.spring.annotations.Rest;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

import java.util.List;

/**
 * JSON lists of a video server. The root url is "http://ip:port".
 */
@Rest(converters = {GsonHttpMessageConverter.class})
public interface IJsonLoader {

    void setRootUrl(String rootUrl);

    // Credentials for the calls marked @RequiresAuthentication; testWork is sent without them.
    void setHttpBasicAuth(String user, String password);

    @Get("/cameras/")
    @RequiresAuthentication
    List<CameraModel> getCameras();

    @Get("/microphones/")
    @RequiresAuthentication
    List<Microphone> getMicrophones();

    // cameraNumber fills the path, so 3 requests /cameras/3/presets/.
    @Get("/cameras/{cameraNumber}/presets/")
    @RequiresAuthentication
    List<Preset> getPreset(@Path int cameraNumber);

    @Get("/available-functions/")
    @RequiresAuthentication
    AvailableFunctionModel getAvailableFunctions();

    /**
     * A running server answers this with 404.
     */
    @Get("/")
    void testWork();
}
