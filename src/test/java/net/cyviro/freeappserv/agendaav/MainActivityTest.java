/*
 * Tests the main agenda screen: its startup, menu, day filter and details dialog, and what it does
 * without a network or a data source. BusquedasTest and StreamsIDsActivityTest also use its static
 * helpers. arrancar builds MainActivity and blocks until the "OK" toast, lista returns the adapter
 * of the main list, and diasAMostrar writes the pref_dias_a_mostrar preference that the screen
 * applies when it resumes. The fixture holds three events, so a full list has three rows.
 */
package net.cyviro.freeappserv.agendaav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends PruebaConAgenda {

    /** Arranca la pantalla principal como la arranca la app y espera a la agenda. */
    static ActivityController<MainActivity> arrancar() throws InterruptedException {
        // setup runs create, start and resume, which starts loading the agenda.
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
        // esperar gives up silently after about ten seconds (400 rounds of 25 ms), so a load that
        // never shows "OK" fails at a later assertion, not here.
        esperarToast("OK");
        return controlador;
    }

    static ListAdapter lista(MainActivity actividad) {
        return ((ListView) actividad.findViewById(R.id.listaEventos)).getAdapter();
    }

    static void diasAMostrar(String valor) {
        // commit writes synchronously, so the value is stored before the next resume reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_dias_a_mostrar", valor).commit();
    }

    @Test
    public void arrancaConMenuYAbreAjustes() throws Exception {
        MainActivity actividad = arrancar().get();
        Toolbar toolbar = actividad.findViewById(R.id.toolbar);
        assertNotNull(actividad.getSupportActionBar());
        Menu menu = toolbar.getMenu();
        assertNotNull(menu.findItem(R.id.settings));
        assertNotNull(menu.findItem(R.id.refresh));
        assertNotNull(menu.findItem(R.id.buscar));

        // Sin AdActivity en el manifest el anuncio pinta en su lugar un aviso de error
        ArrayList<View> avisos = new ArrayList<>();
        actividad.findViewById(R.id.adView).findViewsWithText(avisos, "AdActivity", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(avisos.isEmpty());

        shadowOf(actividad).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(actividad).getNextStartedActivity();
        // The settings item starts SettingsActivity; building it from that intent checks that both
        // preferences are loaded.
        SettingsActivity ajustes = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertNotNull(ajustes.findPreference("pref_dias_a_mostrar"));
        assertNotNull(ajustes.findPreference("enlace_completo"));
    }

    @Test
    public void listaLaAgendaAlArrancar() throws Exception {
        // getItem returns the adapter's Cursor moved to row 1, which holds today's Liga match;
        // getCount counts the whole cursor, 3 for the three fixture events.
        Cursor fila = (Cursor) lista(arrancar().get()).getItem(1);
        assertEquals(3, fila.getCount());
        // Column 1 holds only the day and month, the first five characters of dd/MM/yyyy.
        assertEquals(HOY.substring(0, 5), fila.getString(1));
        assertEquals("Real Madrid-Barcelona", fila.getString(2));
        assertEquals("21-22 [SPA] 23 [ENG]", fila.getString(3));
    }

    @Test
    public void sinConexionNiFuente() throws Exception {
        ConnectivityManager conexiones = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo red = conexiones.getActiveNetworkInfo();
        // The original network info is kept so it can be restored; with none active, the
        // noConexionInternet toast shows at once and nothing is listed.
        shadowOf(conexiones).setActiveNetworkInfo(null);
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(actividad.getString(R.string.noConexionInternet), ShadowToast.getTextOfLatestToast());
        assertEquals(0, lista(actividad).getCount());

        shadowOf(conexiones).setActiveNetworkInfo(red);
        // With the network back but the server stopped, the load fails with CodigoError4 instead.
        servidor.parar();
        actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperarToast(actividad.getString(R.string.CodigoError4));
        // This assert is needed because esperarToast never fails on its own.
        assertEquals(actividad.getString(R.string.CodigoError4), ShadowToast.getTextOfLatestToast());
        assertEquals(0, lista(actividad).getCount());
    }

    @Test
    public void actualizarListaCadaEventoUnaVez() throws Exception {
        MainActivity actividad = arrancar().get();
        shadowOf(actividad).clickMenuItem(R.id.refresh);
        // The startup "OK" was the first toast, so a second one means the refresh has finished.
        esperar(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
        // The list still has three rows, so refreshing replaces it instead of adding a second copy
        // of each event.
        assertEquals(3, lista(actividad).getCount());
    }

    // En árabe las fechas de hoy y mañana deben seguir en cifras ASCII para casar con la agenda
    @Test
    @Config(qualifiers = "ar")
    public void diasAMostrarSeAplicaAlVolver() throws Exception {
        ActivityController<MainActivity> controlador = arrancar();
        diasAMostrar("Hoy");
        // Pause and resume make the screen apply the preference again; "Hoy" leaves only today's
        // event, id 1.
        controlador.pause().resume();
        assertEquals(1, lista(controlador.get()).getCount());
        assertEquals(1, lista(controlador.get()).getItemId(0));

        diasAMostrar("Hoy y Mañana");
        controlador.pause().resume();
        // Today plus tomorrow gives two of the three events; the one three days out stays hidden.
        assertEquals(2, lista(controlador.get()).getCount());
    }

    @Test
    public void detallesDeUnaFilaFiltradaYBuscarStream() throws Exception {
        diasAMostrar("Hoy");
        MainActivity actividad = arrancar().get();
        ListView eventos = actividad.findViewById(R.id.listaEventos);
        // With the "Hoy" filter, row 0 is today's event.
        eventos.performItemClick(null, 0, eventos.getAdapter().getItemId(0));

        AlertDialog detalles = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = detalles.getListView().getAdapter();
        // The details list the date at 0, the competition at 3 and the participants at 4.
        assertEquals(HOY, items.getItem(0));
        assertEquals("Liga", items.getItem(3));
        assertEquals("Real Madrid-Barcelona", items.getItem(4));

        pulsar(DialogInterface.BUTTON_NEUTRAL);
        Intent intent = shadowOf(actividad).getNextStartedActivity();
        assertEquals(StreamsIDsActivity.class.getName(), intent.getComponent().getClassName());
        // The neutral button starts StreamsIDsActivity with event id 1 and posicionURL 0.
        assertEquals(1, intent.getLongExtra("idStream", -1));
        assertEquals(0, intent.getIntExtra("posicionURL", -1));
    }

    @Test
    public void atrasNoCierraLaPantalla() throws Exception {
        MainActivity actividad = arrancar().get();
        actividad.onBackPressed();
        // Back is handled without finishing the main screen.
        assertFalse(actividad.isFinishing());
    }
}
