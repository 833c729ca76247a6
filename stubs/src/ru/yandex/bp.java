// Stand-in for the Yandex map kit's service-tile parser (not the real kit): only what ru.yandex.bo
// calls.
package ru.yandex;

public class bp {

    public bn a(byte[] data) {
        return new bn ();
    }

    // called after every parse request
    public void a() {
    }
}
