/*
 * Advanced search form: it starts with today's date shown, lets the user pick another with a
 * DatePickerDialog, and on the search button sends the competition, participants, sport and date
 * to SearchResultsActivity with mode 3. fecha is shared state: onCreate sets it to today, the
 * picker overwrites it, and realizarBusqueda sends its current value. realizarBusqueda and
 * mostrarFecha take a View, the signature of layout click handlers, and any exception in them
 * becomes a generic error toast.
 */
package net.cyviro.freeappserv.agendaav;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ParamsAdvancedSearch extends AppCompatActivity {

    /**
     * Overwritten from the form by obtenerDatos just before each search.
     */
    private String participante = "";
    private String fecha = "";
    private String deporte = "";
    private String competicion = "";
    private TextView textoFecha;
    private Context context;
    /**
     * Today's date, used only to preselect the picker.
     */
    private int mYear, mMonth, mDay;
    private AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);

            setContentView(R.layout.params_search_results);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            mAdView = findViewById(R.id.adViewBusqueda);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);

            context = getApplicationContext();

            textoFecha = findViewById(R.id.fechaAMostrar);
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            Date date = new Date();
            // The date defaults to today, so a search made without opening the picker sends
            // today's date.
            fecha = dateFormat.format(date);
            textoFecha.setText(fecha);
        }
        catch (Exception e){
            recursosUtiles.mostrarToast(getString(R.string.CodigoErrorDesconocido), context);
        }
    }

    //////////////////// CONFIGURACION DEL BOTON PARA VOLVER A LA ACTIVITY ANTERIOR ///////////////////////

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up behaves exactly like Back.
                ParamsAdvancedSearch.this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //////////////////// FUNCION QUE SE CARGA AL PULSAR SOBRE EL BOTÓN "REALIZAR BÚSQUEDA" ///////////////////////

    public void realizarBusqueda(View view){
        try{
            // Must run first so the text fields and spinner are read at click time. fecha is not
            // read here; it keeps the value from onCreate or the picker.
            obtenerDatos();
            Intent intent = new Intent(context, SearchResultsActivity.class);
            intent.putExtra("participante", participante);
            intent.putExtra("fecha", fecha);
            intent.putExtra("deporte", deporte);
            intent.putExtra("competicion", competicion);
            intent.putExtra("modoBusqueda", 3);
            startActivity(intent);
        }
        catch (Exception e){
            recursosUtiles.mostrarToast(getString(R.string.CodigoErrorDesconocido), context);
        }
    }

    //////////////////// OBTENCION DE LOS DIFERENTES DATOS DE LOS OBJETOS DE LA VISTA ///////////////////////

    private void obtenerDatos(){
        EditText competicionOBJ = findViewById(R.id.valor_competicion);
        competicion = competicionOBJ.getText().toString();

        EditText participantesOBJ = findViewById(R.id.valor_participantes);
        participante = participantesOBJ.getText().toString();

        Spinner deporteOBJ = findViewById(R.id.valor_deporte);
        // If the spinner has no selection, getSelectedItem returns null and toString throws; the
        // exception lands in realizarBusqueda's catch and shows an error toast.
        deporte = deporteOBJ.getSelectedItem().toString();
    }

    public void mostrarFecha(View view){
        try{
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dpd = new DatePickerDialog(this,

                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // Display Selected date in textbox
                            if(monthOfYear + 1 < 10){
                                // monthOfYear is zero-based, so 1 is added, and day and month
                                // below 10 get a leading zero to match dd/MM/yyyy. For example,
                                // day 5 with monthOfYear 2 gives "05/03/" plus the year.
                                if(dayOfMonth < 10){
                                    fecha = "0" + dayOfMonth + "/0" + (monthOfYear + 1) + "/" + year;
                                }
                                else{
                                    fecha = dayOfMonth + "/0" + (monthOfYear + 1) + "/" + year;
                                }
                            }
                            else{
                                if(dayOfMonth < 10){
                                    fecha = "0" + dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                                }
                                else{
                                    fecha = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                                }
                            }
                            // The label and the sent value always match, because both come from
                            // fecha.
                            textoFecha.setText(fecha);

                        }
                    }, mYear, mMonth, mDay);
            dpd.show();
        }
        catch (Exception e){
            recursosUtiles.mostrarToast(getString(R.string.CodigoErrorDesconocido), context);
        }
    }
}
