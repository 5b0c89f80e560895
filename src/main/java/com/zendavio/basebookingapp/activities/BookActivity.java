/*
 * Booking screen for one offer, fed entirely by two intent extras: the offer, and a wrapper with
 * period and driver. onCreate fills image, name, category, period and price; the button sends the
 * reservation with a progress dialog shown. A successful booking ends the screen with RESULT_OK
 * once the success dialog closes; the backend's "not available" error code ends it at once with
 * that same code as the result, and any other error stays on screen as a dialog.
 */
package com.zendavio.basebookingapp.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zendavio.basebookingapp.R;
import com.zendavio.basebookingapp.enums.ImageSize;
import com.zendavio.basebookingapp.enums.StyleType;
import com.zendavio.basebookingapp.tools.BookDataWrapper;
import com.zendavio.basebookingapp.tools.ImageLoaderTools;
import com.zendavio.cocosoftrestapi.entities.RequestError;
import com.zendavio.cocosoftrestapi.entities.Reservation;
import com.zendavio.cocosoftrestapi.entities.ReservationOffer;
import com.zendavio.cocosoftrestapi.requests.PostReservation;

import java.util.Date;

/**
 * Shows one reservation offer and books it. Finishes with RESULT_OK after a booking, or with
 * result code 1211 when the offer is not available anymore.
 */
public class BookActivity extends AbstractWebserviceActivity {

    /**
     * The same number serves as the backend error code checked in book and as this screen's result
     * code.
     */
    public static final int RESULT_OFFER_NOT_AVAILABLE = 1211;

    private ReservationOffer offer;
    private BookDataWrapper bookDataWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);
        setTitle(R.string.book_title);

        // Both extras must be present: offer and bookDataWrapper are dereferenced right below
        // without a null check.
        offer = (ReservationOffer) getIntent().getSerializableExtra("reservationOffer");
        bookDataWrapper = (BookDataWrapper) getIntent().getSerializableExtra("bookDataWrapper");

        ImageLoaderTools.loadImageForReservationOffer(this, offer, (ImageView) findViewById(R.id.book_image), false, ImageSize.full);
        ((TextView) findViewById(R.id.book_name)).setText(offer.isClassbooked() ? offer.getCategory().getName() : offer.getItem().getName());
        ((TextView) findViewById(R.id.book_category)).setText(offer.getCategory().getName());
        ((TextView) findViewById(R.id.book_period)).setText(formatDate(bookDataWrapper.getStart()) + " – " + formatDate(bookDataWrapper.getEnd()));

        TextView textViewPrice = (TextView) findViewById(R.id.book_price);
        // The price row is hidden when there is no price info or no preferred total text.
        if (offer.getPriceInfo() != null && offer.getPriceInfo().getPreferredTotalText() != null) {
            textViewPrice.setText(offer.getPriceInfo().getPreferredTotalText());
        } else {
            textViewPrice.setVisibility(View.GONE);
        }

        findViewById(R.id.book_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                book();
            }
        });
    }

    /**
     * Date and time in the device's locale formats, joined by a space; start and end are then
     * joined with an en dash.
     */
    private String formatDate(Date date) {
        return DateFormat.getDateFormat(this).format(date) + " " + DateFormat.getTimeFormat(this).format(date);
    }

    private void book() {
        // The progress dialog is hidden again in both callbacks before anything else is shown.
        showProgressDialog(R.string.book_progress);
        // The driver id comes from the wrapper passed in the intent.
        addRequestToQueue(new PostReservation(this, offer, bookDataWrapper.getDriverId()) {
            @Override
            protected void deliverResponse(Reservation reservation) {
                hideProgressDialog();
                // The result is set in the dismiss listener, so however the dialog is closed the
                // screen finishes with RESULT_OK.
                new AlertDialog.Builder(BookActivity.this)
                        .setMessage(R.string.book_success)
                        .setPositiveButton(android.R.string.ok, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        })
                        .show();
            }

            @Override
            public void deliverRequestError(RequestError requestError) {
                hideProgressDialog();
                // Only this code finishes the screen; the caller can tell it from a cancel by the
                // result code 1211.
                if (requestError.getCode() == RESULT_OFFER_NOT_AVAILABLE) {
                    setResult(RESULT_OFFER_NOT_AVAILABLE);
                    finish();
                } else {
                    showError(requestError.getMessage());
                }
            }
        });
    }

    @Override
    public StyleType getStyleType() {
        return StyleType.normal;
    }

    @Override
    public boolean useHomeAsBack() {
        return true;
    }

    /**
     * Everything this screen shows comes from the intent, so the loaded profile is not used.
     */
    @Override
    public void onBaseInitialized() {
        // not needed
    }
}
