/*
 * Sends analytics events for the stages of a request. Each static method joins an EXPLAIN
 * constant's text with a stage suffix and passes the result, along with the booking request, to
 * Analytics.record.
 */
package com.obtezo.zuoyeshenqi.afanti.network.http.volley;

import unnamed.Analytics;
import unnamed.BookingRequest;

public class RequestTracer {

    public static void traceBegin(EXPLAIN explain, BookingRequest bookingRequest){
        Analytics.record(explain.getExplain() + "_begin", bookingRequest);
    }

    /**
     * The tag follows a space after the suffix, so COACH with tag "x" records "one_coach_click x".
     */
    public static void traceClick(EXPLAIN explain, BookingRequest bookingRequest, String tag){
        Analytics.record(explain.getExplain() + "_click " + tag, bookingRequest);
    }

    public static void traceSuccess(EXPLAIN explain, BookingRequest bookingRequest){
        Analytics.record(explain.getExplain() + "_success", bookingRequest);
    }

    public static void traceFailure(EXPLAIN explain, BookingRequest bookingRequest){
        Analytics.record(explain.getExplain() + "_failure", bookingRequest);
    }

    public enum EXPLAIN{
        /**
         * Each constructor argument becomes the event prefix, so SUBMIT passed to traceBegin
         * records "submit_answer_begin".
         */
        SUBMIT("submit_answer"), RESPONSE("square_response"),SQUARE("refresh_square"), COACH("one_coach");
        private String explain;
        EXPLAIN(String explain) {
            this.explain = explain;
        }

        public String getExplain() {
            return explain;
        }
    }

}
