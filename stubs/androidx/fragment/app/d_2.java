// Stand-in for the ad SDK's http fetch callback (obfuscated d_2) (outside code); c is the ad web view.
package androidx.fragment.app;

public class d_2 {
    public final Object c;

    public d_2(Object c) {
        this.c = c;
    }
}
