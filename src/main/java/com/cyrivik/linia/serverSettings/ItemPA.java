/*
 * Presents a personal account as a settings row: its email is the label, it always uses the
 * slot_next layout, is always enabled and reports type 0. The account must be set before getName
 * is called.
 */
package com.cyrivik.linia.serverSettings;

import com.cyrivik.linia.R;
import com.cyrivik.linia.personalAccount.ModelPersonalAccount;

public class ItemPA implements IItemWrapper {

    private ModelPersonalAccount modelPA;

    @Override
    public String getName() {
        return modelPA.email;
    }

    public ModelPersonalAccount getModelPA() {
        return modelPA;
    }

    public void setModelPA(ModelPersonalAccount modelPA) {
        this.modelPA = modelPA;
    }

    @Override
    public int getResource() {
        return R.layout.slot_next;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
