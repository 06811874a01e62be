/*
 * Serializable record of one account: email, password, an in-use flag and an auto-update flag.
 * init sets all four fields and returns the same object, so creation and setup can be chained.
 */
package com.cyrivik.linia.personalAccount;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ModelPersonalAccount implements Serializable {
    static final long serialVersionUID=1909998270254339185L;
    /**
     * The email starts empty, while the password stays null until init sets it.
     */
    public String email = "";
    public String password;
    public boolean useNow = true;
    public boolean autoUpdate = false;

    public ModelPersonalAccount init(String email, String password, boolean useNow, boolean autoUpdate){
        this.email = email;
        this.password = password;
        this.useNow = useNow;
        this.autoUpdate = autoUpdate;
        return this;
    }

    /**
     * Both hooks only perform default field serialization.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }
}
