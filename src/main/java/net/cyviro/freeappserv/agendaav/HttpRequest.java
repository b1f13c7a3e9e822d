/*
 * Fetches an HTML page with a GET request and scrapes it line by line. doRequest fills seven
 * static lists shared by every instance: six parallel lists with one entry per table cell (day,
 * hour, sport, competition, participants, channel) and a list of link targets. It returns a status
 * code. getURL reads a page only until its first "leaf" link containing "guide" and returns part
 * of that link's value. Nothing in this class clears the lists, so each doRequest call appends to
 * the results of earlier calls.
 */
package net.cyviro.freeappserv.agendaav;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HttpRequest {
    /**
     * The six cell lists grow in step, one entry per column of each row. enlacesStream is filled
     * from separate link lines and has no index relation to them.
     */
    static List<String> horaEvento = new ArrayList<>();
    static List<String> diaEvento = new ArrayList<>();
    static List<String> deporteEvento = new ArrayList<>();
    static List<String> competicionEvento = new ArrayList<>();
    static List<String> participantesEvento = new ArrayList<>();
    static List<String> canalEvento = new ArrayList<>();
    static List<String> enlacesStream = new ArrayList<>();

    /**
     * Field shared by both methods, reassigned on each request.
     */
    private InputStream inputStream = null;

    public HttpRequest() {
    }//End HttpRequest constructor

    /* * * * * * * * * * * * * * * * * * * * * *
    /* Estados devueltos por la function doRequest
    /*
    /* doRequest retorna 0 si hay resultados disponibles
    /* doRequets retorna 1 si no hay resultados disponibles o error de conexión
    /* doRequest retorna 2 si la búsqueda no devuelve resultados
    /* doRequest retorna 3 si la tabla de eventos no tiene el formato esperado
     * * * * * * * * * * * * * * * * * * * * * */

    public int doRequest(String urlConnection) {
        URL url = null;
        // Starts at 1, so any exception before the stream opens leaves status 1.
        int estado = 1;
        HttpURLConnection conn = null;

        try {

            url = new URL(urlConnection);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Cookie", "beget=begetok");
            conn.setConnectTimeout(5 * 1000);//time out 5 segundos
            inputStream = conn.getInputStream();

            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

            String line = null;
            // Reaching the body sets status 0; later steps may change it to 2, 3 or 1.
            estado = 0;
            // contador selects the column for the next cell: 1 day through 6 channel, then back to
            // 1. tdAbierto marks a participants cell that closes on a later line. procesado stays
            // false until the first single-line cell, so continuation handling is skipped before
            // that.
            int contador = 1;
            boolean tdAbierto = false;
            boolean procesado = false;

            while ((line = in.readLine()) != null) {

                // An empty body ends reading with status 2. The link check after the loop turns
                // this into 1 unless links were already collected.
                if (line.contains("<body></body>")) {
                    estado = 2;
                    break;
                }

                if (line.contains("<script>") || line.contains("</script") || line.contains("auto-style3")) {
                    continue;
                }

                // Splitting on double quotes makes index 3 the second quoted value. For <li
                // class="leaf"><a href="X"> the pieces are <li class=, leaf, ><a href=, X, > and X
                // is stored.
                if (line.contains("class=\"leaf\"") || line.contains("class=\"last leaf\"") && !line.contains("\"faq\"")) {
                    String separador = "\"";
                    String[] resultado = line.split(separador);
                    enlacesStream.add(resultado[3]);
                }

                if (line.contains("class=\"expanded\"")) {
                    String separador = "\"";
                    String[] resultado = line.split(separador);

                    // A split with more than 13 pieces takes quoted piece 11; otherwise piece 9 is
                    // used.
                    if (resultado.length > 13)
                        enlacesStream.add(resultado[11]);
                    else
                        enlacesStream.add(resultado[9]);
                }

                // Cell text is what lies between the first "> and the next <. For <td
                // class="auto-style13">Tenis</td> that is Tenis.
                if (line.contains("class=\"auto-style13\"") && !line.contains("<br")) {
                    if (!line.contains("</td")) {
                        tdAbierto = true;
                        line += "</td>";
                    }

                    // Each cell finished on its own line moves to the next column. Participants
                    // advances only when its cell closed on the same line; otherwise the closing
                    // line handled further down advances it. Channel wraps back to 1 for the next
                    // row.
                    switch (contador) {
                        case 1:
                            diaEvento.add(line.split("\">")[1].split("<")[0]);
                            contador++;
                            break;
                        case 2:
                            horaEvento.add(line.split("\">")[1].split("<")[0]);
                            contador++;
                            break;
                        case 3:
                            deporteEvento.add(line.split("\">")[1].split("<")[0]);
                            contador++;
                            break;
                        case 4:
                            competicionEvento.add(line.split("\">")[1].split("<")[0]);
                            contador++;
                            break;
                        case 5:
                            participantesEvento.add(line.split("\">")[1].split("<")[0]);
                            if (!tdAbierto)
                                contador++;
                            break;
                        case 6:
                            canalEvento.add(line.split("\">")[1].split("<")[0]);
                            contador = 1;
                            break;
                        // A counter outside 1 to 6 marks the table as unexpected with status 3.
                        default:
                            estado = 3;
                            break;
                    }
                    procesado = true;
                }

                // A cell that opens with a <br continues on later lines. Its first fragment is
                // added, but the column is not advanced here.
                if (line.contains("class=\"auto-style13\"") && line.contains("<br")) {
                    switch (contador) {
                        case 1:
                            diaEvento.add(line.split("\">")[1].split("<")[0]);
                            break;
                        case 2:
                            horaEvento.add(line.split("\">")[1].split("<")[0]);
                            break;
                        case 3:
                            deporteEvento.add(line.split("\">")[1].split("<")[0]);
                            break;
                        case 4:
                            competicionEvento.add(line.split("\">")[1].split("<")[0]);
                            break;
                        case 5:
                            participantesEvento.add(line.split("\">")[1].split("<")[0]);
                            break;
                        case 6:
                            canalEvento.add(line.split("\">")[1].split("<")[0]);
                            break;
                        default:
                            estado = 3;
                            break;
                    }
                }

                // This class marks the end of the table, so reading stops.
                if (line.contains("class=\"auto-style14\"")) {
                    break;
                }


                // A line that closes a cell appends its text before the first < to the current
                // column's last entry, separated by a space, then advances. For example, a <br>
                // line giving Real followed by Madrid</td> yields Real Madrid.
                if (line.contains("</td") && procesado && !line.contains("class=\"auto-style13\"")) {
                    switch (contador) {
                        case 1:
                            diaEvento.set(diaEvento.size() - 1, diaEvento.get(diaEvento.size() - 1) + " " + line.split("<")[0]);
                            contador++;
                            break;
                        case 2:
                            horaEvento.set(horaEvento.size() - 1, horaEvento.get(horaEvento.size() - 1) + " " + line.split("<")[0]);
                            contador++;
                            break;
                        case 3:
                            deporteEvento.set(deporteEvento.size() - 1, deporteEvento.get(deporteEvento.size() - 1) + " " + line.split("<")[0]);
                            contador++;
                            break;
                        case 4:
                            competicionEvento.set(competicionEvento.size() - 1, competicionEvento.get(competicionEvento.size() - 1) + " " + line.split("<")[0]);
                            contador++;
                            break;
                        case 5:
                            participantesEvento.set(participantesEvento.size() - 1, participantesEvento.get(participantesEvento.size() - 1) + " " + line.split("<")[0]);
                            contador++;
                            tdAbierto = false;
                            break;
                        case 6:
                            canalEvento.set(canalEvento.size() - 1, canalEvento.get(canalEvento.size() - 1) + " " + line.split("<")[0]);
                            contador = 1;
                            break;
                        default:
                            estado = 3;
                            break;
                    }
                }

                // Middle lines of a multi-line cell append in the same way but keep the column
                // unchanged.
                if (line.contains("<br") && procesado && !line.contains("class=\"auto-style13\"")) {
                    switch (contador) {

                        case 1:
                            diaEvento.set(diaEvento.size() - 1, diaEvento.get(diaEvento.size() - 1) + " " + line.split("<")[0]);
                            break;
                        case 2:
                            horaEvento.set(horaEvento.size() - 1, horaEvento.get(horaEvento.size() - 1) + " " + line.split("<")[0]);
                            break;
                        case 3:
                            deporteEvento.set(deporteEvento.size() - 1, deporteEvento.get(deporteEvento.size() - 1) + " " + line.split("<")[0]);
                            break;
                        case 4:
                            competicionEvento.set(competicionEvento.size() - 1, competicionEvento.get(competicionEvento.size() - 1) + " " + line.split("<")[0]);
                            break;
                        case 5:
                            participantesEvento.set(participantesEvento.size() - 1, participantesEvento.get(participantesEvento.size() - 1) + " " + line.split("<")[0]);
                            break;
                        case 6:
                            canalEvento.set(canalEvento.size() - 1, canalEvento.get(canalEvento.size() - 1) + " " + line.split("<")[0]);
                            break;
                        default:
                            estado = 3;
                            break;
                    }
                }
            }
            // With no links collected, status becomes 1 whatever the table produced.
            if (enlacesStream.size() <= 0) {
                estado = 1;
            }

            inputStream.close();
            conn.disconnect();

        } catch (Exception e) {
            if (conn != null) conn.disconnect();
            estado = 1;
        }
        return estado;
    }//End fuction doRequest

    /**
     * Returns "Error" both when no matching link is found and on failure. Otherwise it returns the
     * second quoted value of the first matching line. When that value contains http, it is split
     * on "/" and the first piece containing "gui" is returned instead, so host-and-path pieces
     * such as http:, empty, host, tv-guide give tv-guide.
     */
    public String getURL(String urlConection) {
        URL url = null;
        String dirStream = "Error";
        HttpURLConnection conn = null;

        try {
            url = new URL(urlConection);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Cookie", "beget=begetok");
            conn.setConnectTimeout(5 * 1000);
            inputStream = conn.getInputStream();

            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

            String line = null;

            // Busca el primer enlace "leaf" que apunte a la guía
            while ((line = in.readLine()) != null) {

                // Lowercasing is used only for matching; the value is cut from the original line,
                // so its case is kept.
                String lineaMinusculas = line.toLowerCase();

                if (lineaMinusculas.contains("class=\"leaf\"") && lineaMinusculas.contains("guide")) {
                    String separador = "\"";
                    String[] resultado = line.split(separador);
                    dirStream = resultado[3];
                    if (dirStream.contains("http")) {
                        String[] subResultado = dirStream.split("/");
                        for (int i = 0; i < subResultado.length; i++) {
                            if (subResultado[i].contains("gui")) {
                                dirStream = subResultado[i];
                                break;
                            }
                        }
                    }
                    // Reading stops at the first matching line, even when no path piece matched
                    // and the full value is kept.
                    break;
                }
            }
            inputStream.close();
            conn.disconnect();

        } catch (Exception e) {
            if (conn != null) conn.disconnect();
            dirStream = "Error";
        }
        return dirStream;
    }
}
