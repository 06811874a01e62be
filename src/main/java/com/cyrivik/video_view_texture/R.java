package com.cyrivik.video_view_texture;

/**
 * Автоматически сгенерированный файл. Не модифицировать
 *
 * Этот класс предоставляет доступ к ресурсам проекта
 * .
 * Этот класс создается автоматически и содержит идентификаторы
 * ресурсов, объявленных в xml файлах. Не модифицировать этот файл напрямую.
 *  */
public final class R {
    private R() {}

    public static final class layout{
        private layout() {}
        public static final int video_texture_layout = 0x7f0a0056;
    }

    public static final class id{
        private id(){}

        public static final int progressBar = 0x7f0800a0;
        public static final int textView = 0x7f0800de;
        public static final int videoView = 0x7f0800f6;
    }
}
