/*
 * Shows a date picker that starts on the current date and, once the user confirms a date, opens
 * SearchResultsActivity with that date as a zero-padded day/month/year string. The other search
 * extras are sent as empty strings, with search mode 0.
 */
package net.cyviro.freeappserv.agendaav;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public final class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendar.getInstance() gives the current date in the default time zone. Its MONTH is
        // zero-based, the same form DatePickerDialog expects.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    //Abre la actividad de resultados con la búsqueda por la fecha elegida
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        String fecha;
        // month is zero-based, so it is shifted by one before padding. Day 5 with month index 2
        // becomes "05/03/" followed by the year.
        if (month + 1 < 10) {
            if (dayOfMonth < 10) {
                fecha = "0" + dayOfMonth + "/0" + (month + 1) + "/" + year;
            } else {
                fecha = dayOfMonth + "/0" + (month + 1) + "/" + year;
            }
        } else {
            if (dayOfMonth < 10) {
                fecha = "0" + dayOfMonth + "/" + (month + 1) + "/" + year;
            } else {
                fecha = dayOfMonth + "/" + (month + 1) + "/" + year;
            }
        }

        Intent intent = new Intent(getContext(), SearchResultsActivity.class);
        intent.putExtra("fecha", fecha);
        intent.putExtra("participante", "");
        intent.putExtra("deporte", "");
        intent.putExtra("competicion", "");
        intent.putExtra("modoBusqueda", 0);
        startActivity(intent);
    }
};
