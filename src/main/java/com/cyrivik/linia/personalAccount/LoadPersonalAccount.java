/*
 * Fetches one account's server list from the cloud host and merges it into the global model. load
 * stores the optional handler and starts doInBackground off the UI thread. doInBackground calls
 * sendAndParse, which does an authenticated HTTP GET and turns the XML reply into Server objects.
 * finishLoad then runs on the UI thread. On success it replaces the account's stored servers and
 * the account entry. Either way it reports the outcome to the handler, or to the context when no
 * handler was set.
 */
package com.cyrivik.linia.personalAccount;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.cyrivik.linia.R;
import com.cyrivik.linia.httpNew.Base64;
import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.linia.settingsServerPackage.Server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.res.StringRes;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@EBean
public class LoadPersonalAccount {
    @Bean
    GlobalModel gm;

    @StringRes(R.string.cloudURL)
    String url;

    @RootContext
    Context context;

    /**
     * Set by showLoginError and cleared at the start of each load; finishLoad reads it so that a
     * 403 does not also produce the connection-error toast.
     */
    private boolean errorPrint = false;
    /**
     * Kept between calls: load(model) alone leaves an earlier handler in place. finishLoad uses
     * the context instead only while this is null.
     */
    private IHandlerEnd handler;

    private ModelPersonalAccount model;

    public LoadPersonalAccount() {
        super();
    }

    public void load(ModelPersonalAccount model) {
        this.model = model;
        // Cleared here so a 403 from an earlier call does not hide the connection-error toast for
        // this one.
        errorPrint = false;
        doInBackground(model);
    }

    public void load(ModelPersonalAccount model, IHandlerEnd handler) {
        // Set before load(model) starts the background work, because finishLoad reads it when the
        // result arrives.
        this.handler = handler;
        load(model);
    }

    /**
     * Runs on a background thread for the given account. IO and XML errors end in
     * finishLoad(null, model).
     */
    @Background
    void doInBackground(ModelPersonalAccount model) {
        try {
            Log.d("myLog", "LoadPersonalAccount");
            // sendAndParse itself returns null on a 403 or an IO failure, so finishLoad gets null
            // for those cases as well as for the exceptions caught below.
            finishLoad(sendAndParse(model), model);
            return;
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }

        finishLoad(null, model);
    }

    private ArrayList<Server> sendAndParse(ModelPersonalAccount model) throws IOException, XmlPullParserException {
        HttpURLConnection connection;
        StringBuilder stringXML = new StringBuilder("");

        try {
            URL url = new URL("https://" + this.url + "/xml.php");
            connection = (HttpURLConnection) url.openConnection();
            // Basic credentials are the email and password joined by a colon and then
            // Base64-encoded. For example, email a@b and password p encode the text a@b:p.
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeBytes((model.email + ":" + model.password).getBytes()));

            connection.setRequestMethod("GET");
            connection.connect();

            // showLoginError is posted to the UI thread before finishLoad, so errorPrint is
            // already true when finishLoad checks it.
            if (connection.getResponseCode() == 403) {
                showLoginError();
                return null;
            }

            // For other error status codes, getInputStream throws IOException, and the catch below
            // turns that into a null result.
            InputStream is = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so lines are joined with nothing between them.
                stringXML.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xmlPullParser = factory.newPullParser();
        String xml = stringXML.toString();
        // Removes these characters everywhere in the body, including inside element text such as
        // names or passwords.
        xml = xml.replaceAll("\r", "");
        xml = xml.replaceAll("\n", "");
        xml = xml.replaceAll("\t", "");
        // An empty body has no first character and goes to the parser as it is.
        char ch = xml.isEmpty() ? '<' : xml.charAt(0);
        // drop a stray leading character before the XML
        if (ch != '<')
            xml = xml.substring(1);
        xmlPullParser.setInput(new StringReader(xml));

        // tag holds the name of the tag just opened and is cleared by any end tag. Text
        // inside container tags matches no case.
        String tag = "";
        // A placeholder that catches url, port, login or password text appearing before the first
        // name tag. It is never added to the list.
        Server server = new Server();
        ArrayList<Server> listServers = new ArrayList<Server>();
        int event;
        // The loop reads the current event with getEventType and advances with next at the bottom,
        // so each event is handled once.
        while ((event = xmlPullParser.getEventType()) != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    tag = xmlPullParser.getName();
                    break;
                case XmlPullParser.END_TAG:
                    tag = "";
                    break;
                case XmlPullParser.TEXT:
                    switch (tag) {
                        case "name":
                            // Each name text starts a new server, and the url, port, login and
                            // password texts after it fill that server until the next name. For
                            // example, <name>A</name><url>x</url> yields server A with ip x.
                            // parent ties the server to this account's email, and login starts
                            // empty in case the reply has none.
                            server = new Server();
                            listServers.add(server);
                            server.parent = model.email;
                            server.name = xmlPullParser.getText();
                            server.login = "";
                            break;
                        case "url":
                            server.ip = xmlPullParser.getText();
                            break;
                        case "port":
                            server.port = xmlPullParser.getText();
                            break;
                        case "login":
                            server.login = xmlPullParser.getText();
                            break;
                        case "password":
                            server.password = xmlPullParser.getText();
                            break;
                    }
                    break;
            }
            xmlPullParser.next();
        }

        // Returns an empty list, not null, when the reply has no name tags, and finishLoad treats
        // that as success.
        return listServers;
    }

    @UiThread
    protected void showLoginError() {
        errorPrint = true;
        Toast.makeText(context, R.string.errorLoginPA, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    protected void finishLoad(ArrayList<Server> listServers, ModelPersonalAccount model) {
        if (listServers != null) {
            ArrayList<ModelPersonalAccount> listPA = gm.getAllPA();
            // Removes this account and its earlier servers before the new ones are added, so an
            // update replaces them rather than adding to them.
            cleanPersonalAccount(gm, model);

            listPA.add(model);
            gm.setAllPA(listPA);

            ArrayList<Server> servers = gm.getServers();
            servers.addAll(listServers);
            gm.setServers(servers);

            // Without a handler, the root context must implement IHandlerEnd for this cast to
            // succeed, as PersonalAccount does.
            IHandlerEnd callback = handler == null ? (IHandlerEnd) context : handler;
            callback.endLoad(true);
        } else {
            // After a 403 only the login toast appears. IO or parse failures show this one.
            if (!errorPrint) {
                Toast.makeText(context, R.string.errorConnectionAccount, Toast.LENGTH_SHORT).show();
            }
            IHandlerEnd callback = handler == null ? (IHandlerEnd) context : handler;
            callback.endLoad(false);
        }
    }

    /**
     * Servers are matched on parent equal to the account's email. The account is removed with
     * remove(Object), and ModelPersonalAccount does not override equals, so only that exact object
     * is removed.
     */
    public static void cleanPersonalAccount(GlobalModel gm, ModelPersonalAccount model) {
        ArrayList<Server> servers = gm.getServers();
        ArrayList<ModelPersonalAccount> listPA = gm.getAllPA();
        ArrayList<Server> newList = new ArrayList<Server>();

        for (Server server : servers) {
            if (!server.parent.equals(model.email)) {
                newList.add(server);
            }
        }
        listPA.remove(model);
        gm.setAllPA(listPA);
        gm.setServers(newList);
    }
}
