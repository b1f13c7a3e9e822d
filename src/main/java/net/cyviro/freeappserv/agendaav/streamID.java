package net.cyviro.freeappserv.agendaav;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class streamID {

    private InputStream inputStream = null;
    static List<String> streams = new ArrayList<>();

    //Gets the stream ID for each of the given channels
    public int obtenerStreamID(String url, List<Integer> canales) {
        int i = 0, codigoProceso = 1;
        try {
            HttpURLConnection connection;

            while (i < canales.size()) {
                if (HttpRequest.enlacesStream.get((canales.get(i) - 1)).contains("http"))
                    connection = (HttpURLConnection) new URL(HttpRequest.enlacesStream.get(canales.get(i) - 1)).openConnection();
                else
                    connection = (HttpURLConnection) new URL (url + HttpRequest.enlacesStream.get(canales.get(i) - 1)).openConnection();

                connection.setRequestMethod("GET");
                connection.setRequestProperty("Cookie", "beget=begetok");
                connection.setConnectTimeout(5000);
                inputStream = connection.getInputStream();
                BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = bufReader.readLine()) != null) {
                    if (line.contains("loadPlayer")) {
                        String[] array = line.split("\"");
                        streams.add(array[1]);
                        break;
                    }
                }
                inputStream.close();
                connection.disconnect();
                i++;
            }
            if (streams.size() > 0) codigoProceso = 0;
            else codigoProceso = 5;
        }catch (Exception e) {
            codigoProceso = 1;
        }
        return codigoProceso;
    }
}
