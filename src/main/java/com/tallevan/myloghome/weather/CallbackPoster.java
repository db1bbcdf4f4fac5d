/*
 * Runnable that, when run, hands a finished Entry to its task's weather scene by calling
 * setLocation.
 */
package com.tallevan.myloghome.weather;

final class CallbackPoster implements Runnable {
    final GeocodeTask owner;

    @Override
    public final void run() {
        this.owner.outer.setLocation(this.entry);
    }

    private final Entry entry;

    CallbackPoster(GeocodeTask owner, Entry entry) {
        this.owner = owner;
        this.entry = entry;
    }
}
