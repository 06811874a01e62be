package com.cyrivik.linia.httpPackage;

import com.cyrivik.linia.settingsServerPackage.Server;

/**
 * Progress message for one server; text is a resource id, not the text itself.
 */
public class StatusLoad {
    public int text;  // Текст сообщения in R.string
    public boolean toast; // Выводить toast, или обычный прогресс
    public Server server;

    public StatusLoad(int text, boolean toast, Server server) {
        this.text = text;
        this.toast = toast;
        this.server = server;
    }
}
