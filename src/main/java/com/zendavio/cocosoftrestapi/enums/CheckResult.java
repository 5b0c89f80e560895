/*
 * Declares a fixed set of check result codes with no fields or methods, grouped by the kind of
 * check: begin and duration limits, start and stop changes, quota, revocation and item changes.
 */
package com.zendavio.cocosoftrestapi.enums;

/**
 * Enum for different fault messages
 * 
 */
public enum CheckResult {

	beginMaximum, beginMinimum,

	bookingQuotaCheck,

	changeReservationData,

	changeStartDatebackBeforeBegin, changeStartPostponeBeforeBegin,

	changeStopDatebackAfterEnd, changeStopDatebackBeforeBegin, changeStopPostponeAfterEnd, changeStopPostponeBeforeBegin,

	durationMaximum, durationMinimum,

	nonMovableReservationsWillBeCancelled,

	revokeReservation,

	itemNormallyNotAllowedForCustomer, manualDispatchedItemChange, bookedItemAvailableForChange,

	summary,

	terminationDate
	
}
