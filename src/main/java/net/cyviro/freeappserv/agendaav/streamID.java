/*
 * Fetches one player page per channel and pulls out the stream ID from each. Results go into the
 * static streams list, which the activity reads after the call, and the returned int reports
 * success (0), no IDs found (5) or an exception (1).
 */
package net.cyviro.freeappserv.agendaav;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class streamID {

    private InputStream inputStream = null;
    /**
     * Static so that StreamsIDsActivity can read the IDs after the call. It is replaced on each
     * call to obtenerStreamID.
     */
    static List<String> streams = new ArrayList<>();

    //Gets the stream ID for each of the given channels, an empty one for a page without it, so
    //that the IDs keep the order of the channels
    public int obtenerStreamID(String url, List<Integer> canales) {
        int i = 0, codigoProceso = 1;
        HttpURLConnection connection = null;
        try {
            // Cleared first, so after a successful call index i holds the ID for canales.get(i).
            streams.clear();

            while (i < canales.size()) {
                // Links that contain "http" are used as they are; any others are appended to the
                // given base address.
                if (HttpRequest.enlacesStream.get((canales.get(i) - 1)).contains("http"))
                    connection = (HttpURLConnection) new URL(HttpRequest.enlacesStream.get(canales.get(i) - 1)).openConnection();
                else
                    connection = (HttpURLConnection) new URL (url + HttpRequest.enlacesStream.get(canales.get(i) - 1)).openConnection();

                connection.setRequestMethod("GET");
                connection.setRequestProperty("Cookie", "beget=begetok");
                connection.setConnectTimeout(5000);
                // A connection failure or HTTP error throws here and jumps to the catch, leaving
                // streams with only the IDs found so far.
                inputStream = connection.getInputStream();
                BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream));
                String line, id = "";
                while ((line = bufReader.readLine()) != null) {
                    if (line.contains("loadPlayer")) {
                        // The ID is the text between the first and second double quotes on the
                        // first line that contains "loadPlayer". A page with no such line keeps
                        // the empty ID.
                        id = line.split("\"")[1];
                        break;
                    }
                }
                streams.add(id);
                inputStream.close();
                connection.disconnect();
                i++;
            }
            // Succeeds if at least one ID is non-empty. An empty channel list also gives 5, since
            // 0 > 0 is false.
            if (streams.size() > Collections.frequency(streams, "")) codigoProceso = 0;
            else codigoProceso = 5;
        }catch (Exception e) {
            if (connection != null) connection.disconnect();
            codigoProceso = 1;
        }
        return codigoProceso;
    }
}
