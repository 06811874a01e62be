/*
 * Refreshes every stored account marked for auto-update and, once the last one reports back,
 * reloads the server and rights data. A static counter tracks outstanding loads: loadNow sets it
 * to the number of loads it starts, each endLoad callback lowers it by one, and isLoad tells
 * whether any are still running.
 */
package com.cyrivik.linia.personalAccount;

import com.cyrivik.linia.httpNew.LoadRightController;
import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.linia.multiView.LoadServerController;
import com.cyrivik.linia.multiView.Main;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class AutoUpdatePA implements IHandlerEnd {

    @RootContext
    Main main;

    @Bean
    LoadPersonalAccount loadPersonalAccount;

    @Bean
    LoadServerController loadServerController;

    @Bean
    LoadRightController loadRightController;

    @Bean
    GlobalModel gm;

    /**
     * Static, so every instance shares one counter and isLoad can read it without an instance.
     */
    private static int load;

    public AutoUpdatePA() {

    }

    public void loadNow() {
        // A call while loads are still outstanding is ignored, so a second round does not start on
        // top of the first.
        if (load > 0)
            return;

        load = 0;
        for (ModelPersonalAccount mpa : gm.getAllPA()) {
            if (mpa.autoUpdate) {
                load++;
                loadPersonalAccount.load(mpa, this);
            }
        }

        // With no auto-update accounts, endLoad is called directly: the counter goes from 0 to -1,
        // so the server and rights reloads still run.
        if (load == 0)
            this.endLoad(false);
    }

    @Override
    public void endLoad(boolean success) {
        load--;

        // reload servers and rights once every account has finished
        if (!isLoad()) {

            loadServerController.loadServer();
            loadRightController.loadRight();
        }

    }

    public static boolean isLoad() {
        return load > 0;
    }
}
