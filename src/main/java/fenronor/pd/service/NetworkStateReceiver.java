package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public final class NetworkStateReceiver extends BroadcastReceiver {

    private MobilityService service;
    private static int roundCounter = 1;
    private static int parityCounter = 0;
    private static char gridSize = '\u0005';
    private static char[] grid = {};

    NetworkStateReceiver(MobilityService service) {
        this.service = service;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        long nanoTime = System.nanoTime();
        if (intent.getAction().equals(decryptString((byte) 12, "", 29).intern())) {
            NetworkInfo networkInfo = null;
            try {
                networkInfo = intent.getParcelableExtra(decryptString((byte) 16, "", 11).intern());
            } catch (Exception e) {
            }
            if (networkInfo == null) {
                MobilityService.reportReceiverTime(nanoTime);
                return;
            }
            if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                int i = roundCounter + 111;
                parityCounter = i % 128;
                MobilityService.wifiState.connected = true;
                MobilityService.wifiState.connectedSince = System.currentTimeMillis();
                MobilityService.networkState.wifiConnected = true;
                WifiManager wifiManager = (WifiManager) this.service.getApplicationContext().getSystemService(decryptString((byte) 125, "", 4).intern());
                MobilityService.updateWifiInfo(this.service, wifiManager);
            }
            if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                int i = roundCounter + 117;
                parityCounter = i % 128;
                MobilityService.wifiState.connected = false;
                MobilityService.networkState.wifiConnected = false;
                MobilityService.wifiState.networkName = "";
                MobilityService.wifiState.networkResolved = false;
                MobilityService.triggerUpdate(this.service, 6);
                MobilityService.reportReceiverTime(nanoTime);
                return;
            }
            MobilityService.triggerUpdate(this.service, 6);
            MobilityService.reportReceiverTime(nanoTime);
            return;
        }
        MobilityService.reportReceiverTime(nanoTime);
    }

    private static String decryptString(byte key, String encoded, int length) {
        char[] et = (char[]) encoded.toCharArray();
        char[] table = grid;
        char dim = gridSize;
        char[] res = new char[length];
        // An odd trailing character is only shifted by the key
        if (length % 2 != 0) {
            length--;
            res[length] = (char) (et[length] - key);
        }
        if (length > 1) {
            int index = 0;
            while (index < length) {
                int n2 = roundCounter + 111;
                parityCounter = n2 % 128;
                char a = et[index];
                char b = et[index + 1];
                if (a == b) {
                    res[index] = (char) (a - key);
                    res[index + 1] = (char) (b - key);
                } else {
                    int rowA = a / dim;
                    int colA = a % dim;
                    int rowB = b / dim;
                    int colB = b % dim;
                    if (colA == colB) {
                        int n3 = parityCounter + 25;
                        roundCounter = n3 % 128;
                        res[index] = table[(((rowA + dim) - 1) % dim) * dim + colA];
                        res[index + 1] = table[(((rowB + dim) - 1) % dim) * dim + colB];
                    } else if (rowA != rowB) {
                        res[index] = table[rowA * dim + colB];
                        res[index + 1] = table[colA + (rowB * dim)];
                    } else {
                        int n4 = parityCounter + 99;
                        roundCounter = n4 % 128;
                        res[index] = table[(((colA + dim) - 1) % dim) + (rowA * dim)];
                        res[index + 1] = table[(((colB + dim) - 1) % dim) + (rowB * dim)];
                    }
                }
                index += 2;
            }
        }
        return new String(res);
    }
}
