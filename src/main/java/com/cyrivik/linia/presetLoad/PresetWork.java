package com.cyrivik.linia.presetLoad;

import com.cyrivik.linia.httpNew.LoaderImage;
import com.cyrivik.linia.httpNew.Put;
import com.cyrivik.linia.modelAndParser.Preset;
import com.cyrivik.linia.settingsServerPackage.Server;
import com.cyrivik.slider.ItemSlider;
import com.cyrivik.utils.ListenerChange;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class PresetWork extends ListenerChange {
    @Bean
    LoaderImage loaderImage;
    @Bean
    Put put;
    private Server server;
    private CopyOnWriteArrayList<ItemSlider> sliderItemList = new CopyOnWriteArrayList<>();
    /**
     * Sends an empty-body request to the server stored by the most recent load call, not the one
     * current when the item was built.
     */
    private IActivate activate = new IActivate() {
        @Override
        public void active(String uri) {
            put.sendParallel(server, uri, "");
        }
    };

    /**
     * The server is always updated, but presetsList is used only while the list is still empty.
     * Once a load has ended with any item, later calls just notify listeners with the existing list.
     */
    public void load(Server server, List<Preset> presetsList) {
        this.server = server;
        if (sliderItemList.size() > 0) {
            dispatch();
        } else {
            sliderItemList = new CopyOnWriteArrayList<>();
            loadNow(server, presetsList);
        }
    }

    @Background
    void loadNow(Server server, List<Preset> presetsList) {
        // Each load fills its own list and replaces the field only when done, so loads that overlap
        // do not add to one another's list; getItems returns the previous list until then.
        CopyOnWriteArrayList<ItemSlider> list = new CopyOnWriteArrayList<>();
        for (Preset preset : presetsList) {
            LoaderImage.ImageOrError imageOrError = loaderImage.loadImage(server, preset.previewUri);
            // Presets whose preview fails to load are dropped, so the list can be shorter than
            // presetsList or empty.
            if (imageOrError.bitmap != null) {
                list.add(new ItemPreset(preset, imageOrError.bitmap, activate));
            }
        }
        sliderItemList = list;
        // Listeners are notified on the UI thread once, after every preview has been tried.
        endLoad();
    }

    @UiThread
    void endLoad() {
        dispatch();
    }

    public List<ItemSlider> getItems() {
        return sliderItemList;
    }
}
