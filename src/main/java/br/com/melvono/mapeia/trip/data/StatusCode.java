package br.com.melvono.mapeia.trip.data;

/**
 * Result of a route lookup. Only OK and EDIT_TRIP describe success. Every other constant is a
 * failure kind, most named after the status values of the Google Maps directions service.
 */
public enum StatusCode {

	/**
	 * indicates that the request was successful.
	 */
	OK,
	/**
	 * indicates that the request was successful and you can edit the trip.
	 */
	EDIT_TRIP,
	/**
	 * indicates that the provided request was valid, but no results were
	 * returned.
	 */
	ZERO_RESULTS,
	/**
	 * indicates at least one of the locations specified in the request's origin
	 * or destination could not be geocoded.
	 */
	NOT_FOUND,
	/**
	 * indicates the API did not complete the request. This is an unspecified or
	 * unknown error.
	 */
	UNKNOWN_ERROR,
	/**
	 * Status Code returned when no connection exists and return is impossible.
	 */
	CALL_WEBSERVICE_ERROR,
	/**
	 * indicates the calling page has exceeded the quota of requests on the
	 * Google Maps JavaScript API.
	 */
	OVER_QUERY_LIMIT,
	/**
	 * indicates that too many waypoints were provided in the request.
	 */
	MAX_WAYPOINTS_EXCEEDED,
	/**
	 * indicates a directions request could not be successfully parsed.
	 */
	INVALID_REQUEST,
	/**
	 * indicates that the request could not be processed on the Google Maps
	 * JavaScript API.
	 */
	REQUEST_DENIED

}
