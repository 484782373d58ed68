/*
 * Callback type that an implementer provides to receive a downloaded item's path string.
 */
package com.tallerex.lockscreen.ui.gallery;

public interface OnItemDownloaded {
    void onItemDownloaded(String path);
}
