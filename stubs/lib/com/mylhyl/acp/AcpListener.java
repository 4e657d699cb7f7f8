// Stand-in for com.mylhyl.acp.AcpListener (not served by any registry).
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {
    void onGranted();

    void onDenied(List<String> permissions);
}
