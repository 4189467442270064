package com.ironsource.adqualitysdk.sdk.i;

import android.view.View;

final class DismissTask extends BaseTask {
    private static long KEY = -3671819755908917909L;
    private static int counter = 0;
    private static int index = 1;
    private SdkController$3 parent;

    DismissTask(SdkController$3 o) {
        super();
        this.parent = o;
    }

    @Override
    public final void dismiss() throws Exception {
        int mod = 2 % 2;
        int next = counter + 27;
        index = next % 128;
        int parity = next % 2;
        if (parity == 0) {
            boolean active = SdkController.access$42800(this.parent.this$0);
            int zero = 80 / 0;
            if (!active) {
                int after = index + 117;
                counter = after % 128;
                int parity2 = after % 2;
                return;
            }
        } else if (!SdkController.access$42800(this.parent.this$0)) {
            int after = index + 117;
            counter = after % 128;
            int parity2 = after % 2;
            return;
        }
        int after = index + 67;
        counter = after % 128;
        int parity2 = after % 2;
        SdkController.access$41700(this.parent.this$0).log(decrypt("", 35729 - View.MeasureSpec.getMode(0)).intern());
        SdkController.access$44500(this.parent.this$0, false);
        int last = index + 117;
        counter = last % 128;
        int parity3 = last % 2;
    }

    // Decodes an obfuscated string with a position-dependent XOR key.
    private static String decrypt(String str, int i) {
        char[] cArr = (char[]) (str != null ? str.toCharArray() : str);
        synchronized (Crypto.LOCK) {
            Crypto.key = i;
            char[] cArr2 = new char[cArr.length];
            Crypto.index = 0;
            while (Crypto.index < cArr.length) {
                cArr2[Crypto.index] = (char) (int) (cArr[Crypto.index] ^ Crypto.index * Crypto.key ^ KEY);
                Crypto.index++;
            }
            str = new String(cArr2);
        }
        return str;
    }
}
