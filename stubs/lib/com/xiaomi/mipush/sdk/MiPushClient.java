// Stand-in for Xiaomi's MiPush client (com.xiaomi.mipush.sdk); not the real library. Keeps the set of user accounts only.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MiPushClient {
    private static final Set<String> accounts = Collections.synchronizedSet(new HashSet<String>());

    public static void setUserAccount(Context context, String userAccount, String category) {
        accounts.add(userAccount);
    }

    public static void unsetUserAccount(Context context, String userAccount, String category) {
        accounts.remove(userAccount);
    }
}
