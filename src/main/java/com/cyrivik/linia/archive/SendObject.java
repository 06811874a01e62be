/*
 * Runs a LogicSendMsgPack call in the background and reports its result or exception to one
 * ITryLoad listener on the UI thread. The listener lives in a single field, so each load replaces
 * it. stopLoad clears it, so late replies are dropped while the request itself carries on.
 */
package com.cyrivik.linia.archive;

import com.cyrivik.linia.settingsServerPackage.Server;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class SendObject {
    @Bean
    LogicSendMsgPack logicSendMsgPack;
    ITryLoad loaderObj;

    @Background(id = "cancellable_task")
    public void load(Server server, Object data, Object requestId, ITryLoad loaderObj) {
        this.loaderObj = loaderObj;
        try {
            Object response = logicSendMsgPack.send(server, data);
            endLoad(response, requestId);
        } catch (Exception e) {
            e.printStackTrace();
            errorLoad(requestId);
        }
    }

    public void stopLoad() {
        loaderObj = null;
    }

    @UiThread
    void errorLoad(Object requestId) {
        // Read once into a local, so a stopLoad between the check and the call cannot cause a null
        // dereference.
        ITryLoad loaderObj = this.loaderObj;
        if (loaderObj == null) {
            return;
        }
        loaderObj.errorLoad(requestId);
    }

    @UiThread
    void endLoad(Object response, Object requestId) {
        ITryLoad loaderObj = this.loaderObj;
        if (loaderObj == null) {
            return;
        }
        loaderObj.loadComplete(response, requestId);
    }
}
