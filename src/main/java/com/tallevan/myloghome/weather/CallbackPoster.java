package com.tallevan.myloghome.weather;

/**
 * Hands the task's Entry, found or empty, to setLocation.
 */
final class CallbackPoster implements Runnable {
    final GeocodeTask owner;

    @Override
    public final void run() {
        this.owner.outer.setLocation(this.address);
    }

    private final Entry address;

    CallbackPoster(GeocodeTask owner, Entry address) {
        this.owner = owner;
        this.address = address;
    }
}
