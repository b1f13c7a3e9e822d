package net.cyviro.freeappserv.agendaav;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import servidor.ServidorAgenda;

/**
 * Base de las pruebas: escribe una agenda con eventos de dentro de tres días (canal sin idioma),
 * hoy y mañana, y el canal 22 sin id, arranca el stand-in de stubs/ y apunta a él el proxy http y
 * https de la JVM.
 */
public abstract class PruebaConAgenda {

    static final String HOY = dia(0), MANANA = dia(1), OTRO_DIA = dia(3);
    ServidorAgenda servidor;

    static String dia(int dias) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, dias);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(cal.getTime());
    }

    @Before
    public void arrancarServidor() throws Exception {
        File agenda = File.createTempFile("agenda", ".txt");
        agenda.deleteOnExit();
        Files.write(agenda.toPath(), String.join("\n",
                OTRO_DIA + "|15:00 CET|Fútbol|Copa del Rey|Atletico-Sevilla|7",
                HOY + "|20:45 CET|Fútbol|Liga|Real Madrid-Barcelona|21-22 [SPA] 23 [ENG]",
                MANANA + "|18:00 CET|Baloncesto|Euroliga|Unicaja-Olympiacos|5 [SPA]",
                "5|id5", "7|id7", "21|id21", "23|id23").getBytes(StandardCharsets.UTF_8));
        servidor = new ServidorAgenda(0, agenda.toPath());
        apuntarProxy(servidor.puerto());
        HttpRequest.enlacesStream.clear();
    }

    @After
    public void pararServidor() {
        servidor.parar();
    }

    static void apuntarProxy(int puerto) {
        for (String protocolo : new String[]{"http", "https"}) {
            System.setProperty(protocolo + ".proxyHost", "127.0.0.1");
            System.setProperty(protocolo + ".proxyPort", String.valueOf(puerto));
        }
    }

    /** Deja correr las AsyncTask, que van en hilos reales, y el looper principal hasta que se cumpla. */
    static void esperar(BooleanSupplier condicion) throws InterruptedException {
        for (int i = 0; i < 400 && !condicion.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Pulsa un botón del último diálogo; AlertDialog lo entrega por el looper principal. */
    static void pulsar(int boton) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Elige una opción de la lista del último diálogo. */
    static void elegir(int posicion) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, posicion, posicion);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void esperarToast(String texto) throws InterruptedException {
        esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
    }
}
