/*
 * Tests StreamsIDsActivity, which turns an event's channels into stream ids read from each
 * channel's page and lets the user open or copy them. Each test first starts MainActivity and
 * waits for the agenda, after the base class has started the server. listaStreams then opens the
 * screen for one event id and waits for its adapter. Event 1 has channels 21, 22 and 23, event 2
 * has channel 5 and event 0 has channel 7; the fixture gives no id for channel 22.
 */
package net.cyviro.freeappserv.agendaav;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StreamsIDsActivityTest extends PruebaConAgenda {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void arrancarPrincipal() throws Exception {
        // The returned controller is dropped; only the finished agenda load matters.
        MainActivityTest.arrancar();
    }

    /** Abre los streams del evento como lo hace el botón buscar_stream de los detalles. */
    private StreamsIDsActivity streams(Intent intent) {
        return Robolectric.buildActivity(StreamsIDsActivity.class, intent).setup().get();
    }

    private ListView listaStreams(long idStream) throws InterruptedException {
        StreamsIDsActivity actividad = streams(new Intent(app, StreamsIDsActivity.class)
                .putExtra("idStream", idStream).putExtra("posicionURL", 0));
        ListView lista = actividad.findViewById(R.id.listaStreams);
        // The adapter is set only after the channel pages are fetched in the background; if it
        // never is, callers fail on a null adapter.
        esperar(() -> lista.getAdapter() != null);
        return lista;
    }

    @Test
    public void listaLosStreamsDelEvento() throws Exception {
        ListView lista = listaStreams(1);
        // The range "21-22 [SPA]" expands to two rows with the same SPA tag, so event 1 gives
        // three rows.
        assertEquals(3, lista.getAdapter().getCount());
        String[] esperados = {"ArenaVision 21  [SPA]", "ArenaVision 22  [SPA]", "ArenaVision 23  [ENG]"};
        for (int i = 0; i < esperados.length; i++) {
            assertEquals(esperados[i], ((Cursor) lista.getAdapter().getItem(i)).getString(1));
        }
        // La página del canal 22 no trae loadPlayer: su id queda vacío y no corre los demás
        assertEquals(Arrays.asList("id21", "", "id23"), streamID.streams);
    }

    @Test
    public void sinEventoNiPaginasDeCanal() throws Exception {
        // Without an idStream extra the screen shows errorStream.
        streams(new Intent(app, StreamsIDsActivity.class));
        assertEquals(app.getString(R.string.errorStream), ShadowToast.getTextOfLatestToast());

        servidor.parar();
        streams(new Intent(app, StreamsIDsActivity.class).putExtra("idStream", 1L));
        // With the server stopped the channel pages cannot be fetched and CodigoError5 is shown;
        // the assert follows because esperarToast does not fail.
        esperarToast(app.getString(R.string.CodigoError5));
        assertEquals(app.getString(R.string.CodigoError5), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void abreElStreamEnAceStream() throws Exception {
        ComponentName ace = new ComponentName("org.acestream.media", "org.acestream.media.Reproductor");
        IntentFilter filtro = new IntentFilter(Intent.ACTION_VIEW);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        filtro.addDataScheme("acestream");
        // Registers an activity for VIEW intents on the acestream scheme, so the stream link
        // resolves to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(ace);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(ace, filtro);

        listaStreams(2).performItemClick(null, 0, 0);
        // Event 2's only channel is 5, whose id is id5.
        assertEquals("acestream://id5", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void sinAceStreamOfreceLaTienda() throws Exception {
        // No activity handles acestream here, so tapping shows a dialog whose positive button
        // opens the store page.
        listaStreams(2).performItemClick(null, 0, 0);
        pulsar(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=org.acestream.media", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void copiaElIdOElEnlaceCompleto() throws Exception {
        ListView lista = listaStreams(0);
        // El canal 7 del evento 0 no lleva idioma
        assertEquals("ArenaVision 7  ", ((Cursor) lista.getAdapter().getItem(0)).getString(1));
        ClipboardManager portapapeles = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // By default a long click copies only the id.
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        assertEquals("id7", portapapeles.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.enlace_portapapeles), ShadowToast.getTextOfLatestToast());

        // With enlace_completo set, the same long click copies the full acestream link.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enlace_completo", true).commit();
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        assertEquals("acestream://id7", portapapeles.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
