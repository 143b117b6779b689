// Stand-in for the ad SDK's remote clearcut logger interface IClearcut (obfuscated bk) (outside code).
package com.google.android.gms.internal.ads;

import android.os.IInterface;

public interface bk extends IInterface {
}
