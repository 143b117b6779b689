package app.handlers;

import io.selvedex.sdk.inappmessage.d_2;

// Passes the string to the handler selected by kind.
public final class StringTask implements Runnable {

    public final String image;
    public final d_2 service;
	public final int kind;

    public StringTask(d_2 service, String image, int kind) {
        this.kind = kind;
        this.service = service;
        this.image = image;
    }

    @Override
    public final void run() {
        // Kind 0 calls d_2.b and every other value calls d_2.a. The string is passed before the
        // service.
        switch (kind) {
            case 0:
                d_2.b(image, service);
                break;
            default:
                d_2.a(image, service);
                break;
        }
    }

}
