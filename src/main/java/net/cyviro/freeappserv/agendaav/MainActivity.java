/*
 * Main screen of an event agenda app: it shows a banner ad, then, if there is a connection, runs
 * two background tasks in sequence. asyncHttpRequestURL fetches a path and appends it to every
 * base address in urlStreams. asyncHttpRequest then tries those addresses in order, falling back
 * to a fixed server, until a request returns 0. crearListaAgenda then reads httpRequest's six
 * index-aligned event lists, filters them by the "pref_dias_a_mostrar" setting and shows them in a
 * list. Tapping a row opens a details dialog that can open StreamsIDsActivity, and the menu starts
 * searches in SearchResultsActivity using a mode number and five string extras.
 */
package net.cyviro.freeappserv.agendaav;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MainActivity extends AppCompatActivity{

    private Context context;
    /**
     * Tried in array order. asyncHttpRequestURL rewrites each element in place by appending the
     * fetched path, so later requests go to base plus path.
     */
    private String [] urlStreams = {"http://arenavision.biz/", "http://arenavision.in", "http://www.arenavision.us","http://arenavision2017.tk", "http://arenavision.top", "http://arenavision2017.ml","https://arenavision.in", "http://arenavision.ru", "https://arenavision.ru"};
    /**
     * Indexed with the same i as urlStreams in asyncHttpRequest, so both arrays must keep the same
     * length; both have nine entries.
     */
    private int [] mensajesFallo = {R.string.arenavisionBiz, R.string.arenavisionUs, R.string.arenavision2017tk, R.string.arenavisionTop, R.string.arenavision2017ml, R.string.arenavisionIn, R.string.arenavisionRu, R.string.arenavisionRu, R.string.arenavisionRu};
    private HttpRequest httpRequest;
    /**
     * Result code of the last doRequest call, where 0 means success. The background task writes it
     * and onPostExecute reads it.
     */
    private int codigoProceso;
    /**
     * Index of the address that answered with 0. It stays at its previous value, initially 0, when
     * every address fails.
     */
    private int posicionURL = 0;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            // With readAgain false, the defaults from the settings XML are written only if they
            // were never applied. This gives pref_dias_a_mostrar a value before crearListaAgenda
            // reads it.
            PreferenceManager.setDefaultValues(MainActivity.this, R.xml.settings, false);
            setContentView(R.layout.activity_main);

            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            httpRequest = new HttpRequest();
            context = getApplicationContext();

            // Empties any events httpRequest already holds, so the new fetch does not add rows on
            // top of old ones.
            if(httpRequest.diaEvento.size() != 0){
                limpiarListasEventos();
            }

            // Without a connection only a toast is shown, and the list keeps whatever onResume
            // built from the held data.
            if(recursosUtiles.conexionInternet(context)){
                new asyncHttpRequestURL().execute();
            }
            else{
                recursosUtiles.mostrarToast(getString(R.string.noConexionInternet), context);
            }
        }
        catch (Exception e){
            // Any failure during setup becomes a generic error toast instead of a crash.
            recursosUtiles.mostrarToast(getString(R.string.CodigoErrorDesconocido), context);
        }
    }

    /////////////////////////////////////// METODOS EN RELACION AL MENU ///////////////////////////////////////

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The three handled items return true to consume the click, and anything else goes to the
        // superclass.
        switch (id){
            case R.id.settings:
                try{
                    Intent i = new Intent(MainActivity.this, SettingsActivity.class);
                    startActivity(i);
                }
                catch (Exception e){
                    Log.e("Error creando settings", e.toString(), e);
                }

                return true;

            case R.id.refresh:
                // The lists are emptied before either task runs, so a refresh replaces the events
                // instead of appending to them.
                limpiarListasEventos();
                // A "guid" in the first address is the test for a path already having been
                // appended. Without it, the path fetch runs first and then chains into
                // asyncHttpRequest by itself.
                if(urlStreams[0].contains("guid")){
                    new asyncHttpRequest().execute();
                }
                else{
                    new asyncHttpRequestURL().execute();
                }

                return true;

            case R.id.buscar:
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(MainActivity.this);
                mBuilder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                // The order of this array fixes the meaning of which in the switch below: 0 date,
                // 1 sport, 2 team, 3 advanced.
                String[] opcionesDialog = {getString(R.string.fecha_evento), getString(R.string.deporte_evento), getString(R.string.equipo_evento), getString(R.string.busqueda_avanzada)};
                mBuilder.setTitle(R.string.buscar)
                        .setItems(opcionesDialog, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case 0:
                                        //Búsqueda por Fecha
                                        DialogFragment newFragment = new DatePickerFragment();
                                        // The date search is left to DatePickerFragment's dialog,
                                        // and nothing is started from this activity.
                                        newFragment.show(getSupportFragmentManager(), "datePicker");
                                        break;

                                    case 1:
                                        //Búsqueda por Deporte
                                        try{
                                            final String[] deportes = getResources().getStringArray(R.array.deportes_evento);
                                            AlertDialog.Builder mBuilder = new AlertDialog.Builder(MainActivity.this);
                                            mBuilder.setTitle(getString(R.string.deporte_evento))
                                                    .setItems(deportes, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent intent = new Intent(context, SearchResultsActivity.class);
                                                            intent.putExtra("participante", "");
                                                            intent.putExtra("fecha", "");
                                                            intent.putExtra("deporte", deportes[which]);
                                                            // Mode 1 is the sport search. Every search path
                                                            // sends the same five extras and fills the unused
                                                            // criteria with empty strings.
                                                            intent.putExtra("modoBusqueda", 1);
                                                            intent.putExtra("competicion", "");
                                                            startActivity(intent);
                                                        }
                                                    });

                                            mBuilder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                }
                                            });

                                            AlertDialog dialogPet = mBuilder.create();
                                            dialogPet.show();

                                        }
                                        catch (Exception e){
                                            Log.e("Error spinner dialog", e.toString(), e);
                                        }
                                        break;

                                    case 2:
                                        //Búsqueda por equipo
                                        AlertDialog.Builder mBuilder2 = new AlertDialog.Builder(MainActivity.this);
                                        final View dialogView = getLayoutInflater().inflate(R.layout.edittext_dialog, null);
                                        mBuilder2.setView(dialogView);
                                        mBuilder2.setTitle(getString(R.string.equipo_evento));
                                        mBuilder2.setPositiveButton(getString(R.string.buscar), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                EditText equipoOBJ = dialogView.findViewById(R.id.edittext_dialog);
                                                String equipoToString = equipoOBJ.getText().toString();
                                                // An empty team name only shows a toast; the dialog
                                                // still closes because it is a standard positive
                                                // button.
                                                if(equipoToString.equals("")){
                                                    recursosUtiles.mostrarToast(getString(R.string.falta_dato), context);
                                                }
                                                else{
                                                    Intent intent = new Intent(context, SearchResultsActivity.class);
                                                    intent.putExtra("participante", equipoToString);
                                                    intent.putExtra("fecha", "");
                                                    intent.putExtra("deporte", "");
                                                    intent.putExtra("competicion", "");
                                                    // Mode 2 sends only the participant text as the
                                                    // criterion.
                                                    intent.putExtra("modoBusqueda", 2);
                                                    startActivity(intent);
                                                }
                                            }
                                        });

                                        mBuilder2.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                            }
                                        });

                                        AlertDialog dialogPet2 = mBuilder2.create();
                                        dialogPet2.show();
                                        break;


                                    case 3:
                                        //Búsqueda avanzada
                                        Intent intent = new Intent(context, ParamsAdvancedSearch.class);
                                        startActivity(intent);
                                        break;

                                    default:
                                        break;
                                }
                            }
                        });
                // Create the AlertDialog object and show it
                AlertDialog dialog = mBuilder.create();
                dialog.show();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    ///////////////////////////////////////  FIN METODOS EN RELACION AL MENU  ///////////////////////////////////////

    ///////////////////////// AsyncTask que obtiene la ruta a añadir a las urls de los streams ///////////////////////////////////

    class asyncHttpRequestURL extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... aurl) {
            // Stops at the first address whose answer is not "Error". If all of them fail, the
            // last "Error" is returned.
            String resultado = null;
            for(int i = 0; i < urlStreams.length; i++){
                resultado = httpRequest.getURL(urlStreams[i]);

                if(!resultado.equals("Error")){
                    break;
                }
            }

            return resultado;
        }

        protected void onPostExecute(String resultado){
            if(resultado.equals("Error")){
                // Code 4 is the same failure code asyncHttpRequest uses when every address and the
                // fallback fail.
                recursosUtiles.mostrarToast(recursosUtiles.codigoError(4,context), context);
            }
            else{
                // Adds a leading slash only when the path has none at all. For example, "abc"
                // becomes "/abc", while "a/b" is appended unchanged.
                if(!resultado.contains("/")){
                    resultado = "/".concat(resultado);
                }
                for(int i = 0; i < urlStreams.length; i++){
                    urlStreams[i] = urlStreams[i].concat(resultado);
                }
                // The event request starts only after every address carries the path.
                new asyncHttpRequest().execute();
            }
        }
    }

    ///////////////////////// AsyncTask que realiza la petición de los eventos a las urls disponibles ///////////////////////////////////
    class asyncHttpRequest extends AsyncTask<String, String, String>{

        /**
         * Progress dialog whose message changes to name each address as it fails.
         */
        private ProgressDialog dialogo;

        @Override
        protected void onPreExecute() {
            dialogo = new ProgressDialog(MainActivity.this);
            dialogo.setMessage(getString(R.string.arenavisionIn));
            dialogo.setIndeterminate(false);
            dialogo.setCancelable(true);
            dialogo.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            try{
                for(int i = 0; i < urlStreams.length; i++){
                    // Each failed address publishes its matching mensajesFallo text, so the dialog
                    // shows progress while the loop continues.
                    codigoProceso = httpRequest.doRequest(urlStreams[i]);
                    if(codigoProceso == 0){
                        posicionURL = i;
                        break;
                    }
                    else{
                        publishProgress(getString(mensajesFallo[i]));
                    }
                }
                // Only when no address returned 0 is one more request made, to a fixed fallback. A
                // local network address is used when the current Wi-Fi name contains a fixed
                // substring, and a public host otherwise. Any non-zero result is reduced to 4.
                if(codigoProceso != 0){
                    publishProgress(getString(R.string.appfreeserv));
                    String ssid = recursosUtiles.getCurrentSsid(context);
                    if(ssid.toLowerCase().contains("jazztel_efrd")){
                        codigoProceso = httpRequest.doRequest("http://192.168.1.10/arenavision/getAgenda.php");
                    }
                    else{
                        codigoProceso = httpRequest.doRequest("http://agenda-server.example/arenavision/getAgenda.php");
                    }
                    if(codigoProceso != 0){
                        codigoProceso = 4;
                    }
                }
                return null;
            }
            catch (Exception e){
                recursosUtiles.mostrarToast(getString(R.string.CodigoErrorDesconocido), context);
            }
            return null;
        }

        protected void onProgressUpdate(String... strings) {
            // Runs on the UI thread, which is why the dialog text is changed here and not inside
            // doInBackground.
            dialogo.setMessage(strings[0]);
        }

        protected void onPostExecute(String resultado){
            dialogo.dismiss();
            // A toast is shown for every outcome, including success with code 0.
            recursosUtiles.mostrarToast(recursosUtiles.codigoError(codigoProceso, context), context);
            if(codigoProceso == 0){
                // The list is rebuilt only on success, so a failed refresh leaves the emptied
                // lists.
                crearListaAgenda();
            }
        }
    }

    /////////////////////////  GENERAMOS LA LISTA EN FUNCION DE LOS DIAS A MOSTRAR ///////////////////////////////////

    private void crearListaAgenda(){
        // Cursor columns "fecha", "equipo" and "canal" are bound in order to the three views of
        // item_list.
        String[] from = {"fecha", "equipo", "canal"};
        int[] to = {R.id.fecha_evento, R.id.equipo_evento, R.id.canal_evento};
        // 0 means filter by date and -1 means show every day. An empty or unrecognised preference
        // falls to default and leaves -1, so all days are shown.
        int criterioADescartar = -1;
        String criterioBusquedaFecha = "";
        // SimpleCursorAdapter needs an "_id" column; it is filled with the event's list index.
        String[] columns  = {"_id", "fecha", "equipo", "canal"};

        MatrixCursor mc = new MatrixCursor(columns);

        String diasAmostrar = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("pref_dias_a_mostrar", "");

        switch (diasAmostrar){
            case "Hoy":
                criterioADescartar = 0;
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                Date date = new Date();
                criterioBusquedaFecha = dateFormat.format(date);
                break;

            case "Hoy y Mañana":
                criterioADescartar = 0;
                DateFormat dateFormat2 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                Date date2 = new Date();
                criterioBusquedaFecha = dateFormat2.format(date2);

                Calendar cal = new GregorianCalendar();
                cal.add(Calendar.DATE, 1);
                String diaSiguiente = dateFormat2.format(cal.getTime());
                // The two dates are joined into one string, and a row is kept when its day is a
                // substring of it. For example, "30/04/YYYY01/05/YYYY" contains both "30/04/YYYY"
                // and "01/05/YYYY".
                criterioBusquedaFecha = criterioBusquedaFecha.concat(diaSiguiente);
                break;

            case "Todos":
                criterioADescartar = -1;
                break;

            default:
                break;
        }
        // The loop walks diaEvento and reads the other lists at the same i, so all lists must have
        // at least as many entries as diaEvento.
        for(int i = 0; i < httpRequest.diaEvento.size(); i++){
            if(criterioADescartar == 0){
                // In both branches, days without a "/" are skipped, because they cannot be split
                // into day and month.
                if(httpRequest.diaEvento.get(i).contains("/")){
                    if(criterioBusquedaFecha.contains(httpRequest.diaEvento.get(i))){
                        // Keeps only day and month, so "30/04/YYYY" becomes "30/04".
                        String diaYMes = httpRequest.diaEvento.get(i).split("/")[0] + "/" + httpRequest.diaEvento.get(i).split("/")[1];
                        // The row id is i, so the click listener can look up every field of the
                        // event even when rows are filtered out.
                        mc.addRow(new Object[]{i,diaYMes, httpRequest.participantesEvento.get(i), httpRequest.canalEvento.get(i)});
                    }
                }
            }
            else{
                if(httpRequest.diaEvento.get(i).contains("/")){
                    String diaYMes = httpRequest.diaEvento.get(i).split("/")[0] + "/" + httpRequest.diaEvento.get(i).split("/")[1];
                    mc.addRow(new Object[]{i, diaYMes, httpRequest.participantesEvento.get(i), httpRequest.canalEvento.get(i)});
                }
            }
        }

        SimpleCursorAdapter simpleCursorAdapter = new SimpleCursorAdapter(context, R.layout.item_list, mc,
                from, to, 0);

        ListView listaEventos = findViewById(R.id.listaEventos);
        listaEventos.setAdapter(simpleCursorAdapter);
        // The listener is attached again on each rebuild, together with the new adapter.
        listaEventos.setOnItemClickListener(listClickItem);
    }


    ///////////////////////////////////////   CLICK LISTENER DE LA LISTVIEW PRINCIPAL ///////////////////////////////////////

    private OnItemClickListener listClickItem = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v,
                                int position, long id) {

            // The rows of the details dialog, read from each parallel list at the row id, the
            // event's index, since the list may be filtered.
            String[] items = {httpRequest.diaEvento.get((int) id), httpRequest.horaEvento.get((int) id), httpRequest.deporteEvento.get((int) id), httpRequest.competicionEvento.get((int) id), httpRequest.participantesEvento.get((int) id), httpRequest.canalEvento.get((int) id)};

            AlertDialog.Builder mBuilder = new AlertDialog.Builder(MainActivity.this);


            // The positive button only closes the dialog.
            mBuilder.setPositiveButton(R.string.CodigoError0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            // The neutral button opens the stream list for this event.
            mBuilder.setNeutralButton(R.string.buscar_stream, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try{
                        Intent i = new Intent(context, StreamsIDsActivity.class);
                        // id here is the row id from the cursor's "_id" column.
                        i.putExtra("idStream", id);
                        // Tells the next screen which address answered the event request.
                        i.putExtra("posicionURL", posicionURL);
                        startActivity(i);
                    }
                    catch (Exception e){
                        recursosUtiles.mostrarToast(getString(R.string.CodigoErrorDesconocido), context);
                    }
                }
            });
            // The detail rows do nothing when tapped, apart from closing the dialog as a list
            // dialog does.
            mBuilder.setTitle(R.string.detalles).setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            // Create the AlertDialog object and show it
            AlertDialog dialog = mBuilder.create();
            dialog.show();
        }
    };
    ///////////////////////////////////////  FIN CLICK LISTENER DE LA LISTVIEW PRINCIPAL ///////////////////////////////////////



    ///////////////////////////////////////   METODOS AUXILIARES ///////////////////////////////////////

    private void limpiarListasEventos(){
        // All six lists are cleared together so they stay index-aligned for the next fetch.
        httpRequest.diaEvento.clear();
        httpRequest.horaEvento.clear();
        httpRequest.deporteEvento.clear();
        httpRequest.competicionEvento.clear();
        httpRequest.participantesEvento.clear();
        httpRequest.canalEvento.clear();
    }

    //////////////////////////////////////  FIN METODOS AUXILIARES ///////////////////////////////////////


    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds from the data already held, so a changed day preference shows up after
        // returning from settings without a new fetch.
        crearListaAgenda();
    }

    /**
     * Overridden with an empty body, so Back does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

}
