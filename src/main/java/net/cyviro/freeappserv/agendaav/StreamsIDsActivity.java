/*
 * Turns one event's channel text into a list of acestream IDs that can be opened or copied.
 * onCreate reads the event index and the first base address to try, then starts
 * asyncStreamIDRequest when a network is available. In the background the task parses the channel
 * numbers and language tags with obtenerCanalesStream and asks streamID for one ID per channel,
 * trying other base addresses if the first fails. onPostExecute builds the labelled list from the
 * static streamID.streams list, and both item listeners read IDs from that same list by list
 * position.
 */
package net.cyviro.freeappserv.agendaav;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class StreamsIDsActivity extends AppCompatActivity {

    private AdView mAdView;
    /**
     * Base addresses for links that are relative. The one at posicionURL is tried first; after
     * that every entry is tried in array order.
     */
    private String[] urlStreams = {
            "http://arenavision.biz/",
            "http://arenavision2017.ga",
            "http://arenavision.in",
            "http://arenavision.ru",
            "http://www.arenavision.us",
            "http://arenavision2017.tk",
            "http://arenavision.top",
            "http://arenavision2017.ml",
            "https://arenavision.in",
            "https://arenavision.ru"};
    /**
     * Index into the HttpRequest per-event lists, such as canalEvento. It is -1 when the intent
     * has no "idStream" extra.
     */
    private long idStream;
    /**
     * Channel numbers in the order they appear in the channel text. Each one is 1-based, because
     * streamID subtracts one to index HttpRequest.enlacesStream.
     */
    private List<Integer> canales = new ArrayList<>();
    private List<String> idioma = new ArrayList<>();
    /**
     * Parallel to idioma: how many consecutive channels carry each label. The counts add up to
     * canales.size().
     */
    private List<Integer> canales_idioma = new ArrayList<>();
    /**
     * Written by doInBackground and read by onPostExecute. 0 means success; any other value is
     * turned into a message by recursosUtiles.codigoError.
     */
    private int posicionURL, codigoProceso;
    private Context context;
    private streamID streamIDRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streams_ids);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAdView = findViewById(R.id.adViewStreams);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Get the params: event ID and the position of the first URL to try
        Intent intent = getIntent();
        idStream = intent.getLongExtra("idStream",-1);
        // Defaults to 0, so without the extra the first address in urlStreams is tried first.
        posicionURL = intent.getIntExtra("posicionURL",0);

        context = getApplicationContext();

        streamIDRequest = new streamID();

        // streamID.streams is static and outlives this activity, so IDs left from an earlier event
        // are dropped before the new lookup starts.
        if (streamID.streams.size() != 0) {
            limpiarStreams();
        }

        //Error getting the params
        if (idStream == -1) {
            recursosUtiles.mostrarToast(getString(R.string.errorStream), context);
            //Check the networks
        } else if (recursosUtiles.conexionInternet(context)) {
            // Network work must run off the UI thread. The task fills canales and streamID.streams
            // and then builds the list on the UI thread.
            new asyncStreamIDRequest().execute();
            //No network: warn the user
        } else{
            recursosUtiles.mostrarToast(getString(R.string.noConexionInternet), context);
        }
    }

    //Parses the event channel text: channel numbers and, for each "[...]" language tag,
    //how many channels precede it. Channels after the last tag get an empty language
    private void obtenerCanalesStream() {
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder idiomaStream = new StringBuilder();
        // Counts the channels seen since the last "]" tag. Example: for "21 22 [SPA] 23 [ENG]" the
        // result is canales [21,22,23], idioma ["[SPA]","[ENG]"] and canales_idioma [2,1].
        int posicion = 0;

        boolean flag_numero = false;

        //The space at the end closes a channel number that ends the text
        for (char c : (HttpRequest.canalEvento.get((int) idStream) + " ").toCharArray()) {
            if (Character.isDigit(c)) {
                stringBuilder.append(c);
                flag_numero = true;
            } else {
                // Letters and brackets build up the current tag; other characters, such as spaces,
                // only end a number. At "]" the tag is stored with the channel count so far, and
                // the count restarts.
                if (Character.isLetter(c) || c == '[' || c == ']') {
                    idiomaStream.append(c);
                    if (c == ']') {
                        idioma.add(idiomaStream.toString());
                        canales_idioma.add(posicion);
                        posicion = 0;
                        idiomaStream = new StringBuilder();
                    }
                }

                // Any non-digit ends the pending number. That number is then counted toward the
                // next tag that closes.
                if (flag_numero && stringBuilder.length() > 0) {
                    canales.add(Integer.valueOf(stringBuilder.toString()));
                    stringBuilder = new StringBuilder();
                    posicion++;
                    flag_numero = false;
                }
            }
        }
        // Channels that no tag follows get an empty label, so each channel has a label when the
        // list is built.
        if (posicion > 0) {
            idioma.add("");
            canales_idioma.add(posicion);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.secondary_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Only the Up button clears the shared ID list. The home_back item leaves it
                // filled, and the next onCreate clears it instead.
                limpiarStreams();
                onBackPressed();
                return true;
            case R.id.home_back:
                Intent back = new Intent(context,MainActivity.class);
                startActivity(back);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void limpiarStreams() {
        streamID.streams.clear();
    }

    //Get the stream ID from the original link in the event
    class asyncStreamIDRequest extends AsyncTask<String, String, String> {

        private ProgressDialog dialogo;

        @Override
        protected void onPreExecute() {
            dialogo = new ProgressDialog(StreamsIDsActivity.this);
            dialogo.setMessage(getString(R.string.arenavisionIn));
            dialogo.setIndeterminate(false);
            dialogo.setCancelable(true);
            dialogo.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                // Parsing runs here so that canales is complete before any request is made.
                obtenerCanalesStream();
                // Tries the preferred address first. On failure the loop retries every address
                // from index 0, the preferred one included, and updates the dialog text after each
                // failed attempt.
                codigoProceso = streamIDRequest.obtenerStreamID(urlStreams[posicionURL], canales);
                if (codigoProceso != 0) {
                    for (int aux = 0; aux < urlStreams.length; aux++) {
                        codigoProceso = streamIDRequest.obtenerStreamID(urlStreams[aux], canales);
                        if (codigoProceso == 0) break;
                        publishProgress(getString(R.string.arenavisionRu));
                    }
                }
                // Whatever the last attempt returned (1 for an exception, 5 for no IDs), any
                // failure is reported as 5.
                codigoProceso = codigoProceso != 0? 5 : codigoProceso;
            }catch (Exception e){
                recursosUtiles.mostrarToast(getString(R.string.CodigoErrorDesconocido), context);
            }
            // The return value is not used; onPostExecute reads codigoProceso instead.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread, so the dialog may be changed here.
            dialogo.setMessage(progress[0]);
        }

        @Override
        protected void onPostExecute(String resultado) {
            dialogo.dismiss();
            if (codigoProceso != 0) {
                recursosUtiles.mostrarToast(recursosUtiles.codigoError(codigoProceso, context),context);
            }
            if (codigoProceso == 0) {
                // streamID adds exactly one entry per channel unless a request throws, so the list
                // is shown only when every channel was processed.
                if (streamID.streams.size() == canales.size()) {
                    String[] titulos = new String[] {"_id","AV"};
                    String[] stream = new String[streamID.streams.size()];
                    MatrixCursor streamsACESTREAM = new MatrixCursor(titulos);

                    // indiceIdioma picks the label and aux counts the channels under it. With
                    // canales_idioma [2,1]: 21 and 22 get "[SPA]"; on 22, aux equals 2-1, so the
                    // index moves on and 23 gets "[ENG]".
                    int indiceIdioma = 0, aux = 0;
                    for (int a = 0; a < streamID.streams.size(); a++) {
                        stream[a] = "ArenaVision " + (canales.get(a) + "  " + idioma.get(indiceIdioma));
                        streamsACESTREAM.addRow(new Object[] {a,stream[a]});
                        if (aux == (canales_idioma.get(indiceIdioma) -1)) {
                            indiceIdioma++;
                            aux = 0;
                        } else aux++;
                    }

                    String[] from = new String[] {"AV"};
                    int[] to = new int[] {R.id.stream};

                    // List positions match indexes in streamID.streams, which both listeners below
                    // depend on.
                    ListAdapter adapter = new SimpleCursorAdapter(context, R.layout.item_list_stream, streamsACESTREAM, from, to, 0);

                    ListView listaStreams = findViewById(R.id.listaStreams);
                    listaStreams.setAdapter(adapter);
                    listaStreams.setOnItemClickListener(listClickItem);
                    listaStreams.setOnItemLongClickListener(listLongClickItem);
                }
            }
        }
    }

    //Copies the stream ID (or the full acestream link, depending on the preference) to the clipboard
    private android.widget.AdapterView.OnItemLongClickListener listLongClickItem = new
            android.widget.AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(android.widget.AdapterView<?> parent, View vista, int position, long idStreamValue) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    boolean flag_preferencia = preferences.getBoolean("enlace_completo", false);
                    ClipData clip;
                    clip = flag_preferencia ? ClipData.newPlainText("enlace ID", "acestream://" + streamID.streams.get(position)) : ClipData.newPlainText("enlace ID", streamID.streams.get(position));

                    clipboard.setPrimaryClip(clip);
                    recursosUtiles.mostrarToast(getString(R.string.enlace_portapapeles), context);
                    return true;
                }
            };

    //Opens the selected stream in Ace Stream; if it is not installed, offers to get it from the Play Store
    private android.widget.AdapterView.OnItemClickListener listClickItem = new android.widget.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View vista, int position, long id) {
            try {
                Intent openStream = new Intent(Intent.ACTION_VIEW, Uri.parse("acestream://"+ streamID.streams.get(position)));
                // A null result means no installed app handles the acestream scheme. In that case
                // a dialog offers the store page instead of starting the intent.
                if (openStream.resolveActivity(getPackageManager()) != null ) {
                    startActivity(openStream);
                }else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(StreamsIDsActivity.this);

                    builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Intent playStore = new Intent(Intent.ACTION_VIEW);
                            // The market: scheme opens the app's listing in the store app rather
                            // than in a browser.
                            playStore.setData(Uri.parse("market://details?id=org.acestream.media"));
                            startActivity(playStore);
                        }
                    });
                    builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) { }
                    });

                    builder.setMessage(R.string.descargar_acestream).setTitle(R.string.Play_Store);
                    Dialog ventana = builder.create();
                    ventana.show();
                }
            } catch (Exception e) {
                // Any failure while opening the stream or the store shows the same download hint.
                recursosUtiles.mostrarToast(getString(R.string.download_acestream), context);
            }
        }
    };
}
