/*
 * Stand-in for the OAID (ad identifier) SDK (can't be had here): the result's callbacks.
 */
package com.github.gzuliyujiang.oaid;

public interface IGetter {
    void onDeviceIdGetComplete(String deviceId);

    void onDeviceIdGetError(Exception error);
}
