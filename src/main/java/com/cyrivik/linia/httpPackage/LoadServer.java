/*
 * Loads the camera list of every running server in the background and stores it in GlobalModel.
 * load copies the server list, sets the static loadNow flag and starts doInBackground. For each
 * server with run set, it fetches /cameras/ and /microphones/ XML, then each camera's presets,
 * groups cameras by server url and port, and hands the map to onPost on the UI thread. onPost
 * copies the lists of servers still running into gm.allCameras, clears loadNow and calls
 * Main.loadServerComplete. A failure for one server is shown by onProgress, which also clears that
 * server's run flag.
 */
package com.cyrivik.linia.httpPackage;

import android.widget.Toast;

import com.cyrivik.linia.R;
import com.cyrivik.linia.multiView.CameraModel;
import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.linia.multiView.Main;
import com.cyrivik.linia.one.Preset;
import com.cyrivik.linia.settingsServerPackage.Server;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@EBean
public class LoadServer
{

    /**
     * Shared by every instance and read through isLoadNow; true from load until onPost runs.
     */
    private static Boolean loadNow = false;
    @RootContext
    Main main;
    @Bean
    GlobalModel gm;
    /**
     * Camera uri to model, filled by parserCameraXML and read by parserAudioXML; it is never
     * cleared, so entries from earlier servers and loads stay.
     */
    private Map<String, CameraModel> mapNameModel = new HashMap<String, CameraModel>();

    public LoadServer() {
    }

    /**
     * The copy keeps the background loop apart from later changes to the caller's list; gm is
     * overwritten with GlobalModel.getInstance here.
     */
    public void load(ArrayList<Server> servers) {
        LoadServer.loadNow = true;
        gm = GlobalModel.getInstance();
        ArrayList<Server> listCopy = new ArrayList<Server>();
        listCopy.addAll(servers);
        // Returns at once; @Background runs the work on a worker thread.
        doInBackground(listCopy);
    }

    @Background
    protected void doInBackground(ArrayList<Server> servers) {
        ArrayList<CameraModel> listCamera = new ArrayList<CameraModel>();
        Map<String, ArrayList<CameraModel>> map = new HashMap<String, ArrayList<CameraModel>>();
        if (servers == null) {
            onPost(map);
        }
        for (Server server: servers) {
            // Only servers with run set are asked; a server whose run was cleared by onProgress
            // stays skipped until run is set again.
            if (server.run == true) {
                try {
                    String uri = Http.getUri("/cameras/", server);
                    XmlPullParser xpp = getXml(uri, server);
                    // getXml returns null only for HTTP 401; the server is then reported and its
                    // microphone request is not sent.
                    if (xpp == null) {
                        onProgress(new StatusLoad(R.string.errorLogin, true, server));
                        continue;
                    }
                    // Cameras from all servers go into one list; each keeps its server so it can
                    // be grouped later.
                    parserCameraXML(xpp, server, listCamera);
                    uri = Http.getUri("/microphones/", server);
                    xpp = getXml(uri, server);
                    // A failure here also lands in the catch below, though cameras already parsed
                    // for this server stay in listCamera.
                    parserAudioXML(xpp);
                } catch (Exception e) {
                    // Any exception, including a non-numeric value in the XML, reports the server
                    // as failed.
                    onProgress(new StatusLoad(R.string.listCamerasError, true, server));
                }
            }
        }
        // Presets are fetched after all camera lists; a camera whose preset load fails keeps the
        // presets parsed before the error, and nothing is reported.
        for (CameraModel cameraModel: listCamera) {
            try {
                String uri = Http.getUri(cameraModel.presetsUri, cameraModel.server);
                XmlPullParser xpp = getXml(uri, cameraModel.server);
                parserPresetXml(xpp, cameraModel);
            } catch (Exception e) {
            }
        }
        // Grouped by server url and port, the same key onPost looks up; servers with the same url
        // and port share one list.
        for (CameraModel cameraModel: listCamera) {
            ArrayList<CameraModel> li = ((ArrayList<CameraModel> ) map.get(cameraModel.server.getUrlPort()));
            if (li == null) {
                li = new ArrayList<CameraModel>();
                map.put(cameraModel.server.getUrlPort(), li);
            }
            li.add(cameraModel);
        }
        onPost(map);
    }

