package com.selmerel.modal;

/**
 * Posted on the EventBus when a push arrives while the app is in front: tipo 1 is news, 0 a
 * message; count is the new counter of that kind.
 */
public class MessageEvent {

    private int count;
    private int tipo;

    public MessageEvent(int count, int tipo) {
        this.count = count;
        this.tipo = tipo;
    }

    public int getCount() {
        return count;
    }

    public int getTipo() {
        return tipo;
    }
}
