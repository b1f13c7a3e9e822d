/*
 * Static helpers shared by the activities: a connectivity check, the current Wi-Fi network name,
 * long toasts, error-code messages and removal of Spanish accents. None of them keep state; each
 * one works only on the Context or string it is given.
 */
package net.cyviro.freeappserv.agendaav;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.widget.Toast;

final class recursosUtiles {

    //Comprueba que existe conexion a Internet. Devuelve TRUE en caso afirmativo y false en caso
    //negativo
    public static boolean conexionInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is up, so false is returned in that
        // case.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Returns null unless some network is connected and the Wi-Fi connection info reports a
     * non-empty SSID.
     */
    public static String getCurrentSsid(Context context) {
        String ssid = null;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                ssid = connectionInfo.getSSID();
            }
        }
        return ssid;
    }

    public static void mostrarToast(String mensaje, Context context) {
        try{
            // Errors are swallowed, so callers can show a toast from anywhere without their own
            // error handling.
            Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
        }catch (Exception ignored){ }
    }

    //Devuelve la descripcion de los diferentes errores que se pueden producir
    public static String codigoError(int codigo, Context context){
        String mensaje_error;
        int recurso_string;
        // Codes 0 to 5 map to their own strings; any other value, negative included, gets the
        // generic unknown-error text.
        switch (codigo){
            case 0:
                recurso_string = R.string.CodigoError0;
                break;
            case 1:
                recurso_string = R.string.CodigoError1;
                break;
            case 2:
                recurso_string = R.string.CodigoError2;
                break;
            case 3:
                recurso_string = R.string.CodigoError3;
                break;
            case 4:
                recurso_string = R.string.CodigoError4;
                break;
            case 5:
                recurso_string = R.string.CodigoError5;
                break;
            default://Error desconocido
                recurso_string = R.string.noCodigoError;
                break;

        }
        mensaje_error = context.getResources().getString(recurso_string);
        return mensaje_error;
    }

    public static String eliminarTildes(String original) {
        if (original == null) {
            return null;
        }
        // Cadena de caracteres original a sustituir.
        String conTildes = "ÁáÉéÍíÓóÚúÜüÑñ";
        // Cadena de caracteres ASCII que reemplazarán los originales.
        String ascii = "AaEeIiOoUuUuNn";
        // Each character is looked up in conTildes and replaced by the one at the same index in
        // ascii, so "Ñandú" becomes "Nandu". Other characters are left unchanged.
        char[] output = original.toCharArray();
        for (int i = 0; i < output.length; i++) {
            if (conTildes.indexOf(output[i]) > -1) {
                output[i] = ascii.charAt(conTildes.indexOf(output[i]));
            }
        }
        return new String(output);
    }
}