    @UiThread
    protected void onProgress(StatusLoad statusLoad) {
        statusLoad.server.run = false;
        Toast.makeText(gm.getContext(), (gm.getContext().getString(statusLoad.text)+statusLoad.server.name), 0).show();
    }

    /**
     * Returns a namespace-aware parser at the start of the reply, read as UTF-8, or null only for
     * status 401. Other error codes are still parsed as XML, and network or parse errors propagate
     * to the caller.
     */
    private XmlPullParser getXml(String uri, Server server)
        throws IOException, XmlPullParserException
    {
        XmlPullParser xpp = null;
        int code;
        HttpGet httpRequest = new HttpGet(uri);
        Http.setBassic(httpRequest, server);
        HttpParams params = Http.timeOut();
        DefaultHttpClient httpClient = new DefaultHttpClient(params);
        HttpResponse response = httpClient.execute(httpRequest);
        code = response.getStatusLine().getStatusCode();
        if (code == 401) {
            return xpp;
        }
        org.xmlpull.v1.XmlPullParserFactory xpf = XmlPullParserFactory.newInstance();
        xpf.setNamespaceAware(true);
        xpp = xpf.newPullParser();
        xpp.setInput(new StringReader(EntityUtils.toString(response.getEntity(), "UTF-8")));
        return xpp;
    }

    /**
     * Tracks only the current tag and one parent tag. Text reported while camera is current, such
     * as whitespace before its first child, starts a new CameraModel. Later text fills that
     * model's fields by tag, and relative-uri is told apart by a parent of pan-tilt or zoom.
     */
    private void parserCameraXML(XmlPullParser xpp, Server server, List<CameraModel> listCamera)
        throws XmlPullParserException, IOException
    {
        String PRESET_URI = "presets-uri";
        String tag = "";
        String tagParent = "";
        String CAMERA = "camera";
        String URI = "uri";
        String NAME = "name";
        String IMAGE_URI = "image-uri";
        String PAN = "pan-tilt";
        String ZOOM = "zoom";
        String RELATIVE_URI = "relative-uri";
        String HEIGHT = "height";
        String WIDTH = "width";
        String ASPECT_X = "pixel-aspect-ratio-x";
        String ASPECT_Y = "pixel-aspect-ratio-y";
        CameraModel cameraModel = null;
        while (xpp.getEventType()!= XmlPullParser.END_DOCUMENT) {
            switch (xpp.getEventType()) {
                case XmlPullParser.START_DOCUMENT: {
                }
                break;
                case XmlPullParser.START_TAG: {
                    // A parent is recorded only when a tag opens while another is still current:
                    // <pan-tilt> then <relative-uri> gives tagParent pan-tilt. After any END_TAG,
                    // tag is empty, so the next start tag leaves tagParent at its older value.
                    if(!tag.equals("")) {
                        tagParent = tag;
                    }
                    tag = xpp.getName();
                }
                break;
                case XmlPullParser.END_TAG: {
                    tag = "";
                }
                break;
                // Text after a closing tag arrives with tag empty and matches nothing, so only
                // text directly inside an element is used.
                case XmlPullParser.TEXT: {
                    if (tag.equals(CAMERA)) {
                        cameraModel = new CameraModel();
                        cameraModel.server = server;
                        listCamera.add(cameraModel);
                    } else if (tag.equals(URI)) {
                        cameraModel.uri = xpp.getText();
                        // The uri also keys mapNameModel, so a later camera with the same uri
                        // replaces the earlier one there.
                        mapNameModel.put(cameraModel.uri, cameraModel);
                    } else if (tag.equals(NAME)) {
                        cameraModel.name = xpp.getText();
                    } else if (tag.equals(IMAGE_URI)) {
                        cameraModel.imageUri = xpp.getText();
                    } else if (tag.equals(HEIGHT)) {
                        // Integer.parseInt throws on blank or non-numeric text, which ends this
                        // server's parse in doInBackground's catch.
                        cameraModel.heightMax = Integer.parseInt(xpp.getText());
                    } else if (tag.equals(WIDTH)) {
                        cameraModel.widthMax = Integer.parseInt(xpp.getText());
                    } else if (tag.equals(ASPECT_X)) {
                        cameraModel.aspectX = Integer.parseInt(xpp.getText());
                    } else if (tag.equals(ASPECT_Y)) {
                        cameraModel.aspectY = Integer.parseInt(xpp.getText());
                    } else if (tag.equals(RELATIVE_URI) && tagParent.equals(PAN)) {
                        cameraModel.panTilt = xpp.getText();
                    } else if (tag.equals(RELATIVE_URI) && tagParent.equals(ZOOM)) {
                        cameraModel.zoom = xpp.getText();
                    } else if (tag.equals(PRESET_URI)) {
                        cameraModel.presetsUri = xpp.getText();
                    }
                }
                break;
            }
            xpp.next();
        }
    }

