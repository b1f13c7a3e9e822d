/*
 * Stand-in del sitio de la agenda (cada espejo de MainActivity.urlStreams y el getAgenda.php del
 * servidor propio de la app), que aquí no se puede tener. Solo usa com.sun.net.httpserver del JDK.
 * La app llega a él como proxy (http.proxyHost/http.proxyPort) y responde a cualquier host:
 *  - "/": la portada, con el enlace "leaf" a la guía que lee HttpRequest.getURL;
 *  - una ruta que acaba en "guide" o en "getAgenda.php": la guía que lee HttpRequest.doRequest, con
 *    los enlaces "leaf" a las páginas de los canales por orden de canal y la tabla de eventos;
 *  - "/avN": la página del canal N con la línea loadPlayer que lee streamID.obtenerStreamID, o sin
 *    ella si el fichero no da id para ese canal;
 *  - 404 para lo demás; un CONNECT se rechaza.
 * Fichero de agenda, una línea cada cosa (se lee en cada petición):
 *    dd/MM/yyyy|hora|deporte|competicion|participantes|canales    un evento
 *    N|id                                                        el id del stream del canal N
 * Uso: java stubs/servidor/ServidorAgenda.java PUERTO FICHERO_AGENDA
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServidorAgenda {

    private static final Pattern CANAL = Pattern.compile(".*/av(\\d+)");
    private final HttpServer servidor;
    private final Path agenda;

    public ServidorAgenda(int puerto, Path agenda) throws IOException {
        this.agenda = agenda;
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        servidor.createContext("/", this::atender);
        servidor.start();
    }

    public int puerto() {
        return servidor.getAddress().getPort();
    }

    public void parar() {
        servidor.stop(0);
    }

    private void atender(HttpExchange peticion) throws IOException {
        String ruta = peticion.getRequestURI().getPath();
        String pagina = null;
        if (!peticion.getRequestMethod().equals("CONNECT")) {
            List<String> lineas = Files.readAllLines(agenda, StandardCharsets.UTF_8);
            // Ids de stream por número de canal
            TreeMap<Integer, String> canales = new TreeMap<>();
            for (String linea : lineas) {
                String[] campos = linea.split("\\|");
                if (campos.length == 2) canales.put(Integer.valueOf(campos[0].trim()), campos[1].trim());
            }
            Matcher canal = CANAL.matcher(ruta);
            if (ruta.isEmpty() || ruta.equals("/")) {
                pagina = "<ul>\n<li class=\"leaf\"><a href=\"/guide\">Guía</a></li>\n</ul>\n";
            } else if (ruta.endsWith("guide") || ruta.endsWith("getAgenda.php")) {
                StringBuilder guia = new StringBuilder("<ul>\n");
                int ultimo = canales.isEmpty() ? 0 : canales.lastKey();
                for (int n = 1; n <= ultimo; n++) {
                    guia.append("<li class=\"leaf\"><a href=\"/av").append(n).append("\">AV").append(n).append("</a></li>\n");
                }
                guia.append("</ul>\n<table>\n");
                for (String linea : lineas) {
                    String[] campos = linea.split("\\|");
                    if (campos.length != 6) continue;
                    guia.append("<tr>\n");
                    for (String campo : campos) {
                        guia.append("<td class=\"auto-style13\">").append(campo.trim()).append("</td>\n");
                    }
                    guia.append("</tr>\n");
                }
                pagina = guia.append("<tr><td class=\"auto-style14\"></td></tr>\n</table>\n").toString();
            } else if (canal.matches()) {
                String id = canales.get(Integer.valueOf(canal.group(1)));
                pagina = id == null ? "<p>Sin emisión</p>\n" : "loadPlayer(\"" + id + "\", \"#player\");\n";
            }
        }
        if (pagina == null) {
            peticion.sendResponseHeaders(peticion.getRequestMethod().equals("CONNECT") ? 403 : 404, -1);
            peticion.close();
            return;
        }
        byte[] cuerpo = ("<html>\n<body>\n" + pagina + "</body>\n</html>\n").getBytes(StandardCharsets.UTF_8);
        peticion.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        peticion.sendResponseHeaders(200, cuerpo.length);
        try (OutputStream salida = peticion.getResponseBody()) {
            salida.write(cuerpo);
        }
    }

    public static void main(String[] args) throws IOException {
        ServidorAgenda servidor = new ServidorAgenda(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Agenda en el puerto " + servidor.puerto());
    }
}
