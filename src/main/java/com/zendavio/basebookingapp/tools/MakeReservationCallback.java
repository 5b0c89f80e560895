/*
 * Lets a caller learn of a successful reservation and receive the resulting offers.
 */
package com.zendavio.basebookingapp.tools;

import com.zendavio.cocosoftrestapi.entities.ReservationOffer;

import java.util.ArrayList;

public interface MakeReservationCallback {

    void onMakeReservationSuccessful(ArrayList<ReservationOffer> reservationOffers);
}
