/*
 * Asks every running server for get_server_info and records which of them support the archive.
 * testServers sends one request per running server and counts how many are waiting for a reply.
 * Each reply, good or bad, goes to endLoad, which lowers the count; when it reaches zero the
 * waiting object is told through changeSup.
 */
package com.cyrivik.linia.leftMenu;

import android.content.Context;

import com.cyrivik.linia.archiev.ITryLoad;
import com.cyrivik.linia.archiev.SendObject;
import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.linia.multiView.IServerTest;
import com.cyrivik.linia.settingsServerPackage.Server;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class TestServer implements ITryLoad {
    @Bean
    SendObject sendObject;
    @Bean
    GlobalModel gm;
    @RootContext
    Context context;
    /**
     * Above zero while replies are still outstanding; it also blocks new runs.
     */
    private int loadServer = 0; //Количество серверов, ожидающих ответа
    private IServerTest objectWait; //Ожидающий окончания загрузки

    public void testServers(IServerTest objectWait) {
        //Проверим, если уже идет загрузка, то не запускаем новую
        if (loadServer <= 0) {
            this.objectWait = objectWait; //Сохраняем указатель на ждущий объект
            for (Server server : gm.getServers()) {
                if (server.run) {
                    //Грузим сервер
                    Map<String, String> objResponse = new HashMap<>();
                    objResponse.put("method", "get_server_info");
                    // The server is passed as the request ID, so loadComplete can set the archive
                    // flag on that same server.
                    sendObject.load(server, objResponse, server, this
                    );
                    loadServer++;
                }
            }
        }
    }

    @Override
    public void loadComplete(Object result, Object objID) {
        ((Server) objID).archiveSup = true; //Поддержка архива
        endLoad();
    }

    @Override
    public void errorLoad(Object objID) {
        // A failed request leaves the archive flag as it was and only counts the reply.
        endLoad();
    }

    private void endLoad() {
        //Освобождаем кол-во устройств
        loadServer--;
        if (loadServer <= 0) {
            //Все, вызываем ожидающий объект
            objectWait.changeSup(); //Изменить поддержке
        }
    }
}
