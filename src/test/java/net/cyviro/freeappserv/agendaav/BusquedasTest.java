/*
 * Drives the four search modes of the main screen's search dialog and the SearchResultsActivity
 * they start, against the agenda written by PruebaConAgenda. Each test opens the dialog through
 * buscar and answers it with elegir, pulsar or a date picker. Then siguiente checks the started
 * intent's modoBusqueda, and listaEventos builds the results screen from that same intent and
 * compares item ids. Ids follow the fixture order: 0 is the Copa del Rey match three days out, 1
 * today's Liga match and 2 tomorrow's basketball match. Some tests build the results intent by
 * hand, to check the filtering without going through the dialogs.
 */
package net.cyviro.freeappserv.agendaav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BusquedasTest extends PruebaConAgenda {

    /**
     * Built again before each test, so no dialog or started intent carries over between tests.
     */
    private MainActivity principal;

    @Before
    public void arrancarPrincipal() throws Exception {
        // JUnit runs the base class's @Before first, so the server is already up, and arrancar
        // returns only after the agenda has loaded.
        principal = MainActivityTest.arrancar().get();
    }

    /** Abre el diálogo buscar del menú y elige una de sus cuatro opciones. */
    private void buscar(int opcion) {
        shadowOf(principal).clickMenuItem(R.id.buscar);
        // The chosen index becomes the modoBusqueda that siguiente checks: 0 date, 1 sport, 2
        // team, 3 advanced form.
        elegir(opcion);
    }

    private static Intent siguiente(int modoBusqueda) {
        // Read from the application's shadow so that starts from any activity are seen, including
        // ParamsAdvancedSearch; the -1 default makes a missing extra fail instead of matching mode
        // 0.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(modoBusqueda, intent.getIntExtra("modoBusqueda", -1));
        return intent;
    }

    private static SearchResultsActivity resultados(Intent intent) {
        // setup runs create, start and resume, so the result list is filled before it is read.
        return Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
    }

    private static ListAdapter lista(SearchResultsActivity actividad) {
        return ((ListView) actividad.findViewById(R.id.listaEventosBusqueda)).getAdapter();
    }

    /** Comprueba los índices de los eventos que lista la búsqueda. */
    private static void listaEventos(Intent intent, long... eventos) {
        ListAdapter lista = lista(resultados(intent));
        assertEquals(eventos.length, lista.getCount());
        // Order matters: item i must carry the i-th expected id.
        for (int i = 0; i < eventos.length; i++) assertEquals(eventos[i], lista.getItemId(i));
    }

    private static void elegirFecha(DatePickerDialog dialogo, String fecha) {
        String[] partes = fecha.split("/");
        // DatePicker months are zero-based, so "dd/MM/yyyy" becomes updateDate(yyyy, MM - 1, dd).
        dialogo.updateDate(Integer.parseInt(partes[2]), Integer.parseInt(partes[1]) - 1, Integer.parseInt(partes[0]));
        // Calling onClick directly applies the picked date the way the OK button would.
        dialogo.onClick(dialogo, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void porFecha() {
        buscar(0);
        // The date option shows a DatePickerFragment tagged "datePicker" instead of an
        // AlertDialog, so its dialog is fetched from the fragment.
        DatePickerFragment fragmento = (DatePickerFragment) principal.getSupportFragmentManager().findFragmentByTag("datePicker");
        elegirFecha((DatePickerDialog) fragmento.getDialog(), OTRO_DIA);
        Intent intent = siguiente(0);
        assertEquals(OTRO_DIA, intent.getStringExtra("fecha"));
        // Only event 0, the match three days out, falls on OTRO_DIA.
        listaEventos(intent, 0);
    }

    @Test
    public void porDeporte() {
        buscar(1);
        // The second dialog lists sports; picking its second entry must leave only tomorrow's
        // basketball event, id 2.
        elegir(1);
        listaEventos(siguiente(1), 2);
    }

    @Test
    public void porEquipoSinTildesYSinDato() {
        buscar(2);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext_dialog)).setText("Atlético");
        pulsar(DialogInterface.BUTTON_POSITIVE);
        // The accented "Atlético" still matches "Atletico-Sevilla", so the team search ignores
        // accents.
        listaEventos(siguiente(2), 0);

        buscar(2);
        pulsar(DialogInterface.BUTTON_POSITIVE);
        // Confirming an empty text field shows the falta_dato toast and starts no activity.
        assertEquals(principal.getString(R.string.falta_dato), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(principal).getNextStartedActivity());
    }

    // En árabe los números salen por defecto con otras cifras; la fecha de hoy debe seguir en ASCII
    @Test
    @Config(qualifiers = "ar")
    public void avanzada() {
        buscar(3);
        // The advanced option starts ParamsAdvancedSearch, which is built from that intent so its
        // form can be filled.
        ParamsAdvancedSearch parametros = Robolectric.buildActivity(ParamsAdvancedSearch.class,
                shadowOf(principal).getNextStartedActivity()).setup().get();
        TextView fecha = parametros.findViewById(R.id.fechaAMostrar);
        assertEquals(HOY, fecha.getText().toString());

        // Controls are found by position in the date field's parent: the first child opens the
        // date picker and the last one submits.
        ViewGroup formulario = (ViewGroup) fecha.getParent();
        formulario.getChildAt(0).performClick();
        elegirFecha((DatePickerDialog) ShadowDialog.getLatestDialog(), OTRO_DIA);
        assertEquals(OTRO_DIA, fecha.getText().toString());
        ((EditText) parametros.findViewById(R.id.valor_competicion)).setText("copa");
        ((EditText) parametros.findViewById(R.id.valor_participantes)).setText("sevilla");
        formulario.getChildAt(formulario.getChildCount() - 1).performClick();
        Intent intent = siguiente(3);
        // The sport was never changed, yet "Fútbol" is sent.
        assertEquals("Fútbol", intent.getStringExtra("deporte"));
        // Lowercase "copa" and "sevilla" still match "Copa del Rey" and "Atletico-Sevilla", so
        // only event 0 is listed.
        listaEventos(intent, 0);
    }

    @Test
    public void avanzadaRespetaCadaCriterio() {
        // fecha, deporte, competición, participante y los eventos que deben quedar
        Object[][] casos = {
                {HOY, "Fútbol", "", "", new long[]{1}},
                {MANANA, "Fútbol", "", "", new long[]{}},
                {HOY, "Baloncesto", "", "", new long[]{}},
                {HOY, "Fútbol", "Liga", "", new long[]{1}},
                {HOY, "Fútbol", "Copa", "", new long[]{}},
                {HOY, "Fútbol", "", "Barcelona", new long[]{1}},
                {HOY, "Fútbol", "", "Sevilla", new long[]{}},
                {HOY, "Fútbol", "Liga", "Madrid", new long[]{1}},
                {HOY, "Fútbol", "Copa", "Madrid", new long[]{}},
                {HOY, "Fútbol", "Liga", "Sevilla", new long[]{}}};
        for (Object[] caso : casos) {
            // Each case sends what the advanced form would send. An empty competition or
            // participant does not filter, and a participant matches part of the text, so "Madrid"
            // keeps event 1 through "Real Madrid-Barcelona".
            listaEventos(new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class)
                    .putExtra("fecha", (String) caso[0]).putExtra("deporte", (String) caso[1])
                    .putExtra("competicion", (String) caso[2]).putExtra("participante", (String) caso[3])
                    .putExtra("modoBusqueda", 3), (long[]) caso[4]);
        }
    }

    @Test
    public void pantallaDeResultados() {
        // Mode 7 is none of the four search modes, so the screen only shows the imposible_busqueda
        // toast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class)
                .putExtra("fecha", "").putExtra("deporte", "").putExtra("competicion", "")
                .putExtra("participante", "").putExtra("modoBusqueda", 7);
        resultados(intent);
        assertEquals(principal.getString(R.string.imposible_busqueda), ShadowToast.getTextOfLatestToast());

        // putExtra changes the same intent, so this reuses the empty extras with a lowercase sport
        // and mode 1.
        SearchResultsActivity actividad = resultados(intent.putExtra("deporte", "baloncesto").putExtra("modoBusqueda", 1));
        ListView eventos = actividad.findViewById(R.id.listaEventosBusqueda);
        // Clicking the row opens a details dialog whose list has the date at 0, the participants
        // at 4 and the channels at 5.
        eventos.performItemClick(null, 0, eventos.getAdapter().getItemId(0));
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        assertEquals(MANANA, items.getItem(0));
        assertEquals("Unicaja-Olympiacos", items.getItem(4));
        assertEquals("5 [SPA]", items.getItem(5));
        pulsar(DialogInterface.BUTTON_NEUTRAL);
        // The neutral button starts StreamsIDsActivity with the row's event id, here 2.
        Intent streams = shadowOf(actividad).getNextStartedActivity();
        assertEquals(StreamsIDsActivity.class.getName(), streams.getComponent().getClassName());
        assertEquals(2, streams.getLongExtra("idStream", -1));

        // The home_back menu item goes back by starting MainActivity.
        shadowOf(actividad).clickMenuItem(R.id.home_back);
        assertEquals(MainActivity.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
    }
}
