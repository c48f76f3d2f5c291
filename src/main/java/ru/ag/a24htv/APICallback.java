package ru.ag.a24htv;

/**
 * Both callback arguments are plain Objects, so every caller must cast and null-check them itself.
 */
public interface APICallback {
    //Уведомление об окончании асинхронной работы по вызову API. С обоими параметрами можно произвольно обращаться в коде
    void callback(Object result, Object error);
}