    /**
     * Collects microphone entries, then sets audioUri on the camera whose uri equals each one's
     * camera-uri. A microphone with no matching camera is skipped by the empty catch. mapNameModel
     * holds cameras from every server read so far, so a match can come from another server with
     * the same uri.
     */
    private void parserAudioXML(XmlPullParser xpp)
        throws XmlPullParserException, IOException
    {
        String MICROPHONE = "microphone";
        String AUDI_URI = "audio-uri";
        String CAMERA_URI = "camera-uri";
        String tag = "";
        List<MicrophoneModel> micList = new ArrayList<MicrophoneModel>();
        MicrophoneModel currentMic = null;
        while (xpp.getEventType()!=XmlPullParser.END_DOCUMENT) {
            switch (xpp.getEventType()) {
                case XmlPullParser.START_DOCUMENT:
                break;
                case XmlPullParser.START_TAG: {
                    tag = xpp.getName();
                }
                break;
                case XmlPullParser.END_TAG:
                tag = "";
                break;
                case XmlPullParser.TEXT:
                // As with cameras, a microphone starts on text reported while microphone is the
                // current tag.
                if (tag.equals(MICROPHONE)) {
                    currentMic = new MicrophoneModel();
                    micList.add(currentMic);
                } else if (tag.equals(AUDI_URI)) {
                    currentMic.audioUri = xpp.getText();
                } else if (tag.equals(CAMERA_URI)) {
                    currentMic.cameraUri = xpp.getText();
                }
                break;
            }
            xpp.next();
        }
        for (MicrophoneModel micModel: micList) {
            try {
                mapNameModel.get(micModel.cameraUri).audioUri = micModel.audioUri;
            } catch (Exception e) {}
        }
    }

    /**
     * Uses the same tag tracking as the microphone parser. A preset starts on text under
     * ptz-preset and is appended to the camera's presets, and name, activate-uri and preview-uri
     * fill the latest preset.
     */
    private void parserPresetXml(XmlPullParser xpp, CameraModel cameraModel)
        throws XmlPullParserException, IOException
    {
        String NAME = "name";
        String NEW_PRESET = "ptz-preset";
        String ACTIVATE_URI = "activate-uri";
        String PREVIEW_URI = "preview-uri";
        String tag = "";
        Preset currentPreset = null;
        while (xpp.getEventType()!=XmlPullParser.END_DOCUMENT) {
            switch (xpp.getEventType()) {
                case XmlPullParser.START_DOCUMENT:
                break;
                case XmlPullParser.START_TAG: {
                    tag = xpp.getName();
                }
                break;
                case XmlPullParser.END_TAG:
                tag = "";
                break;
                case XmlPullParser.TEXT:
                if (tag.equals(NEW_PRESET)) {
                    currentPreset = new Preset();
                    cameraModel.presets.add(currentPreset);
                } else if (tag.equals(NAME)) {
                    currentPreset.name = xpp.getText();
                } else if (tag.equals(ACTIVATE_URI)) {
                    currentPreset.activateUri = xpp.getText();
                } else if (tag.equals(PREVIEW_URI)) {
                    currentPreset.previewUri = xpp.getText();
                }
                break;
                default: {
                }
                break;
            }
            xpp.next();
        }
    }

    @UiThread
    protected void onPost(Map<String, ArrayList<CameraModel>> result) {
        ArrayList<Server> servers = gm.getServers();
        for (Server server: servers) {
            if (server.run == true) {
                ArrayList<CameraModel> list = result.get(server.getUrlPort());
                if (list != null) {
                    gm.allCameras.put(server.getUrlPort(), list);
                }
            }
        }
        LoadServer.loadNow = false;
        main.loadServerComplete();
    }

    /**
     * Static, so it reports a load in progress started by any instance.
     */
    public static Boolean isLoadNow() {
        return LoadServer.loadNow;
    }

}
