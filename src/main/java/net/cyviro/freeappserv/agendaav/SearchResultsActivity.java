package net.cyviro.freeappserv.agendaav;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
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

public class SearchResultsActivity extends AppCompatActivity {

    private Context context;
    private String fecha = "", participante = "", deporte = "", competicion = "";
    private int modoBusqueda;
    private AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.search_results);

            Toolbar myToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(myToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            mAdView = findViewById(R.id.adViewResultados);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            Intent intent = getIntent();
            fecha = intent.getStringExtra("fecha");
            participante = intent.getStringExtra("participante");
            deporte = intent.getStringExtra("deporte");
            modoBusqueda = intent.getIntExtra("modoBusqueda", -1);
            competicion = intent.getStringExtra("competicion");

            context = getApplicationContext();

            mostrarResultadosBusqueda();
        }catch (Exception e) {
            recursosUtiles.mostrarToast(getString(R.string.CodigoErrorDesconocido), context);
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
                onBackPressed();
                return true;
            case R.id.home_back:
                Intent returnMain = new Intent(context, MainActivity.class);
                startActivity(returnMain);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //Muestra el listado de los eventos que coinciden con los parámetros de búsqueda introducidos
    //en MainActivity
    private void mostrarResultadosBusqueda(){
        String[] titulos = new String[] {"_id", "fecha", "equipo", "canal"};
        MatrixCursor agenda = new MatrixCursor(titulos);

        //Segun el modoBusqueda se mostraran los eventos buscados por fecha, por deporte, por
        //participante o por fecha, deporte y competicion o participante
        switch (modoBusqueda) {
            //Modo búsqueda por fecha. Se muestra la lista de eventos cuya fecha coincida con la
            //introducida en MainActivity.java
            case 0:
                //Recorre todo el listado de eventos
                for (int i = 0; i < HttpRequest.diaEvento.size(); i++) {
                    //Si alguno coincide con la fecha introducida se añade a la lista de resultados
                    if (HttpRequest.diaEvento.get(i).contains(fecha)){
                        agenda.addRow(new Object[] {i, (fecha.split("/")[0] + "/" + fecha.split("/")[1]),
                                HttpRequest.participantesEvento.get(i), HttpRequest.canalEvento.get(i)});
                    }
                }
                break;

            //Modo búsqueda por deporte. Se muestra la lista de eventos cuyo deporte coincida con el
            //introducido en MainActivity.java
            case 1:
                //Recorre todo el listado de eventos
                for (int i = 0; i < HttpRequest.deporteEvento.size(); i++) {
                    //Si alguno coincide con el deporte introducido se añade a la lista de resultados
                    if (HttpRequest.deporteEvento.get(i).toLowerCase().contains(deporte.toLowerCase())){
                        agenda.addRow(new Object[] {i, (HttpRequest.diaEvento.get(i).split("/")[0] + "/" + HttpRequest.
                                diaEvento.get(i).split("/")[1]), HttpRequest.participantesEvento.get(i), HttpRequest.canalEvento.get(i)});
                    }
                }
                break;

            //Modo búsqueda por participante. Se muestra la lista de eventos cuyo participante
            //coincida con el introducido en MainActivity.java
            case 2:
                //Recorre todo el listado de eventos
                for (int i = 0; i < HttpRequest.participantesEvento.size(); i++) {
                    //Si alguno coincide con el participante introducido se añade a la lista de
                    //resultados
                    if (HttpRequest.participantesEvento.get(i).toLowerCase().contains(recursosUtiles.eliminarTildes(participante).toLowerCase())){
                        agenda.addRow(new Object[] {i, (HttpRequest.diaEvento.get(i).split("/")[0] + "/" + HttpRequest.
                                diaEvento.get(i).split("/")[1]), HttpRequest.participantesEvento.get(i), HttpRequest.canalEvento.get(i)});
                    }
                }
                break;

            case 3:
                //Recorre todo el listado de eventos
                for (int i = 0; i < HttpRequest.diaEvento.size(); i++) {
                    //Si alguno coincide con la fecha y el deporte introducidos y pasa el filtro de
                    //participante y competicion se añade a la lista de resultados
                    if (HttpRequest.diaEvento.get(i).contains(fecha) && HttpRequest.deporteEvento.get(i).toLowerCase().contains(deporte.toLowerCase())) {
                        if (filtradoDatosBusqueda(i)) {
                            agenda.addRow(new Object[]{i, (fecha.split("/")[0] + "/" + fecha.split("/")[1]),
                                    HttpRequest.participantesEvento.get(i), HttpRequest.canalEvento.get(i)});
                        }
                    }
                }
                break;
            default:
                //Error
                recursosUtiles.mostrarToast(getString(R.string.imposible_busqueda),context);
                break;
        }

        String[] from = new String[] {"fecha","equipo","canal"};
        int[] to = new int[] {R.id.fecha_evento,R.id.equipo_evento,R.id.canal_evento};

        ListAdapter adapter = new SimpleCursorAdapter(context, R.layout.item_list, agenda, from, to, 0);
        ListView listaEventosAgendaPrincipal = findViewById(R.id.listaEventosBusqueda);
        listaEventosAgendaPrincipal.setAdapter(adapter);

        listaEventosAgendaPrincipal.setOnItemClickListener(listClickItem);
    }

    //Filtra el evento por participante y/o competicion, si se han introducido
    private boolean filtradoDatosBusqueda(int i){
        return (participante.equals("") && competicion.equals("")) || ((!participante.equals("") &&
                competicion.equals("")) ? HttpRequest.participantesEvento.get(i).toLowerCase().contains(recursosUtiles.
                eliminarTildes(participante).toLowerCase()) : (participante.equals("") && !competicion.equals("")) ?
                HttpRequest.competicionEvento.get(i).toLowerCase().contains(recursosUtiles.eliminarTildes(competicion).
                        toLowerCase()) : HttpRequest.competicionEvento.get(i).toLowerCase().contains(
                        recursosUtiles.eliminarTildes(competicion).toLowerCase()) && HttpRequest.participantesEvento.get(i).
                        toLowerCase().contains(recursosUtiles.eliminarTildes(participante).toLowerCase()));
    }

    //Listener del listado
    private android.widget.AdapterView.OnItemClickListener listClickItem = new android.widget.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View vista, int position, final long idStream) {
            String[] detalles = new String[6];
            detalles[0] = HttpRequest.diaEvento.get((int) idStream);
            detalles[1] = HttpRequest.horaEvento.get((int) idStream);
            detalles[2] = HttpRequest.deporteEvento.get((int) idStream);
            detalles[3] = HttpRequest.competicionEvento.get((int) idStream);
            detalles[4] = HttpRequest.participantesEvento.get((int) idStream);
            detalles[5] = HttpRequest.canalEvento.get((int) idStream);

            AlertDialog.Builder builder = new AlertDialog.Builder(SearchResultsActivity.this);

            builder.setPositiveButton(R.string.CodigoError0, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) { }
            });
            builder.setNeutralButton(R.string.buscar_stream, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        Intent returnStreamsIDs = new Intent(context,StreamsIDsActivity.class);
                        returnStreamsIDs.putExtra("idStream",idStream);
                        startActivity(returnStreamsIDs);
                    }catch (Exception e) {
                        recursosUtiles.mostrarToast(getString(R.string.CodigoErrorDesconocido), context);
                    }
                }
            });

            builder.setTitle(R.string.detalles)
                    .setItems(detalles,new DialogInterface.OnClickListener() {
                                  public void onClick(DialogInterface dialog, int which) { }
                              }
                    );
            Dialog ventana = builder.create();
            ventana.show();
        }
    };
}
